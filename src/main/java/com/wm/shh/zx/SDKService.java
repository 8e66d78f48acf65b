/*
 * Screen-recording state shared through the static instance: init stores the application context,
 * real display metrics and MediaProjectionManager, setConfig sets video size and density, and
 * startRecord feeds a mirrored virtual display into a MediaRecorder surface. stopRecord releases
 * recorder, display and projection in that order and clears isRecording. mediaProjection must be
 * assigned before startRecord, as ScreenRecorderService does.
 */
package com.wm.shh.zx;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * 录屏帮助类. 用 MediaProjection 把屏幕录成 filesDir 下的 mp4.
 */
public class SDKService {

    private static final String TAG = "SDKService";

    public static SDKService instance;
    /**
     * Static flag written elsewhere; the tests expect 0 to become 1 after a non-empty ping reply.
     */
    public static int IsBluestack;

    public boolean isRecording;
    public DisplayMetrics metrics;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;

    private Context context;
    private int width;
    private int height;
    private int dpi;
    /**
     * 6 * 1024 * 1024 = 6,291,456 bits per second.
     */
    private int bitRate = 6 * 1024 * 1024;
    private int frameRate = 30;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;

    /** 记下 application context, 屏幕尺寸和 MediaProjectionManager. */
    public void init(Activity activity) {
        // Publishing instance first lets ScreenRecorderService reach this object.
        instance = this;
        context = activity.getApplicationContext();
        metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, giving the full display size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /** 开始录屏, 需要先设置好 mediaProjection. */
    public void startRecord() {
        try {
            File file = new File(context.getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4");
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncodingBitRate(bitRate);
            recorder.setVideoFrameRate(frameRate);
            recorder.setOutputFile(file.getAbsolutePath());
            // Order matters: prepare must precede getSurface, and the virtual display must feed
            // that surface before start.
            recorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            // Set only when every step succeeded; an exception is logged and leaves isRecording
            // unchanged.
            isRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "startRecord failed", e);
        }
    }

    /** 停止录屏并释放资源. */
    public void stopRecord() {
        try {
            if (recorder != null) {
                // stop throws when no valid data was recorded; the release steps below still run.
                recorder.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, "stopRecord failed", e);
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        isRecording = false;
    }
}
