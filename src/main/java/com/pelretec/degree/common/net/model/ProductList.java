/*
 * Models one page of products and builds the GET URL for /product/list with a page number. Each
 * ResultsItem is a flat summary with one picture, a price and a prodId. The nextPage flag
 * accompanies the results for paging.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 产品列表list
 */
public class ProductList {

    /**
     * expertAbstract is a String here but an int in ProductDetail.ResultsItem, so values cannot
     * move between the two without conversion.
     */
    public static class ResultsItem {
        /**
         * 城市
         */
        public int cityCode = 0;
        public String cityName = "";
        /**
         * 专家描述
         */
        public String expertAbstract = "";
        /**
         * 商品图片描述
         */
        public String picDesc = "";
        /**
         * 图片地址
         */
        public String picUrl = "";
        /**
         * 商品价格
         */
        public int price = 0;
        /**
         * 商品id
         */
        public long prodId = 0;
        public String prodName = "";
        public String prodDesc = "";
        public String prodTypeName = "";
        /**
         * 头像
         */
        public String userHeadPic = "";
    }

    public boolean nextPage = false;
    public List<ResultsItem> results = new ArrayList<ResultsItem>();

    /**
     * @see ProductList.Input#getUrlWithParam( page)
     */
    public static class Input {

        public static final String URL = "/product/list";

        /**
         * 页数
         */
        private int page;
        public Input setPage(int page) {
            this.page = page;
            return this;
        }
        public int getPage() {
            return page;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // page is an int appended as digits, so page 3 gives the host plus
            // /product/list?&page=3. No lower bound is checked.
            urlBuilder.append("&page=").append(page);

            return urlBuilder.toString();
        }

        private Input(
            int page) {
            this.page = page;
            
        }

        /**
         * Creates the Input and returns its text.
         */
        public static String getUrlWithParam(
            int page) {
            Input input = new Input(
                page);

            return input.toString();
        }

    }

}
