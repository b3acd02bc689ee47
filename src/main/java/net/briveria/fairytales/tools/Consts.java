/*
 * Groups string constants for broadcast action names and intent extra keys, nested as
 * Consts.Action and Consts.Extras.
 */
package net.briveria.fairytales.tools;

/**
 * 常量定义
 */
public interface Consts {

    interface Action {
        String ACTION_STOP = "me.wcy.music.ACTION_STOP";
        String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    }

    interface Extras {
        String EXTRA_NOTIFICATION = "me.wcy.music.notification";

        String TING_UID = "ting_uid";
        String MUSIC = "music";
        String MUSIC_LIST_TYPE = "music_list_type";
    }
}
