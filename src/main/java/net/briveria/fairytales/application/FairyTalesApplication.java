/*
 * Sets up the process-wide singletons once, when the process starts, and then starts PlayService.
 * Each one is initialised here before any activity or the service can use it.
 */
package net.briveria.fairytales.application;

import android.app.Application;
import android.content.Intent;

import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.service.PlayService;
import net.briveria.fairytales.storage.preference.Preferences;
import net.briveria.fairytales.utils.ToastUtils;

public class FairyTalesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppCache.get().init(this);
        Preferences.init(this);
        ToastUtils.init(this);
        AudioPlayer.get().init(this);
        startService(new Intent(this, PlayService.class));
    }
}
