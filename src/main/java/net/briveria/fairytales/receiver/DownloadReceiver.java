/*
 * Handles download-completion broadcasts: it looks up the finished download's ID in the app's
 * download cache and, for a known entry, shows a success toast, moves the music from the download
 * list to the local music list, and has the player refresh that track.
 */
package net.briveria.fairytales.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briveria.fairytales.R;
import net.briveria.fairytales.application.AppCache;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.utils.ToastUtils;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to 0; the null check below skips any ID with no cached Music,
        // so unrelated downloads are ignored.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Music music = AppCache.get().getDownloadList().get(id);
        if (music != null) {
            ToastUtils.show(context.getString(R.string.download_success, music.getName()));
            AppCache.get().getDownloadList().remove(id);
            AppCache.get().getLocalMusicList().add(music);
            AudioPlayer.get().updateMusic(music);
        }
    }
}
