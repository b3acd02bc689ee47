package net.briveria.fairytales.application;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.entity.Music;

/**
 * Process-wide state: the application context, the queued downloads and the downloaded songs.
 */
public class AppCache {
    private Context context;
    // DownloadManager's id -> the song being downloaded
    private LongSparseArray<Music> downloadList;
    private List<Music> localMusicList;

    private static class SingletonHolder {
        private static AppCache instance = new AppCache();
    }

    public static AppCache get() {
        return SingletonHolder.instance;
    }

    private AppCache() {
    }

    /**
     * Starts the process's state afresh.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        downloadList = new LongSparseArray<>();
        localMusicList = new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    public LongSparseArray<Music> getDownloadList() {
        return downloadList;
    }

    public List<Music> getLocalMusicList() {
        return localMusicList;
    }
}
