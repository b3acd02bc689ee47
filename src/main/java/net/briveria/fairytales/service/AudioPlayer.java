/*
 * Holds the app's one play list and one MediaPlayer and moves them through four states: idle,
 * preparing, playing and paused. play resets the player and points it at the song's local file or
 * download URL. It then prepares the player asynchronously, and the prepared callback starts
 * playback only if the state is still preparing. While a song plays, a runnable on the main thread
 * publishes the position every 300 ms. Every change goes to the registered listeners, and starts
 * and pauses also go to Notifier. init must run before any other call, because every field is
 * created there.
 */
package net.briveria.fairytales.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.application.AppCache;
import net.briveria.fairytales.application.Notifier;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.enums.PlayModeEnum;
import net.briveria.fairytales.storage.preference.Preferences;
import net.briveria.fairytales.tools.CommonCallBack;

/**
 * The one player of the app: the play list in memory, one MediaPlayer, and the listeners told of
 * every change.
 */
public class AudioPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;

    /**
     * Milliseconds between two position updates while playing.
     */
    private static final long TIME_UPDATE = 300L;

    private MediaPlayer mediaPlayer;
    private Handler handler;
    private List<Music> musicList;
    private List<OnPlayerEventListener> listeners;
    /**
     * Index of the current song in musicList; play keeps it within 0..size-1 whenever the list is
     * not empty.
     */
    private int playPosition;
    private int state;

    private static class SingletonHolder {
        private static AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer get() {
        return SingletonHolder.instance;
    }

    private AudioPlayer() {
    }

    /**
     * Starts afresh: an empty play list, no listeners, a new idle MediaPlayer.
     */
    public void init(Context context) {
        musicList = new ArrayList<>();
        listeners = new ArrayList<>();
        playPosition = 0;
        state = STATE_IDLE;
        // Main looper, so publishRunnable and the listener calls it makes run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            // A stop during preparation leaves the state idle, so a late prepared callback does
            // not start the song.
            if (isPreparing()) {
                startPlayer();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (OnPlayerEventListener listener : listeners) {
                listener.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> onComplete());
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // A listener added twice is kept once, so it is not told of each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    public void addToPlayList(Music music) {
        // contains uses Music.equals, so an equal song is not added a second time; addAndPlay then
        // plays the index of the entry already in the list.
        if (!musicList.contains(music)) {
            musicList.add(music);
        }
    }

    public void addAndPlay(Music music) {
        addToPlayList(music);
        play(musicList.indexOf(music));
    }

    /**
     * Plays the entry at position, wrapping round the ends of the list.
     */
    public void play(int position) {
        if (musicList.isEmpty()) {
            return;
        }
        // Wraps round: with 3 songs, position -1 becomes 2 and position 3 becomes 0. That is how
        // prev at the first song reaches the last, and next at the last song reaches the first.
        if (position < 0) {
            position = musicList.size() - 1;
        } else if (position >= musicList.size()) {
            position = 0;
        }
        playPosition = position;
        Music music = getPlayMusic();
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.isLocalMusic() ? music.getFilePath() : music.getDownUrl());
            mediaPlayer.prepareAsync();
            // Listeners hear onChange only after preparation has begun; if setDataSource throws
            // IOException, the state is left unchanged and no one is told.
            state = STATE_PREPARING;
            for (OnPlayerEventListener listener : listeners) {
                listener.onChange(music);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playPause() {
        // Preparing cancels, playing pauses, paused resumes, and idle starts the current position
        // again from the start.
        if (isPreparing()) {
            stop();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            play(playPosition);
        }
    }

    private void startPlayer() {
        mediaPlayer.start();
        state = STATE_PLAYING;
        // Starts the position loop; pausePlayer and stop remove it.
        handler.post(publishRunnable);
        Notifier.get().showPlay(getPlayMusic());
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerStart();
        }
    }

    private void pausePlayer() {
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(publishRunnable);
        Notifier.get().showPause(getPlayMusic());
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    /**
     * Back to idle from any state: listeners told of the pause, the service out of the foreground
     * and the notification removed.
     */
    public void stop() {
        // A second stop does nothing, so listeners are not told of a pause twice.
        if (state == STATE_IDLE) {
            return;
        }
        handler.removeCallbacks(publishRunnable);
        mediaPlayer.reset();
        state = STATE_IDLE;
        Notifier.get().cancelAll();
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    public void next() {
        play(playPosition + 1);
    }

    public void prev() {
        play(playPosition - 1);
    }

    public void seekTo(int msec) {
        // Seeks only when a song is prepared. Listeners get the target position at once instead of
        // waiting for the next tick.
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener listener : listeners) {
                listener.onPublish(msec);
            }
        }
    }

    private void onComplete() {
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayComplete();
        }
        // A listener may have stopped the player (the "after this song" timer).
        if (state == STATE_IDLE) {
            return;
        }
        // SINGLE repeats the song. LIST moves on and stops after the last song. LOOP, and any
        // other stored value, wraps round through next. Example with 3 songs at index 2: LIST
        // stops, LOOP plays index 0.
        switch (PlayModeEnum.valueOf(Preferences.getPlayMode())) {
            case SINGLE:
                play(playPosition);
                break;
            case LIST:
                if (playPosition < musicList.size() - 1) {
                    play(playPosition + 1);
                } else {
                    stop();
                }
                break;
            default:
                next();
                break;
        }
    }

    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once the state is no longer playing, so there is no need to
            // remove the runnable on completion.
            if (isPlaying()) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition());
                }
                // Reposts itself; it runs every 300 ms until the state changes.
                handler.postDelayed(this, TIME_UPDATE);
            }
        }
    };

    /**
     * Puts the new state of an equal song (e.g. now downloaded) into the play list.
     */
    public void updateMusic(Music music) {
        int index = musicList.indexOf(music);
        // Songs not in the play list are ignored.
        if (index >= 0) {
            musicList.set(index, music);
        }
    }

    /**
     * Removes a downloaded song and its file; the song is online again.
     */
    public void delete(Music music, CommonCallBack callBack) {
        File file = new File(music.getFilePath());
        // A missing file counts as already deleted. Only an existing file that fails to delete
        // reports onError, and then nothing else changes.
        if (file.exists() && !file.delete()) {
            callBack.onError(music);
            return;
        }
        AppCache.get().getLocalMusicList().remove(music);
        // The same Music object is changed in place and then written into the play-list slot of
        // the entry equal to it.
        music.setType(Music.Type.ONLINE);
        music.setFilePath(null);
        updateMusic(music);
        callBack.onSuccess(music);
    }

    public long getAudioPosition() {
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public Music getPlayMusic() {
        // null when the list is empty, otherwise the song at playPosition.
        return musicList.isEmpty() ? null : musicList.get(playPosition);
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }
}
