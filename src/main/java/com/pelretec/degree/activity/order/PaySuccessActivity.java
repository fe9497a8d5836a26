/*
 * Shows an order's details after payment and links to that order's detail screen. onCreate reads
 * the order id, shows a loading view and requests the paid-order data. On success, the main view
 * is shown and refreshView fills it; on failure, a no-network or error view appears, and a click
 * on it repeats the request. The order id read once in onCreate is used for both the request and
 * the detail link.
 */
package com.pelretec.degree.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.OrderPaySuccess;
import com.pelretec.degree.common.ui.util.SwitchViewUtil;
import com.pelretec.degree.common.utils.NetUtils;

/**
 * 支付成功
 */
public class PaySuccessActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Extra key that createIntent and onCreate share for the order id.
     */
    private static final String INPUT_ORDER_ID = "INPUT_ORDER_ID";
    private String orderId;

    /**
     * Empty until the first response replaces it.
     */
    private OrderPaySuccess orderPaySuccess = new OrderPaySuccess();

    private SwitchViewUtil switchViewUtil;

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra(INPUT_ORDER_ID, orderId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_pay_success);

        // The link can be tapped before the data loads, because it needs only orderId.
        findViewById(R.id.success_tv_show).setOnClickListener(this);

        orderId = getIntent().getStringExtra(INPUT_ORDER_ID);

        // The loading view stays up until a response or an error replaces it.
        switchViewUtil = new SwitchViewUtil(this, mRootView);
        switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);

        loadData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.success_tv_show:
                startActivity(OrderDetailActivity.createIntent(this, orderId));
                break;
        }
    }

    /**
     * Fills every field from the latest response; the price shown is the paid amount, cashPrice.
     */
    private void refreshView() {
        ((TextView) findViewById(R.id.success_tv_name)).setText(orderPaySuccess.productName);
        ((TextView) findViewById(R.id.success_tv_detail)).setText(orderPaySuccess.joinDate + "," + orderPaySuccess.timeRange + ",共" + orderPaySuccess.userBuyNum + "人");
        ((TextView) findViewById(R.id.success_tv_price)).setText("￥" + orderPaySuccess.cashPrice);
        ((TextView) findViewById(R.id.success_tv_note)).setText("备注：" + orderPaySuccess.orderContent);
    }

    /**
     * Used by both failure views: it shows the loading view again and repeats the same request.
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
            loadData();
        }
    };

    private void loadData() {
        String url = OrderPaySuccess.Input.getUrlWithParam(orderId);
        API.post(this, url, OrderPaySuccess.class, new API.SuccessListener<OrderPaySuccess>() {
            @Override
            public void onResponse(OrderPaySuccess response) {
                // The main view is shown before its fields are filled, and both happen inside this
                // callback.
                switchViewUtil.showMainView();
                orderPaySuccess = response;
                refreshView();
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                // Offline and other failures get different views with the same retry. Unlike the
                // confirm screen, no toast is shown here.
                if (!NetUtils.isNetworkConnected()) {
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_no_network, reloadListener);
                } else {
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_error, reloadListener);
                }
            }
        });
    }
}
