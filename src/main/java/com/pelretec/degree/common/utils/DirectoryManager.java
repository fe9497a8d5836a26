/*
 * Keeps one base directory in a static field and builds named subdirectories under it on request.
 * init must run before getDirectory, since baseDir stays null until then. init also registers a
 * receiver for sd card broadcasts; on each one it recomputes the base directory and then tells
 * every registered listener whether the card is now mounted.
 */
package com.pelretec.degree.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.pelretec.degree.base.BaseApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App directories. They live under the external files dir while the sd card is mounted, otherwise
 * under the internal files dir; CACHE is always the app's own cache dir.
 */
public class DirectoryManager {

    public enum DIR {
        /**
         * CACHE has no subdirectory name because getDirectory never reads the name for it.
         */
        DATA("data"), IMAGE("image"), CACHE(null), TMP("tmp");

        private String name;

        DIR(String name) {
            this.name = name;
        }
    }

    public interface SdcardStatusListener {
        enum SDCARD_STATUS {
            MOUNTED, UNMOUNTED
        }

        void onChange(SDCARD_STATUS status);
    }

    private static File baseDir;

    /**
     * Copy-on-write lets a listener be added or removed while a broadcast is being delivered
     * without breaking the loop over the list.
     */
    private static List<SdcardStatusListener> listeners = new CopyOnWriteArrayList<SdcardStatusListener>();

    private static BroadcastReceiver sdcardReceiver;

    public static void init() {
        Context context = BaseApplication.getApplication();
        baseDir = findBaseDir(context);

        // The receiver object is created once and kept for later init calls.
        if (sdcardReceiver == null) {
            sdcardReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only ACTION_MEDIA_MOUNTED maps to MOUNTED; unmounted, removed, bad removal
                    // and eject all report UNMOUNTED.
                    SdcardStatusListener.SDCARD_STATUS status = Intent.ACTION_MEDIA_MOUNTED
                            .equals(intent.getAction()) ? SdcardStatusListener.SDCARD_STATUS.MOUNTED
                            : SdcardStatusListener.SDCARD_STATUS.UNMOUNTED;
                    // Recomputed before the listeners run, so a listener calling getDirectory
                    // already gets the new location.
                    baseDir = findBaseDir(context.getApplicationContext());
                    for (SdcardStatusListener listener : listeners) {
                        listener.onChange(status);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // media broadcasts carry the card's path as a file: uri
        filter.addDataScheme("file");
        context.registerReceiver(sdcardReceiver, filter);
    }

    private static File findBaseDir(Context context) {
        // getExternalFilesDir can return null even while the card reports mounted, so null falls
        // through to the internal dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external;
            }
        }
        return context.getFilesDir();
    }

    /**
     * Returns the directory, created if it is missing.
     */
    public static File getDirectory(DIR dir) {
        File file;
        if (dir == DIR.CACHE) {
            file = BaseApplication.getApplication().getCacheDir();
        } else {
            // For example, IMAGE with the card mounted resolves to the external files dir plus
            // "image".
            file = new File(baseDir, dir.name);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void addSdCardListener(SdcardStatusListener listener) {
        listeners.add(listener);
    }

    public static void removeSdCardListener(SdcardStatusListener listener) {
        listeners.remove(listener);
    }
}
