/*
 * Wraps one shared Volley RequestQueue behind static calls for GSON-parsed GET and POST requests,
 * multipart uploads, file downloads, cache lookups and drawable loading. init builds the queue
 * through newRequestQueue, which picks an HTTP stack, sets up a disk cache under the CACHE
 * directory and registers an sd card listener that re-points that cache. init then builds the
 * image loader on that queue. The request, download, cancel and cache methods use the static
 * requestQueue and setProxy uses the static stack, so init must run before any of them. destroy
 * stops the queue, unregisters the listener and drops the image cache.
 */
package com.pelretec.degree.common.net.core.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.FileRequest;
import com.android.volley.GsonRequest;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.DrawableLoader;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLruCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.RetryPolicyFactory;
import com.android.volley.toolbox.RetryPolicyFactory.RETRY_POLICY;
import com.pelretec.degree.common.log.CommonLog;
import com.pelretec.degree.common.utils.DirectoryManager;
import com.pelretec.degree.common.utils.FileUtils;
import com.pelretec.degree.common.utils.NetUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	/**
	 * Subfolder under the CACHE directory for the disk cache; both newRequestQueue and the sd card
	 * listener build the same path from it.
	 */
	private static final String DEFAULT_CACHE_DIR = "volley";

	/**
	 * Stack of the latest queue, set by newRequestQueue; setProxy acts on it, so it stays null
	 * until init has run.
	 */
	private static HttpStack stack;

	private static CommonLog log = CommonLog.getLog(HttpUtils.class.getSimpleName());

	/**
	 * The queue every helper sends through; null before init and after destroy.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Created on the first init and kept, not replaced, by later init calls.
	 */
	private static AtomicInteger requestTag;

	/**
	 * Re-points the current queue's disk cache; the one of an earlier queue is removed.
	 */
	private static DirectoryManager.SdcardStatusListener sdcardListener;

	/**
	 * Stopping the old queue first keeps its dispatchers from running beside the new queue's.
	 * ImageViewUtils.init runs last because it binds its loader to getRequestQueue(), which must
	 * already return the new queue.
	 */
	public static synchronized void init(Context context) {
		if (requestQueue != null) {
			requestQueue.stop();
		}

		requestQueue = newRequestQueue(context);
		requestTag = requestTag == null ? new AtomicInteger() : requestTag;
		ImageViewUtils.init();
	}

	public static DrawableLoader getDrawableLoader() {
		return ImageViewUtils.getDrawableLoader();
	}

	/**
	 * Unregistering the listener keeps it from re-pointing the dropped queue's cache. After this
	 * call, methods that use requestQueue need init again.
	 */
	public static synchronized void destroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		DirectoryManager.removeSdCardListener(sdcardListener);
		ImageViewUtils.destroy();
	}

	public static synchronized void emptyImageCache() {
		ImageViewUtils.emptyCache();
	}

	/**
	 * Looks up url in the disk cache without going to the network. A GET GsonRequest is built only
	 * to get the cache key that a real GET on that url would use. On a hit, the cached bytes are
	 * written to resultFilePath under the IMAGE directory and that file is returned. A miss or any
	 * write failure gives null.
	 */
	public static File getImageCachedFile(String url, String resultFilePath) {
		File cachedFile = null;
		Cache cache = requestQueue.getCache();
		Request<File> request = new GsonRequest<File>(Request.Method.GET, url,
				File.class, null, null, null,
				null);
		Cache.Entry entry = cache.get(request.getCacheKey());

		if (entry != null) {
			try {
				File outFile = new File(
						DirectoryManager
								.getDirectory(DirectoryManager.DIR.IMAGE),
						resultFilePath);

				FileUtils.writeFile(outFile.getAbsolutePath(), entry.data);
				cachedFile = outFile;

			} catch (Exception e) {
			}
		}

		return cachedFile;
	}

	public static <T> T getSync(String url, Class<T> clazz)
			throws ExecutionException, InterruptedException {
		return requestSync(Request.Method.GET, url, null, null, clazz);
	}

	/**
	 * POST with no multipart part; it goes the same way as postSync with a null name and file.
	 */
	public static <T> T postSync(String url, Class<T> clazz)
			throws ExecutionException, InterruptedException {
		return postSync(url, null, null, clazz);
	}

	/**
	 * A non-null file makes requestSync build a multipart request carrying name and file.
	 */
	public static <T> T postSync(final String url, final String name,
			final File file, Class<T> clazz) throws ExecutionException,
			InterruptedException {
		return requestSync(Request.Method.POST, url, name, file, clazz);
	}

	/**
	 * Queues a FileRequest at once with the DOWNLOAD retry policy and returns it so the caller can
	 * cancel it. Results come through listener or errorListener.
	 */
	public static Request<File> download(String url,
			Response.Listener<File> listener,
			Response.ErrorListener errorListener) {

		final Request<File> fileRequest = new FileRequest(Request.Method.GET,
				url, listener, errorListener);

		fileRequest.setRetryPolicy(RetryPolicyFactory
				.getRetryPolicy(RETRY_POLICY.DOWNLOAD));

		requestQueue.add(fileRequest);

		return fileRequest;
	}

	/**
	 * With sendImmediately false, the request is built but not queued, and the caller must add it
	 * to getRequestQueue() itself, for example after tagging it for cancelByContextRef.
	 */
	public static <T> Request<?> get(final String url, final Class<T> clazz,
			final Response.Listener<T> listener,
			final Response.ErrorListener errorListener,
			final boolean sendImmediately) {
		return request(Request.Method.GET, url, null, null, clazz, listener,
				errorListener, sendImmediately);
	}

	public static <T> Request<?> post(final String url, final Class<T> clazz,
			final Response.Listener<T> listener,
			final Response.ErrorListener errorListener,
			final boolean sendImmediately) {
		return post(url, null, null, clazz, listener, errorListener,
				sendImmediately);
	}

	public static <T> Request<?> post(final String url, final String name,
			final File file, final Class<T> clazz,
			final Listener<T> listener, final ErrorListener errorListener,
			final boolean sendImmediately) {
		return request(Request.Method.POST, url, name, file, clazz, listener,
				errorListener, sendImmediately);
	}

	/**
	 * The future serves as both the listener and the error listener, so an error response surfaces
	 * from future.get as an ExecutionException. A null file gives a plain request with the NORMAL
	 * retry policy. A file gives one with the MULTIPART policy, and name is passed only in that
	 * case.
	 */
	public static <T> T requestSync(int method, String url, final String name,
			File file, Class<T> clazz) throws ExecutionException,
			InterruptedException {
		RequestFuture<T> future = RequestFuture.newFuture();

		Request<T> request;
		if (file == null) {
			request = new GsonRequest<T>(method, url, clazz, null, null, future,
					future);

			request.setRetryPolicy(RetryPolicyFactory
					.getRetryPolicy(RETRY_POLICY.NORMAL));

		} else {
			request = new GsonRequest<T>(method, url, clazz, name, file, future,
					future);
			request.setRetryPolicy(RetryPolicyFactory
					.getRetryPolicy(RETRY_POLICY.MULTIPART));
		}

		requestQueue.add(request);

		// Waits with no timeout until the queue delivers, so it must not be called on the thread
		// that delivers the results.
		return future.get();
	}

	/**
	 * Picks the request and retry policy the same way as requestSync, but results go to the given
	 * listeners. It returns the Request so callers can tag it, cancel it or queue it later.
	 */
	public static <T> Request request(int method, final String url,
			final String name, File file, final Class<T> clazz,
			final Listener<T> listener, final ErrorListener errorListener,
			final boolean sendImmediately) {

		final Request<T> request;
		if (file == null) {
			request = new GsonRequest<T>(method, url, clazz, null, null,
					listener, errorListener);

			request.setRetryPolicy(RetryPolicyFactory
					.getRetryPolicy(RETRY_POLICY.NORMAL));
		} else {
			request = new GsonRequest<T>(method, url, clazz, name, file,
					listener, errorListener);

			request.setRetryPolicy(RetryPolicyFactory
					.getRetryPolicy(RETRY_POLICY.MULTIPART));
		}

		// Without this add, nothing is sent until the caller queues the request.
		if (sendImmediately)
			requestQueue.add(request);

		return request;
	}

	/**
	 * The filter accepts every request, so every request in the queue is cancelled.
	 */
	public static void cancelAll() {
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/**
	 * Matches a request only when its tag is a WeakReference whose referent is this very context,
	 * compared by identity rather than equals. Other tags and missing tags never match. A cleared
	 * reference yields null, so it matches only when context itself is null.
	 */
	public static void cancelByContextRef(final Context context) {
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				boolean ret = false;
				if (request.getTag() instanceof WeakReference<?>) {
					try {
						WeakReference<Context> contextWeakReference = (WeakReference<Context>) request
								.getTag();
						ret = contextWeakReference.get() == context;
					} catch (ClassCastException e) {
						log.e("Request %s is not tagged with context",
								request.getUrl());
					}
				}

				return ret;
			}
		});
	}

	/**
	 * Changes the proxy on the current stack only, so it needs init to have run first.
	 */
	public static void setProxy(Proxy proxy) {
		stack.setProxy(proxy);
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Builds and starts a queue. The user agent comes from the package name and versionCode and
	 * keeps the fixed default if the package lookup fails. Gingerbread and newer get HurlStack
	 * with the proxy; older versions get an AndroidHttpClient stack. The disk cache lives under
	 * CACHE/volley.
	 */
	private static RequestQueue newRequestQueue(Context context) {
		Proxy proxy = NetUtils.getProxy();
		File cacheDir = new File(DirectoryManager
				.getDirectory(DirectoryManager.DIR.CACHE), DEFAULT_CACHE_DIR);

		// Only the pre-Gingerbread branch passes the user agent on.
		String userAgent = "iknow/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// For example, package com.example.app with versionCode 12 gives "com.example.app/12".
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			stack = new HurlStack(proxy);
		} else {
			AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
			// The proxy is set as the client's default route parameter only when one is
			// configured.
			if (proxy != null)
				client.getParams().setParameter("http.route.default-proxy",
						proxy);
			stack = new HttpClientStack(client);
		}

		Network network = new BasicNetwork(stack);
		final DiskBasedCache diskCache = new DiskBasedCache(cacheDir);

		// Re-point the disk cache whenever the sd card status changes
		DirectoryManager.SdcardStatusListener listener = new DirectoryManager.SdcardStatusListener() {
			@Override
			public void onChange(final SDCARD_STATUS status) {
				// switchCache runs on a new thread so the listener callback does not wait on disk
				// work. The directory is looked up again, so it follows the new sd card status.
				new Thread(new Runnable() {
					@Override
					public void run() {
						diskCache.switchCache(new File(DirectoryManager
								.getDirectory(DirectoryManager.DIR.CACHE),
								DEFAULT_CACHE_DIR));
					}
				}).start();

			}
		};
		// Removing the stored listener before replacing it means repeated init calls leave only
		// one registered listener.
		DirectoryManager.removeSdCardListener(sdcardListener);
		sdcardListener = listener;
		DirectoryManager.addSdCardListener(listener);

		RequestQueue queue = new RequestQueue(diskCache, network);
		// Started here, so the dispatchers are running before init returns.
		queue.start();

		return queue;
	}

	/**
	 * Holds the image memory cache and the DrawableLoader built on the current queue.
	 */
	private static class ImageViewUtils {
		private static DrawableLoader.ImageCache memoryCache;

		private static DrawableLoader drawableLoader;

		public static DrawableLoader getDrawableLoader() {
			return drawableLoader;
		}

		/**
		 * Each call makes a fresh LRU cache, so images cached by an earlier loader are dropped.
		 */
		public static void init() {
			memoryCache = new ImageLruCache();
			drawableLoader = new DrawableLoader(HttpUtils.getRequestQueue(),
					memoryCache);
		}

		public static void destroy() {
			drawableLoader = null;
			((ImageLruCache) memoryCache).evictAll();
			memoryCache = null;
		}

		/**
		 * Does nothing before init or after destroy, when memoryCache is null.
		 */
		public static void emptyCache() {
			if (memoryCache != null) {
				((ImageLruCache) memoryCache).evictAll();
			}
		}

	}
}
