/*
 * Switches a list page between its main content and status pages (error, loading, empty, no
 * network, no login) through a SwitchViewUtil built around the main view. The setters only record
 * per-type click listeners, image ids and texts in fields and maps. showView then reads them: it
 * inflates a fresh layout for the chosen status, attaches the matching listener, applies any
 * stored customizations and passes the view to SwitchViewUtil. Because every showView call builds
 * a new view, listeners and customizations must be set before the call that should show them.
 */
package com.pelretec.degree.common.ui.list.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.ui.util.SwitchViewUtil;

import java.util.HashMap;

/**
 * ListView相关页面切换的工具类
 */
public class SwitchListViewUtil {
    public static final String TAG = "SwitchListViewUtil";

    // 每个view 自定义的图片
    private HashMap<ViewType, Integer> mCustomImages = new HashMap<ViewType, Integer>();
    /**
     * Per-type texts for the large and small labels, keyed like mCustomImages; a type with no
     * entry keeps the layout's own text.
     */
    private HashMap<ViewType, String> mCustomBigText = new HashMap<ViewType, String>();
    private HashMap<ViewType, String> mCustomSmallText = new HashMap<ViewType, String>();

    /**
     * Fallback listener, used only for error, empty and no-network views whose own listener is
     * null.
     */
    private OnClickListener mAllViewListener;
    /**
     * Per-type listeners set through setViewOnClickListener; null means none was set or it was
     * cleared.
     */
    private OnClickListener mErrorViewListener;
    private OnClickListener mLoadingViewListener;
    private OnClickListener mEmptyViewListener;
    private OnClickListener mNoNetViewListaner;
    private OnClickListener mNoLoginViewListener;
    private OnClickListener mContentDeleteViewListener;

    private Activity mActivity;
    private SwitchViewUtil mSwitchViewUtil;
    /**
     * Becomes true on the first accepted custom image or text and is never reset, so showView
     * skips all customization lookups until then.
     */
    private boolean mIsHasCostomView = false;

    /**
     * The id is looked up in the activity's current content, so setContentView must already have
     * run or the main view found is null.
     */
    public SwitchListViewUtil(Activity activity, int mainViewId) {
        this(activity, activity.findViewById(mainViewId));
    }

    public SwitchListViewUtil(Activity activity, int mainViewId,
            OnClickListener allViewListener) {
        this(activity, activity.findViewById(mainViewId), allViewListener);
    }

    public SwitchListViewUtil(Activity activity, View mainView) {
        this(activity, mainView, null);
    }

    /**
     * Every other constructor ends here; allViewListener may be null, which leaves status views
     * without a fallback click handler.
     */
    public SwitchListViewUtil(Activity activity, View mainView,
            OnClickListener allViewListener) {
        this.mActivity = activity;
        this.mSwitchViewUtil = new SwitchViewUtil(activity, mainView);
        this.mAllViewListener = allViewListener;
    }

