/*
 * Models the data shown before an order is created and builds the GET URL for
 * /userorder/preCreateUserOrder. The data covers the product name, contact phone, refund terms,
 * price and inventory by date. Inventory is a list of ListInventoryRespItem, and each item holds a
 * date and a list of PlanListItem time slots.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;

import java.util.ArrayList;
import java.util.List;

/**
 *	创建订单
 */
public class PreCreateOrder {

    /**
     * inventoryId and inventoryDate identify one dated entry. planList holds that entry's slots
     * and starts empty.
     */
    public static class ListInventoryRespItem {

        public static class PlanListItem {
            public long planId = 0;
            public String time = "";
            public long inventory = 0;
            public String startTime = "";
            public String endTime = "";
            public int isTomorrow = 0;
        }

        public long inventoryId = 0;
        public String inventoryDate = "";
        /**
         * 档期信息
         */
        public List<PlanListItem> planList = new ArrayList<PlanListItem>();
    }

    public String productName = "";
    /**
     * 手机号
     */
    public String phone = "";
    public String earlyTime = "";
    /**
     * 退款条款
     */
    public String refundContent = "";
    /**
     * productPrice has no initializer, so it starts at 0 like any int field.
     */
    public int productPrice;

    /**
     * 档期信息 （每个月每个时间段可用的数量）
     */
    public List<ListInventoryRespItem> listInventoryResp = new ArrayList<ListInventoryRespItem>();

    /**
     * @see PreCreateOrder.Input#getUrlWithParam( productId)
     */
    public static class Input {

        public static final String URL = "/userorder/preCreateUserOrder";

        /**
         * 商品ID
         */
        private String productId;
        public Input setProductId(String productId) {
            this.productId = productId;
            return this;
        }
        public String getProductId() {
            return productId;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // Unlike most String parameters in these models, productId is appended directly
            // without TextUtil.encode, so its text reaches the URL unchanged.
            urlBuilder.append("&productId=").append(productId);

            return urlBuilder.toString();
        }

        private Input(
            String productId) {
            this.productId = productId;
            
        }

        public static String getUrlWithParam(
            String productId) {
            Input input = new Input(
                productId);

            return input.toString();
        }

    }

}
