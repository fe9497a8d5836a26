/*
 * Builds in code the same title-bar shell as the activity version: a vertical LinearLayout with
 * the common title bar on top and the subclass's layout below. Subclasses supply the layout
 * through getMainLayoutId and set it up in initView, which runs once for each root that is built.
 * onCreateView is final and hands back the cached root when the view is recreated, so state set in
 * initView survives. Here the title bar and both side slots start hidden, and title lookups search
 * only inside the bar.
 */
package com.pelretec.degree.activity.base;

import android.app.Activity;
import android.os.Bundle;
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
import com.pelretec.degree.common.ui.util.ScreenUtil;

public abstract class TitleFragment extends BaseFragment {

    private FrameLayout mLeftView;
    private FrameLayout mRightView;
    /**
     * Set once a root has been built; only then may onCreateView return the cached root.
     */
    private boolean mInited = false;
    protected LinearLayout mRootView;
    private ViewGroup mTitleRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A cached root still attached to an old parent is detached and returned as is, which
        // skips inflation and initView. A root with no parent falls through, and a fresh one is
        // built.
        if (null != mRootView && null != mRootView.getParent() && !isDetached() && mInited) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
                return mRootView;
            }
        }
        
        // A fresh build replaces the root and every slot field.
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.VERTICAL);

        mTitleRoot = (ViewGroup) View.inflate(getActivity(), R.layout.common_title_bar, null);
        mLeftView = (FrameLayout) mTitleRoot.findViewById(R.id.title_fl_left_view);
        mRightView = (FrameLayout) mTitleRoot.findViewById(R.id.title_fl_right_view);
        // Unlike in the activity, the left slot also starts hidden, so no back control appears
        // unless a setter adds one.
        mLeftView.setVisibility(View.GONE);
        mRightView.setVisibility(View.GONE);
        mTitleRoot.setVisibility(View.GONE);

        mRootView.addView(mTitleRoot, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_height)));

        // Inflated with no parent, so the layout's own root params are dropped and the
        // MATCH_PARENT params below apply.
        View mainView = LayoutInflater.from(getActivity()).inflate(getMainLayoutId(), null);
        mRootView.addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mInited = true;
        // initView receives the whole root, title bar included, and runs only on this fresh-build
        // path.
        initView(mRootView, inflater, container, savedInstanceState);
        return mRootView;
    }

    public void registerGoTopListView(final ListView listView) {
        mTitleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same jump as in the activity. With rows 40 to 50 visible, the list
                // smooth-scrolls to row 20 and jumps to row 0 after 100 ms. If the last visible
                // row is at most twice the rows per screen, it smooth-scrolls to 0.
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

    /**
     * Layout inflated below the title bar on each fresh build.
     */
    protected abstract int getMainLayoutId();

    protected abstract void initView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(String title) {
        mTitleRoot.setVisibility(View.VISIBLE);
        // Searching from the title bar keeps a view with the same id in the subclass layout from
        // being picked.
        TextView textView = (TextView) mTitleRoot.findViewById(R.id.title_name);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    protected TextView getTitleTextView() {
        return (TextView) mTitleRoot.findViewById(R.id.title_name);
    }

    protected void setTitleVisible(int visiablity) {
        mTitleRoot.setVisibility(visiablity);
    }

    protected void setLeftButtonText(int resId) {
        setLeftButtonText(getString(resId));
    }

    /**
     * Styled with the yellow selector background, the common text color and 15 dp side padding;
     * the right-side button gets only the background.
     */
    protected void setLeftButtonText(String text) {
        mLeftView.setVisibility(View.VISIBLE);
        // Clearing first keeps one child per slot, so the last setter called wins.
        mLeftView.removeAllViews();
        Button btn = new Button(getActivity());
        btn.setBackgroundResource(R.drawable.common_selector_yellow_bt);
        btn.setText(text);
        btn.setTextColor(getResources().getColor(R.color.common_btn_textcolor));
        btn.setPadding(ScreenUtil.dp2px(getActivity(), 15),0,ScreenUtil.dp2px(getActivity(), 15),0);
        mLeftView.addView(btn);
    }

    protected void setLeftDrawable(int resId) {
        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.removeAllViews();
        ImageView img = new ImageView(getActivity());
        img.setImageResource(resId);
        mLeftView.addView(img);
    }

    protected void setLeftText(int resId) {
        setLeftText(getString(resId));
    }

    protected void setLeftText(String text) {
        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.removeAllViews();
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        mLeftView.addView(tv);
    }

    protected void setLeftVisible(int visiablity) {
        mLeftView.setVisibility(visiablity);
    }

    /**
     * Empty by default; subclasses override it to react to the left slot.
     */
    protected void onLeftClicked() {
    }

    protected void setRightButtonText(int resId) {
        setRightButtonText(getString(resId));
    }

    protected void setRightButtonText(String text) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        Button btn = new Button(getActivity());
        btn.setBackgroundResource(R.drawable.common_selector_yellow_bt);
        btn.setText(text);
        mRightView.addView(btn);
    }

    protected void setRightDrawable(int resId) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        ImageView img = new ImageView(getActivity());
        img.setImageResource(resId);
        // Wrap-content params keep the image at its own size inside the slot.
        img.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mRightView.addView(img);
    }

    protected void setRightText(int resId) {
        setRightText(getString(resId));
    }

    protected void setRightText(String text) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.removeAllViews();
        TextView title = new TextView(getActivity());
        title.setText(text);
        mRightView.addView(title);
    }

    protected void setRightVisible(int visiablity) {
        mRightView.setVisibility(visiablity);
    }

    /**
     * Empty by default; subclasses override it to react to the right slot.
     */
    protected void onRightClicked() {
    }
}
