/*
 * Checks song downloads through Robolectric's DownloadManager shadow: queuing from the story tab
 * and the player, refusing a song already queued, spotting a file already on disk, making a song
 * local when its completion broadcast comes, and listing, playing and deleting local songs on the
 * download tab. Each test first calls launchOnStoryTab() and finishes downloads by hand with
 * complete(). AppCache's download list, keyed by download id, and its local song list are the
 * state the tests read.
 */
package net.briveria.fairytales;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

import com.lorrano.httpmodule.subscribers.MyProgressDialog;
import net.briveria.fairytales.application.AppCache;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    private static final long SECOND_SIZE = 2570935; // the file size that the catalogue gives 月光下的小兔子
    /**
     * Set by launchOnStoryTab() and read by tapDownload().
     */
    private View page;

    private void launchOnStoryTab() {
        // Robolectric's DownloadManager on SDK 35 takes only the standard folders, as scoped storage
        // does; this app targets SDK 28 and keeps legacy storage, where any folder is made.
        String[] folders = Environment.STANDARD_DIRECTORIES;
        // Written into the array itself, putting the music folder in the last slot before launch
        // and before any download is queued.
        folders[folders.length - 1] = FileUtils.getRelativeMusicDir();
        launch();
        page = storyPage();
    }

    private void tapDownload(int row) {
        views(page, R.id.iv_download).get(row).performClick();
        // Lets a dialog or toast appear before the caller checks it.
        idle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    private static Music song(String name) {
        for (Music music : AudioPlayer.get().getMusicList()) {
            if (music.getName().equals(name)) {
                return music;
            }
        }
        // A missing name fails the test with that name.
        throw new AssertionError(name + " is not in the play list");
    }

    private static long queued() {
        // keyAt(0) is the lowest id in the list; the tests queue one song at a time, so it is the
        // one just queued.
        return AppCache.get().getDownloadList().keyAt(0);
    }

    private static void complete(long id) {
        // The broadcast DownloadManager sends for a finished download; idling lets the app's
        // receiver run.
        AppCache.get().getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void downloadIconQueuesTheSongOnceAndKnowsAFileOnDisk() throws Exception {
        // On mobile data a confirm dialog comes before anything is queued.
        network(ConnectivityManager.TYPE_MOBILE);
        launchOnStoryTab();
        tapDownload(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(0, downloads().getRequestCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Music first = song("熊猫宝宝不想睡");
        // A progress dialog was shown while queueing and is no longer showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyProgressDialog));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正在下载：熊猫宝宝不想睡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(AppCache.get().getDownloadList().keyAt(0));
        assertEquals(first.getDownUrl(), shadowOf(request).getUri().toString());
        // Named category, " - ", song name, in the app's music folder.
        File file = new File(FileUtils.getMusicDir(), "故事 - 熊猫宝宝不想睡.mp3");
        assertEquals(file.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // The same song again is refused with a toast, still one request.
        tapDownload(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("熊猫宝宝不想睡 已在下载队列中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());

        // On Wi-Fi a file named as the app names downloads, with the catalogue's size, counts as
        // downloaded: no request is made, and the song turns local with that path.
        network(ConnectivityManager.TYPE_WIFI);
        File onDisk = new File(Environment.getExternalStorageDirectory(), FileUtils.getRelativeMusicDir() + "故事 - 月光下的小兔子.mp3");
        onDisk.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(onDisk, "rw")) {
            out.setLength(SECOND_SIZE);
        }
        // a local song that has no songCode matches on its name, category and duration
        Music uncoded = new Music(null, Music.Type.LOCAL, "/music/a.mp3", null, "小星星", "儿歌", 90, null, 0, 0, null);
        AppCache.get().getLocalMusicList().add(uncoded);
        tapDownload(1);
        assertEquals("月光下的小兔子 已下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        Music second = song("月光下的小兔子");
        assertTrue(second.isLocalMusic());
        assertEquals(onDisk.getPath(), second.getFilePath());
        // The found song is appended after the uncoded entry, which is kept.
        assertEquals(Arrays.asList(uncoded, second), AppCache.get().getLocalMusicList());
    }

    @Test
    public void playerDownloadButtonQueuesTheOnlineSongPlaying() {
        launchOnStoryTab();
        row(views(page, R.id.tv_song_number).get(0)).performClick();
        activity.findViewById(R.id.ib_home_play).performClick();
        idle();
        View button = activity.findViewById(R.id.consl_root).findViewById(R.id.iv_download);
        // No confirm dialog here: one click queues the song.
        button.performClick();
        idle();
        assertEquals(1, downloads().getRequestCount());
        assertEquals("正在下载：熊猫宝宝不想睡", ShadowToast.getTextOfLatestToast());
        // A second press queues nothing and shows the downloaded icon.
        button.performClick();
        idle();
        assertEquals(1, downloads().getRequestCount());
        assertEquals(R.mipmap.ic_downloaded, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void completedDownloadMakesTheSongLocalAndOthersAreIgnored() {
        launchOnStoryTab();
        tapDownload(0);
        // An id one past the queued one belongs to no download, so nothing changes.
        complete(queued() + 1);
        assertTrue(AppCache.get().getLocalMusicList().isEmpty());
        assertEquals(1, AppCache.get().getDownloadList().size());
        complete(queued());
        assertEquals("熊猫宝宝不想睡 下载完成", ShadowToast.getTextOfLatestToast());
        Music song = song("熊猫宝宝不想睡");
        assertEquals(Collections.singletonList(song), AppCache.get().getLocalMusicList());
        assertTrue(song.isLocalMusic());
        assertEquals(0, AppCache.get().getDownloadList().size());
    }

    @Test
    public void downloadTabListsLocalSongsPlaysAndDeletesThem() throws Exception {
        launchOnStoryTab();
        // With nothing downloaded the tab shows its empty message and hides the story tabs.
        activity.findViewById(R.id.iv_home_btn_me).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.tv_no_download_music).isShown());
        assertFalse(activity.findViewById(R.id.tablayout).isShown());

        activity.findViewById(R.id.iv_home_btn_aiting).performClick();
        idle();
        tapDownload(1);
        // Completion writes no file here (createNewFile must return true), so an empty one is made
        // at the song's path to be played and deleted.
        complete(queued());
        File file = new File(song("月光下的小兔子").getFilePath());
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        activity.findViewById(R.id.tv_home_btn_me).performClick();
        idle();
        View tab = activity.findViewById(R.id.recycler_download);
        assertEquals(Arrays.asList("1"), texts(tab, R.id.tv_song_number));
        assertEquals(Arrays.asList("月光下的小兔子"), texts(tab, R.id.tv_song_name));
        assertEquals(Arrays.asList("故事"), texts(tab, R.id.tv_song_category));
        assertEquals(Arrays.asList("1.8万"), texts(tab, R.id.tv_download_time));
        row(views(tab, R.id.tv_song_number).get(0)).performClick();
        idle();
        assertTrue(AudioPlayer.get().isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(mediaPlayer()).getDataSource());

        // On this tab the row's download icon asks to delete; confirming removes the file and the
        // song's local state.
        views(tab, R.id.iv_download).get(0).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertFalse(song("月光下的小兔子").isLocalMusic());
        assertTrue(activity.findViewById(R.id.tv_no_download_music).isShown());
    }
}
