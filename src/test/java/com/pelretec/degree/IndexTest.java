/*
 * Exercises IndexActivity under Robolectric: switching tabs through the TabHost indicators,
 * including taps made after the state is saved, the once-only home-screen shortcut broadcast, how
 * the home web view handles links and the tab bar, and the back key walking web history before a
 * two-press exit. The helpers tap, open and back stand in for a user tap, a page load and a back
 * press. Each of them, except open, ends by running the main looper so the work the app posts
 * takes effect before the asserts.
 */
package com.pelretec.degree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.activity.index.IndexPreference;
import com.pelretec.degree.activity.init.InitActivity;
import com.pelretec.degree.activity.order.EditOrderActivity;
import com.pelretec.degree.activity.user.UserFragment;
import com.pelretec.degree.common.ui.widget.HybridWebView;
import com.pelretec.degree.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs screen and its home tab, the web page. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /**
     * The URL the home web view loads first; open(web, START) later means returning to the home
     * page.
     */
    private static final String START = "https://m.app.example/?sources=app";

    @Test
    public void tappingATabSwitchesToItAndTheCurrentTabStays() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = controller.get();
        // Kept to check that the home fragment is detached, not removed, while another tab shows,
        // and resumes as the same instance.
        Fragment home = index.getSupportFragmentManager().findFragmentByTag(IndexActivity.TAB_0);
        // Kept to show that the home tab comes back with this same view object rather than a
        // rebuilt web view.
        View page = index.findViewById(R.id.home_webview);

        tap(index, IndexActivity.TAB_2);
        assertEquals(2, index.getCurrentTab());
        Fragment me = index.getSupportFragmentManager().findFragmentByTag(IndexActivity.TAB_2);
        assertTrue(me instanceof UserFragment && me.isResumed() && home.isDetached());
        // A second tap on the tab already shown must keep the same fragment instance, not create a
        // new one.
        tap(index, IndexActivity.TAB_2);
        assertSame(me, index.getSupportFragmentManager().findFragmentByTag(IndexActivity.TAB_2));

        // Once the state is saved a fragment switch would throw: taps wait for the next resume.
        controller.pause().saveInstanceState(new Bundle());
        tap(index, IndexActivity.TAB_0);
        // Still tab 2: the tap made after saveInstanceState did not switch.
        assertEquals(2, index.getCurrentTab());
        controller.resume();
        // After resume the test taps again, and this tap switches to tab 0.
        tap(index, IndexActivity.TAB_0);
        assertEquals(0, index.getCurrentTab());
        assertTrue(home.isResumed());
        // the home tab comes back with the web view it had, page and all
        assertSame(page, index.findViewById(R.id.home_webview));
    }

    @Test
    public void homeShortcutIsAskedForOnce() {
        // Two launches of the activity. The loop below fails if the install-shortcut broadcast was
        // sent more than once.
        Robolectric.buildActivity(IndexActivity.class).setup();
        Robolectric.buildActivity(IndexActivity.class).setup();
        Intent asked = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                assertNull("asked twice", asked);
                asked = intent;
            }
        }
        Intent launch = asked.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut must launch InitActivity, and the stored flag records that the shortcut was
        // asked for.
        assertEquals(InitActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(PreferenceUtils.getPreference().getBoolean(IndexPreference.IS_ADD_SHORTCUT));
    }

    @Test
    public void homePageOpensBookingsAndMarksHomeLinks() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HybridWebView web = (HybridWebView) index.findViewById(R.id.home_webview);
        ShadowWebView page = shadowOf(web);
        // The page loaded at start, before any link is followed.
        assertEquals(START, page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();

        // A booking link is taken over by the client: true means the web view does not load it.
        // EditOrderActivity starts instead, with the pid query value 5 passed as INPUT_PID.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.app.example/booking.html?pid=5"));
        Intent booking = TestSupport.nextStarted(index, EditOrderActivity.class);
        assertEquals("5", booking.getStringExtra("INPUT_PID"));

        // Home links are loaded again by the client with sources=app added: a bare link gets
        // ?sources=app, one with a query gets &sources=app. True is returned because the client
        // did the load itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.app.example/index.html"));
        assertEquals("https://m.app.example/index.html?sources=app", page.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.app.example/index.html?city=2"));
        assertEquals("https://m.app.example/index.html?city=2&sources=app", page.getLastLoadedUrl());
        // Other pages, such as the detail page, are left to the web view to load (false).
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.app.example/detail.html?id=3"));

        // the tab bar shows on home pages only
        View tabBar = index.findViewById(android.R.id.tabhost);
        // On a non-home page the tab bar is gone, and after onPageFinished the loading overlay is
        // hidden too.
        open(web, "https://m.app.example/detail.html?id=3");
        assertEquals(View.GONE, tabBar.getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.common_loading_root).getVisibility());
        open(web, START);
        // Back on START the tab bar shows again.
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }

    @Test
    public void backWalksTheWebHistoryThenTwiceWithinTwoSecondsExits() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HybridWebView web = (HybridWebView) index.findViewById(R.id.home_webview);
        // Two history entries, so the first back press can go back inside the web view.
        open(web, START);
        open(web, "https://m.app.example/detail.html?id=3");

        // With history behind it, back moves the web view to START and shows no exit toast.
        back(index);
        assertEquals(START, web.getUrl());
        assertNull(ShadowToast.getLatestToast());

        // At the first history entry, back only shows the try-again toast and leaves the activity
        // open.
        back(index);
        assertEquals(index.getString(R.string.try_again_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        // after 2 s the next back only asks again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // 2100 ms is past the 2 s window, so this press counts as a first press again. The toast
        // count of 2 shows it asked instead of exiting.
        back(index);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(index.isFinishing());
        // Within 2 s of the previous press, this one finishes the activity.
        back(index);
        assertTrue(index.isFinishing());
    }

    /** Taps the tab's indicator (Robolectric's TabHost keeps it). */
    private static void tap(IndexActivity index, String tag) {
        TabHost host = (TabHost) index.findViewById(android.R.id.tabhost);
        // The indicator view comes from the shadow TabHost's spec for the tag; clicking it is what
        // a user tap does.
        shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView().performClick();
        // Runs the fragment switch the click posts to the main looper, so getCurrentTab and the
        // fragments reflect it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the WebView does when it loads a page: history, then the page callbacks. */
    private static void open(HybridWebView web, String url) {
        ShadowWebView page = shadowOf(web);
        // History is pushed first, so getUrl and going back see the page. onPageStarted then
        // onPageFinished follow, in the order a real load gives them.
        page.pushEntryToHistory(url);
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebViewClient().onPageFinished(web, url);
    }

    private static void back(IndexActivity index) {
        // A full press, key down then key up.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs what the press posted, such as a web view going back or a delayed reset of the exit
        // window.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
