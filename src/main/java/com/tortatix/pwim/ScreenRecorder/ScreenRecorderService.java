/*
 * Foreground service that turns the screen-capture consent in its start intent into a
 * MediaProjection on the shared SDKService.instance and starts recording there; destroying the
 * service stops recording. SDKService.init must have run first, since onStartCommand uses instance
 * and its MediaProjectionManager, and the foreground notification is posted before the projection
 * is requested.
 */
package com.tortatix.pwim.ScreenRecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.wm.shh.zx.SDKService;

/**
 * 录屏前台服务. Android Q 及以上 MediaProjection 必须在前台服务里使用.
 * 启动时带 "code" 和 "data" 两个 extra (录屏授权的结果).
 */
public class ScreenRecorderService extends Service {

    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFICATION_ID = 15001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Notification channels exist from Android O; earlier versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("正在录屏")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the service declares the media-projection foreground type.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // code is the consent result code, 0 when absent, and data is the consent's result intent.
        int code = intent.getIntExtra("code", 0);
        Intent data = intent.getParcelableExtra("data");
        SDKService.instance.mediaProjection = SDKService.instance.mediaProjectionManager.getMediaProjection(code, data);
        SDKService.instance.startRecord();
        // START_NOT_STICKY: the service is not recreated after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (SDKService.instance != null) {
            SDKService.instance.stopRecord();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
