/*
 * Drives the audio player through its screens and controls: song taps on the story tab with the
 * mobile-data prompt, the player screen's seek bar and buttons, play modes, the play list popup,
 * the sleep timer, the foreground notification and media button broadcasts. Songs are added with
 * tap(), then each test acts through views, notifications or broadcasts and reads the state back
 * from AudioPlayer.get(). The MediaPlayer is Robolectric's shadow, so song ends and buffering are
 * fired by hand, and progress and timers run on main looper time that the test advances.
 */
package net.briveria.fairytales;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.AudioPlayer;
import net.briveria.fairytales.service.OnPlayerEventListener;
import net.briveria.fairytales.storage.preference.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {
    private final AudioPlayer audio = AudioPlayer.get();
    /**
     * Looked up on the first tap() and reused by later ones.
     */
    private View page;

    /** Taps the i-th top song of the story tab and lets the player prepare. */
    private Music tap(int i) {
        if (page == null) {
            page = storyPage();
        }
        row(views(page, R.id.tv_song_number).get(i)).performClick();
        idle();
        // Before a mobile-data prompt is answered nothing is added, so the returned song is
        // meaningful only once playback starts.
        return audio.getPlayMusic();
    }

    private View notificationView() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The RemoteViews are inflated into a throwaway parent so their views can be read and
        // clicked like ordinary ones.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static int resId(View imageView) {
        Drawable drawable = ((ImageView) imageView).getDrawable();
        // The resource the drawable came from, telling which icon shows.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private String text(int id) {
        // Searches only the player screen, since ids like tv_title appear elsewhere too.
        return ((TextView) activity.findViewById(R.id.consl_root).findViewById(id)).getText().toString();
    }

    private static void complete() throws Exception {
        // Fires the shadow player's completion as if the song ended; idling lets the player act on
        // its mode.
        shadowOf(mediaPlayer()).invokeCompletionListener();
        idle();
    }

    private void openPlayer() {
        activity.findViewById(R.id.ib_home_play).performClick();
        idle();
    }

    private View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once on a closed popup, so a stale one is never read.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void tappingASongOnMobileAsksFirstThenPlaysItWithItsNotification() {
        // On mobile data the first tap asks first; declining adds nothing and leaves mobile play
        // off.
        network(ConnectivityManager.TYPE_MOBILE);
        launch();
        List<String> events = new ArrayList<>();
        audio.addOnPlayEventListener(new Recorder(events));
        tap(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(audio.getMusicList().isEmpty());
        assertFalse(Preferences.enableMobileNetworkPlay());

        row(views(page, R.id.tv_song_number).get(0)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Preferences.enableMobileNetworkPlay());
        assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());
        assertEquals(1, audio.getMusicList().size());
        assertEquals("熊猫宝宝不想睡", audio.getPlayMusic().getName());
        // The change is reported with the player already preparing, then start once prepared.
        assertEquals("[change preparing, start]", events.toString());
        assertTrue(audio.isPlaying());
        View notification = notificationView();
        assertEquals("熊猫宝宝不想睡", ((TextView) notification.findViewById(R.id.tv_title)).getText());
        assertEquals("故事", ((TextView) notification.findViewById(R.id.tv_subtitle)).getText());
        assertEquals(R.mipmap.ic_pause, resId(notification.findViewById(R.id.iv_play_pause)));
        assertTrue(activity.findViewById(R.id.ib_home_play).isSelected());
    }

    @Test
    public void playerScreenShowsTheSongAndFollowsThePlayer() throws Exception {
        launch();
        Music first = tap(0);
        Music second = tap(1);
        openPlayer();
        assertEquals(second.getName(), text(R.id.tv_title));
        assertEquals("故事", text(R.id.tv_category));
        SeekBar bar = activity.findViewById(R.id.sb_progress);
        // Duration is in seconds and the bar in milliseconds: a 90-second song gives a max of
        // 90000.
        assertEquals((int) second.getDuration() * 1000, bar.getMax());
        // Looper time, not real time, drives progress: after three seconds the bar is past 2000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(bar.getProgress() >= 2000);
        // The shadow gives no way to fire buffering, so MediaPlayer's private listener is called
        // directly with 40 percent; for a max of 90000 the secondary progress becomes 36000.
        Field buffering = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        buffering.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) buffering.get(mediaPlayer())).onBufferingUpdate(mediaPlayer(), 40);
        assertEquals(bar.getMax() * 40 / 100, bar.getSecondaryProgress());

        View playPause = activity.findViewById(R.id.iv_play_pause);
        assertTrue(playPause.isSelected());
        // Pausing updates both play buttons at once, without idling.
        playPause.performClick();
        assertTrue(audio.isPausing());
        assertFalse(playPause.isSelected());
        assertFalse(activity.findViewById(R.id.ib_home_play).isSelected());
        // A tap on the bar's middle seeks even while paused, and lands past ten seconds for this
        // song.
        drag(bar);
        assertEquals(bar.getProgress(), audio.getAudioPosition());
        assertTrue(bar.getProgress() > 10000);
        playPause.performClick();
        idle();
        assertTrue(audio.isPlaying());
        assertTrue(playPause.isSelected());

        // With two songs, next from the second wraps to the first; the title follows at once,
        // without idling.
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals(first.getName(), text(R.id.tv_title));
        activity.findViewById(R.id.iv_prev).performClick();
        assertEquals(second.getName(), text(R.id.tv_title));
        assertEquals(second, audio.getPlayMusic());

        playPause.performClick(); // while preparing: stops
        assertFalse(playPause.isSelected());
        assertFalse(activity.findViewById(R.id.ib_home_play).isSelected());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Once stopped, a tap on the bar leaves progress at 0.
        drag(bar);
        assertEquals(0, bar.getProgress());
    }

    /** A touch on the middle of the bar, as a user's tap. */
    private static void drag(SeekBar bar) {
        long now = SystemClock.uptimeMillis();
        // The bar must be laid out, since its size gives the point; down and up 10 ms apart make a
        // tap.
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void modeButtonCyclesAndTheEndOfASongFollowsTheMode() throws Exception {
        launch();
        Music first = tap(0);
        Music second = tap(1);
        openPlayer();
        ImageView mode = activity.findViewById(R.id.iv_mode);
        // Each click moves to the next of three modes, wrapping after 2, and toasts the new mode's
        // name.
        assertEquals(0, mode.getDrawable().getLevel());
        String[] names = {"顺序播放", "单曲循环", "列表循环"};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            // The saved mode and the icon level both follow: 1, 2, then 0 again.
            assertEquals((i + 1) % 3, Preferences.getPlayMode());
            assertEquals((i + 1) % 3, mode.getDrawable().getLevel());
        }
        // loop: the last song wraps round to the first
        complete();
        assertEquals(first, audio.getPlayMusic());
        assertTrue(audio.isPlaying());
        // list: the next one, then stop after the last
        mode.performClick();
        complete();
        assertEquals(second, audio.getPlayMusic());
        complete();
        // Past the last song in mode 1 the player is neither playing, preparing nor pausing.
        assertFalse(audio.isPlaying() || audio.isPreparing() || audio.isPausing());
        // single: the same song again
        mode.performClick();
        // Starts the stopped player again before the song's end is fired.
        audio.playPause();
        idle();
        // No idle after the end, so the replay of the same song is caught while preparing.
        shadowOf(mediaPlayer()).invokeCompletionListener();
        assertTrue(audio.isPreparing());
        assertEquals(second, audio.getPlayMusic());
    }

    @Test
    public void playListPopupMarksTheCurrentSongAndPlaysATappedOne() {
        launch();
        openPlayer();
        activity.findViewById(R.id.iv_song_list).performClick();
        idle();
        // With no songs played the popup list is empty; it is closed before songs are added.
        assertTrue(texts(popup(), R.id.tv_title_name).isEmpty());
        popup().findViewById(R.id.tv_play_pop_cancel).performClick();

        Music first = tap(0);
        tap(1);
        activity.findViewById(R.id.iv_song_list).performClick();
        idle();
        View list = popup();
        // Mode 0, the starting mode, named in the popup.
        assertEquals("列表循环", ((TextView) list.findViewById(R.id.tv_pop_mode_name)).getText());
        assertEquals(2, texts(list, R.id.tv_title_name).size());
        assertEquals(1, views(list, R.id.iv_playing).size());
        // Only the row not playing gives a number: 1 while the second song plays, 2 once the first
        // row is tapped, so the popup updates in place.
        assertEquals("[1]", texts(list, R.id.tv_title_number).toString());
        row(views(list, R.id.tv_title_name).get(0)).performClick();
        idle();
        assertEquals(first, audio.getPlayMusic());
        assertTrue(audio.isPlaying());
        assertEquals("[2]", texts(list, R.id.tv_title_number).toString());
    }

    @Test
    public void sleepTimerStopsPlaybackAtItsEndOrAfterThisSong() throws Exception {
        launch();
        tap(0);
        openPlayer();
        ImageView timer = activity.findViewById(R.id.iv_timer);
        timer.performClick();
        idle();
        // Eight choices; choice 1 sets ten minutes.
        assertEquals(8, recycler(popup().findViewById(R.id.recycler_pop_container)).getAdapter().getItemCount());
        choice(1).performClick();
        assertEquals("10 分钟后停止播放", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_timer_ed, resId(timer));
        // Time is advanced on the main looper: still playing at nine minutes, stopped just past
        // ten, with the notification under that id removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(audio.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(audio.isPlaying());
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(0x111));

        // Resumes, sets choice 2 and cancels it with choice 0: the icon goes back and thirty
        // minutes pass with no stop.
        audio.playPause();
        idle();
        choice(2).performClick();
        choice(0).performClick();
        assertEquals(app.getString(R.string.timer_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_timer, resId(timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(audio.isPlaying());

        // Choice 7 stops at the song's end: after completion no next song is prepared.
        choice(7).performClick();
        assertEquals(app.getString(R.string.timer_after_this_song_end), ShadowToast.getTextOfLatestToast());
        complete();
        assertFalse(audio.isPlaying() || audio.isPreparing());
    }

    /** The text of the i-th timer choice, scrolled into view. */
    private View choice(int i) {
        // RecyclerView binds only rows in view, so the row is scrolled to and laid out first, else
        // findViewHolderForAdapterPosition returns null.
        android.support.v7.widget.RecyclerView list = recycler(popup().findViewById(R.id.recycler_pop_container));
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title_name);
    }

    @Test
    public void notificationAndMediaButtonsReachThePlayer() {
        launch();
        Music first = tap(0);
        Music second = tap(1);
        // The notification's own buttons reach the player; after pausing, the notification posted
        // under that id shows the play icon.
        notificationView().findViewById(R.id.iv_play_pause).performClick();
        idle();
        assertTrue(audio.isPausing());
        assertEquals(R.mipmap.ic_play, resId(shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(0x111).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_play_pause)));
        notificationView().findViewById(R.id.iv_next).performClick();
        idle();
        assertEquals(first, audio.getPlayMusic());

        // Play/pause and the headset hook both toggle; next and previous move between the two
        // songs.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(audio.isPausing());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(audio.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(audio.isPausing());
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(audio.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(second, audio.getPlayMusic());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(first, audio.getPlayMusic());
        // A key-down of next changes nothing: only key-up events act.
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        app.sendBroadcast(down);
        idle();
        assertEquals(first, audio.getPlayMusic());
    }

    private void mediaKey(int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        // Lets the receiver run before the caller's check.
        idle();
    }

    /** Records the player's events, and whether it was preparing when told of the change. */
    private class Recorder implements OnPlayerEventListener {
        /**
         * Shared with the test, which compares its string form.
         */
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onChange(Music music) {
            // Records whether the player was already preparing when it reported the change.
            events.add("change" + (audio.isPreparing() ? " preparing" : ""));
        }

        @Override
        public void onPlayerStart() {
            events.add("start");
        }

        @Override
        public void onPlayerPause() {
            events.add("pause");
        }

        /**
         * Events the tests do not check are ignored.
         */
        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onPublish(int progress) {
        }

        @Override
        public void onPlayComplete() {
        }
    }
}
