/*
 * Models one page of a user's order list and builds the GET URL for /userorder/getUserOrderList.
 * The response holds the page's rows in userOrderListResponse, which starts as an empty list,
 * together with a nextPage flag for paging. Input.getUrlWithParam takes the filter type, the page
 * number and the page size. It returns the URL built by a private Input's toString.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class Orderlist {

    /**
     * Represents one row of the list. Unlike Orderdetail, orderTotalPrice and userBuyNum are
     * Strings here, and joinDate and joinTimeRange are two separate text fields.
     */
    public static class UserOrderListResponseItem {
        /**
         * 订单创建时间
         */
        public String createTime = "";
        public String joinDate = "";
        public String joinTimeRange = "";
        /**
         * 订单内容
         */
        public String orderContent = "";
        /**
         * 订单ID
         */
        public String orderId = "";
        /**
         * 订单最后一次编辑的时间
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
         * 订单状态对应的文字信息
         */
        public String orderStatusMessage = "";
        /**
         * 订单总价
         */
        public String orderTotalPrice = "";
        /**
         * 商品ID
         */
        public String productId = "";
        /**
         * 商品名称
         */
        public String productName = "";
        /**
         * 商品图片，地址
         */
        public String productPicUrl = "";
        /**
         * 购买人数
         */
        public String userBuyNum = "";
    }

    /**
     * 是否还有下一页
     */
    public boolean nextPage = false;
    /**
     * 数据列表
     */
    public List<UserOrderListResponseItem> userOrderListResponse = new ArrayList<UserOrderListResponseItem>();

    /**
     * @see Orderlist.Input#getUrlWithParam( type,  currentPage,  pageSize)
     */
    public static class Input {

        public static final String URL = "/userorder/getUserOrderList";

        /**
         * 筛选类型
         */
        private String type;
        public Input setType(String type) {
            this.type = type;
            return this;
        }
        public String getType() {
            return type;
        }

        /**
         * 当前页
         */
        private int currentPage;
        public Input setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
            return this;
        }
        public int getCurrentPage() {
            return currentPage;
        }

        /**
         * 分页的大小
         */
        private int pageSize;
        public Input setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }
        public int getPageSize() {
            return pageSize;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // type is text and goes through TextUtil.encode, while currentPage and pageSize are
            // ints appended as decimal digits without encoding. For example, type t with
            // currentPage 2 and pageSize 10 gives the host plus
            // /userorder/getUserOrderList?&type=, then encode(t), then &currentPage=2&pageSize=10.
            urlBuilder.append("&type=").append(TextUtil.encode(type));
            urlBuilder.append("&currentPage=").append(currentPage);
            urlBuilder.append("&pageSize=").append(pageSize);

            return urlBuilder.toString();
        }

        /**
         * The constructor is private and takes the three values in the same order as
         * getUrlWithParam. It does not check them, so a zero or negative page or size is written
         * into the URL as given.
         */
        private Input(
            String type
            ,int currentPage
            ,int pageSize) {
            this.type = type;
            this.currentPage = currentPage;
            this.pageSize = pageSize;
            
        }

        public static String getUrlWithParam(
            String type
            ,int currentPage
            ,int pageSize) {
            Input input = new Input(
                type                ,currentPage                ,pageSize);

            return input.toString();
        }

    }

}
