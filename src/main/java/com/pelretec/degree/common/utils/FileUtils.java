package com.pelretec.degree.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Writes data to path, replacing any old content and creating missing parent directories.
     * Errors are only printed.
     */
    public static void writeFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Empties the directory: everything under it is deleted, the directory itself stays so a
     * cache living in it can go on writing.
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    public static void delFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies everything left in is to os. Neither stream is closed.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        os.flush();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies a raw resource into file, replacing it. Returns false if the resource is missing or
     * the copy fails; a half written file is then deleted.
     */
    public static boolean readRawIntoFile(Context context, int rawResId, File file) {
        InputStream is = null;
        OutputStream os = null;
        boolean success = false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            is = context.getResources().openRawResource(rawResId);
            os = new FileOutputStream(file);
            copyStream(is, os);
            success = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        if (!success) {
            delFile(file);
        }
        return success;
    }

    /**
     * Bytes available to this app on the file system holding path.
     */
    public static long getFreeSpace(File path) {
        return path.getUsableSpace();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
