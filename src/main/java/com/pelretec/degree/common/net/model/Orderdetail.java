/*
 * Models one order's full record, including status, timestamps, prices and the coupons applied,
 * and builds the GET URL for /userorder/getUserOrderInfo. Every field starts with a non-null
 * default, and couponList starts as an empty list. Input.getUrlWithParam(orderId) builds a private
 * Input whose toString joins Config.getHost(), the path and the encoded orderId.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Price fields mix types here: cashPrice is a float and totalPrice an int, while OrderPayConfirm
 * keeps its prices as Strings.
 */
public class Orderdetail {

    /**
     * Has the same four fields as OrderPayConfirm.CouponListItem, but the flag is named use rather
     * than isUse, so the two classes are not interchangeable.
     */
    public static class CouponListItem {
        /**
         * 优惠券价格
         */
        public String couponPrice = "";
        /**
         * 优惠券类型
         */
        public int couponType = 0;
        /**
         * 优惠券内容
         */
        public String couponValue = "";
        /**
         * 是否使用了
         */
        public boolean use = false;
    }

    /**
     * 申请退款时间
     */
    public String applicationRefundTime = "";
    /**
     * 现金价格
     */
    public float cashPrice = 0.0f;
    /**
     * 创建订单时间，也就是下单时间
     */
    public String createOrderTime = "";
    /**
     * 参加时间
     */
    public String joinTime = "";
    /**
     * 下单内容
     */
    public String orderContent = "";
    /**
     * 订单ID
     */
    public String orderId = "";
    /**
     * 订单最后一次修改时间
     */
    public String orderLastEditTime = "";
    /**
     * 订单付款时间
     */
    public String orderPayTime = "";
    /**
     * 订单退款时间
     */
    public String orderRefundTime = "";
    /**
     * 订单状态code
     */
    public int orderStatus = 0;
    /**
     * 订单状态，包含已经支付，未付款，已退款等等
     */
    public String orderStatusMessage = "";
    /**
     * 产品ID
     */
    public String productId = "";
    /**
     * productLocal keeps its name as given. Like the neighbouring text fields it starts as empty
     * text, not null.
     */
    public String productLocal = "";
    /**
     * 产品名称
     */
    public String productName = "";
    /**
     * 订单总价格
     */
    public int totalPrice = 0;
    /**
     * 是否使用优惠券
     */
    public boolean useCoupon = false;
    /**
     * 用户购买人数
     */
    public int userBuyNum = 0;
    /**
     * 优惠券列表
     */
    public List<CouponListItem> couponList = new ArrayList<CouponListItem>();

    /**
     * @see Orderdetail.Input#getUrlWithParam( orderId)
     */
    public static class Input {

        public static final String URL = "/userorder/getUserOrderInfo";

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
                
            // orderId is the only query parameter. It goes through TextUtil.encode before being
            // appended after &orderId=.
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
