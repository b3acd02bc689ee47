/*
 * Turns media-button broadcasts into player commands: it reads the KeyEvent from the intent, acts
 * only on key release, maps play, pause, play/pause and the headset hook to toggling playback, and
 * maps previous and next to track changes.
 */
package net.briveria.fairytales.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import net.briveria.fairytales.service.AudioPlayer;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Handling only ACTION_UP makes each press issue one command rather than one for the down
        // event and another for the up event.
        if (action == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // 播放
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                // 暂停
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Play and pause fall through to this branch, so all four keys call the same
                // playPause rather than a separate play or pause.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    AudioPlayer.get().playPause();
                    break;
                // 上一首
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    AudioPlayer.get().prev();
                    break;
                // 下一首
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    AudioPlayer.get().next();
                    break;
                // Any other key is ignored.
                default:
                    break;
            }
        }
    }
}
