/*
 * Wraps the layout passed to setContentView(int) in a shell: a title bar above the caller's
 * layout, inside a sliding pane whose swipe closes the activity. The title bar starts hidden and
 * appears once a title is set. Its left slot starts with a back icon and its right slot hidden,
 * and the setters swap in a button, an image or text. setContentView must run before any title or
 * slide method, since those use the views it creates.
 */
package com.pelretec.degree.activity.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretec.degree.R;

public class TitleActivity extends BaseActivity implements SlidingLayout.PanelSlideListener {

    private FrameLayout mLeftView;
    private FrameLayout mRightView;
    protected LinearLayout mRootView;
    private ViewGroup mTitleRoot;
    private SlidingLayout slidingPane;

    @Override
    public void setContentView(int layoutResID) {
        // The given id is not set directly: the shared base layout is, and the caller's layout
        // goes into its content_view below the title bar.
        super.setContentView(R.layout.common_vw_base_layout);
        mRootView = (LinearLayout) findViewById(R.id.content_view);

        mTitleRoot = (ViewGroup) View.inflate(this, R.layout.common_title_bar, null);
        mLeftView = (FrameLayout) mTitleRoot.findViewById(R.id.title_fl_left_view);
        mRightView = (FrameLayout) mTitleRoot.findViewById(R.id.title_fl_right_view);
        // The right slot and the whole bar start hidden while the left slot shows the back icon,
        // so a page that only calls setTitleText still gets a back control.
        mRightView.setVisibility(View.GONE);
        mTitleRoot.setVisibility(View.GONE);
        setLeftDrawable(R.drawable.icon_back_selector);

        mRootView.addView(mTitleRoot, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));

        // Inflating with no parent drops the layout's own root params, so the MATCH_PARENT params
        // given here decide its size.
        View mainView = LayoutInflater.from(this).inflate(layoutResID, null);
        mRootView.addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Looked up across the whole window, so the base layout must contain sliding_pane.
        slidingPane = (SlidingLayout) findViewById(R.id.sliding_pane);
        slidingPane.setShadowResource(R.drawable.common_sliding_back_shadow);
        // No fade color, so the content under the panel is not dimmed while sliding.
        slidingPane.setSliderFadeColor(Color.TRANSPARENT);
        slidingPane.setPanelSlideListener(this);
    }

    public void registerGoTopListView(final ListView listView) {
        mTitleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rows 40 to 50 visible there are 10 per screen. Since 50 is past 20, the
                // list smooth-scrolls to row 20 and then jumps to row 0 after 100 ms. With rows 5
                // to 15 visible, 15 is not past 20, so it smooth-scrolls straight to 0.
                int screenViewCount = listView.getLastVisiblePosition()
                        - listView.getFirstVisiblePosition();
                if (listView.getLastVisiblePosition() > screenViewCount * 2) {
                    listView.smoothScrollToPosition(screenViewCount * 2);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    }, 100);
                } else {
                    listView.smoothScrollToPosition(0);
                }
            }
        });
    }

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(String title) {
        // Both the bar and the text view are made visible, so the title shows even after
        // setTitleVisible hid the bar.
        mTitleRoot.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.title_name);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    protected TextView getTitleTextView() {
        return (TextView) findViewById(R.id.title_name);
    }

    protected void setTitleVisible(int visiablity) {
        mTitleRoot.setVisibility(visiablity);
    }

    protected void setLeftButtonText(int resId) {
        setLeftButtonText(getString(resId));
    }

    protected void setLeftButtonText(String text) {
        mLeftView.setVisibility(View.VISIBLE);
        // Each setter clears the slot first, so a slot holds one child and the last setter called
        // wins.
        mLeftView.removeAllViews();
        Button btn = new Button(this);
        btn.setText(text);
        // Duplicating parent state makes the child's drawable follow the slot's pressed and
        // focused state.
        btn.setDuplicateParentStateEnabled(true);
        mLeftView.addView(btn);
    }

    protected void setLeftDrawable(int resId) {
        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.removeAllViews();
        ImageView img = new ImageView(this);
        img.setImageResource(resId);
        img.setDuplicateParentStateEnabled(true);
        mLeftView.addView(img);
    }

    protected void setLeftText(int resId) {
        setLeftText(getString(resId));
    }

    protected void setLeftText(String text) {
        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.removeAllViews();
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setDuplicateParentStateEnabled(true);
        mLeftView.addView(tv);
    }

    protected void setLeftVisible(int visiablity) {
        mLeftView.setVisibility(visiablity);
    }

    /**
     * The default left action closes the activity; subclasses override it to do otherwise.
     */
    public void onLeftClicked(View v) {
        finish();
    }

    protected void setRightButtonText(int resId) {
        setRightButtonText(getString(resId));
    }

    protected void setRightButtonText(String text) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        Button btn = new Button(this);
        btn.setText(text);
        btn.setDuplicateParentStateEnabled(true);
        mRightView.addView(btn);
    }

    protected void setRightDrawable(int resId) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        ImageView img = new ImageView(this);
        img.setImageResource(resId);
        img.setDuplicateParentStateEnabled(true);
        mRightView.addView(img);
    }

    protected void setRightText(int resId) {
        setRightText(getString(resId));
    }

    protected void setRightText(String text) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        TextView title = new TextView(this);
        // The size is in sp, since TextView.setTextSize(float) uses scaled pixels.
        title.setTextSize(16);
        title.setText(text);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(Color.WHITE);
        title.setDuplicateParentStateEnabled(true);
        mRightView.addView(title);
    }

    protected void setRightVisible(int visiablity) {
        mRightView.setVisibility(visiablity);
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    public void onRightClicked(View v) {
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

        // Once the panel is 90% slid out, the subclass hook runs and then the activity finishes,
        // once for the gesture.
        if (slideOffset >= 0.9 && !isFinishing()) {
            onSlideToClose();
            finish();
        }

    }

    /**
     * Hook that runs just before finish when the panel is slid out; empty by default.
     */
    protected void onSlideToClose() {
    }

    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelClosed(View panel) {

    }

    public void slideDisable(boolean disable) {
        slidingPane.disableSlide(disable);

    }

}
