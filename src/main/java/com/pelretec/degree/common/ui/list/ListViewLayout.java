/*
 * Wraps a ListView with five placeholder panels (loading, empty, error, no network, no login) and
 * shows one of these six views at a time. Construction inflates the shell layout, fills each panel
 * from its own layout and starts in the loading state. Callers report load results through
 * refresh, which picks an error panel, the empty panel or the list. Taps on the empty, error and
 * network panels switch back to loading and ask the registered update listener to reload.
 */
package com.pelretec.degree.common.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.utils.NetUtils;

public class ListViewLayout extends FrameLayout {
    protected static final String tag = "CommonListViewLayout";
    private ListView listView;
    private FrameLayout loadingView;
    private FrameLayout emptyView;
    private FrameLayout errorView;
    private FrameLayout noLoginView;
    private FrameLayout netErrorView;

    public ListViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Must run before any show method, since those use the six views found here; an id missing
     * from common_list_view_layout leaves its field null and the calls below fail.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_list_view_layout, this);
        listView = (ListView) findViewById(R.id.common_list_view_id);
        loadingView = (FrameLayout) findViewById(R.id.foot_info_list_view_loading_id);
        emptyView = (FrameLayout) findViewById(R.id.foot_info_list_view_empty_id);
        errorView = (FrameLayout) findViewById(R.id.foot_info_list_view_error_id);
        noLoginView = (FrameLayout) findViewById(R.id.foot_info_list_view_no_login_id);
        netErrorView = (FrameLayout) findViewById(R.id.foot_info_list_view_net_error_id);

        // The no-login panel gets no click listener, so tapping it never triggers a reload.
        emptyView.setOnClickListener(onClickListener);
        errorView.setOnClickListener(onClickListener);
        netErrorView.setOnClickListener(onClickListener);

        // Each panel's content is inflated and attached into its own FrameLayout container.
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_listview_loading, loadingView);
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_listview_error, errorView);
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_listview_empty, emptyView);
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_listview_no_network, netErrorView);
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_listview_no_login, noLoginView);

        // Starting in loading keeps the list and panels hidden until the first refresh.
        showLoading();
    }

    /**
     * While this is null, panel taps do nothing, not even switching to loading.
     */
    private ListPullView.OnUpdateListener onUpdateListener;
    /**
     * Shared by the empty, error and network panels: shows loading first, then calls onUpdate with
     * false.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onUpdateListener != null) {
                showLoading();
                onUpdateListener.onUpdate(false);
            }
        }
    };

    /**
     * Every show method sets all six visibilities, so each call fully replaces the previous state
     * whatever was shown before.
     */
    public void showList() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
    }

    public void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
    }

    public void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
    }

    public void showNetError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        noLoginView.setVisibility(View.GONE);
    }

    public void showNoLogin() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * isError takes priority: refresh(true, true) shows an error panel, not the empty one.
     * Connectivity is checked at call time, so connected gives showError and offline gives
     * showNetError. refresh(false, false) shows the list; this method never chooses the no-login
     * panel.
     */
    public void refresh(boolean isListEmpty, boolean isError) {
        if (isError) {
            if (NetUtils.isNetworkConnected()) {
                showError();
            } else {
                showNetError();
            }
        } else if (isListEmpty) {
            showEmpty();
        } else {
            showList();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns panel taps into no-ops.
     */
    public void setOnUpdateListener(ListPullView.OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * Callers attach adapters here; the list stays hidden until showList or refresh with data.
     */
    public ListView getListView() {
        return listView;
    }
}
