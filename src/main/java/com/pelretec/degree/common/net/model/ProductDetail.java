/*
 * Models product details returned as a paged list of ResultsItem. Each item carries the product's
 * text, price, pictures, plan, tags, inventory and refund rule. The file also builds the GET URL
 * for the path /user/question with a numeric prodId. The nested types are plain holders, and every
 * object-typed field starts as a new instance or an empty list, so none is null on construction.
 * Input.getUrlWithParam(prodId) creates a private Input and returns its toString.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 产品的详情
 */
public class ProductDetail {

    public static class ResultsItem {

        /**
         * One inventory entry holds a single date and a single time range as text, in the formats
         * noted on the fields. Inventory_status keeps its capital I.
         */
        public static class Inventorys {

            /**
             * 档期可用时间（YYYY-MM-DD）
             */
            public String inventory_date = "";
            /**
             * 档期可用的档期时间段（HH:mm-HH:mm）
             */
            public String inventory_time = "";
            /**
             * 0:可预定，1：不可预定
             */
            public int Inventory_status = 0;
        }
        public static class ProductTag {
            /**
             * list，逗号分割
             */
            public String tagName = "";
        }
        /**
         * picSortIndex gives the display order. This code does not sort productPics, so any
         * ordering by that index is left to the reader of the list.
         */
        public static class ProductPicsItem {
            /**
             * 主要描述
             */
            public String desc = "";
            public long picId = 0;
            /**
             * 排序
             */
            public int picSortIndex = 0;
            /**
             * 图片绝对地址
             */
            public String url = "";
        }
        public static class RefundRule {
            /**
             * 退款规则描述
             */
            public String desc = "";
            /**
             * 退款规则ID
             */
            public long Id = 0;
            /**
             *  退款规则名称
             */
            public String name = "";
        }
        public static class ProductPlans {
            /**
             * 开始时间
             */
            public String beginTime = "";
            /**
             * 结束时间
             */
            public String endTime = "";
            /**
             * 参加时间
             */
            public String joinTime = "";
            /**
             * 行程描述
             */
            public String planDesc = "";
        }

        /**
         * 城市
         */
        public int cityCode = 0;
        public String cityName = "";
        /**
         * 专家描述
         */
        public int expertAbstract = 0;
        public String expertName = "";
        public int expertStarService = 0;
        /**
         * 专家title
         */
        public String expertTitle = "";
        /**
         * 纬度
         */
        public String latitude = "";
        /**
         * 位置
         */
        public String locale = "";
        /**
         * 经度
         */
        public String longitude = "";
        /**
         * Counts and price are ints here, while latitude and longitude above are text, so
         * coordinates must be parsed before use.
         */
        public int maxPeopleNum = 0;
        public int minPeopleNum = 0;
        public int price = 0;
        public String prodDesc = "";
        public String prodName = "";
        public int prodTypeId = 0;
        public String prodTypeName = "";
        public String productAbstract = "";
        public int productCommentNum = 0;
        /**
         * Each ResultsItem has a list of pictures but only single ProductPlans, ProductTag,
         * Inventorys and RefundRule objects. Each is created up front, so none is null until it is
         * replaced.
         */
        public List<ProductPicsItem> productPics = new ArrayList<ProductPicsItem>();
        public ProductPlans productPlans = new ProductPlans();
        public ProductTag productTag = new ProductTag();
        public String userHeadUrl = "";
        public long userId = 0;
        public Inventorys inventorys = new Inventorys();
        public RefundRule refundRule = new RefundRule();
        public String bookingRule = "";
        /**
         * 费用包含
         */
        public String expensesInclude = "";
        /**
         * 费用不包含
         */
        public String expensesNoInclude = "";


    }

    /**
     * nextPage and results have the same paging shape as ProductList, so one detail request also
     * returns its results as a list.
     */
    public boolean nextPage = false;
    public List<ResultsItem> results = new ArrayList<ResultsItem>();

    /**
     * @see ProductDetail.Input#getUrlWithParam( prodId)
     */
    public static class Input {

        public static final String URL = "/user/question";

        /**
         * 产品ID
         */
        private long prodId;
        public Input setProdId(long prodId) {
            this.prodId = prodId;
            return this;
        }
        public long getProdId() {
            return prodId;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // prodId is a long appended as decimal digits without TextUtil.encode. For example,
            // prodId 42 gives the host plus /user/question?&prodId=42.
            urlBuilder.append("&prodId=").append(prodId);

            return urlBuilder.toString();
        }

        private Input(
            long prodId) {
            this.prodId = prodId;
            
        }

        /**
         * Takes a long, and ProductList also exposes each item's prodId as a long, so an id taken
         * from the list passes straight in.
         */
        public static String getUrlWithParam(
            long prodId) {
            Input input = new Input(
                prodId);

            return input.toString();
        }

    }

}
