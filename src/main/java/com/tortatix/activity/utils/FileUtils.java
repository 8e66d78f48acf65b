/*
 * File helpers.
 */
package com.tortatix.activity.utils;

import java.io.File;

/**
 * 文件操作.
 */
public class FileUtils {

    public static boolean deleteFile(File file) {
        // Returns false for null, for a missing file or when deletion fails.
        return file != null && file.exists() && file.delete();
    }
}
