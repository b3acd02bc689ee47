/*
 * Callback contract for player state: listeners learn of track changes, start and pause, buffering
 * percentage, playback progress, and the end of the playlist.
 */
package net.briveria.fairytales.service;

import net.briveria.fairytales.entity.Music;

public interface OnPlayerEventListener {

    /**
     * 切歌
     */
    void onChange(Music music);

    /**
     * 开始播放
     */
    void onPlayerStart();

    /**
     * 缓冲进度改变
     */
    void onBufferingUpdate(int percent);

    /**
     * 暂停播放
     */
    void onPlayerPause();

    /**
     * 返回一个播放进度
     */
    void onPublish(int progress);

    /**
     * Playlist play over
     */
    void onPlayComplete();
}
