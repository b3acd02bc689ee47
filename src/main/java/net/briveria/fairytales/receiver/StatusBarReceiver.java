/*
 * Maps the "extra" string of a notification broadcast to the shared AudioPlayer: "play_pause"
 * toggles playback and "next" advances. Any other or missing extra is ignored, because equals is
 * called on the constant.
 */
package net.briveria.fairytales.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briveria.fairytales.service.AudioPlayer;

/**
 * Receives the play/pause and next buttons of the play notification (Notifier).
 */
public class StatusBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("extra");
        if ("play_pause".equals(extra)) {
            AudioPlayer.get().playPause();
        } else if ("next".equals(extra)) {
            AudioPlayer.get().next();
        }
    }
}
