package com.pelretec.degree.common.ui.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps a page's main view with a state view (loading, error, ...) in the same parent. The state
 * view takes the main view's place and layout params while the main view is gone, and at most
 * one state view is attached at a time.
 */
public class SwitchViewUtil {
    private Activity mActivity;
    private View mMainView;
    private View mCustomView;

    public SwitchViewUtil(Activity activity, View mainView) {
        this.mActivity = activity;
        this.mMainView = mainView;
    }

    public void showMainView() {
        removeCustomView();
        if (mMainView != null) {
            mMainView.setVisibility(View.VISIBLE);
        }
    }

    public void showCustomView(int layoutId) {
        showCustomView(layoutId, null);
    }

    /**
     * The listener, if any, handles taps anywhere on the state view (e.g. retry on an error page).
     */
    public void showCustomView(int layoutId, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null);
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        showCustomView(view);
    }

    /**
     * A null view shows the main view: SwitchListViewUtil passes null for its MAIN_VIEW type.
     * Nothing happens while the main view is null or not attached to a parent.
     */
    public void showCustomView(View view) {
        if (view == null) {
            showMainView();
            return;
        }
        if (mMainView == null || !(mMainView.getParent() instanceof ViewGroup)) {
            return;
        }
        removeCustomView();
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        // Same index and the main view's own params, so the state view fills the main view's
        // place; the main view is gone meanwhile, so sharing the params is safe.
        parent.addView(view, parent.indexOfChild(mMainView), mMainView.getLayoutParams());
        mMainView.setVisibility(View.GONE);
        mCustomView = view;
    }

    private void removeCustomView() {
        if (mCustomView != null) {
            if (mCustomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            mCustomView = null;
        }
    }
}
