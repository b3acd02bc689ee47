/*
 * Loading dialog in the loading_dialog style that shows a white circular animation from the
 * progress_dialog layout, starting it when the dialog starts and stopping it when the dialog
 * stops.
 */
package com.lorrano.httpmodule.subscribers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.example.rxjavaretrofit2okhttp3.R;
import com.ldoublem.loadingviewlib.LVCircular;

public class MyProgressDialog extends ProgressDialog {
    LVCircular mAnimation;

    public MyProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        mAnimation = findViewById(R.id.lv_circular);
        mAnimation.setViewColor(Color.WHITE);
        mAnimation.setRoundColor(Color.WHITE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAnimation is assigned only in onCreate; it is stopped before starting, so each start
        // begins from a stopped animation.
        if (mAnimation != null) {
            mAnimation.stopAnim();
            mAnimation.startAnim();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnimation.stopAnim();
    }
}
