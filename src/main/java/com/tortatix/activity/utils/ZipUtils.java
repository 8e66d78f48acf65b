/*
 * Writes one zip archive: zipFiles adds the folder tree first, then the attachments, and addFile
 * recurses into directories so each file gets one entry; closing the stream finishes the archive
 * even if copying throws.
 */
package com.tortatix.activity.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件.
 */
public class ZipUtils {

    /**
     * 把文件夹和附件压缩到 zipPath. 文件夹以其名字为根, 附件放在最上层.
     *
     * @param dirPath     要压缩的文件夹
     * @param attachPaths 附件路径, 不存在的跳过
     * @param zipPath     压缩包路径
     */
    public static void zipFiles(String dirPath, List<String> attachPaths, String zipPath) throws IOException {
        File dir = new File(dirPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Example: a folder "logs" holding game.log becomes the entry "logs/game.log".
            addFile(out, dir, dir.getName());
            if (attachPaths != null) {
                for (String path : attachPaths) {
                    File attach = new File(path);
                    // isFile also skips directories among the attachments, not only missing paths.
                    if (attach.isFile()) {
                        addFile(out, attach, attach.getName());
                    }
                }
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        // Directories add no entry of their own, so an empty folder leaves nothing in the archive.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; that case is treated as an empty folder.
            if (children != null) {
                for (File child : children) {
                    addFile(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
