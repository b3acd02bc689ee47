package net.briveria.fairytales.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.briveria.fairytales.application.Notifier;

/**
 * Keeps the app alive while it plays: the play notification runs it in the foreground.
 */
public class PlayService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.get().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
