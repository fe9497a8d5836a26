/*
 * Robolectric tests that drive the app's own widgets through clicks, touches and pager moves, and
 * check what is drawn, shown and reported. The widgets are a switch button, a number picker, two
 * list containers with loading, empty and error states, a state-page switcher, a tab indicator and
 * a dot page indicator. Each test gets a fresh blank Activity from screen() and puts its control
 * in it with show(). Listener calls are recorded in events and compared through its toString.
 * Pixel checks go through colourAt, which renders a laid-out view into an ARGB bitmap under native
 * graphics mode.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelretec.degree.common.ui.list.ListPullView;
import com.pelretec.degree.common.ui.list.ListViewLayout;
import com.pelretec.degree.common.ui.list.core.SwitchListViewUtil;
import com.pelretec.degree.common.ui.list.core.SwitchListViewUtil.ViewType;
import com.pelretec.degree.common.ui.widget.NumberPicker;
import com.pelretec.degree.common.ui.widget.PageIndicator;
import com.pelretec.degree.common.ui.widget.SwitchButton;
import com.pelretec.degree.common.ui.widget.TabIndicator;
import com.pelretec.degree.common.ui.widget.TopLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own controls, each on a plain screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private Activity activity;
    /**
     * Listener arguments in call order. JUnit makes a new instance for each test, so each test
     * starts with this list empty.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void switchButtonTogglesOnTapAndReports() {
        SwitchButton button = new SwitchButton(activity);
        show(button);
        button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                events.add(isChecked);
            }
        });
        View track = button.findViewById(R.id.container);
        // The corner colour in the starting state. The button starts checked, as the first click
        // leaves isChecked false.
        int on = colourAt(track, 1, 1);
        button.performClick();
        assertFalse(button.isChecked());
        assertNotEquals(on, colourAt(track, 1, 1));
        // The knob's bounds, where it takes touches, go with it to the left half it is drawn on.
        View knob = button.findViewById(R.id.cursor);
        assertTrue(knob.getRight() <= track.getWidth() / 2);
        button.performClick();
        assertEquals(on, colourAt(track, 1, 1));
        // The knob (52 px, on the right half of a 56 px track) dragged 10 px and held before the
        // release stays on its own side; a drag past the middle switches it off; a tap on it flips.
        drag(knob, 40, 35, 30, 30);
        assertTrue(button.isChecked());
        drag(knob, 40, 20, 20);
        assertFalse(button.isChecked());
        drag(knob, 30, 35, 34);
        assertTrue(button.isChecked());
        button.setChecked(false);
        // Of the six steps above, the two clicks give false and true, and the second and third
        // drags give false and true. The first drag and setChecked(false) therefore add nothing.
        assertEquals("[false, true, false, true]", events.toString());
    }

    @Test
    public void numberPickerKeepsItsNumberWithinMinAndMax() {
        // The default of 9 is above the max of 5, so the picker starts clamped to 5.
        NumberPicker picker = new NumberPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numberPickerMax, "5").addAttribute(R.attr.numberPickerMin, "1")
                .addAttribute(R.attr.numberPickerDefault, "9").build());
        show(picker);
        picker.setOnNumberChangeListener(new NumberPicker.OnNumberChangeListener() {
            @Override
            public void onNumberChange(int value) {
                events.add(value);
            }
        });
        // Children are taken by position: minus, the number text, then plus.
        View minus = picker.getChildAt(0);
        TextView number = (TextView) picker.getChildAt(1);
        View plus = picker.getChildAt(2);
        assertEquals("5", number.getText().toString());
        assertFalse(plus.isEnabled());
        // At 5 plus is disabled, so this click neither changes nor reports anything. Minus then
        // makes the one reported change, to 4.
        plus.performClick();
        minus.performClick();
        assertEquals("4", number.getText().toString());
        assertTrue(plus.isEnabled());
        // -3 is clamped up to the min of 1. The events list still holds only [4], so this call is
        // not reported.
        picker.setNumber(-3);
        assertEquals("1", number.getText().toString());
        assertFalse(minus.isEnabled());
        assertEquals("[4]", events.toString());
    }

    @Test
    public void topLoadListCoversItselfWhileLoadingEmptyOrFailed() {
        TopLoadListView list = new TopLoadListView(activity);
        show(list);
        list.setUpdateListener(new TopLoadListView.UpdateListener() {
            @Override
            public void loadData(boolean refresh) {
                events.add(refresh);
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        // With an empty adapter and nothing loaded yet, the loading page covers the list.
        assertTrue(list.findViewById(R.id.layout_progress_loading).isShown());
        assertFalse(list.getListView().isShown());

        list.afterLoad(true, true, true);
        assertEquals(activity.getString(R.string.common_loading_empty_msg), bigText(list));
        ((View) list.findViewById(R.id.common_tv_listview_big_text).getParent()).performClick();
        // By the end of the click on the big text's parent, the listener has been called twice,
        // both times with refresh true.
        assertEquals("[true, true]", events.toString());
        list.afterLoad(false, true, true);
        assertEquals(activity.getString(R.string.common_loading_error_msg), bigText(list));
        list.afterLoad(true, false, false);
        assertTrue(list.getListView().isShown());
        // The other progress view is hidden too once the list shows.
        assertFalse(list.findViewById(R.id.friend_chat_progress).isShown());
    }

    @Test
    public void listViewLayoutShowsOneStateAtATime() {
        ListViewLayout layout = new ListViewLayout(activity);
        show(layout);
        layout.setOnUpdateListener(new ListPullView.OnUpdateListener() {
            @Override
            public void onUpdate(boolean isMore) {
                events.add(isMore);
            }
        });
        // Each refresh call leaves exactly one child visible, and shownState checks this.
        layout.refresh(true, false);
        assertEquals(R.id.foot_info_list_view_empty_id, shownState(layout));
        layout.findViewById(R.id.foot_info_list_view_empty_id).performClick();
        // Clicking the empty page switches to loading and asks for an update with isMore false.
        assertEquals(R.id.foot_info_list_view_loading_id, shownState(layout));
        assertEquals("[false]", events.toString());
        layout.refresh(false, true);
        assertEquals(R.id.foot_info_list_view_error_id, shownState(layout));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the active network cleared, a refresh that would show an error shows the
        // network-error child instead.
        layout.refresh(true, true);
        assertEquals(R.id.foot_info_list_view_net_error_id, shownState(layout));
        layout.refresh(false, false);
        assertEquals(R.id.common_list_view_id, shownState(layout));
    }

    @Test
    public void switchListViewUtilPutsAStatePageInPlaceOfTheMainView() {
        FrameLayout page = new FrameLayout(activity);
        TextView main = new TextView(activity);
        page.addView(main);
        show(page);
        SwitchListViewUtil util = new SwitchListViewUtil(activity, main, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("retry");
            }
        });
        util.setCustomBigText(ViewType.EMPTY_VIEW, "还没有点名记录");
        util.showView(ViewType.EMPTY_VIEW);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals("还没有点名记录", bigText(page));
        // The state page goes in at index 0, ahead of the hidden main view. Clicking it runs the
        // retry listener.
        page.getChildAt(0).performClick();
        assertEquals("[retry]", events.toString());

        util.showView(ViewType.ERROR_VIEW);
        // Switching from the empty page to the error page still leaves two children, so one state
        // page takes the place of the other.
        assertEquals(2, page.getChildCount());
        assertEquals(activity.getString(R.string.common_loading_error_msg), bigText(page));
        util.showView(ViewType.MAIN_VIEW);
        // Back on the main view, the state page is removed and the main view is shown again.
        assertEquals(1, page.getChildCount());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void tabIndicatorFollowsThePager() {
        FrameLayout page = new FrameLayout(activity);
        TabIndicator indicator = new TabIndicator(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        page.addView(pager, new FrameLayout.LayoutParams(300, 200));
        page.addView(indicator, new FrameLayout.LayoutParams(300, 4));
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(activity);
                container.addView(view);
                return view;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // setup runs before show, with a 300 px pager that has three pages.
        indicator.setup(pager, null);
        show(page);
        assertEquals(3, indicator.getChildCount());
        assertEquals(0xFF009BFF, ((ColorDrawable) indicator.getChildAt(0).getBackground()).getColor());
        // The jump is made without animation and the looper is idled so the page change reaches
        // the indicator. Each page's strip is 300 / 3 = 100 px wide, so page 2 starts 200 px in,
        // and a scrollX of -200 shifts the content right by that much.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the coloured strip moves under the third page's 100 px
        assertEquals(-200, indicator.getScrollX());
    }

    @Test
    public void pageIndicatorDrawsOneDotPerPageAndMarksTheCurrent() {
        PageIndicator dots = new PageIndicator(activity, null);
        dots.setPageCount(3);
        dots.setCurrentPage(1);
        // The first colour is for the other dots and the second for the current one, as the checks
        // below show.
        dots.setPaintColor(0xff0000ff, 0xffff0000);
        dots.setRadius(4);
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Three dots of radius 4 are 8 px wide each. 3 × 8 plus two 8 px gaps gives 40, putting
        // the dot centres at x = 4, 20 and 36.
        assertEquals(40, dots.getMeasuredWidth());
        dots.layout(0, 0, 40, 8);
        assertEquals(0xff0000ff, colourAt(dots, 4, 4));
        // x = 12 falls in the gap between the first and second dots, where nothing is drawn
        // (transparent 0).
        assertEquals(0, colourAt(dots, 12, 4));
        assertEquals(0xffff0000, colourAt(dots, 20, 4));
        assertEquals(0xff0000ff, colourAt(dots, 36, 4));
    }

    private void show(View view) {
        // -2 is WRAP_CONTENT in both directions. Idling the main looper lets the layout pass run,
        // so sizes are known before colourAt.
        activity.setContentView(view, new ViewGroup.LayoutParams(-2, -2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses at the first x, moves through the others and lifts at the last. */
    private static void drag(View view, int... xs) {
        for (int i = 0; i < xs.length; i++) {
            // With only two x values there is no move, just a down and an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is 1 ms after the previous one at a fixed y of 10, and x is in the view's
            // own coordinates.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 10, 0));
        }
    }

    private static int colourAt(View view, int x, int y) {
        // The view must already be laid out, as the bitmap takes its current width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static String bigText(View parent) {
        return ((TextView) parent.findViewById(R.id.common_tv_listview_big_text)).getText().toString();
    }

    /** The id of the one ListViewLayout child on show. */
    private static int shownState(ListViewLayout layout) {
        int shown = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                // A second visible child fails here, unless the first had id 0. The method returns
                // 0 when no child is visible.
                assertEquals(0, shown);
                shown = layout.getChildAt(i).getId();
            }
        }
        return shown;
    }
}
