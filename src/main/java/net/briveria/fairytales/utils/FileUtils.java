package net.briveria.fairytales.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String MUSIC_DIR = "FairyTales" + File.separator + "Music" + File.separator;

    /**
     * The music folder relative to external storage, ending with a separator.
     */
    public static String getRelativeMusicDir() {
        return MUSIC_DIR;
    }

    /**
     * The same folder as an absolute path, as DownloadManager resolves it, ending with a separator.
     */
    public static String getMusicDir() {
        return Environment.getExternalStoragePublicDirectory(MUSIC_DIR).getAbsolutePath() + File.separator;
    }

    public static String getFileName(String category, String name) {
        return category + " - " + name;
    }

    public static String getMp3FileName(String category, String name) {
        return getFileName(category, name) + ".mp3";
    }
}
