/*
 * Shows an unpaid order's summary and lets the user pay for it with Alipay or WeChat Pay. onCreate
 * reads the order id and loads the confirm data; while loading, and after a failure,
 * SwitchViewUtil shows a loading, no-network or error view, and a click on it retries. The loaded
 * OrderPayConfirm is read again when the confirm button is pressed, and isZfb chooses the payment
 * path. Alipay reports its result through a callback. For WeChat, the server first creates an
 * order that is passed to WxPayHelper, and success is picked up in onResume from the static
 * result_from_wxpay flag.
 */
package com.pelretec.degree.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.alipay.AlipayHelper;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.CreateOrder;
import com.pelretec.degree.common.net.model.OrderPayConfirm;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.ui.util.SwitchViewUtil;
import com.pelretec.degree.common.utils.NetUtils;
import com.pelretec.degree.wxpay.WxPayHelper;

/**
 * 提交订单
 */
public class PayConfirmActivity extends TitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Extra key under which createIntent stores the order id that onCreate reads back.
     */
    private static final String INPUT_ORDERID = "INPUT_ORDERID";
    private String orderId;

    /**
     * True selects Alipay. Only the two row clicks change it, so Alipay stays chosen until the
     * user taps the WeChat row.
     */
    private boolean isZfb = true;
    /**
     * Starts as an empty object and is replaced by the server's response. refreshView and the
     * confirm button both read this field.
     */
    private OrderPayConfirm orderPayConfirm = new OrderPayConfirm();
    private DialogUtil dialogUtil = new DialogUtil();

    /**
     * Static, so it can be set without a reference to this activity. onResume treats 1 as a WeChat
     * success, and onPause resets it to -1.
     */
    public static int result_from_wxpay = -1;

    private SwitchViewUtil switchViewUtil;

    /**
     * Puts no order id extra on the intent, so onCreate reads a null orderId on this path.
     */
    public static Intent createIntentFromWxPay(Context context) {
        return new Intent(context, PayConfirmActivity.class);
    }

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PayConfirmActivity.class);
        intent.putExtra(INPUT_ORDERID, orderId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_confirm_pay);
        // switchViewUtil must exist before loadData runs, because its callbacks use it.
        switchViewUtil = new SwitchViewUtil(this,mRootView);
        setTitleText("等待支付");

        orderId = getIntent().getStringExtra(INPUT_ORDERID);

        findViewById(R.id.confirm_btn_confirm).setOnClickListener(this);
        findViewById(R.id.confirm_rl_zfb).setOnClickListener(this);
        findViewById(R.id.confirm_rl_wx).setOnClickListener(this);

        switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because onPause resets the flag, only a 1 that is set while this activity is paused
        // leads to the success screen.
        if (result_from_wxpay == 1) {//wx支付成功
            startActivity(PaySuccessActivity.createIntent(this, orderId));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        result_from_wxpay = -1;
    }

    /**
     * Shared by the no-network and error views: it shows the loading view again and repeats the
     * request.
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
            loadData();
        }
    };

    private void loadData() {
        String url = OrderPayConfirm.Input.getUrlWithParam(orderId);

        API.post(this, url, OrderPayConfirm.class, new API.SuccessListener<OrderPayConfirm>() {
            @Override
            public void onResponse(OrderPayConfirm response) {
                // The response replaces the empty default before the main view is shown and
                // filled.
                orderPayConfirm = response;
                switchViewUtil.showMainView();
                refreshView();
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                // Picks the retry view by whether the device is offline, then also shows the
                // server's error text as a toast.
                if (!NetUtils.isNetworkConnected()){
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_no_network, reloadListener);
                }else {
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_error, reloadListener);
                }
                dialogUtil.showToast(PayConfirmActivity.this, e.getErrorCode().getErrorInfo(), false);
            }
        });
    }

    /**
     * The time line joins date, timeRange and userBuyNum with full-width commas; for example,
     * userBuyNum 3 ends the line with 共3人.
     */
    private void refreshView() {
        ((TextView)findViewById(R.id.confirm_tv_name)).setText(orderPayConfirm.productName);
        ((TextView)findViewById(R.id.confirm_tv_note)).setText("备注："+orderPayConfirm.orderContent);
        ((TextView)findViewById(R.id.confirm_tv_time)).setText(orderPayConfirm.date + "，"
                + orderPayConfirm.timeRange + "，共" + orderPayConfirm.userBuyNum + "人");
        ((TextView)findViewById(R.id.confirm_tv_price)).setText("￥"+orderPayConfirm.cashPrice);

        // Only the first coupon's amount is shown, so a couponPrice of 5 reads （已优惠5元）. With no
        // coupons, the discount view keeps the text the layout gives it.
        if (orderPayConfirm.couponList != null && orderPayConfirm.couponList.size() > 0){
            OrderPayConfirm.CouponListItem item = orderPayConfirm.couponList.get(0);
            String discount = "（已优惠"+item.couponPrice+"元）";
            ((TextView)findViewById(R.id.confirm_tv_discount)).setText(discount);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_rl_zfb:
                // Each row click records the payment method and swaps the selected and normal
                // drawables on the two icons.
                isZfb = true;
                findViewById(R.id.confirm_iv_zfb).setBackgroundResource(R.drawable.select_h);
                findViewById(R.id.confirm_iv_wx).setBackgroundResource(R.drawable.select_n);
                break;
            case R.id.confirm_rl_wx:
                isZfb = false;
                findViewById(R.id.confirm_iv_zfb).setBackgroundResource(R.drawable.select_n);
                findViewById(R.id.confirm_iv_wx).setBackgroundResource(R.drawable.select_h);
                break;
            case R.id.confirm_btn_confirm:
                if (isZfb) {
                    // An empty Alipay body falls back to 付款. The price, order id and subject come
                    // from the loaded confirm data.
                    String body = orderPayConfirm.alipayH5OrderFormConfirmResponse.body;
                    AlipayHelper alipayHelper = new AlipayHelper(this);
                    alipayHelper.pay(orderPayConfirm.cashPrice, orderId,
                            orderPayConfirm.alipayH5OrderFormConfirmResponse.subject, TextUtils.isEmpty(body) ? "付款" : body, new Callback<Boolean>() {
                                @Override
                                public void callback(Boolean data) {
                                    // Only a true result opens the success screen; on false the
                                    // user stays on this screen.
                                    if (data) {
                                        startActivity(PaySuccessActivity.createIntent(PayConfirmActivity.this, orderId));
                                    }
                                }
                            });
                } else {
                    // The waiting dialog stays up until the WeChat order request is answered.
                    dialogUtil.showWaitingDialog(PayConfirmActivity.this, "正在调起微信支付");
                    getWxOrder();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Repaints the same two icons as the row clicks but leaves isZfb unchanged, so only the
        // row clicks decide the payment path.
        switch (buttonView.getId()) {
            case R.id.confirm_iv_zfb:
                findViewById(R.id.confirm_iv_zfb).setBackgroundResource(R.drawable.select_h);
                findViewById(R.id.confirm_iv_wx).setBackgroundResource(R.drawable.select_n);
                break;
            case R.id.confirm_iv_wx:
                findViewById(R.id.confirm_iv_zfb).setBackgroundResource(R.drawable.select_n);
                findViewById(R.id.confirm_iv_wx).setBackgroundResource(R.drawable.select_h);
                break;
        }
    }

    private void getWxOrder() {
        // Asks the server for a WeChat payment order for this order id, with the other arguments
        // fixed as given.
        String url = CreateOrder.Input.getUrlWithParam(orderId, "", 3, "");
        API.post(PayConfirmActivity.this, url, CreateOrder.class, new API.SuccessListener<CreateOrder>() {
            @Override
            public void onResponse(CreateOrder response) {
                // The waiting dialog is closed first on both the success and the error path.
                dialogUtil.dismissWaitingDialog();

                WxPayHelper wxPayHelper = new WxPayHelper();
                // Passes the server's fields through with the fixed package value Sign=WXPay. No
                // result comes back here; onResume reads the outcome from result_from_wxpay.
                wxPayHelper.pay(response.appId,response.partnerId,response.prepayId,"Sign=WXPay",response.timeStamp,
                        response.nonceStr,response.paySign);
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                dialogUtil.dismissWaitingDialog();
                dialogUtil.showToast(PayConfirmActivity.this, e.getErrorCode().getErrorInfo(), false);
            }
        });
    }
}
