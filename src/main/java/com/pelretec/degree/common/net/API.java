package com.pelretec.degree.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.core.http.HttpUtils;
import com.pelretec.degree.common.utils.TextUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's calls to its backend: POST requests over HttpUtils' queue, tagged with the calling
 * context and carrying the logged-in user's session token.
 */
public class API {

    /**
     * Last successful answer of each cache-flagged request, keyed by the URL without the session
     * token. Synchronized: an expired session clears it from the network thread (GsonRequest).
     */
    private static final Map<String, Object> firstPageCache =
            Collections.synchronizedMap(new HashMap<String, Object>());

    public static abstract class SuccessListener<T> {
        public abstract void onResponse(T response);

        /**
         * Gets the kept answer of an earlier request to the same URL, before the network answer.
         * Only requests posted with cache set to true deliver it.
         */
        public void onCacheResponse(T response) {
        }
    }

    public interface ErrorListener {
        void onErrorResponse(APIError e);
    }

    public static void init() {
        HttpUtils.init(BaseApplication.getApplication());
    }

    public static <T> void post(Context context, String url, Class<T> clazz,
            SuccessListener<T> listener, ErrorListener errorListener) {
        post(context, url, clazz, listener, errorListener, false);
    }

    public static <T> void post(Context context, final String url, final Class<T> clazz,
            final SuccessListener<T> listener, final ErrorListener errorListener,
            final boolean cache) {
        String requestUrl = url;
        if (LoginUtils.getInstance().isLogin()) {
            requestUrl += (url.indexOf('?') == -1 ? "?" : "&") + "sessionToken="
                    + TextUtil.encode(LoginUtils.getInstance().getSeesionToken());
        }

        final Request<?> request = HttpUtils.request(Request.Method.POST, requestUrl, null, null,
                clazz, new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        if (cache) {
                            firstPageCache.put(url, response);
                        }
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(new APIError(error));
                    }
                }, false);
        // HttpUtils.cancelByContextRef matches this tag.
        request.setTag(new WeakReference<Context>(context));

        if (cache) {
            final Object cached = firstPageCache.get(url);
            if (clazz.isInstance(cached)) {
                // Posted before the request is queued, so it always comes before the network
                // answer; a request cancelled in between gets nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!request.isCanceled()) {
                            listener.onCacheResponse(clazz.cast(cached));
                        }
                    }
                });
            }
        }

        HttpUtils.getRequestQueue().add(request);
    }

    public static void cancelByContextRef(Context context) {
        HttpUtils.cancelByContextRef(context);
    }

    public static void clearFirstPageCache() {
        firstPageCache.clear();
    }
}
