package com.pelretec.degree.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that reports page events to a PageStatusListener. Its own client
 * stays installed: a client given to setWebViewClient is called from it, so the listener keeps
 * getting events.
 */
public class HybridWebView extends WebView {
    private PageStatusListener pageStatusListener;
    private WebViewClient outerClient;

    @SuppressLint("SetJavaScriptEnabled")
    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.setWebViewClient(new InnerWebViewClient());
    }

    public void setPageStatusListener(PageStatusListener pageStatusListener) {
        this.pageStatusListener = pageStatusListener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.outerClient = client;
    }

    public interface PageStatusListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * Returns true when the URL was handled and the WebView must not load it.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    /**
     * Does nothing and lets every URL load; override only what is needed.
     */
    public static class PageStatusAdapter implements PageStatusListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Calls the status listener and the caller's client. For a URL the listener decides first;
     * the caller's client is asked only when the listener did not handle it.
     */
    private class InnerWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (pageStatusListener != null && pageStatusListener.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return outerClient != null && outerClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (outerClient != null) {
                outerClient.onPageStarted(view, url, favicon);
            }
            if (pageStatusListener != null) {
                pageStatusListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (outerClient != null) {
                outerClient.onPageFinished(view, url);
            }
            if (pageStatusListener != null) {
                pageStatusListener.onPageFinished(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (outerClient != null) {
                outerClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (pageStatusListener != null) {
                pageStatusListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
