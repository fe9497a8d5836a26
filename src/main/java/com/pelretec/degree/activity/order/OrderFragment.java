/*
 * Shows the signed-in user's orders as a pull-to-refresh list, ten per page, and opens an order's
 * detail screen when a row is tapped. Each pull or reload goes through loadData, whose callbacks
 * merge the page into the shared orderlist and pass the result to the ListPullView. currentPage is
 * the only paging state: a pull for more raises it, a refresh or resume sets it to 0, and a failed
 * request lowers it again. onResume checks login first; when signed out it starts login at once,
 * and onActivityResult then either loads orders or moves the index screen back to its first tab.
 */
package com.pelretec.degree.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleFragment;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.Orderlist;
import com.pelretec.degree.common.ui.list.ListPullView;

/**
 * 首页-订单
 */
public class OrderFragment extends TitleFragment implements View.OnClickListener {

    private ListPullView listPullView;
    private ListView listView;
    private MyOrderApdater apdater;
    private int currentPage = 0;
    /**
     * Holds the orders loaded so far across pages. Each response that carries orders replaces this
     * field rather than being copied into it.
     */
    private Orderlist orderlist = new Orderlist();

    /**
     * Request code that routes the login screen's result back to onActivityResult.
     */
    private final int REQUESTCODE_LOGIN = 1000;

    public static final int NO_PAY = 0;
    public static final int PAY = 1;
    public static final int DONE = 2;
    public static final int CANCEL = 3;
    public static final int TIME_OUT = 4;
    public static final int REFUNDING = 5;// 退款中
    public static final int REFUNDED = 6;// 已退款
    public static final int REFUND_ERROR = 7;
    public static final int WAIT_COMMENT = 8;

    @Override
    protected void initView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleText("我的订单");

        listPullView = (ListPullView) rootView.findViewById(R.id.order_lv_list);
        listView = listPullView.getListView();
        apdater = new MyOrderApdater(getActivity());
        listView.setAdapter(apdater);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter, so it matches the row that was
                // tapped. The instanceof check skips any row whose item is not an order.
                Object obj = listView.getAdapter().getItem(position);
                if (obj instanceof Orderlist.UserOrderListResponseItem) {
                    Orderlist.UserOrderListResponseItem item = (Orderlist.UserOrderListResponseItem) obj;
                    startActivity(OrderDetailActivity.createIntent(getActivity(), item.orderId));
                }
            }
        });

        listPullView.setOnUpdateListener(new ListPullView.OnUpdateListener() {
            @Override
            public void onUpdate(boolean isMore) {
                // A pull for more asks for the next page, so page 0 becomes page 1. A pull to
                // refresh starts over at page 0.
                if (isMore) {
                    currentPage++;
                } else {
                    currentPage = 0;
                }
                loadData(false);
            }
        });
        listPullView.prepareLoad(0);
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LoginUtils.getInstance().isLogin()) {
            mRootView.findViewById(R.id.order_ll_login).setVisibility(View.GONE);
            // prepareLoad(0) runs again only while no orders are held. A list that already holds
            // orders goes straight to the reload.
            if(orderlist.userOrderListResponse.size() == 0)
                listPullView.prepareLoad(0);
            // A reload starts again at page 0, so its response replaces the list.
            currentPage = 0;
            loadData(false);
        } else {
            mRootView.findViewById(R.id.order_ll_login).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.order_btn_login).setOnClickListener(this);
            // performClick runs onClick at once, so a signed-out user is sent straight to login.
            // The visible panel and its button remain as the way to try again.
            mRootView.findViewById(R.id.order_btn_login).performClick();
        }
    }

    private void loadData(boolean cache) {
        // State "0" asks for orders of every state, and each page holds 10 orders; for page 2 the
        // URL is built from ("0", 2, 10).
        String orderState = "0"; //全部
        String url = Orderlist.Input.getUrlWithParam(orderState, currentPage, 10);
        API.post(getActivity(), url, Orderlist.class, new API.SuccessListener<Orderlist>() {
            @Override
            public void onResponse(Orderlist response) {
                onLoadData(response);
            }

            @Override
            public void onCacheResponse(Orderlist response) {
                onLoadData(response);
            }

            private void onLoadData(Orderlist response){
                // An empty or null first page empties the list; an empty later page leaves the
                // orders shown.
                if (response == null || response.userOrderListResponse.size() == 0) {
                    if (currentPage == 0) {
                        orderlist = new Orderlist();
                        apdater.update(orderlist.userOrderListResponse);
                    }
                    listPullView.refresh(orderlist.userOrderListResponse.size() == 0, false, false);
                } else {
                    if (currentPage == 0) {
                        orderlist = response;
                    } else {
                        // addAll(0, ...) puts the orders already held before the new page, so the
                        // earliest-loaded orders come first. With 10 held and 7 returned, the list
                        // becomes those 10 followed by the 7.
                        response.userOrderListResponse.addAll(0, orderlist.userOrderListResponse);
                        orderlist = response;
                    }
                    apdater.update(orderlist.userOrderListResponse);
                    // nextPage comes from the latest response, since the merged object is that
                    // response.
                    listPullView.refresh(orderlist.userOrderListResponse.size() == 0, false, orderlist.nextPage);
                }
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                // A failed page is asked for again by the next load-more, while the orders already
                // loaded stay shown.
                if (currentPage > 0) {
                    currentPage--;
                }
                // The first two arguments are true only when no orders are held. nextPage comes
                // from the last merged response, or from the empty Orderlist if none has been
                // merged.
                listPullView.refresh(orderlist.userOrderListResponse.size() == 0, orderlist.userOrderListResponse.size() == 0, orderlist.nextPage);
            }
        }, cache);
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.index_fragment_order;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn_login:
                LoginUtils.getInstance().login(this, REQUESTCODE_LOGIN);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful login, prepareLoad(0) and a load that allows a cached
                // response run as they do in initView. currentPage is not reset here.
                listPullView.prepareLoad(0);
                loadData(true);
            } else {
                // Any other result, such as backing out of login, switches the host to tab 0. This
                // fragment must be hosted by IndexActivity, or the cast throws.
                IndexActivity indexActivity = (IndexActivity) getActivity();
                indexActivity.setCurrentTab(0);
            }
        }
    }
}
