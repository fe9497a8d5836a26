/*
 * Hands one server-prepared payment to the WeChat app: pay creates an API handle for the given app
 * id, stops with a toast if WeChat is not installed, and otherwise copies its seven arguments
 * unchanged into a PayReq and sends it.
 */
package com.pelretec.degree.wxpay;

import com.pelretec.degree.R;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务端返回的预支付参数调起微信。结果由微信回调给 PayConfirmActivity.result_from_wxpay。
 */
public class WxPayHelper {

    public void pay(String appId, String partnerId, String prepayId, String packageValue,
                    String timeStamp, String nonceStr, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getApplication(), appId);
        if (!api.isWXAppInstalled()) {
            // pay returns nothing, so this toast is the caller's only sign that no request was
            // sent.
            new DialogUtil().showToast(BaseApplication.getApplication(), R.string.common_weixin_not_installed, false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.timeStamp = timeStamp;
        req.nonceStr = nonceStr;
        req.sign = sign;
        // The handle is registered under the same app id that the request carries, before the
        // request is sent.
        api.registerApp(appId);
        api.sendReq(req);
    }
}
