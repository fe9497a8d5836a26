package com.pelretec.degree.common.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretec.degree.R;

/**
 * A ListViewLayout (loading, empty, error and no-network states) whose list refreshes when pulled
 * down past the update bar's height and loads more when scrolled to its end. The update bar sits
 * above the ListViewLayout and opens as the list is pulled. One load runs at a time: from a pull,
 * the end of the list, a tap on a state page or prepareLoad until the next refresh call.
 */
public class ListPullView extends LinearLayout {
    private static final int STATE_IDLE = 0;
    /** Pulled less than the bar's height: letting go hides the bar. */
    private static final int STATE_PULL = 1;
    /** Pulled past the bar's height: letting go refreshes. */
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private ListViewLayout listViewLayout;
    private ListView listView;

    private View updateBar;
    private int updateBarHeight;
    private TextView updateTitle;
    private ImageView updateIcon;
    private View updateProgress;
    private View footerMore;
    private View footerEmpty;

    private int state = STATE_IDLE;
    private boolean hasMore = false;
    private boolean isLoading = false;
    private boolean isPulling = false;
    private float startY;
    private int touchSlop;

    private OnUpdateListener onUpdateListener;

    public ListPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        updateBar = inflater.inflate(R.layout.common_listview_vw_update_bar, this, false);
        updateTitle = (TextView) updateBar.findViewById(R.id.tv_title);
        updateIcon = (ImageView) updateBar.findViewById(R.id.iv_update_icon);
        updateProgress = updateBar.findViewById(R.id.iv_progress_bar);
        updateBarHeight = getResources().getDimensionPixelSize(R.dimen.common_listview_updatebar_height);
        addView(updateBar);

        inflater.inflate(R.layout.common_listview_layout, this);
        listViewLayout = (ListViewLayout) findViewById(R.id.list);
        listView = listViewLayout.getListView();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        View footer = inflater.inflate(R.layout.common_listview_vw_footer, listView, false);
        footerMore = footer.findViewById(R.id.common_listview_ll_more);
        footerEmpty = footer.findViewById(R.id.common_listview_ll_empty);
        listView.addFooterView(footer, null, false);

        setState(STATE_IDLE);
        updateFooter();

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListTouch(event);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The footer row being on screen means the end of the list was reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && getDataCount() > 0) {
                    loadMore();
                }
            }
        });
        // Unlike a bare ListViewLayout this starts on the list; prepareLoad shows the loading state.
        listViewLayout.showList();
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
        // A tap on the empty, error or no-network page shows loading and reloads from the start.
        listViewLayout.setOnUpdateListener(onUpdateListener == null ? null : new OnUpdateListener() {
            @Override
            public void onUpdate(boolean isMore) {
                isLoading = true;
                ListPullView.this.onUpdateListener.onUpdate(false);
            }
        });
    }

    /**
     * Called before starting a load. Shows the loading state when the list holds at most maxCount
     * rows: 0 only when it is empty, Integer.MAX_VALUE always; a longer list stays on screen while
     * it reloads. No other load starts until refresh is called.
     */
    public void prepareLoad(int maxCount) {
        isLoading = true;
        if (getDataCount() <= maxCount) {
            listViewLayout.showLoading();
        }
    }

    /**
     * Ends the running load and shows its result: the error page (or the no-network page when
     * offline), the empty page, or the list. Scrolling to the end loads more only if hasMore.
     */
    public void refresh(boolean isEmpty, boolean isError, boolean hasMore) {
        isLoading = false;
        this.hasMore = hasMore;
        if (state == STATE_REFRESHING) {
            setState(STATE_IDLE);
        }
        updateFooter();
        listViewLayout.refresh(isEmpty, isError);
    }

    /**
     * Rows of the caller's adapter, without the footer or the caller's headers.
     */
    private int getDataCount() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    private void loadMore() {
        if (!hasMore || isLoading || state == STATE_REFRESHING || onUpdateListener == null) {
            return;
        }
        isLoading = true;
        // Posted, because onScroll also runs inside the list's layout pass, where the adapter
        // must not change.
        post(new Runnable() {
            @Override
            public void run() {
                if (onUpdateListener != null) {
                    onUpdateListener.onUpdate(true);
                }
            }
        });
    }

    private void startRefresh() {
        if (onUpdateListener == null) {
            setState(STATE_IDLE);
            return;
        }
        isLoading = true;
        setState(STATE_REFRESHING);
        onUpdateListener.onUpdate(false);
    }

    private boolean isAtTop() {
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    /**
     * Tracks a downward drag that starts with the list at its top. While pulling, the bar opens
     * by half the finger's distance and the list gets no events. Screen (raw) coordinates are
     * used because the list itself moves down as the bar opens.
     */
    private boolean onListTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getRawY();
            isPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (isLoading || state == STATE_REFRESHING) {
                break;
            }
            if (!isPulling) {
                // The pull is measured from where the list reached its top.
                if (!isAtTop() || event.getRawY() < startY) {
                    startY = event.getRawY();
                    break;
                }
                if (event.getRawY() - startY <= touchSlop) {
                    break;
                }
                isPulling = true;
                // The list saw the down event; cancel it so no tap or long press follows.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            int distance = (int) ((event.getRawY() - startY) / 2);
            if (distance <= 0) {
                isPulling = false;
                startY = event.getRawY();
                setState(STATE_IDLE);
                return true;
            }
            setBarTop(distance - updateBarHeight);
            setState(distance >= updateBarHeight ? STATE_RELEASE : STATE_PULL);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isPulling) {
                isPulling = false;
                if (state == STATE_RELEASE && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    setState(STATE_IDLE);
                }
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * A negative top padding slides the bar up; at -updateBarHeight it takes no room.
     */
    private void setBarTop(int top) {
        updateBar.setPadding(updateBar.getPaddingLeft(), top, updateBar.getPaddingRight(),
                updateBar.getPaddingBottom());
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case STATE_IDLE:
            setBarTop(-updateBarHeight);
            // fall through: the hidden bar is ready for the next pull
        case STATE_PULL:
            updateIcon.setVisibility(View.VISIBLE);
            updateIcon.setImageResource(R.drawable.pulldown_arrow_down);
            updateProgress.setVisibility(View.GONE);
            updateTitle.setText(R.string.common_listview_drop_dowm);
            break;
        case STATE_RELEASE:
            updateIcon.setVisibility(View.VISIBLE);
            updateIcon.setImageResource(R.drawable.pulldown_arrow_up);
            updateProgress.setVisibility(View.GONE);
            updateTitle.setText(R.string.common_listview_release_update);
            break;
        case STATE_REFRESHING:
            setBarTop(0);
            updateIcon.setVisibility(View.GONE);
            updateProgress.setVisibility(View.VISIBLE);
            updateTitle.setText(R.string.common_listview_doing_update);
            break;
        }
    }

    /**
     * The footer shows a spinner while more can be loaded, and an end note otherwise.
     */
    private void updateFooter() {
        footerMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        footerEmpty.setVisibility(hasMore ? View.GONE : View.VISIBLE);
    }

    public interface OnUpdateListener {
        /**
         * isMore is true to load the next page, false to reload from the start.
         */
        void onUpdate(boolean isMore);
    }
}
