/*
 * Robolectric tests that start two real screens. The demo pull-to-refresh list is checked for its
 * first ten rows, for ten more after a pull, and for its title text during and after the update.
 * The product detail screen is checked only for not finishing at once when opened with its own
 * intent.
 */
package com.pelretec.degree;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretec.degree.activity.home.ProductDetailActivity;
import com.pelretec.degree.common.ui.list.ListPullView;
import com.pelretec.degree.common.ui.list.demo.DemoListviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoAndProductTest {

    @Test
    public void demoListShowsTenRowsAndAPullAddsTen() {
        DemoListviewActivity demo = Robolectric.buildActivity(DemoListviewActivity.class).setup().get();
        ListPullView pull = (ListPullView) demo.findViewById(R.id.list_pullview);
        ListView list = pull.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter's count includes footer views, so they are taken off to get the data rows.
        int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
        assertEquals(10, rows);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("这是第几个数据呢="));

        // A 400 px pull is enough to trigger the update synchronously; the rows are already 20 on
        // return.
        pullDown(list, 400);
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        TextView bar = (TextView) demo.findViewById(R.id.tv_title);
        assertEquals(demo.getString(R.string.common_listview_doing_update), bar.getText().toString());
        // The updating text stays until delayed main-thread work runs, and three seconds of looper
        // time are enough for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(demo.getString(R.string.common_listview_drop_dowm), bar.getText().toString());
    }

    @Test
    public void productDetailOpens() {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertFalse(detail.isFinishing());
    }

    /** A finger pulling the list down by the given pixels and letting go. */
    private static void pullDown(ListView list, int distance) {
        // Every event shares one time, and only the positions change.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // For 400 px, the moves are at y = 60, 110, … 410, eight in all, and the up comes at 450.
        for (int y = 60; y <= 50 + distance; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50 + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
