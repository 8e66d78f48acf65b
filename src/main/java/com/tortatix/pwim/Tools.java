/*
 * Emulator check reported as the string "1" or "0", built from the build fingerprint, model,
 * hardware and product values.
 */
package com.tortatix.pwim;

import android.os.Build;

/**
 * 杂项工具.
 */
public class Tools {

    /**
     * 判断是否是模拟器. 是返回 "1", 否则返回 "0".
     */
    public static String IsEmulate() {
        // Any single match counts, e.g. fingerprint "generic/sdk_gphone_x86/generic_x86:11" starts
        // with "generic", giving "1".
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.contains("sdk");
        return emulator ? "1" : "0";
    }
}
