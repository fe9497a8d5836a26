/*
 * Walks the app's launch flow with Robolectric's main looper advanced by hand. The splash screen
 * waits before moving on: to the guide pager on first launch, or straight to the tabbed index
 * screen once the guide flag is saved. The tests advance the looper by exact durations to pin that
 * delay. They also check that pressing back on the splash cancels the pending start.
 */
package com.pelretec.degree;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.pelretec.degree.activity.home.HomeFragment;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.activity.init.GuideActivity;
import com.pelretec.degree.activity.init.InitActivity;
import com.pelretec.degree.activity.init.InitPreference;
import com.pelretec.degree.common.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @Test
    public void firstLaunchShowsGuideWhoseStartButtonOpensTheTabs() {
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Nothing has started after 1900 ms, but the guide has after 200 ms more, so the splash
        // delay lies in (1900, 2100] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GuideActivity guide = TestSupport.launch(TestSupport.nextStarted(splash, GuideActivity.class));
        // The splash finishes itself as it hands over, so back from the guide cannot return to it.
        assertTrue(splash.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.image_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Idling after setCurrentItem(2) runs the pager's pending work so the last page is in
        // place before its button is searched for.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View start = findVisibleStart(pager);
        start.performClick();

        // The start button must have saved the guide flag by now; that flag is what sends a later
        // launch straight to the tabs, as the second test checks.
        assertTrue(PreferenceUtils.getPreference().getBoolean(InitPreference.KEY_IS_SHOWED_GUIDE));
        IndexActivity index = TestSupport.launch(TestSupport.nextStarted(guide, IndexActivity.class));
        TabHost tabHost = (TabHost) index.findViewById(android.R.id.tabhost);
        // The three tabs are registered under tags TAB_0 to TAB_2. The first is current and holds
        // a HomeFragment under the same tag.
        for (int i = 0; i < 3; i++) {
            assertNotNull(shadowOf(tabHost).getSpecByTag("TAB_" + i));
        }
        assertEquals(0, index.getCurrentTab());
        assertTrue(index.getSupportFragmentManager().findFragmentByTag("TAB_0") instanceof HomeFragment);
    }

    @Test
    public void laterLaunchGoesStraightToTheTabs() {
        // Seeds the saved flag as an earlier guide visit would leave it.
        PreferenceUtils.getPreference().setBoolean(InitPreference.KEY_IS_SHOWED_GUIDE, true);
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Two seconds covers the splash delay. nextStarted fails if anything other than the index
        // screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.nextStarted(splash, IndexActivity.class);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<InitActivity> splash = Robolectric.buildActivity(InitActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back is pressed at 500 ms, well inside the delay. The activity is then torn down and the
        // looper is run two seconds further, after which nothing may have started.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    /** The start button shows only on the guide's last page. */
    private static View findVisibleStart(ViewPager pager) {
        View found = null;
        // The pager can hold neighbouring pages as children, so every child is checked and at most
        // one visible start button is allowed.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (button.getVisibility() == View.VISIBLE) {
                assertEquals(null, found);
                found = button;
            }
        }
        return found;
    }
}
