/*
 * Forwards events by reflection to a manager class looked up at runtime, and only logs when that
 * class or its methods cannot be found or called. initAppInfo stores the context that every later
 * uploadEvent passes on, so until it runs a null context is sent.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.tortatix.activity.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测到内部组件存在时才上报事件
 */
class ReflectiveDfgaInterface implements  IDfgaInterface {

    private Context mContext;


    ReflectiveDfgaInterface() {

    }

    /**
     * Tries the caller's loader first, then the thread's context loader or else the system loader.
     * Any Exception is logged and yields null.
     */
    private static Class<?> loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException notFound) {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }

                return classLoader != null ? Class.forName(className, true, classLoader) : null;
            }
        } catch (Exception e) {
            Logger.e("getClass Exception e = " + e.getMessage());
        }
        return null;
    }

    @Override
    public void initAppInfo(Context applicationContext, String string) {
        Logger.d("initAppInfo taskVersion=" + string);
        mContext = applicationContext.getApplicationContext();

    }

    /**
     * Looks up both methods again on every call. Exception and Error are both caught, so a missing
     * class, method or dependency only logs.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void uploadEvent(String eventId, @SuppressWarnings("rawtypes") HashMap hint) {
        Logger.d("uploadEvent eventKey = " + eventId);
        try {
            Class<?> biManagerClass = loadClass("");
            if (biManagerClass != null) {
                Method getInstance = biManagerClass.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);

                // Invoked with the Class object as receiver, which works only for a static method;
                // otherwise the exception is caught below.
                Object biManager = getInstance.invoke(biManagerClass);

                Method uploadEvent = biManagerClass.getDeclaredMethod("uploadEventWithoutTaskId", Context.class, String.class, Map.class);
                uploadEvent.invoke(biManager, mContext, eventId, hint);
                Logger.d("uploadEventWithoutTaskId eventKey=" + eventId + " hint=" + hint);
            }
        } catch (Exception e) {
            Logger.e("uploadEvent Exception e = " + e.getMessage());
        } catch (Error e) {
            Logger.e("uploadEvent Error e = " + e.getMessage());
        }
    }

}
