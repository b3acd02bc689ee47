package net.briveria.fairytales.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import net.briveria.fairytales.application.Notifier;
import net.briveria.fairytales.receiver.RemoteControlReceiver;

/**
 * Keeps the app alive while it plays: the play notification runs it in the foreground. It makes
 * RemoteControlReceiver the app's media-button receiver, so the headset and media keys reach the player.
 */
public class PlayService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.get().init(this);
        ((AudioManager) getSystemService(AUDIO_SERVICE))
                .registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
