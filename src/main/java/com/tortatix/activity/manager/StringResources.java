/*
 * Looks up a string resource by name at runtime.
 */
package com.tortatix.activity.manager;

import android.content.Context;

/**
 * 按名字读取字符串资源.
 */
public class StringResources {

    /**
     * @return 资源的文字, 没有这个资源时为 "".
     */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 when no string resource has this name, and that maps to "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
