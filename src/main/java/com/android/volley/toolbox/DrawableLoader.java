package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images over the request queue and keeps them in a memory cache. Views asking for the
 * same image while it loads share one request. Call it on the main thread only.
 */
public class DrawableLoader {

    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    /**
     * Told on the main thread when an image that was not in memory has loaded or failed. A
     * cancelled load tells nothing.
     */
    public interface DrawableListener {
        void onResponse(Bitmap bitmap);

        void onError(VolleyError error);
    }

    private final RequestQueue mRequestQueue;

    private final ImageCache mCache;

    /**
     * Loads under way, by cache key.
     */
    private final Map<String, BatchedRequest> mInFlight = new HashMap<String, BatchedRequest>();

    public DrawableLoader(RequestQueue requestQueue, ImageCache cache) {
        mRequestQueue = requestQueue;
        mCache = cache;
    }

    /**
     * An image found in memory is in the returned container at once and the listener is not
     * called; otherwise the image is loaded (and transformed, when a transformer is given) and
     * handed to the listener.
     */
    public DrawableContainer get(String url,
            final BitmapTransformerFactory.BitmapTransformer transformer,
            DrawableListener listener) {
        // Each transformer gives a different picture, so it is part of the key.
        final String cacheKey = transformer == null ? url : url + "#"
                + transformer.getClass().getName();

        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            DrawableContainer container = new DrawableContainer(cacheKey, null);
            container.mBitmap = cached;
            return container;
        }

        DrawableContainer container = new DrawableContainer(cacheKey, listener);
        BatchedRequest batch = mInFlight.get(cacheKey);
        if (batch == null) {
            Request<Bitmap> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onLoaded(cacheKey, response);
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onFailed(cacheKey, error);
                }
            }) {
                @Override
                protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                    // Transforming here keeps the work on the network thread.
                    Response<Bitmap> parsed = super.parseNetworkResponse(response);
                    if (transformer != null && parsed.isSuccess()) {
                        return Response.success(transformer.transform(parsed.result),
                                parsed.cacheEntry);
                    }
                    return parsed;
                }
            };
            batch = new BatchedRequest(request);
            mInFlight.put(cacheKey, batch);
            mRequestQueue.add(request);
        }
        batch.containers.add(container);
        return container;
    }

    private void onLoaded(String cacheKey, Bitmap bitmap) {
        mCache.putBitmap(cacheKey, bitmap);
        BatchedRequest batch = mInFlight.remove(cacheKey);
        if (batch != null) {
            for (DrawableContainer container : batch.containers) {
                container.mBitmap = bitmap;
                container.mListener.onResponse(bitmap);
            }
        }
    }

    private void onFailed(String cacheKey, VolleyError error) {
        BatchedRequest batch = mInFlight.remove(cacheKey);
        if (batch != null) {
            for (DrawableContainer container : batch.containers) {
                container.mListener.onError(error);
            }
        }
    }

    /**
     * One view's claim on an image.
     */
    public class DrawableContainer {
        private final String mCacheKey;

        private final DrawableListener mListener;

        private Bitmap mBitmap;

        private DrawableContainer(String cacheKey, DrawableListener listener) {
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /**
         * Null until the image has loaded.
         */
        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Stops this container's listener from being told; the request itself is cancelled
         * when no other container waits for it.
         */
        public void cancel() {
            BatchedRequest batch = mInFlight.get(mCacheKey);
            if (batch != null && batch.containers.remove(this) && batch.containers.isEmpty()) {
                batch.request.cancel();
                mInFlight.remove(mCacheKey);
            }
        }
    }

    private static class BatchedRequest {
        private final Request<Bitmap> request;

        private final List<DrawableContainer> containers = new ArrayList<DrawableContainer>();

        private BatchedRequest(Request<Bitmap> request) {
            this.request = request;
        }
    }
}
