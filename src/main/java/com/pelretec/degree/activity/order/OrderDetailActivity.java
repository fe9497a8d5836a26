/*
 * Shows the details of one order whose id arrives as an intent extra built by createIntent.
 * onCreate shows a loading view and calls loadData, and onResume calls it again each time the
 * screen returns. A successful response replaces orderdetail and refreshView fills the fields,
 * while a failure shows a no-network or error view that retries through reloadListener.
 * refreshState sets the cancel button, the action footer, the status label and its color from
 * orderStatus. The cancel and refund paths confirm, post a request and, on success, set
 * orderStatus locally and redraw without fetching again.
 */
package com.pelretec.degree.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.CancleOrder;
import com.pelretec.degree.common.net.model.Orderdetail;
import com.pelretec.degree.common.net.model.RefundOrder;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.ui.util.SwitchViewUtil;
import com.pelretec.degree.common.utils.NetUtils;

public class OrderDetailActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Extra key shared by createIntent and onCreate, so both sides read and write the same value.
     */
    private static final String INPUT_ORDER_ID = "INPUT_ORDER_ID";
    /**
     * Read once in onCreate; getStringExtra gives null when the extra is absent, and that value is
     * passed on to the detail URL.
     */
    private String              orderId;
    private SwitchViewUtil      switchViewUtil;
    /**
     * Starts as an empty instance and is replaced by each successful response; cancel and refund
     * change its status in place.
     */
    private Orderdetail         orderdetail    = new Orderdetail();
    /**
     * One helper for confirmations, waiting dialogs and toasts, so a waiting dialog opened here
     * can be dismissed from the request callbacks.
     */
    private DialogUtil          dialogUtil     = new DialogUtil();

    public static Intent createIntent(Context context, String orderid) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(INPUT_ORDER_ID, orderid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_activity_detail);

        setTitleText("我的订单");

        orderId = getIntent().getStringExtra(INPUT_ORDER_ID);

        // The switcher toggles between the loading, error and main content. It must exist before
        // loadData because both of its callbacks use it.
        switchViewUtil = new SwitchViewUtil(this, mRootView);
        switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);

        loadData();

    }

    /**
     * Fills every field from orderdetail and binds both buttons. It also calls refreshState, so
     * any status change shows whenever this runs.
     */
    private void refreshView() {
        // 赋值
        ((TextView) findViewById(R.id.detail_tv_title)).setText(orderdetail.productName);// 标题
        // set state
        refreshState();
        // 订单号
        ((TextView) findViewById(R.id.detail_tv_number)).setText(String.valueOf(orderdetail.orderId));
        // 数量
        ((TextView) findViewById(R.id.detail_tv_count)).setText(String.valueOf(orderdetail.userBuyNum));
        // With at least one coupon, the paid amount cashPrice is shown and the label names only
        // the first coupon's discount. For example, cashPrice 90 with one coupon of couponPrice 10
        // shows 90 and a label carrying 10. Without coupons the total is shown with its unit, so
        // totalPrice 100 shows 100元.
        if (orderdetail.couponList != null && orderdetail.couponList.size() > 0) {
            // 实付金额
            ((TextView) findViewById(R.id.detail_tv_price)).setText(String.valueOf(orderdetail.cashPrice));
            // 具体使用的优惠卷
            ((TextView) findViewById(R.id.detail_tv_price_name)).setText("总价（已优惠：" + orderdetail.couponList.get(0).couponPrice + "元）：");
        } else {
            ((TextView) findViewById(R.id.detail_tv_price)).setText(orderdetail.totalPrice + "元");
        }
        // 付款时间
        if (TextUtils.isEmpty(orderdetail.orderPayTime)) {
            ((TextView) findViewById(R.id.detail_tv_paytime)).setText("-     ");
        } else {
            ((TextView) findViewById(R.id.detail_tv_paytime)).setText(orderdetail.orderPayTime);
        }
        // 活动时间
        ((TextView) findViewById(R.id.detail_tv_acttime)).setText(orderdetail.joinTime);

        // 取消订单事件
        findViewById(R.id.detail_b_cancle).setOnClickListener(this);

        // pay, refund or comment
        findViewById(R.id.detail_b_refund).setOnClickListener(this);

    }

    /*
      0:待支付
      1:已支付
      2:已完成
      3:已取消
      4:支付超时
      5:退款中
      6:已退款
      7:退款失败
      8:待评价
    */

    @Override
    protected void onResume() {
        // Fetches again after onCreate and every time the screen comes back, such as after
        // returning from the pay or comment screen, so a changed status is picked up.
        super.onResume();

        // 刷新
        loadData();
    }

    private void loadData() {
        String url = Orderdetail.Input.getUrlWithParam(orderId);
        API.post(this, url, Orderdetail.class, new API.SuccessListener<Orderdetail>() {
            @Override
            public void onResponse(Orderdetail response) {
                switchViewUtil.showMainView();
                // The response replaces the object wholesale, so any local status change from
                // cancel or refund is overwritten by the server's value.
                orderdetail = response;
                refreshView();
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                // Connectivity is checked only after a failure, to choose between the no-network
                // view and the generic error view. Both retry through reloadListener.
                if (!NetUtils.isNetworkConnected()) {
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_no_network, reloadListener);
                } else {
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_error, reloadListener);
                }
            }
        });
    }

    //
    // reload data listener
    //
    private View.OnClickListener reloadListener = new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Shows the loading view again before retrying,
                                                   // since loadData itself only switches views when the
                                                   // request ends.
                                                   switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
                                                   loadData();
                                               }
                                           };

    @Override
    public void onClick(View v) {
        // Both buttons are bound to this listener in refreshView, after a successful load.
        switch (v.getId()) {

        // 申请退款/去评价/继续支付
            case R.id.detail_b_refund:
                // Follows the same status rules as the list's action button. Pending opens
                // payment, paid starts a confirmed refund, awaiting comment opens the comment
                // screen, and other statuses do nothing.
                if (orderdetail.orderStatus == OrderFragment.NO_PAY) {
                    startActivity(PayConfirmActivity.createIntent(OrderDetailActivity.this, orderdetail.orderId));
                } else if (orderdetail.orderStatus == OrderFragment.PAY) {
                    dialogUtil.showDialog(OrderDetailActivity.this, "取消", "确定", new DialogUtil.ButtonClickListener() {
                        @Override
                        public void OnLeftButtonClick() {
                        }

                        @Override
                        public void OnRightButtonClick() {
                            dialogUtil.showWaitingDialog(OrderDetailActivity.this, "正在发送……");
                            // Uses the order id from the loaded detail, not the intent extra,
                            // converted to text for the URL.
                            String url = RefundOrder.Input.getUrlWithParam(String.valueOf(orderdetail.orderId));
                            API.post(OrderDetailActivity.this, url, RefundOrder.class, new API.SuccessListener<RefundOrder>() {
                                @Override
                                public void onResponse(RefundOrder response) {
                                    dialogUtil.dismissWaitingDialog();
                                    dialogUtil.showToast(OrderDetailActivity.this, "申请退款已发送", false);
                                    // Set locally so the screen shows refunding at once; the next
                                    // loadData replaces it with the server's value.
                                    orderdetail.orderStatus = OrderFragment.REFUNDING;
                                    refreshState();
                                    refreshView();
                                }
                            }, new API.ErrorListener() {
                                @Override
                                public void onErrorResponse(APIError e) {
                                    dialogUtil.dismissWaitingDialog();
                                    dialogUtil.showToast(OrderDetailActivity.this, e.getErrorCode().getErrorInfo(), false);
                                }
                            });
                        }
                    }, "确认取消后，客服将会在24小时之内与您联系。我们会按照规则退款给您，申请发起后不可取消，是否确认？");
                } else if (orderdetail.orderStatus == OrderFragment.WAIT_COMMENT) {
                    startActivity(CommentActivity.createIntent(OrderDetailActivity.this, orderdetail.orderId));
                }
                break;
            case R.id.detail_b_cancle:
                dialogUtil.showDialog(OrderDetailActivity.this, "取消", "确定", new DialogUtil.ButtonClickListener() {
                    @Override
                    public void OnLeftButtonClick() {
                    }

                    @Override
                    public void OnRightButtonClick() {
                        dialogUtil.showWaitingDialog(OrderDetailActivity.this, "正在取消……");
                        String url = CancleOrder.Input.getUrlWithParam(String.valueOf(orderdetail.orderId));
                        API.post(OrderDetailActivity.this, url, CancleOrder.class, new API.SuccessListener<CancleOrder>() {
                            @Override
                            public void onResponse(CancleOrder response) {
                                dialogUtil.dismissWaitingDialog();
                                dialogUtil.showToast(OrderDetailActivity.this, "取消订单成功", false);
                                // After the redraw, refreshState hides the cancel button and the
                                // footer, since a cancelled order has no action.
                                orderdetail.orderStatus = OrderFragment.CANCEL;
                                refreshState();
                                refreshView();
                            }
                        }, new API.ErrorListener() {
                            @Override
                            public void onErrorResponse(APIError e) {
                                dialogUtil.dismissWaitingDialog();
                                dialogUtil.showToast(OrderDetailActivity.this, e.getErrorCode().getErrorInfo(), false);
                            }
                        });
                    }
                }, "是否确认取消订单？");
                break;
        }
    }

    /**
     * Sets the cancel button, footer, label and color from orderStatus. The action button's text
     * is set only for the three statuses that show the footer, so a hidden footer may keep an old
     * label without showing it.
     */
    private void refreshState() {
        // set state
        TextView state = ((TextView) findViewById(R.id.detail_tv_state));
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.detail_rl_footer);
        // 取消订单view
        if (orderdetail.orderStatus == OrderFragment.NO_PAY) {
            findViewById(R.id.detail_b_cancle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.detail_b_cancle).setVisibility(View.GONE);
        }

        // 验证订单状态是否是 待支付、已支付 或 待评价
        // 隐藏 / 显示 支付、退款 或 评论view
        if (orderdetail.orderStatus == OrderFragment.NO_PAY || orderdetail.orderStatus == OrderFragment.PAY
                || orderdetail.orderStatus == OrderFragment.WAIT_COMMENT) {
            // The footer holds the action button, so it appears only for the statuses that have a
            // pay, refund or comment action.
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
        // 设置随订单状态，设置颜色
        if (orderdetail.orderStatus == OrderFragment.NO_PAY || orderdetail.orderStatus == OrderFragment.PAY
                || orderdetail.orderStatus == OrderFragment.WAIT_COMMENT) {
            // Active statuses use the main color and the rest use opaque grey 0xff999999, as in
            // the list rows.
            state.setTextColor(getResources().getColor(R.color.common_main_color));
        } else {
            state.setTextColor(0xff999999);
        }

        // Statuses outside the listed ones leave the label text unchanged.
        if (orderdetail.orderStatus == OrderFragment.NO_PAY) {// 0:待支付
            state.setText("待支付");
            ((TextView) findViewById(R.id.detail_b_refund)).setText("继续支付");
        } else if (orderdetail.orderStatus == OrderFragment.PAY) {// 1:已支付
            state.setText("已支付");
            ((TextView) findViewById(R.id.detail_b_refund)).setText("申请退款");// 申请退款
        } else if (orderdetail.orderStatus == OrderFragment.DONE) {// 2:已完成
            state.setText("已完成");
        } else if (orderdetail.orderStatus == OrderFragment.CANCEL) {// 3:已取消
            state.setText("已取消");
        } else if (orderdetail.orderStatus == OrderFragment.TIME_OUT) {// 4:支付超时
            state.setText("支付超时");
        } else if (orderdetail.orderStatus == OrderFragment.REFUNDING) {// 5:退款中
            state.setText("退款中");
        } else if (orderdetail.orderStatus == OrderFragment.REFUNDED) {// 6:已退款
            state.setText("已退款");
        } else if (orderdetail.orderStatus == OrderFragment.REFUND_ERROR) {// 7:退款失败
            state.setText("退款失败");
        } else if (orderdetail.orderStatus == OrderFragment.WAIT_COMMENT) {// 8:待评价
            state.setText("待评价");
            ((TextView) findViewById(R.id.detail_b_refund)).setText("去评价");
        }
    }

}
