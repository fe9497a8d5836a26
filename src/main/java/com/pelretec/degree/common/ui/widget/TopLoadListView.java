/*
 * A list that loads older data when scrolled to its top and keeps the visible rows in place when
 * that data is prepended. An inner ListView carries a loading header and asks the UpdateListener
 * for data. loadData(true) is a full load behind a loading overlay, and loadData(false) asks for
 * more items from the scroll listener. The caller answers through afterLoad, which either shows
 * the list and restores its position from values the adapter observer recorded, or swaps in an
 * empty, error or no-network overlay that reloads on tap. The adapter has to notify its change
 * before afterLoad so those values are current.
 */
package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.utils.NetUtils;

public class TopLoadListView extends FrameLayout implements View.OnClickListener {
    /**
     * VIEW_NORMAL means no overlay; the other values index both VIEW_LAYOUTS and views.
     */
    private static final int VIEW_NORMAL = -1;
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_ERROR = 1;
    private static final int VIEW_NO_NETWORK = 2;
    private static final int VIEW_EMPTY = 3;
    private static int[] VIEW_LAYOUTS = new int[] { R.layout.common_layout_listview_loading,
            R.layout.common_layout_listview_error, R.layout.common_layout_listview_no_network,
            R.layout.common_layout_listview_empty };
    /**
     * A single static params object shared by every overlay that is added.
     */
    private static LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private InternalListView listView;
    private View[] views = new View[4];

    public TopLoadListView(Context context) {
        super(context);
        listView = new InternalListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TopLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new InternalListView(context, attrs);
        // The inner list is given the container's id negated.
        listView.setId(-this.getId());
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 点击后，自动重新加载数据
     */
    @Override
    public void onClick(View v) {
        listView.loadData();
    }

    public ListView getListView() {
        return listView;
    }

    public void setUpdateListener(UpdateListener listener) {
        listView.setUpdateListener(listener);
    }

    /**
     * 获取数据后，提交ListView，无论是否正确
     * 
     * success true表示加载数据成功，false为网络错误等情况 isEmpty
     * 成功状态下，返回数据是否为空，空的话显示空页面 hasMore 是否还有更多数据
     * 
     * @param success
     * @param isEmpty
     * @param hasMore
     */
    public void afterLoad(boolean success, boolean isEmpty, boolean hasMore) {
        listView.afterLoad(success, isEmpty, hasMore);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    private void setViewType(int viewType) {
        // At most one overlay is kept: any earlier one is removed before a new one is inflated.
        for (int j = 0; j < views.length; ++j) {
            if (null != views[j]) {
                this.removeView(views[j]);
                views[j] = null;
            }
        }
        if (viewType != VIEW_NORMAL) {
            View v = LayoutInflater.from(getContext()).inflate(VIEW_LAYOUTS[viewType], null);
            views[viewType] = v;
            addView(v, params);
            listView.setVisibility(View.GONE);
            // The loading overlay does not take clicks; the other three retry on tap through
            // onClick.
            if (viewType == VIEW_ERROR || viewType == VIEW_EMPTY || viewType == VIEW_NO_NETWORK) {
                v.setOnClickListener(this);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private class InternalListView extends ListView {
        /**
         * The header holds the progress view, which is visible only while hasMore is true.
         */
        private View headerView;
        private View progress;

        /**
         * 数据加载完毕，是否还有更多
         */
        private boolean hasMore = true;

        /**
         * 是否正在加载，主要是锁，防止连续请求数据
         */
        private boolean isLoading = false;

        /**
         * 刷新数据的Listener
         */
        private UpdateListener listener;

        /**
         * 上一个的列表头部第一项索引
         */
        private int lastFirstVisiblePos;

        /**
         * 上一次第一项头部，距离显示列表Top方向距离的距离
         */
        private int lastFirstVisibleTopOffset;

        /**
         * 当前是否显示Loading进度条转圈的View
         */
        private boolean isLoadingVisible;

        /**
         * 最近两次数据的差值
         */
        private int increment;

        /**
         * 上一次显示的数据长度
         */
        private int lastCount;

        /**
         * The adapter given last and the observer registered on it.
         */
        private ListAdapter adapter;
        private DataSetObserver observer;

        public InternalListView(Context context) {
            super(context);
            init(context);
        }

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            headerView = LayoutInflater.from(context).inflate(R.layout.common_listview_topload_loading, null);
            addHeaderView(headerView);
            progress = headerView.findViewById(R.id.friend_chat_progress);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
            // On every data change this records how many items arrived and where the list was, so
            // afterLoad can keep the same rows on screen after new items are prepended. The observer
            // of an earlier setAdapter call is taken off its adapter first.
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // increment is the count change since the previous notification: 20 items
                    // growing to 30 gives 10. The first visible position and its top offset are
                    // captured at the same moment.
                    int count = adapter.getCount();
                    increment = count - lastCount;
                    lastFirstVisiblePos = getFirstVisiblePosition();
                    View firstChild = getChildAt(0);
                    lastFirstVisibleTopOffset = firstChild != null ? firstChild.getTop() : 0;
                    lastCount = count;
                }
            };
            adapter.registerDataSetObserver(observer);
            // The first load starts as soon as an adapter is set, so the UpdateListener must be
            // set before setAdapter or no request is made.
            this.loadData();
            setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Position 0 is the header, so this records whether the loading header is on
                    // screen.
                    isLoadingVisible = firstVisibleItem == 0;
                    // isLoading is set here and cleared in afterLoad, which allows only one
                    // request per load. totalItemCount above 1 means there is at least one row
                    // besides the header.
                    if (hasMore && !isLoading && firstVisibleItem == 0 && totalItemCount > 1
                            && view.getScrollY() > -headerView.getHeight() * 0.9 && listener != null) {
                        isLoading = true;
                        listener.loadData(false);
                    }
                }
            });
        }

