package com.pelretec.degree.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapTransformerFactory;
import com.android.volley.toolbox.DrawableLoader;
import com.pelretec.degree.common.net.core.http.HttpUtils;

/**
 * ImageView that shows a picture from a URL: a loading drawable while it loads, an error drawable
 * when it fails or the URL is empty. Binding another URL drops the load still running for the old
 * one, so a reused view never shows a stale picture.
 */
public class RecyclingImageView extends ImageView {

    private ScaleType loadingScaleType;
    private ScaleType errorScaleType;
    private ScaleType loadedScaleType;

    private DrawableLoader.DrawableContainer container;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scale types for the loading drawable, the error drawable and the loaded picture. A null one
     * leaves the current scale type as it is.
     */
    public void setScaleTypes(ScaleType loading, ScaleType error, ScaleType loaded) {
        loadingScaleType = loading;
        errorScaleType = error;
        loadedScaleType = loaded;
    }

    public void bind(String url, int loadingRes, int errorRes) {
        bind(url, loadingRes, errorRes, null);
    }

    public void bind(String url, int loadingRes, final int errorRes,
            BitmapTransformerFactory.BitmapTransformer transformer) {
        DrawableLoader.DrawableContainer old = container;
        container = null;

        if (TextUtils.isEmpty(url)) {
            if (old != null) {
                old.cancel();
            }
            showResource(errorRes, errorScaleType);
            return;
        }

        DrawableLoader.DrawableContainer current = HttpUtils.getDrawableLoader().get(url,
                transformer, new DrawableLoader.DrawableListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showResource(errorRes, errorScaleType);
                    }
                });
        // The old claim is dropped after the new one is made, so rebinding the same URL keeps its
        // running request instead of cancelling and sending it again.
        if (old != null) {
            old.cancel();
        }
        container = current;

        if (current.getBitmap() != null) {
            showBitmap(current.getBitmap());
        } else {
            showResource(loadingRes, loadingScaleType);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        if (loadedScaleType != null) {
            setScaleType(loadedScaleType);
        }
        setImageBitmap(bitmap);
    }

    private void showResource(int resId, ScaleType scaleType) {
        if (scaleType != null) {
            setScaleType(scaleType);
        }
        setImageResource(resId);
    }
}
