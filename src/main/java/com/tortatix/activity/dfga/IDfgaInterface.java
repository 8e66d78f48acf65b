/*
 * Event reporting contract: app info set from a context and string, and events uploaded by id with
 * a raw map.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import java.util.HashMap;

/**
 * 数据上报接口.
 */
public interface IDfgaInterface {

    void initAppInfo(Context applicationContext, String string);

    @SuppressWarnings("rawtypes")
    void uploadEvent(String eventId, HashMap hint);
}
