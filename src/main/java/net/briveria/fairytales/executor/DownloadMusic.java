/*
 * Downloads one online song through the system DownloadManager, first asking the user when the
 * active network is mobile and mobile downloads are switched off in the preferences. Every run
 * adds the song to the player's list, then skips a song that is already queued or already on disk,
 * and turns an on-disk match into a local song. The song object given at construction is changed
 * in place, so every holder of that reference sees the new path and type. Subclasses supply the
 * IExecutor callbacks: onPrepare runs just before the enqueue, then onExecuteSuccess or
 * onExecuteFail runs after it.
 */
package net.briveria.fairytales.executor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import java.io.File;

import net.briveria.fairytales.R;
import net.briveria.fairytales.application.AppCache;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.storage.preference.Preferences;
import net.briveria.fairytales.utils.FileUtils;
import net.briveria.fairytales.utils.NetworkUtils;
import net.briveria.fairytales.utils.ToastUtils;

public abstract class DownloadMusic implements IExecutor<Void> {

    private Music mOnlineMusic;
    private Activity mActivity;

    public DownloadMusic(Activity activity, Music onlineMusic) {
        mOnlineMusic = onlineMusic;
        mActivity = activity;
    }

    @Override
    public void execute() {
        checkNetwork();
    }


    private void checkNetwork() {
        boolean canDownloadWhenUseMobileNetwork = Preferences.enableMobileNetworkDownload();
        // Downloads at once on a non-mobile network or when mobile downloads are allowed;
        // otherwise the dialog's positive button runs the same downloadWrapper, and cancel drops
        // the request.
        if ((!NetworkUtils.isActiveNetworkMobile(mActivity)) ||
                canDownloadWhenUseMobileNetwork) {
            downloadWrapper();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.download_tips);
            builder.setPositiveButton(R.string.download_tips_sure, (dialog1, which) -> downloadWrapper());
            builder.setNegativeButton(R.string.cancel, null);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Matches through Music.equals, so a different object with the same songCode, or the same
     * name, category and duration, counts as already queued.
     */
    private boolean inDownloadQueue(Music music) {
        LongSparseArray<Music> downLoadMusic = AppCache.get().getDownloadList();
        for (int i = 0; i < downLoadMusic.size(); i++) {
            Music m = downLoadMusic.valueAt(i);
            if (m.equals(music)) {
                return true;
            }
        }
        return false;
    }


    private boolean haveDownload(Music music) {
        String destFilePath = getMusicLocalFilePath(music);
        File file = new File(destFilePath);
        // Example: a file of 3,145,728 bytes counts only if fileSize is also 3,145,728; a partial
        // file, or a fileSize of 0, sends the song to a fresh download.
        return file.exists() && file.length() == music.getFileSize();
    }

    /**
     * Built from the external storage root plus the same relative music dir and mp3 name that
     * downloadMusic passes to setDestinationInExternalPublicDir, so it points where the download
     * is written.
     */
    @NonNull
    private String getMusicLocalFilePath(Music music) {
        String songFileName = FileUtils.getMp3FileName(music.getCategory(),music.getName());
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + FileUtils.getRelativeMusicDir() + songFileName;
    }

    private void downloadWrapper() {
        // Runs before any check, so a song that is already queued or already downloaded is still
        // added to the play list.
        AudioPlayer.get().addToPlayList(mOnlineMusic);
        if (inDownloadQueue(mOnlineMusic)) {
            ToastUtils.show(mActivity.getString(R.string.in_download_queen, mOnlineMusic.getName()));
        } else if (haveDownload(mOnlineMusic)) {
            ToastUtils.show(mActivity.getString(R.string.have_download, mOnlineMusic.getName()));
            mOnlineMusic.setFilePath(getMusicLocalFilePath(mOnlineMusic));
            mOnlineMusic.setType(Music.Type.LOCAL);
            // indexOf relies on equals, so the song is added, and the player updated, only when no
            // equal song is already in the local list.
            if (AppCache.get().getLocalMusicList().indexOf(mOnlineMusic) < 0) {
                AppCache.get().getLocalMusicList().add(mOnlineMusic);
                AudioPlayer.get().updateMusic(mOnlineMusic);
            }
        } else {
            // onPrepare must come before the enqueue so subclasses can react before success or
            // failure is reported.
            onPrepare();
            downloadMusic(mOnlineMusic);
        }
    }

    protected void downloadMusic(Music music) {
        try {
            String songFileName = FileUtils.getMp3FileName(music.getCategory(),music.getName());
            Uri uri = Uri.parse(music.getDownUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(FileUtils.getFileName(music.getCategory(),music.getName()));
            request.setDescription("正在下载…");
            request.setDestinationInExternalPublicDir(FileUtils.getRelativeMusicDir(), songFileName);
            // The MIME type is guessed from the URL's extension; with no recognisable extension
            // the lookup yields null.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(music.getDownUrl())));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            // Together with the network flags, this lets the download run on mobile or Wi-Fi but
            // not while roaming.
            request.setAllowedOverRoaming(false);
            DownloadManager downloadManager = (DownloadManager) AppCache.get()
                    .getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id returned by enqueue becomes the key in the download list, so the song can be
            // found again from that id later.
            long reference = downloadManager.enqueue(request);
            String musicAbsPath = FileUtils.getMusicDir().concat(songFileName);
            // Path and type switch to local as soon as the request is queued, before the file
            // exists.
            music.setFilePath(musicAbsPath);
            music.setType(Music.Type.LOCAL);
            AppCache.get().getDownloadList().put(reference, music);
            onExecuteSuccess(null);
        } catch (Throwable th) {
            th.printStackTrace();
            ToastUtils.show("下载失败");
            onExecuteFail(new Exception(th));
        }
    }
}
