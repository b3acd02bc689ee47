/*
 * Counts down a sleep timer on the main thread in one-second steps and tells the listener how much
 * time remains. When the count runs out, it stops the AudioPlayer. start replaces any countdown
 * already running, and quit ends the countdown at once.
 */
package net.briveria.fairytales.service;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

/**
 * 睡眠定时：倒计时结束时停止播放
 */
public class QuitTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimerListener listener;
    /**
     * Milliseconds left; each tick lowers it by one second.
     */
    private long timerRemain;

    public interface OnTimerListener {
        void onTimer(long remain);
    }

    private static class SingletonHolder {
        private static QuitTimer instance = new QuitTimer();
    }

    public static QuitTimer get() {
        return SingletonHolder.instance;
    }

    private QuitTimer() {
    }

    public void setOnTimerListener(OnTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels a running countdown; above 0 starts a new one, 0 only cancels.
     */
    public void start(long milli) {
        handler.removeCallbacks(countDown);
        timerRemain = milli;
        if (milli > 0) {
            // The first tick comes one second later, not at once.
            handler.postDelayed(countDown, DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * Stops playback now and ends any countdown.
     */
    public void quit() {
        start(0);
        if (listener != null) {
            listener.onTimer(0);
        }
        AudioPlayer.get().stop();
    }

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Example: start(3000) reports 2000, then 1000, and the third tick reaches 0 and quits
            // about 3 s after the start. start(2500) reports 1500, then 500, and then quits at
            // -500.
            timerRemain -= DateUtils.SECOND_IN_MILLIS;
            if (timerRemain > 0) {
                if (listener != null) {
                    listener.onTimer(timerRemain);
                }
                handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
            } else {
                // quit cancels the countdown, tells the listener 0 and stops playback.
                quit();
            }
        }
    };
}
