/*
 * Builds the GET URL that creates a user order and holds the orderId of the reply. getUrlWithParam
 * takes the join date, the product and plan ids, the number bought, the phone, the content and the
 * coupon code. It wraps them in an Input and returns its toString. The reply's orderId starts as
 * an empty string.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class CreateUserOrder {
    public static class Input {
        public static final String URL = "/userorder/createUserOrder";
        private String joinDate;
        private long productId;
        private long planId;
        private int userBuyNum;
        private String orderPhone;
        private String orderContent;
        private String couponCode;

        public String getJoinDate() {
            return joinDate;
        }

        public Input setJoinDate(String joinDate) {
            this.joinDate = joinDate;
            return this;
        }

        public long getProductId() {
            return productId;
        }

        public Input setProductId(long productId) {
            this.productId = productId;
            return this;
        }

        public long getPlanId() {
            return planId;
        }

        public Input setPlanId(long planId) {
            this.planId = planId;
            return this;
        }

        public int getUserBuyNum() {
            return userBuyNum;
        }

        public Input setUserBuyNum(int userBuyNum) {
            this.userBuyNum = userBuyNum;
            return this;
        }

        public String getOrderPhone() {
            return orderPhone;
        }

        public Input setOrderPhone(String orderPhone) {
            this.orderPhone = orderPhone;
            return this;
        }

        public String getOrderContent() {
            return orderContent;
        }

        public Input setOrderContent(String orderContent) {
            this.orderContent = orderContent;
            return this;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public Input setCouponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        /**
         * productId, planId and userBuyNum are appended as decimal digits with no encoding, while
         * joinDate, orderPhone, orderContent and couponCode go through TextUtil.encode. The order
         * is fixed: joinDate, productId, planId, userBuyNum, orderPhone, orderContent, couponCode.
         * For example, productId 7, planId 3 and userBuyNum 2 put
         * "&productId=7&planId=3&userBuyNum=2" after the joinDate pair.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&joinDate=").append(TextUtil.encode(joinDate));
            builder.append("&productId=").append(productId);
            builder.append("&planId=").append(planId);
            builder.append("&userBuyNum=").append(userBuyNum);
            builder.append("&orderPhone=").append(TextUtil.encode(orderPhone));
            builder.append("&orderContent=").append(TextUtil.encode(orderContent));
            builder.append("&couponCode=").append(TextUtil.encode(couponCode));
            return builder.toString();
        }

        /**
         * Sets every field, so the URL from getUrlWithParam depends only on these arguments.
         */
        private Input(String joinDate, long productId, long planId, int userBuyNum, String orderPhone,
                String orderContent, String couponCode) {
            super();
            this.joinDate = joinDate;
            this.productId = productId;
            this.planId = planId;
            this.userBuyNum = userBuyNum;
            this.orderPhone = orderPhone;
            this.orderContent = orderContent;
            this.couponCode = couponCode;
        }

        /**
         * Arguments follow the constructor's order. productId and planId are both long, so passing
         * them swapped still compiles and silently sends wrong ids.
         */
        public static String getUrlWithParam(String joinDate, long productId, long planId, int userBuyNum,
                String orderPhone, String orderContent, String couponCode) {
            Input model = new Input(joinDate, productId, planId, userBuyNum, orderPhone, orderContent, couponCode);
            return model.toString();
        }
    }

    /**
     * Starts empty rather than null until filled.
     */
    public String orderId = "";
}
