/*
 * Models the banner list response as the list itself: ProductBanner extends ArrayList of ListItem,
 * so it holds the items directly with no wrapper fields. Input builds the parameterless URL for
 * /user/bannerlist.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;

import java.util.ArrayList;

/**
 * 
 * 产品推荐banner
 */
public class ProductBanner extends ArrayList<ProductBanner.ListItem> {

    /**
     * id and gmtCreate are longs, so gmtCreate holds the creation time as a number, not as
     * formatted text.
     */
    public static class ListItem {
        /**
         * 唯一ID
         */
        public long id = 0;
        public String name = "";
        /**
         * http uri
         */
        public String urlLink = "";
        public String picUrl = "";
        /**
         * 创建时间
         */
        public long gmtCreate = 0;
        /**
         * 状态
         */
        public int status = 0;
    }

    /**
     * @see ProductBanner.Input#getUrlWithParam()
     */
    public static class Input {

        public static final String URL = "/user/bannerlist";

        @Override
        public String toString() {
            // There are no parameters, so the URL ends with the question mark after the path.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                

            return urlBuilder.toString();
        }

        private Input(
            ) {
            
            
        }

        public static String getUrlWithParam(
            ) {
            Input input = new Input(
                );

            return input.toString();
        }

    }

}
