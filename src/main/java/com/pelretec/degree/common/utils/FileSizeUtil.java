package com.pelretec.degree.common.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * Size of a file, or of everything inside a folder, formatted with the largest fitting unit,
     * e.g. "0B", "512B", "12.34KB", "1.5MB". A missing path gives "0B".
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        // length() is 0 for a file that does not exist
        return file.length();
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        } else {
            return df.format((double) size / GB) + "GB";
        }
    }
}
