/*
 * Builds the GET URL for /user/userSuggest carrying a phone number and a feedback text, and models
 * the reply as code, message, suc and data. Input.getUrlWithParam(phone, content) builds a private
 * Input and returns its toString.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class UserSuggest {

    /**
     * Has the same reply shape as UserOrderRefund: a long code, a text message, a boolean suc and
     * an int data.
     */
    public long code = 0;
    public String message = "";
    public boolean suc = false;
    public int data = 0;

    /**
     * @see UserSuggest.Input#getUrlWithParam( phone,  content)
     */
    public static class Input {

        public static final String URL = "/user/userSuggest";

        /**
         * 手机号
         */
        private String phone;
        public Input setPhone(String phone) {
            this.phone = phone;
            return this;
        }
        public String getPhone() {
            return phone;
        }

        /**
         * 意见内容
         */
        private String content;
        public Input setContent(String content) {
            this.content = content;
            return this;
        }
        public String getContent() {
            return content;
        }

        @Override
        public String toString() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // phone is written first, then content, each after TextUtil.encode. The whole feedback
            // text travels in the query string, not in a request body.
            urlBuilder.append("&phone=").append(TextUtil.encode(phone));
            urlBuilder.append("&content=").append(TextUtil.encode(content));

            return urlBuilder.toString();
        }

        private Input(
            String phone
            ,String content) {
            this.phone = phone;
            this.content = content;
            
        }

        public static String getUrlWithParam(
            String phone
            ,String content) {
            Input input = new Input(
                phone                ,content);

            return input.toString();
        }

    }

}
