/*
 * Models the reply to a refund request, made up of a code, a message, a success flag and an int
 * data value. It also builds the GET URL for /userorder/userOrderRefund with an encoded orderId.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

/**
 * 
 * 申请退款
 */
public class UserOrderRefund {

    /**
     * code is a long while data is an int. The same four reply fields appear in UserSuggest.
     */
    public long code = 0;
    public String message = "";
    /**
     * 退款是否成功提交，true：成功 false 失败
     */
    public boolean suc = false;
    public int data = 0;

    /**
     * @see UserOrderRefund.Input#getUrlWithParam( orderId)
     */
    public static class Input {

        public static final String URL = "/userorder/userOrderRefund";

        private String orderId;
        public Input setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
        public String getOrderId() {
            return orderId;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // orderId goes through TextUtil.encode, matching RefundOrder.Input for the same path.
            urlBuilder.append("&orderId=").append(TextUtil.encode(orderId));

            return urlBuilder.toString();
        }

        private Input(
            String orderId) {
            this.orderId = orderId;
            
        }

        /**
         * Constructs the private Input with the id and returns its text.
         */
        public static String getUrlWithParam(
            String orderId) {
            Input input = new Input(
                orderId);

            return input.toString();
        }

    }

}
