/*
 * Keeps one process-wide notification for a PlayService that shows the current track's name and
 * category, with play/pause and next buttons. init must come before the other methods, since they
 * use the service and notification manager it stores. showPlay makes the service a foreground
 * service with a "playing" notification. showPause leaves the foreground state but reposts a
 * "paused" notification under the same ID. cancelAll removes everything.
 */
package net.briveria.fairytales.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import net.briveria.fairytales.R;
import net.briveria.fairytales.activity.HomeActivity;
import net.briveria.fairytales.entity.Music;
import net.briveria.fairytales.service.PlayService;

public class Notifier {
    /**
     * The foreground and notify calls share this ID, so each new notification replaces the one
     * already shown.
     */
    private static final int NOTIFICATION_ID = 0x111;
    private static final String PRIMARY_CHANNEL = "default";

    private PlayService playService;
    private NotificationManager notificationManager;

    /**
     * The holder class is loaded on the first get call, which creates the single instance lazily
     * and thread-safely.
     */
    private static class SingletonHolder {
        private static Notifier instance = new Notifier();
    }

    public static Notifier get() {
        return SingletonHolder.instance;
    }

    private Notifier() {

    }

    public void init(PlayService playService) {
        this.playService = playService;
        notificationManager = (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /* 显示播放的通知 */
    public void showPlay(Music music) {
        if (music != null) {
            Notification notification = buildNotification(playService, music, true);
            playService.startForeground(NOTIFICATION_ID, notification);
        }
    }

    /* 显示暂停的通知 */
    public void showPause(Music music) {
        if (music != null) {
            // Passing false leaves the notification in place when the service leaves the
            // foreground, and notify then replaces it with the paused version.
            playService.stopForeground(false);
            Notification notification = buildNotification(playService, music, false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /* 取消所有通知 */
    public void cancelAll() {
        // Passing true removes the foreground notification, and cancelAll clears any other
        // notifications this app has posted.
        playService.stopForeground(true);
        notificationManager.cancelAll();
    }

    private Notification buildNotification(Context context, Music music, boolean isPlaying) {
        //音乐界面跳转 Intent
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("me.example.music.notification", true);
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity rather than stacking a new one,
        // and NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for request code 0 and refreshes
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //适配 notification
        NotificationCompat.Builder builder;
        // From Android 8.0 a notification must name a channel; creating a channel whose ID already
        // exists does not change the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan1 = new NotificationChannel(PRIMARY_CHANNEL, "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);
            chan1.setLightColor(Color.GREEN);
            chan1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan1);
            builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.logo)
                .setCustomContentView(getRemoteViews(context, music, isPlaying))
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    /**
     * 获取自定义 RemoteViews
     */
    private RemoteViews getRemoteViews(Context context, Music music, boolean isPlaying) {
        String title = music.getName();
        String subtitle = music.getCategory();
        // The custom layout is filled from the music: its name is the title and its category the
        // subtitle.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        //设置 title 和 subtitle
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_subtitle, subtitle);


        //设置播放/暂停按钮的 click
        Intent playIntent = new Intent("net.briveria.fairytales");
        playIntent.setPackage("net.briveria.fairytales");
        playIntent.putExtra("extra", "play_pause");
        // Both button intents have the same action and differ only in an extra, which
        // PendingIntent matching ignores; request codes 0 and 1 keep them separate, so next does
        // not overwrite play_pause.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The button shows the opposite action: showPlay passes true and gets the pause icon,
        // while showPause passes false and gets the play icon.
        remoteViews.setImageViewResource(R.id.iv_play_pause, getPlayIconRes(isPlaying));
        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, playPendingIntent);

        //设置下一首按钮的 click
        Intent nextIntent = new Intent("net.briveria.fairytales");
        nextIntent.setPackage("net.briveria.fairytales");
        nextIntent.putExtra("extra", "next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewResource(R.id.iv_next, R.mipmap.ic_next);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, nextPendingIntent);

        return remoteViews;
    }

    private int getPlayIconRes(boolean isPlaying) {
        return isPlaying ? R.mipmap.ic_pause : R.mipmap.ic_play;
    }

}
