/*
 * Stand-in for the GCloud voice engine (not available here). init always succeeds.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    /** 返回 0 表示成功. */
    public int init(Context context, Activity activity) {
        return 0;
    }
}
