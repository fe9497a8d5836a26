/*
 * Downloads a URL into a file on a background AsyncTask and shows progress. Progress appears
 * either in an ongoing notification or in a horizontal progress dialog. The result is passed to a
 * callback on the main thread. A static map keyed by the file's absolute path holds weak
 * references to running tasks. Starting a second download to the same path therefore cancels the
 * first one. The constructor sets up the progress UI, and doInBackground streams the bytes.
 * onPostExecute or onCancelled then removes the map entry and tears the UI down.
 */
package com.pelretec.degree.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pelretec.degree.R;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.ui.dialog.ProgressDialog;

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

public class DownloadUtil {
	/**
	 * Weak references keep the map from holding finished tasks alive; a key whose task has been
	 * collected yields null from get().
	 */
	private static Map<String, WeakReference<DownloadTask>> taskMap = new HashMap<String, WeakReference<DownloadTask>>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void download(Activity activity, File file, String url,
			String tickerText, String title, boolean useNotification,
			Callback<Boolean> callback) {
		// cancel(true) also interrupts the old task's thread; its read loop then stops on the
		// isCancelled check.
		if (taskMap.containsKey(file.getAbsolutePath())) {
			DownloadTask task = taskMap.remove(file.getAbsolutePath()).get();
			if (task != null) {
				task.cancel(true);
			}
		}
		DownloadTask task = new DownloadTask(activity, file, url, tickerText,
				title, useNotification, callback);
		// On HONEYCOMB and later the thread pool executor is used so that several downloads can
		// run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
		taskMap.put(file.getAbsolutePath(),
				new WeakReference<DownloadTask>(task));
	}

	private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private final String url;
		private int length;
		private ProgressDialog progressDialog;
		private Notification notification;
		private NotificationCompat.Builder builder;
		private NotificationManager notificationManager;
		private File file;

		private Callback<Boolean> callback;
		private boolean useNotification;

		@SuppressWarnings("deprecation")
		public DownloadTask(Activity activity, File file, String url,
				String tickerText, String title, boolean useNotification,
				Callback<Boolean> callback) {
			this.file = file;
			this.url = url;
			this.callback = callback;
			this.useNotification = useNotification;
			// Only one UI path is prepared per task: the notification fields for the notification
			// path, or progressDialog otherwise. Later callbacks branch on the same flag.
			if (this.useNotification) {
				notificationManager = (NotificationManager) BaseApplication
						.getApplication().getSystemService(
								Context.NOTIFICATION_SERVICE);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						BaseApplication.getApplication(), 0, new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// On ICE_CREAM_SANDWICH and later a NotificationCompat builder is used; older
				// versions get a RemoteViews layout. onProgressUpdate tells the two apart by
				// whether builder is null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder = new NotificationCompat.Builder(
							BaseApplication.getApplication());
					builder.setOngoing(true)
							.setContentTitle(title)
							.setTicker(tickerText)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentText(
									BaseApplication.getApplication().getString(
											R.string.common_downloading))
							.setWhen(System.currentTimeMillis())
							.setUsesChronometer(true);
				} else {
					final RemoteViews contentView = new RemoteViews(
							BaseApplication.getApplication().getPackageName(),
							R.layout.common_notification);
					contentView.setImageViewResource(R.id.common_iv_icon,
							R.drawable.ic_launcher);
					contentView.setTextViewText(R.id.common_tv_title, title);
					contentView.setChronometer(R.id.common_cm_chronometer,
							SystemClock.elapsedRealtime(), null, true);
					notification = new Notification();
					notification.icon = R.drawable.ic_launcher;
					notification.tickerText = tickerText;
					notification.when = System.currentTimeMillis();
					notification.contentIntent = pendingIntent;
					notification.contentView = contentView;
					notification.flags = Notification.FLAG_ONGOING_EVENT;
				}

				// All downloads share this one notification id, so any notification left under it
				// is cleared first.
				notificationManager.cancel(R.id.message_download_message_id);
			} else {
				progressDialog = ProgressDialog.showHorizontal(activity, title,
						null, true, false, null);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The entry is this task's only if no newer download of the file has replaced it.
			WeakReference<DownloadTask> entry = taskMap.get(file.getAbsolutePath());
			if (entry != null && entry.get() == this) {
				taskMap.remove(file.getAbsolutePath());
			}
			// Errors while removing the notification or dialog are ignored so that cancellation
			// always completes.
			try {
				if (useNotification) {
					notificationManager
							.cancel(R.id.message_download_message_id);
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			taskMap.remove(file.getAbsolutePath());
			try {
				if (useNotification) {
					notificationManager
							.cancel(R.id.message_download_message_id);
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			if (!isCancelled()) {
				try {
					// result is TRUE only when the whole stream was copied, and FALSE after any
					// exception.
					if (callback != null) {
						callback.callback(result);
					}
				} catch (Exception e) {
				}
			}
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values arrive as (total, bytes read). A total of -1, whether sent at start or
			// returned by getContentLength for an unknown size, shows indeterminate progress.
			int total = values[0];
			int progress = values[1];
			try {
				if (useNotification) {
					if (builder != null) {
						builder.setProgress(total, progress, total < 0);
						notificationManager.notify(
								R.id.message_download_message_id,
								builder.build());
					} else {
						notification.contentView.setProgressBar(
								R.id.common_pb_progress, total, progress,
								total < 0);
						notificationManager.notify(
								R.id.message_download_message_id, notification);
					}

				} else {
					progressDialog.setIndeterminate(total < 0);
					if (total > 0) {
						// The dialog shows a percentage; for example, 512 of 2048 bytes gives 25.
						progressDialog.setMax(100);
						progressDialog
								.setProgress((int) ((((float) progress) / (float) total) * 100));
					}

				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				// Indeterminate progress is shown before the connection is even opened.
				publishProgress(-1, -1);
				URL url = new URL(this.url);
				HttpURLConnection conn;
				// NetUtils may supply a proxy; when it returns null a direct connection is used.
				Proxy proxy = NetUtils.getProxy();
				if (proxy != null) {
					conn = (HttpURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				inputStream = conn.getInputStream();
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so an earlier partial download is
				// overwritten.
				outputStream = new FileOutputStream(file);
				int len = 0;
				int totalRead = 0;
				length = conn.getContentLength();
				byte[] bs = new byte[1024];
				long now;
				long lastPublishTime = SystemClock.elapsedRealtime();
				// A cancelled task leaves the loop with a partial file. AsyncTask then runs
				// onCancelled instead of onPostExecute, so the callback is not called.
				while (!isCancelled()
						&& (len = inputStream.read(bs)) != -1) {
					outputStream.write(bs, 0, len);
					totalRead += len;
					now = SystemClock.elapsedRealtime();
					// 每秒最多刷新一次进度
					if ((now - lastPublishTime) > 1000) {
						lastPublishTime = now;
						publishProgress(length, totalRead);
					}
				}
				conn.disconnect();
				return Boolean.TRUE;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return Boolean.FALSE;
		}
	}
}
