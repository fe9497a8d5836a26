/*
 * Builds the GET URL for /userorder/userOrderRefund with an encoded orderId and declares no
 * response fields. UserOrderRefund uses the same path and also carries the response code, message
 * and success flag.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

/**
 * 
 * 发起退款
 */
public class RefundOrder {


    /**
     * @see RefundOrder.Input#getUrlWithParam( orderId)
     */
    public static class Input {

        public static final String URL = "/userorder/userOrderRefund";

        /**
         * 订单ID
         */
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
                
            // The URL is the host, the path and a question mark, then &orderId= followed by
            // TextUtil.encode(orderId). UserOrderRefund.Input produces the same text for the same
            // id.
            urlBuilder.append("&orderId=").append(TextUtil.encode(orderId));

            return urlBuilder.toString();
        }

        private Input(
            String orderId) {
            this.orderId = orderId;
            
        }

        public static String getUrlWithParam(
            String orderId) {
            Input input = new Input(
                orderId);

            return input.toString();
        }

    }

}
