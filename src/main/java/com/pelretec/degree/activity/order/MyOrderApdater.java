/*
 * Backs a list of the user's orders, turning each order item into a row with description, summary,
 * price, status label and up to two action buttons. update copies new items in and redraws.
 * getView reuses or inflates a row, fills its text, stores the order on both buttons and lets the
 * refresh helpers pick visibility, labels and colors from orderStatus. The two shared click
 * listeners read the order back from the clicked button. Cancel and refund ask for confirmation,
 * post a request and, on success, change orderStatus on the shared item and call
 * notifyDataSetChanged so the row redraws; pay and comment open another activity.
 */
package com.pelretec.degree.activity.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.CancleOrder;
import com.pelretec.degree.common.net.model.Orderlist;
import com.pelretec.degree.common.net.model.RefundOrder;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderApdater extends BaseAdapter {

    /**
     * Holds references to the caller's item objects, not copies, so status changes made by the
     * click handlers are also seen by whoever supplied the list.
     */
    private ArrayList<Orderlist.UserOrderListResponseItem> items = new ArrayList<>();
    private Activity                                       activity;
    /**
     * One dialog helper serves every confirmation, waiting dialog and toast; the waiting dialog is
     * dismissed through this same instance in both the success and error callbacks.
     */
    private DialogUtil                                     dialogUtil        = new DialogUtil();
    /**
     * Resolved once here so each getView call reuses the color instead of looking it up again.
     */
    private int                                            mainColor;

    /**
     * The activity is kept for inflating rows, showing dialogs and starting the pay and comment
     * screens.
     */
    MyOrderApdater(Activity context) {
        activity = context;
        mainColor = activity.getResources().getColor(R.color.common_main_color);
    }

    /**
     * 刷新数据
     */
    public void update(List<Orderlist.UserOrderListResponseItem> items) {
        // Clearing first means the list is replaced, not appended to. An empty list leaves no
        // rows, and a null list makes addAll throw after the old rows are already cleared.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across update calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast always succeeds because update only accepts this item type; a null element
        // reaches the check below.
        final Orderlist.UserOrderListResponseItem item = (Orderlist.UserOrderListResponseItem) getItem(position);

        // null item
        if (item == null) {
            // A bare view with no tag is returned so a null element shows as an empty row instead
            // of failing on the field reads below.
            return new View(activity);
        }

        ViewHolder holder;
        // The plain view of a null entry has no holder, so it is not reused for an order.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.order_item_my, null);
            holder.desc = (TextView) convertView.findViewById(R.id.order_tv_desc);
            holder.price = (TextView) convertView.findViewById(R.id.order_tv_price);
            holder.cancle = (Button) convertView.findViewById(R.id.order_b_cancle);
            holder.apply = (Button) convertView.findViewById(R.id.order_b_apply);
            holder.status = (TextView) convertView.findViewById(R.id.order_tv_status);
            holder.info = (TextView) convertView.findViewById(R.id.order_tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 活动信息
        holder.info.setText(item.joinDate + "       " + item.joinTimeRange + "      " + "共" + item.userBuyNum + "人");
        // 总金额
        holder.price.setText("￥" + item.orderTotalPrice);
        // 备注（活动名）
        holder.desc.setText(item.productName);

        // set click listener
        holder.apply.setTag(holder.apply.getId(), item);
        // The item is stored on each button under that button's own id (setTag takes only resource
        // ids as keys); the click listeners read it back with v.getTag(v.getId()). It is rebound on
        // every call because the row may now show a different order.
        holder.cancle.setTag(holder.cancle.getId(), item);
        // All rows share these listeners. They find the order from the button's tag rather than
        // from a captured variable, so rebinding a recycled row needs only the new tag.
        holder.apply.setOnClickListener(applyClickListener);
        holder.cancle.setOnClickListener(cancleClickListener);

        // Each button's visibility is set in both branches, so a recycled row drops buttons left
        // over from the order it showed before.
        refreshApply(holder.apply, item);
        refreshCancleButton(holder.cancle, item);
        refreshStateText(holder.status, item);

        // set text color
        if (item.orderStatus == OrderFragment.NO_PAY || item.orderStatus == OrderFragment.PAY
                || item.orderStatus == OrderFragment.WAIT_COMMENT) {
            // Pending, paid and awaiting-comment orders are the ones with an action, so they get
            // the main and dark colors. Both branches set all four views because rows are
            // recycled.
            holder.price.setTextColor(mainColor);
            holder.desc.setTextColor(0xff000000);
            holder.info.setTextColor(0xff777777);
            holder.status.setTextColor(mainColor);
        } else {
            // 0xff999999 is an opaque mid grey in ARGB; without this branch a recycled row would
            // keep the active colors of an earlier order.
            holder.price.setTextColor(0xff999999);
            holder.desc.setTextColor(0xff999999);
            holder.info.setTextColor(0xff999999);
            holder.status.setTextColor(0xff999999);
        }

        return convertView;
    }

    /**
     * Caches the six views found once per inflated row; it is stored as the row's tag and read
     * back when the row is reused.
     */
    class ViewHolder {
        TextView desc;
        TextView info;
        TextView price;
        Button   cancle;
        Button   apply;
        TextView status;
    }

    /**
     * Confirms, then posts a refund request for the order id. Only on success is the status set to
     * refunding locally and the list redrawn; an error closes the waiting dialog, shows the error
     * text and leaves the status unchanged.
     */
    private void doRefund(final Orderlist.UserOrderListResponseItem item) {
        dialogUtil.showDialog(activity, "取消", "确定", new DialogUtil.ButtonClickListener() {
            @Override
            public void OnLeftButtonClick() {
            }

            @Override
            public void OnRightButtonClick() {
                dialogUtil.showWaitingDialog(activity, "正在发送……");

                String url = RefundOrder.Input.getUrlWithParam(String.valueOf(item.orderId));

                API.post(activity, url, RefundOrder.class, new API.SuccessListener<RefundOrder>() {
                    @Override
                    public void onResponse(RefundOrder response) {
                        dialogUtil.dismissWaitingDialog();
                        dialogUtil.showToast(activity, "申请退款已发送", false);
                        // The item is changed in place rather than reloaded, so the row shows the
                        // new status as soon as notifyDataSetChanged redraws it.
                        item.orderStatus = OrderFragment.REFUNDING;
                        notifyDataSetChanged();
                    }
                }, new API.ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError e) {
                        dialogUtil.dismissWaitingDialog();
                        dialogUtil.showToast(activity, e.getErrorCode().getErrorInfo(), false);
                    }
                });
            }
        }, "确认取消后，客服将会在24小时之内与您联系。我们会按照规则退款给您，申请发起后不可取消，是否确认？");
    }

    //
    // click listener
    //

    private View.OnClickListener cancleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is keyed by the button's own id, matching how getView stored it.
            final Orderlist.UserOrderListResponseItem item = (Orderlist.UserOrderListResponseItem) v.getTag(v.getId());
            dialogUtil.showDialog(activity, "取消", "确定", new DialogUtil.ButtonClickListener() {
                @Override
                public void OnLeftButtonClick() {
                }

                @Override
                public void OnRightButtonClick() {
                    dialogUtil.showWaitingDialog(activity, "正在取消……");
                    String url = CancleOrder.Input.getUrlWithParam(String.valueOf(item.orderId));
                    API.post(activity, url, CancleOrder.class, new API.SuccessListener<CancleOrder>() {
                        @Override
                        public void onResponse(CancleOrder response) {
                            dialogUtil.dismissWaitingDialog();
                            dialogUtil.showToast(activity, "取消订单成功", false);
                            // Marks the order cancelled locally; after the redraw,
                            // refreshCancleButton and refreshApply hide both buttons for it.
                            item.orderStatus = OrderFragment.CANCEL;
                            notifyDataSetChanged();
                        }
                    }, new API.ErrorListener() {
                        @Override
                        public void onErrorResponse(APIError e) {
                            dialogUtil.dismissWaitingDialog();
                            dialogUtil.showToast(activity, e.getErrorCode().getErrorInfo(), false);
                        }
                    });
                }
            }, "是否确认取消订单？");
        }
    };

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Orderlist.UserOrderListResponseItem item = (Orderlist.UserOrderListResponseItem) v.getTag(v.getId());
            // Chooses the action from the current status. Any other status does nothing, matching
            // refreshApply, which hides the button in those cases.
            if (item.orderStatus == OrderFragment.NO_PAY) {
                activity.startActivity(PayConfirmActivity.createIntent(activity, item.orderId));
            } else if (item.orderStatus == OrderFragment.PAY) {
                doRefund(item);
            } else if (item.orderStatus == OrderFragment.WAIT_COMMENT) {
                activity.startActivity(CommentActivity.createIntent(activity, item.orderId));
            }
        }
    };

    //
    // refresh data and text
    //

    private void refreshCancleButton(Button btn, Orderlist.UserOrderListResponseItem item) {
        // Only an unpaid order can be cancelled, so the cancel button shows for that status alone.
        if (item.orderStatus == OrderFragment.NO_PAY) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    private void refreshApply(Button btn, Orderlist.UserOrderListResponseItem item) {
        // The three visible cases are the same statuses that getView colors as active and that
        // applyClickListener handles, each with its own label.
        if (item.orderStatus == OrderFragment.NO_PAY) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("继续支付");
            btn.setBackgroundResource(R.drawable.red_line_btn_normal);
        } else if (item.orderStatus == OrderFragment.PAY) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("申请退款");
            btn.setBackgroundResource(R.drawable.red_line_btn_normal);
        } else if (item.orderStatus == OrderFragment.WAIT_COMMENT) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("去评价");
            btn.setBackgroundResource(R.drawable.red_line_btn_normal);
        } else {
            btn.setVisibility(View.GONE);
        }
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
    private void refreshStateText(TextView textView, Orderlist.UserOrderListResponseItem item) {
        // Maps each status in the list above to its label; a value outside them leaves the text as
        // it was.
        if (item.orderStatus == OrderFragment.NO_PAY) {
            textView.setText("待支付");
        } else if (item.orderStatus == OrderFragment.PAY) {
            textView.setText("已支付");
        } else if (item.orderStatus == OrderFragment.DONE) {
            textView.setText("已完成");
        } else if (item.orderStatus == OrderFragment.CANCEL) {
            textView.setText("已取消");
        } else if (item.orderStatus == OrderFragment.TIME_OUT) {
            textView.setText("支付超时");
        } else if (item.orderStatus == OrderFragment.REFUNDING) {
            textView.setText("退款中");
        } else if (item.orderStatus == OrderFragment.REFUNDED) {
            textView.setText("已退款");
        } else if (item.orderStatus == OrderFragment.REFUND_ERROR) {
            textView.setText("退款失败");
        } else if (item.orderStatus == OrderFragment.WAIT_COMMENT) {
            textView.setText("待评价");
        }
    }
}
