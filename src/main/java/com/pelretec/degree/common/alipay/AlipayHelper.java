/*
 * Pays an order through the Alipay SDK: pay builds the order string from its arguments and the
 * configured partner, seller and notify URL, then runs PayTask on a new thread. It reads
 * resultStatus from the answer and posts whether it matched the paid status to the main thread.
 * The activity given at construction serves both the config lookup and PayTask.
 */
package com.pelretec.degree.common.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.utils.ConfigerHelper;

/**
 * 支付宝支付：拼订单信息，调起支付宝，结果回到主线程。
 */
public class AlipayHelper {

    /** 支付成功的resultStatus */
    private static final String RESULT_PAID = "9000";

    private Activity activity;
    /**
     * Created with the main looper, so posts from the payment thread run on the UI thread
     * whichever thread built the helper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param price 总金额（元）
     * @param callback true only when Alipay reports the order paid; always called on the main thread
     */
    public void pay(String price, String orderId, String subject, String body, final Callback<Boolean> callback) {
        final String orderInfo = getOrderInfo(price, orderId, subject, body);
        // PayTask.pay blocks until Alipay returns, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                // A null result, a missing status or any status other than the paid one all count
                // as not paid.
                final boolean paid = RESULT_PAID.equals(getResultStatus(result));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(paid);
                    }
                });
            }
        }).start();
    }

    private String getOrderInfo(String price, String orderId, String subject, String body) {
        ConfigerHelper configer = ConfigerHelper.getInstance(activity);
        StringBuilder builder = new StringBuilder();
        builder.append("partner=\"").append(configer.getAlipay_pid()).append("\"");
        builder.append("&seller_id=\"").append(configer.getAlipay_account()).append("\"");
        builder.append("&out_trade_no=\"").append(orderId).append("\"");
        builder.append("&subject=\"").append(subject).append("\"");
        builder.append("&body=\"").append(body).append("\"");
        builder.append("&total_fee=\"").append(price).append("\"");
        builder.append("&notify_url=\"").append(configer.getAlipay_notify_url()).append("\"");
        // Fixed fields follow the per-order ones; every value is wrapped in double quotes and
        // joined with &.
        builder.append("&service=\"mobile.securitypay.pay\"");
        builder.append("&payment_type=\"1\"");
        builder.append("&_input_charset=\"utf-8\"");
        return builder.toString();
    }

    /**
     * Reads {..} of resultStatus from "resultStatus={..};memo={..};result={..}"; null if absent.
     */
    private String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        String prefix = "resultStatus={";
        // Example: "resultStatus={9000};memo={}" splits into "resultStatus={9000}" and "memo={}";
        // the first matches, and cutting the 14-character prefix and the closing brace leaves
        // "9000".
        for (String part : result.split(";")) {
            if (part.startsWith(prefix) && part.endsWith("}")) {
                return part.substring(prefix.length(), part.length() - 1);
            }
        }
        return null;
    }
}
