package net.briveria.fairytales.activity;

import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.subscribers.MyProgressDialog;

/**
 * Activities of the app: a progress dialog that can be shown and hidden around long work.
 */
public class BaseActivity extends RxAppCompatActivity {
    private MyProgressDialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this);
        }
        progressDialog.show();
    }

    public void cancelProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
