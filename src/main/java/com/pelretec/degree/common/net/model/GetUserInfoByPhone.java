/*
 * Looks up a user by phone. Input.getUrlWithParam returns the GET URL with the encoded phone, and
 * the outer class's public fields hold the user id and profile values. Those fields start as 0 or
 * empty strings.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class GetUserInfoByPhone {
    public static class Input {
        public static final String URL = "/user/getUserInfoByPhone";
        private String phone;

        public String getPhone() {
            return phone;
        }

        public Input setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * Gives host + URL + "?&phone=" followed by the encoded phone.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&phone=").append(TextUtil.encode(phone));
            return builder.toString();
        }

        private Input(String phone) {
            super();
            this.phone = phone;
        }

        /**
         * Single static call that builds the Input and returns its URL.
         */
        public static String getUrlWithParam(String phone) {
            Input model = new Input(phone);
            return model.toString();
        }
    }

    /**
     * Starts at 0, so an unfilled id reads as 0.
     */
    public long userId = 0;
    public String userNick = "";
    public String userPhone = "";
    public String userEmail = "";
    public int userSex = 0;
    public String userAbstract = "";
    public String userHeadPic = "";
}
