/*
 * Builds the registration and login GET URL from a phone and a code and holds the reply fields.
 * getUrlWithParam wraps both values in an Input and returns its toString. The outer fields hold
 * the profile values and sessionToken, which start as empty strings or 0.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class Login {
    public static class Input {
        public static final String URL = "/user/reglogin";
        private String phone;
        private String code;

        public String getPhone() {
            return phone;
        }

        public Input setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public String getCode() {
            return code;
        }

        public Input setCode(String code) {
            this.code = code;
            return this;
        }

        /**
         * phone and code both go through TextUtil.encode, so a null one becomes the text "null".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&phone=").append(TextUtil.encode(phone));
            builder.append("&code=").append(TextUtil.encode(code));
            return builder.toString();
        }

        private Input(String phone, String code) {
            super();
            this.phone = phone;
            this.code = code;
        }

        /**
         * The constructor is private, so this is the way to get the URL: construct the Input, then
         * call toString.
         */
        public static String getUrlWithParam(String phone, String code) {
            Input model = new Input(phone, code);
            return model.toString();
        }
    }

    public String userNick = "";
    public String userPhone = "";
    public String userEmail = "";
    public int userSex = 0;
    public String userAbstract = "";
    public String userHeadPic = "";
    /**
     * Starts as an empty string, not null, so an unfilled token reads as "".
     */
    public String sessionToken = "";
}
