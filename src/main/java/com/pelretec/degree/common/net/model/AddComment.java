/*
 * Builds the GET URL for adding a comment to an order. getUrlWithParam wraps score, content and
 * orderId in an Input and returns its toString, which joins the host from Config, the endpoint
 * path and the three query parameters.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class AddComment {
    public static class Input {
        public static final String URL = "/userorder/addComment";
        private String score;
        private String content;
        private String orderId;

        public String getScore() {
            return score;
        }

        public Input setScore(String score) {
            this.score = score;
            return this;
        }

        public String getContent() {
            return content;
        }

        public Input setContent(String content) {
            this.content = content;
            return this;
        }

        public String getOrderId() {
            return orderId;
        }

        public Input setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * The query starts with "?&", which leaves the first pair empty. score is appended as it
         * is, while content and orderId go through TextUtil.encode. For example, score "5" gives
         * host + "/userorder/addComment?&score=5&content=" + encode(content) + "&orderId=" +
         * encode(orderId).
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&score=").append(score);
            builder.append("&content=").append(TextUtil.encode(content));
            builder.append("&orderId=").append(TextUtil.encode(orderId));
            return builder.toString();
        }

        /**
         * Private, so instances come only from getUrlWithParam in the shown code.
         */
        private Input(String score, String content, String orderId) {
            super();
            this.score = score;
            this.content = content;
            this.orderId = orderId;
        }

        public static String getUrlWithParam(String score, String content, String orderId) {
            Input model = new Input(score, content, orderId);
            return model.toString();
        }
    }
}
