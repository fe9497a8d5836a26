/*
 * Models the payment-confirmation response for an order and builds the GET URL for
 * /userorder/orderPayConfirm. The response nests one AlipayH5OrderFormConfirmResponse holding the
 * Alipay form fields and a list of CouponListItem entries, next to price and booking text. Prices
 * here are kept as strings of digits, not as numbers. Input.getUrlWithParam(orderId) creates a
 * private Input and returns its toString, which reads Config.getHost() and appends the path and
 * the encoded orderId.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 支付确认
 */
public class OrderPayConfirm {

    /**
     * Describes one coupon offered for the order. couponPrice is a number held as a String, so
     * callers parse it before doing arithmetic.
     */
    public static class CouponListItem {
        /**
         * 优惠券value
         */
        public String couponValue = "";
        /**
         * 优惠券类型
         */
        public int couponType = 0;
        /**
         * 优惠券价格，String类型数字
         */
        public String couponPrice = "";
        /**
         * 是否使用优惠券
         */
        public boolean isUse = false;
    }

    /**
     * Field names keep the underscore spelling of the Alipay form parameters, such as out_trade_no
     * and notify_url. Every value is a String that defaults to empty text.
     */
    public static class AlipayH5OrderFormConfirmResponse {
        /**
         * 商家网站使用的编码格式
         */
        public String _input_charset = "";
        /**
         * 支付宝企业网关地址
         */
        public String action = "";
        /**
         * 对购买商品的描述
         */
        public String body = "";
        /**
         * 接收支付宝服务器异步通知的页面路径
         */
        public String notify_url = "";
        /**
         * 商户网站订单系统中唯一订单号
         */

        public String out_trade_no = "";
        /**
         * 商户的服务窗ID
         */
        public String partner = "";
        /**
         * 支付类型
         */
        public String payment_type = "";
        /**
         * 页面跳转同步通知页面路径
         */
        public String return_url = "";
        /**
         * 收款支付宝用户ID
         */
        public String seller_id = "";
        /**
         * 接口名称
         */
        public String service = "";
        /**
         * 商品展示网站
         */
        public String show_url = "";
        /**
         * 由商户生成的签名
         */
        public String sign = "";
        /**
         * 签名算法
         */
        public String sign_type = "";
        /**
         * 商品名称
         */
        public String subject = "";
        /**
         * 商品总金额
         */
        public String total_fee = "";
    }

    /**
     * 现金价格
     */
    public String cashPrice = "";
    /**
     * 支付宝模型
     */
    public AlipayH5OrderFormConfirmResponse alipayH5OrderFormConfirmResponse = new AlipayH5OrderFormConfirmResponse();
    /**
     * 优惠券列表
     */
    public List<CouponListItem> couponList = new ArrayList<CouponListItem>();
    /**
     * 旅游日期
     */
    public String date = "";
    /**
     * 下单内容
     */
    public String orderContent = "";
    /**
     * 订单价格
     */
    public String orderTotalFee = "";
    /**
     * 商品名称
     */
    public String productName = "";
    /**
     * 商品单价，数字String
     */
    public String productPrice = "";
    /**
     * Defaults to empty text. Unlike OrderPaySuccess, where the matching fields are boolean and
     * int, useCoupon and userBuyNum below are Strings here.
     */
    public String timeRange = "";
    /**
     * 是否使用优惠券
     */
    public String useCoupon = "";
    /**
     * 购买人数
     */
    public String userBuyNum = "";

    /**
     * @see OrderPayConfirm.Input#getUrlWithParam( orderId)
     */
    public static class Input {

        public static final String URL = "/userorder/orderPayConfirm";

        /**
         * 订单id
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
                
            // orderId is the only parameter and passes through TextUtil.encode. The result is the
            // host, the path and a question mark, then &orderId= and the encoded id.
            urlBuilder.append("&orderId=").append(TextUtil.encode(orderId));

            return urlBuilder.toString();
        }

        private Input(
            String orderId) {
            this.orderId = orderId;
            
        }

        /**
         * Input's constructor is private, so this static method is the way a URL is produced. The
         * Input it builds is dropped once toString has run.
         */
        public static String getUrlWithParam(
            String orderId) {
            Input input = new Input(
                orderId);

            return input.toString();
        }

    }

}
