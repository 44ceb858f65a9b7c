/*
 * Deletes a file or a whole directory tree depth-first. Children go before their directory because
 * File.delete cannot remove a non-empty directory, and delete's boolean result is ignored, so
 * failures pass silently.
 */
package com.jalvero.mobileapproval.utils;

import java.io.File;

/**
 * 文件工具
 */
public class UtilsFile {

    /**
     * 删除文件或目录(递归)，不存在时不做处理
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
