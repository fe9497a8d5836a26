/*
 * Builds the GET URL for cancelling an order. getUrlWithParam wraps orderId in an Input and
 * returns the host, the endpoint path and "?&orderId=" followed by the encoded id.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class CancleOrder {
    public static class Input {
        public static final String URL = "/userorder/userOrderCancel";
        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public Input setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * For example, orderId "42" gives host + "/userorder/userOrderCancel?&orderId=" +
         * encode("42"). The "?" is followed directly by "&".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&orderId=").append(TextUtil.encode(orderId));
            return builder.toString();
        }

        private Input(String orderId) {
            super();
            this.orderId = orderId;
        }

        public static String getUrlWithParam(String orderId) {
            Input model = new Input(orderId);
            return model.toString();
        }
    }
}