    /**
     * 切换view 如没有在setViewOnClickListener中为某view设定
     * OnClickListener，则会根据构造函数中有没有传入allViewListener为view设定listener。
     * 如allViewListener也为null；没有点击事件
     * 
     * @param viewType view的类型
     */
    public void showView(ViewType viewType) {
        // Stays null for MAIN_VIEW, which also keeps the customization block below from running.
        View contentView = null;
        if (viewType.equals(ViewType.MAIN_VIEW)) {
            mSwitchViewUtil.showMainView();
        } else if (viewType.equals(ViewType.ERROR_VIEW)) {
            contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.common_layout_listview_error, null);
            // A type-specific listener wins; the all-view listener applies only when none was set
            // for this type.
            if (mErrorViewListener != null) {
                contentView.setOnClickListener(mErrorViewListener);
            } else if (mAllViewListener != null) {
                contentView.setOnClickListener(mAllViewListener);
            }
        } else if (viewType.equals(ViewType.LOADING_VIEW)) {
            contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.common_layout_listview_loading, null);
            // Loading has no fallback to mAllViewListener, so without its own listener the loading
            // view takes no clicks.
            if (mLoadingViewListener != null) {
                contentView.setOnClickListener(mLoadingViewListener);
            }
        } else if (viewType.equals(ViewType.EMPTY_VIEW)) {
            contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.common_layout_listview_empty, null);
            if (mEmptyViewListener != null) {
                contentView.setOnClickListener(mEmptyViewListener);
            } else if (mAllViewListener != null) {
                contentView.setOnClickListener(mAllViewListener);
            }
        } else if (viewType.equals(ViewType.NO_NETWORK_VIEW)) {
            contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.common_layout_listview_no_network, null);
            if (mNoNetViewListaner != null) {
                contentView.setOnClickListener(mNoNetViewListaner);
            } else if (mAllViewListener != null) {
                contentView.setOnClickListener(mAllViewListener);
            }
        } else if (viewType.equals(ViewType.NO_LOGIN_VIEW)) {
            contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.common_layout_listview_no_login, null);
            // Like loading, no-login uses only its own listener and never the all-view fallback.
            if (mNoLoginViewListener != null) {
                contentView.setOnClickListener(mNoLoginViewListener);
            }
        }
        // Customization needs a supported type, an inflated view and at least one accepted setter
        // call; for example, a custom image set for EMPTY_VIEW is applied when EMPTY_VIEW is shown
        // but not when LOADING_VIEW is.
        if (isSupportCustomView(viewType) && contentView != null
                && mIsHasCostomView) {
            doSetCustomDrawable(viewType, contentView);
            doSetCustomBigText(viewType, contentView);
            doSetCustomSmallText(viewType, contentView);
        }
        // For MAIN_VIEW the value passed here is null, after showMainView has already run.
        mSwitchViewUtil.showCustomView(contentView);
    }

    /**
     * 设置自定义显示图片
     * 
     * @param viewType view的类型
     * @param drawableId 图片资源id
     */
    public void setCustomDrawable(ViewType viewType, int drawableId) {
        // Requests for MAIN_VIEW or LOADING_VIEW are dropped without any signal.
        if (isSupportCustomView(viewType)) {
            mIsHasCostomView = true;
            mCustomImages.put(viewType, drawableId);
        }
    }

    /**
     * 设置大字，不支持Loading view
     * 
     * @param viewType view类型
     * @param bigText 显示字符串
     */
    public void setCustomBigText(ViewType viewType, String bigText) {
        if (isSupportCustomView(viewType)) {
            mIsHasCostomView = true;
            // Storing null is allowed; doSetCustomBigText treats a null entry as "keep the layout
            // text".
            mCustomBigText.put(viewType, bigText);
        }
    }

    /**
     * 设置小字，不支持Loading view
     * 
     * @param viewType view类型
     * @param smallText 显示字符串
     */
    public void setCustomSmallText(ViewType viewType, String smallText) {
        if (isSupportCustomView(viewType)) {
            mIsHasCostomView = true;
            mCustomSmallText.put(viewType, smallText);
        }
    }

    /**
     * 为某view添加点击事件的监听器
     * 
     * @param viewType view类型
     * @param onClickListener 点击事件的监听器
     */
    public void setViewOnClickListener(ViewType viewType,
            OnClickListener onClickListener) {
        // MAIN_VIEW is ignored. Passing null clears the type's listener, so error, empty and
        // no-network views fall back to the all-view listener again.
        if (viewType.equals(ViewType.ERROR_VIEW)) {
            this.mErrorViewListener = onClickListener;
        } else if (viewType.equals(ViewType.LOADING_VIEW)) {
            this.mLoadingViewListener = onClickListener;
        } else if (viewType.equals(ViewType.EMPTY_VIEW)) {
            this.mEmptyViewListener = onClickListener;
        } else if (viewType.equals(ViewType.NO_NETWORK_VIEW)) {
            this.mNoNetViewListaner = onClickListener;
        } else if (viewType.equals(ViewType.NO_LOGIN_VIEW)) {
            this.mNoLoginViewListener = onClickListener;
        }
    }

    /**
     * 判断view是否支持自定义 注：只有main view 和loading view 是不支持自定义的
     * 
     * @param viewType view类型
     */
    private boolean isSupportCustomView(ViewType viewType) {
        // These two have no image or text slots to customize; every other type is customizable.
        if (viewType == ViewType.MAIN_VIEW || viewType == ViewType.LOADING_VIEW) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置大字
     * 
     * @param viewType view类型
     */
    private void doSetCustomBigText(ViewType viewType, View contentView) {
        // Returns early when no big text was stored for any type.
        if (mCustomBigText == null || mCustomBigText.size() == 0) {
            return;
        }
        String bigText = mCustomBigText.get(viewType);
        // The inflated layout for this type must contain this TextView id, otherwise the lookup
        // yields null and setText throws.
        if (bigText != null) {
            ((TextView) contentView
                    .findViewById(R.id.common_tv_listview_big_text))
                    .setText(bigText);
        }
    }

    /**
     * 设置小字说明
     * 
     * @param viewType view类型
     */
    private void doSetCustomSmallText(ViewType viewType, View contentView) {
        if (mCustomSmallText == null || mCustomSmallText.size() == 0) {
            return;
        }
        String smallText = mCustomSmallText.get(viewType);
        if (smallText != null) {
            ((TextView) contentView
                    .findViewById(R.id.common_tv_listview_small_text))
                    .setText(smallText);
        }
    }

    /**
     * 设置显示图片
     * 
     * @param viewType 类型
     */
    private void doSetCustomDrawable(ViewType viewType, View contentView) {
        if (mCustomImages == null || mCustomImages.size() == 0) {
            return;
        }
        Integer drawableId = mCustomImages.get(viewType);
        // An id of 0 is treated as "no custom image", so the layout's default image stays.
        if (drawableId != null && drawableId != 0) {
            ((ImageView) contentView
                    .findViewById(R.id.common_iv_listview_image))
                    .setImageResource(drawableId);
        }
    }

    /**
     * MAIN_VIEW is the real list content; the other values each map to one inflated status layout
     * in showView.
     */
    public static enum ViewType {
        MAIN_VIEW,
        ERROR_VIEW,
        LOADING_VIEW,
        EMPTY_VIEW,
        NO_NETWORK_VIEW,
        NO_LOGIN_VIEW,
    }
}
