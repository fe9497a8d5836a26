/*
 * Exercises the in-app web screen under Robolectric. An intent without a URL closes the screen
 * with a toast. Travel-site pages get the logged-in session cookie only while the screen is in
 * front, and the title follows the page only when the intent asks for it. The prev and next
 * buttons track WebView history, and downloads lead to a view intent or an error toast. The shadow
 * WebView loads nothing, so finish() plays the history push and page callbacks that a real load
 * would make.
 */
package com.pelretec.degree;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.pelretec.degree.activity.web.WebActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.ui.widget.HybridWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String PAGE = "http://m.travel-site.example/trip/1.html";

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @Test
    public void withoutAUrlItSaysSoAndCloses() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Built without an intent, the screen has no URL; it must toast the empty-page text and
        // finish during setup.
        assertEquals(web.getString(R.string.empty_page), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void travelSitePagesGetTheSessionCookieAndOthersNone() {
        // Resetting LoginUtils first keeps an earlier login in the same process from turning this
        // one into a no-op.
        TestSupport.freshLoginUtils();
        TestSupport.login("13700000061");
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent(RuntimeEnvironment.getApplication(), PAGE)).setup();
        // One cookie, the session; its path and domain are its attributes, not cookies of their own.
        String session = "sessionToken=" + LoginUtils.getInstance().getSeesionToken();
        // The whole getCookie string is compared, not a substring, which is what would catch any
        // extra cookie.
        assertEquals(session, CookieManager.getInstance().getCookie(PAGE));
        // Cleared while the screen is left, and set again when the user comes back to it.
        web.pause().stop();
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        web.restart().resume();
        assertEquals(session, CookieManager.getInstance().getCookie(PAGE));

        // All cookies are removed first, so a null for the non-travel host means the screen set
        // none, not that none was left over.
        CookieManager.getInstance().removeAllCookie();
        open("http://m.app.example/about.html", true);
        assertNull(CookieManager.getInstance().getCookie("http://m.app.example/about.html"));
    }

    @Test
    public void titleFollowsThePageOnlyWhenAsked() {
        WebActivity web = open(PAGE, true);
        TextView title = (TextView) web.findViewById(R.id.title_name);
        // The title is hidden until a page finishes, even when showing it was requested.
        assertFalse(title.isShown());
        finish(web, PAGE);
        // Robolectric's WebView gives the page's URL as its title
        assertTrue(title.isShown() && title.getText().toString().equals(PAGE));
        // The loading overlay must be gone once the page has finished.
        assertEquals(View.GONE, web.findViewById(R.id.common_loading_root).getVisibility());

        WebActivity untitled = open(PAGE, false);
        finish(untitled, PAGE);
        // With showTitle false, the title stays hidden even after a finished page.
        assertFalse(untitled.findViewById(R.id.title_name).isShown());
    }

    @Test
    public void prevNextRefreshAndBackWalkThePages() {
        WebActivity web = open(PAGE, true);
        // webView is read as a field of the activity, so these tests depend on it staying
        // accessible from this package.
        ShadowWebView page = shadowOf(web.webView);
        View prev = web.findViewById(R.id.web_button_prev);
        View next = web.findViewById(R.id.web_button_next);
        finish(web, PAGE);
        finish(web, "http://m.travel-site.example/trip/2.html");
        // After two finished pages, history has a back entry and no forward one, so prev is
        // enabled and next is disabled.
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());

        // The buttons are re-evaluated when onPageFinished arrives, which the test delivers by
        // hand after the shadow moves back in history.
        prev.performClick();
        assertEquals(PAGE, web.webView.getUrl());
        page.getWebViewClient().onPageFinished(web.webView, PAGE);
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        // No onPageFinished follows next, so only the URL is checked here.
        assertEquals("http://m.travel-site.example/trip/2.html", web.webView.getUrl());
        web.findViewById(R.id.web_imagebutton_refresh).performClick();
        // Refresh must call reload exactly once rather than load the URL again.
        assertEquals(1, page.getReloadInvocations());

        // Back first walks WebView history, and finishes the screen only when there is nothing
        // left to go back to.
        web.onBackPressed();
        assertEquals(PAGE, web.webView.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void downloadsGoToWhatViewsTheUrl() {
        WebActivity web = open(PAGE, true);
        String file = "http://m.travel-site.example/download/guide.pdf";
        // The listener gets the file URL, empty user agent and content disposition, a PDF MIME
        // type and length 10. The screen must start ACTION_VIEW on that URL.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        Intent view = shadowOf(web).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(view.getAction()) && file.equals(view.getDataString()));

        // An empty URL must give the error toast instead; idling the main looper first runs
        // anything the screen posted.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("", "", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getString(R.string.common_download_error), ShadowToast.getTextOfLatestToast());
    }

    private static WebActivity open(String url, boolean showTitle) {
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), url, showTitle);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The screen must have loaded the intent's URL during setup, which getLastLoadedUrl shows
        // without any network.
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        return web;
    }

    /** What the WebView does when a page has loaded: history, then the page callback. */
    private static void finish(WebActivity web, String url) {
        HybridWebView view = web.webView;
        // History is pushed before the callbacks, so the back and forward state already includes
        // the new page when onPageStarted and onPageFinished run.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }
}