        /**
         * 加载数据
         */
        void loadData() {
            if (listener != null) {
                // Shows the loading overlay over the list until afterLoad picks another view.
                isLoading = true;
                TopLoadListView.this.setViewType(VIEW_LOADING);
                listener.loadData(true);
            }
        }

        /**
         * 数据加载完成后调用对显示进行设置，
         * 
         * @param success
         * @param isEmpty
         *            第一次加载是否有数据，若无数据，则显示空信息页面
         * @param hasMore
         */
        public void afterLoad(boolean success, boolean isEmpty, boolean hasMore) {
            if (success) {
                if (!isEmpty) {
                    TopLoadListView.this.setViewType(VIEW_NORMAL);
                    // With the header visible, the row that was first before the new items arrived
                    // now sits at increment plus the header count. With one header and 10 new
                    // items that is position 11, placed just under the header at its old offset.
                    if (isLoadingVisible) {
                        setSelectionFromTop(
                                increment + getHeaderViewsCount(),
                                headerView.getHeight() + getDividerHeight()
                                        + lastFirstVisibleTopOffset);
                    } else {
                        // Otherwise the same row moves down by increment, so position 5 becomes
                        // 15, and it keeps its old top offset.
                        setSelectionFromTop(lastFirstVisiblePos + increment, lastFirstVisibleTopOffset
                                + getDividerHeight());
                    }
                } else {
                    TopLoadListView.this.setViewType(VIEW_EMPTY);
                }
            } else {
                // On failure, isEmpty decides the view: a list with data is shown scrolled past
                // the header with setSelectionFromTop(1, -5); otherwise a full-page overlay is
                // chosen by network state.
                if (NetUtils.isNetworkConnected()) {
                    if (!isEmpty) {
                        setSelectionFromTop(1, -5);
                        TopLoadListView.this.setViewType(VIEW_NORMAL);
                    } else {
                        TopLoadListView.this.setViewType(VIEW_ERROR);
                    }
                } else {
                    if (!isEmpty) {
                        TopLoadListView.this.setViewType(VIEW_NORMAL);
                        setSelectionFromTop(1, -5);
                    } else {
                        TopLoadListView.this.setViewType(VIEW_NO_NETWORK);
                    }
                }
            }
            // The spinner shows only while there is more data to load.
            this.hasMore = hasMore;
            progress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            // The lock is cleared last, which lets the scroll listener ask for more data again.
            isLoading = false;
        }

        void setUpdateListener(UpdateListener listener) {
            this.listener = listener;
        }

    }

    public interface UpdateListener {
        void loadData(boolean refresh);
    }

}
