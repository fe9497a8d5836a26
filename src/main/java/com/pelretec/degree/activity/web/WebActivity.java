/*
 * Shows the URL passed in the intent in a HybridWebView, with back, forward and refresh buttons, a
 * loading indicator, and by default the page title in the title bar. createIntent stores the URL
 * and an optional title flag as extras. init reads them, sets up cookies, storage and listeners,
 * and then loads the page. setupCookie writes the session-token cookie for the site's domain
 * before the first load and again on restart, because onStop erases cookies. Without a URL extra
 * the activity shows a toast and finishes.
 */
package com.pelretec.degree.activity.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.ui.widget.HybridWebView;
import com.pelretec.degree.common.utils.WindowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的连接打开的Activity
 */
public class WebActivity extends TitleActivity {

    /**
     * Intent extra keys; createIntent writes INPUT_URL and INPUT_SHOW_TITLE, and init reads them.
     */
    private static final String INPUT_URL = "INPUT_URL";
    private static final String INPUT_SHOW_TITLE = "INPUT_SHOW_TITLE";
    private static final String INPUT_FROM_PUSH = "INPUT_FROM_PUSH";
    private static final int DELAY = 500;
    public HybridWebView webView;
    private String inputUrl;
    /**
     * When false, onPageFinished leaves the title bar untouched instead of copying the page title.
     */
    private boolean showTitle = true;
    private boolean isLandscape;
    private LinearLayout mRootLayout;
    private DialogUtil dialogUtil = new DialogUtil();

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INPUT_URL, url);
        return intent;
    }

    public static Intent createIntent(Context context, String url, boolean showTitle) {
        Intent intent = createIntent(context, url);
        intent.putExtra(INPUT_SHOW_TITLE, showTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init starts the cookie sync; it is stopped while the page is in front, and onPause calls
        // sync() on the way out.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every WebView cookie, not only the session cookie. onRestart sets it again.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart comes before onStart and onResume, so the cookie is back in place before the
        // user can interact with the page again.
        setupCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields stay null when init finished without a URL extra. The view is detached from
        // its parent before destroy() is called on it.
        if (webView != null && mRootLayout != null) {
            webView.clearCache(true);
            mRootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
        if (isLandscape) {
            webView.reload();
        }
    }
    
    /**
     * While false, the back key and the title bar's left button act normally; when true, both are
     * ignored.
     */
    private boolean hasAction = false;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, and only leaves the activity from the first
        // page.
        if (!hasAction) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onLeftClicked(View view) {
        if (!hasAction) {
            super.onLeftClicked(view);
        }
    }

    /**
     * Cookies are set only for hosts ending in cookieDomain. The leading dot means the bare domain
     * without a subdomain does not match. The session token is added only when logged in.
     * Otherwise the string starts with ";path=/;", and its empty first segment is dropped by
     * parseCookie. path and domain are set as the attributes of each cookie, not as cookies.
     */
    private void setupCookie() {
        Uri uri = Uri.parse(inputUrl);
        // A URL without a host gives an empty or null host, which skips all cookie work.
        String host = uri.getHost();
        StringBuilder builder = new StringBuilder();
        String cookieDomain = ".travel-site.example";
        if (!TextUtils.isEmpty(host) && host.endsWith(cookieDomain)) {
            if (LoginUtils.getInstance().isLogin()) {
                builder.append("sessionToken=" + LoginUtils.getInstance().getSeesionToken());
            }
            builder.append(";path=/;");
            builder.append("domain=" + cookieDomain + ";");
            // Example: logged in with token abc, the string
            // "sessionToken=abc;path=/;domain=.travel-site.example;" parses to three keys. Only
            // sessionToken is then set, with value "abc;path=/;domain=.travel-site.example".
            Map<String, String> cookie = parseCookie(builder.toString());
            for (String key : cookie.keySet()) {
                // path and domain are parsed only so they can be attached to each remaining
                // cookie.
                if ("path".equals(key) || "domain".equals(key)) {
                    continue;
                }
                try {
                    CookieManager.getInstance().setCookie(host, key + "=" + cookie.get(key)
                            + ";path=" + cookie.get("path") + ";domain=" + cookie.get("domain"));
                } catch (NullPointerException npe) {
                }
            }
        }

    }

    /**
     * Splits on ";" plus any following whitespace and keeps name=value pairs. Empty input gives an
     * empty map, never null.
     */
    private Map<String, String> parseCookie(String inputCookie) {
        Map<String, String> cookieMap;
        if (!TextUtils.isEmpty(inputCookie)) {
            cookieMap = new HashMap<String, String>();
            String[] cookies = inputCookie.split(";\\s*");
            for (String segment : cookies) {
                // A segment without "=", or with more than one "=", does not give two parts and is
                // dropped, so a value containing "=" is lost.
                String[] parts = segment.split("=");
                if (parts.length == 2) {
                    cookieMap.put(parts[0], parts[1]);
                }
            }
        } else {
            cookieMap = new HashMap<String, String>();
        }
        return cookieMap;
    }

    private void init() {
        Intent intent = getIntent();
        // Everything below needs the URL, so without it no layout is set and the web view fields
        // stay null.
        if (intent != null && intent.hasExtra(INPUT_URL)) {
            setContentView(R.layout.web_activity_common);
            setLeftDrawable(R.drawable.icon_back_selector);
            inputUrl = intent.getStringExtra(INPUT_URL);
            showTitle = intent.getBooleanExtra(INPUT_SHOW_TITLE, true);
            mRootLayout = (LinearLayout) findViewById(R.id.webview_root_layout);
            webView = (HybridWebView) findViewById(R.id.web_hybridwebview);
            // createInstance must run before any CookieSyncManager.getInstance() call, including
            // the ones in onResume and onPause.
            CookieSyncManager.createInstance(webView.getContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            WebSettings settings = webView.getSettings();
            // Database and DOM storage are enabled so pages can keep web storage, stored under the
            // app-private "webview_db" folder.
            settings.setDatabaseEnabled(true);
            // getDir creates the folder if it does not exist.
            final String dbPath = this.getDir("webview_db", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(dbPath);
            settings.setDomStorageEnabled(true);
            webView.setPageStatusListener(new HybridWebView.PageStatusAdapter() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (showTitle) {
                        setTitleText(view.getTitle());
                    }
                    // The prev and next buttons are re-enabled after each load, so they match the
                    // new history position.
                    findViewById(R.id.web_button_prev).setEnabled(webView.canGoBack());
                    findViewById(R.id.web_button_next).setEnabled(webView.canGoForward());
                    // onPageStarted shows both loading views, and they are hidden only here, when
                    // the page finishes.
                    findViewById(R.id.web_pb_loading).setVisibility(View.GONE);
                    findViewById(R.id.common_loading_root).setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    findViewById(R.id.web_pb_loading).setVisibility(View.VISIBLE);
                    findViewById(R.id.common_loading_root).setVisibility(View.VISIBLE);
                }
            });
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    // Downloads are handed to WindowUtils.startWap, and a toast is shown only when
                    // it returns false.
                    if (!WindowUtils.startWap(url, WebActivity.this)) {
                        dialogUtil.showToast(WebActivity.this, R.string.common_download_error, false);
                    }

                }
            });
            // The cookie is set before loadUrl so the very first request already carries the
            // session token.
            setupCookie();
            webView.loadUrl(inputUrl);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.v("xxx", "url--->" + url);
                    // Returns the default, so the WebView keeps loading links itself; the override
                    // only logs each URL.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            });
            findViewById(R.id.web_button_next).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }

                }
            });
            findViewById(R.id.web_button_prev).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
            findViewById(R.id.web_imagebutton_refresh).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reloads the current page, which runs onPageStarted and onPageFinished again.
                    webView.reload();
                }
            });

        } else {
            // A missing URL extra ends the activity right away with a toast.
            dialogUtil.showToast(this, R.string.empty_page, false);
            finish();
        }
    }
}
