/*
 * Builds the URL for creating an order on the wxpay endpoint and holds the fields of its reply.
 * getUrlWithParam packs orderId, deviceInfo, tradeType and openid into an Input and returns its
 * toString. The outer fields all start as empty strings and hold appId, timeStamp, nonceStr,
 * package1, signType, paySign, partnerId and prepayId.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class CreateOrder {
    public static class Input {
        public static final String URL = "/wxpay/createOrder";
        private String orderId;
        private String deviceInfo;
        private int tradeType;
        private String openid;

        public String getOrderId() {
            return orderId;
        }

        public Input setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public Input setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public int getTradeType() {
            return tradeType;
        }

        public Input setTradeType(int tradeType) {
            this.tradeType = tradeType;
            return this;
        }

        public String getOpenid() {
            return openid;
        }

        public Input setOpenid(String openid) {
            this.openid = openid;
            return this;
        }

        /**
         * tradeType is an int, so it is appended as plain decimal digits without encoding, while
         * the three strings go through TextUtil.encode. For example, tradeType 1 yields
         * "&tradeType=1", placed between deviceInfo and openid.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&orderId=").append(TextUtil.encode(orderId));
            builder.append("&deviceInfo=").append(TextUtil.encode(deviceInfo));
            builder.append("&tradeType=").append(tradeType);
            builder.append("&openid=").append(TextUtil.encode(openid));
            return builder.toString();
        }

        private Input(String orderId, String deviceInfo, int tradeType, String openid) {
            super();
            this.orderId = orderId;
            this.deviceInfo = deviceInfo;
            this.tradeType = tradeType;
            this.openid = openid;
        }

        public static String getUrlWithParam(String orderId, String deviceInfo, int tradeType, String openid) {
            Input model = new Input(orderId, deviceInfo, tradeType, openid);
            return model.toString();
        }
    }

    public String appId = "";
    public String timeStamp = "";
    public String nonceStr = "";
    /**
     * package is a reserved word in Java and cannot be a field name, so this field is called
     * package1.
     */
    public String package1 = "";
    public String signType = "";
    public String paySign = "";
    public String partnerId = "";
    public String prepayId = "";
}
