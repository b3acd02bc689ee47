/*
 * Wraps the platform SeekBar listener so that every callback receives this MySeekBar instead of a
 * plain SeekBar. This spares callers a cast.
 */
package net.briveria.fairytales.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose listener is told of this MySeekBar.
 */
public class MySeekBar extends AppCompatSeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(MySeekBar seekBar);

        void onStopTrackingTouch(MySeekBar seekBar);
    }

    /**
     * Only the context-and-attributes constructor exists, the one used when the view is inflated
     * from a layout.
     */
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the listener set before. The wrapper passes progress, fromUser and each
     * event through unchanged and only swaps the seek-bar argument for MySeekBar.this.
     */
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(MySeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(MySeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(MySeekBar.this);
            }
        });
    }
}
