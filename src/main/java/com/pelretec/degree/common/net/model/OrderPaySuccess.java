/*
 * Models the details of an order after payment and builds the GET URL for
 * /userorder/orderPaySuccessApp with one encoded orderId. Input.getUrlWithParam wraps the id in a
 * private Input and returns its toString.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

/**
 * 
 * 已支付成功后的订单信息
 */
public class OrderPaySuccess {

    /**
     * 商品名称
     */
    public String productName = "";
    /**
     * 订单id
     */
    public String orderId = "";
    /**
     * 商品价格
     */
    public int productPrice = 0;
    /**
     * 旅游日期
     */
    public String joinDate = "";
    /**
     * Defaults to empty text. In this class productPrice and userBuyNum are ints while totalPrice
     * and cashPrice are Strings, so the two kinds of amount need different handling.
     */
    public String timeRange = "";
    /**
     * 付款总价
     */
    public String totalPrice = "";
    /**
     * 现金价格
     */
    public String cashPrice = "";
    /**
     * 购买人数
     */
    public int userBuyNum = 0;
    /**
     * 订单付款时间
     */
    public String orderPayTime = "";
    /**
     * 付款状态，如果付款成功就是true
     */
    public boolean payStatus = false;
    /**
     * 订单内容
     */
    public String orderContent = "";
    /**
     * 是否使用优惠券
     */
    public boolean isUseCoupon = false;

    /**
     * @see OrderPaySuccess.Input#getUrlWithParam( orderId)
     */
    public static class Input {

        public static final String URL = "/userorder/orderPaySuccessApp";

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
            // The host is fetched from Config each time. Then come the path, a question mark, and
            // &orderId= followed by TextUtil.encode(orderId).
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            urlBuilder.append("&orderId=").append(TextUtil.encode(orderId));

            return urlBuilder.toString();
        }

        private Input(
            String orderId) {
            this.orderId = orderId;
            
        }

        /**
         * Returns the URL string only; no request is sent here.
         */
        public static String getUrlWithParam(
            String orderId) {
            Input input = new Input(
                orderId);

            return input.toString();
        }

    }

}
