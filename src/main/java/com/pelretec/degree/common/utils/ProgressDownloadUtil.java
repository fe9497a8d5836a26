/*
 * Downloads a URL into a local file on a background AsyncTask, sending whole-number percent
 * progress to a listener and a Boolean result to a callback. A static map keyed by the file's
 * absolute path holds weak references to running tasks. Starting a second download to the same
 * file cancels the first one, and each task drops its own map entry when it finishes or is
 * cancelled. Apart from the download itself, the map is only touched from download and from the
 * task's UI-thread callbacks.
 */
package com.pelretec.degree.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ProgressDownloadUtil {

    /**
     * Receives a percentage from 0 to 100.
     */
    public static interface OnProgressChangeListener {
        void OnProgressChange(int progress);
    }

    /**
     * Weak references keep the map from holding finished tasks alive. An entry whose task has been
     * collected returns null from get.
     */
    private static Map<String, WeakReference<DownloadTask>> taskMap = new HashMap<String, WeakReference<DownloadTask>>();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void download(Activity activity, File file, String url, Callback<Boolean> callback,
            OnProgressChangeListener onProgressChangeListener) {
        // The old entry is removed before cancelling, and the new task is put under the same key
        // at the end of this method. When the old task's onCancelled runs, it therefore finds the
        // new task's entry and leaves it in place.
        if (taskMap.containsKey(file.getAbsolutePath())) {
            DownloadTask task = taskMap.remove(file.getAbsolutePath()).get();
            if (task != null) {
                task.cancel(true);
            }
        }
        DownloadTask task = new DownloadTask(activity, file, url, callback, onProgressChangeListener);
        // Since Honeycomb, execute() runs all tasks one after another on a single thread. Using
        // the thread pool lets downloads to different files run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        taskMap.put(file.getAbsolutePath(), new WeakReference<ProgressDownloadUtil.DownloadTask>(task));
    }

    /**
     * Its String params are never read; the URL comes from the constructor.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Holds the Content-Length, which is -1 when the server does not send one.
         */
        private int length;
        private DialogUtil dialogUtil = new DialogUtil();
        private Activity activity;
        private File file;

        private final String url;
        private Callback<Boolean> callback;
        private OnProgressChangeListener mOnProgressChangeListener;

        public DownloadTask(Activity activity, File file, String url, Callback<Boolean> callback,
                OnProgressChangeListener onProgressChangeListener) {
            this.activity = activity;
            this.file = file;
            this.url = url;
            this.callback = callback;
            this.mOnProgressChangeListener = onProgressChangeListener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The entry is this task's only if no newer download of the file has replaced it.
            WeakReference<DownloadTask> entry = taskMap.get(file.getAbsolutePath());
            if (entry != null && entry.get() == this) {
                taskMap.remove(file.getAbsolutePath());
            }
            // Only this hook runs for a cancelled task, so the callback hears false exactly once.
            // Any exception the callback throws is swallowed.
            try {
                if (callback != null) {
                    callback.callback(false);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            taskMap.remove(file.getAbsolutePath());
            // Still checks for cancellation, so a task that was cancelled after its work ended
            // does not report a result.
            if (isCancelled()) {
                return;
            }
            try {
                if (callback != null) {
                    callback.callback(result);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The values arrive as a pair: total length, then bytes read. A max of -1 is skipped,
            // which covers both the initial (-1, -1) and a missing Content-Length. For example,
            // 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25. Widening to long avoids
            // int overflow once more than about 21 MB has been read.
            int max = values[0];
            int progress = values[1];
            if (max > 0) {
                try {
                    // A null listener throws here, and the catch turns that into no progress at
                    // all.
                    mOnProgressChangeListener.OnProgressChange((int) (progress * 100L / max));
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            InputStream is = null;
            OutputStream os = null;
            try {
                publishProgress(-1, -1);
                URL url = new URL(this.url);
                Proxy p = NetUtils.getProxy();
                HttpURLConnection c;
                if (p != null) {
                    c = (HttpURLConnection) url.openConnection(p);
                } else {
                    c = (HttpURLConnection) url.openConnection();
                }
                // Sets 30 seconds for connecting and 30 seconds for each read.
                c.setConnectTimeout(30 * 1000);
                c.setReadTimeout(30 * 1000);
                c.setUseCaches(false);
                c.setInstanceFollowRedirects(true);
                is = c.getInputStream();
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates the file, so any earlier content is replaced.
                os = new FileOutputStream(file);
                length = c.getContentLength();
                // Measures free space on the external storage root, whatever volume the file is
                // on. With length -1 the check always passes. On failure, the task dismisses the
                // dialog, shows "SD卡空间不足" (not enough SD card space) and returns false.
                if (FileUtils.getFreeSpace(Environment.getExternalStorageDirectory()) < length) {
                    if (activity != null) {
                        dialogUtil.dismissViewDialog();
                        dialogUtil.showToast(activity, "SD卡空间不足", false);
                    }
                    return false;
                }
                byte[] data = new byte[1024];
                int readSize;
                int readSum = 0;
                long lastPublishTime = SystemClock.elapsedRealtime();
                // Cancellation is checked before every 1 KB read, so cancel(true) stops the loop
                // at the next chunk.
                while (!isCancelled() && (readSize = is.read(data)) != -1) {
                    os.write(data, 0, readSize);
                    readSum += readSize;
                    long now = SystemClock.elapsedRealtime();
                    // Progress is published at most once every 100 ms. The last chunk may never be
                    // published, so the listener is not guaranteed to see 100.
                    if (now - lastPublishTime > 100) {
                        publishProgress(length, readSum);
                        lastPublishTime = now;
                    }
                }
                c.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns true whenever the stream ends, without comparing readSum to length.
            return true;
        }

    }
}
