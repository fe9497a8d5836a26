/*
 * Builds the GET URL for requesting a phone code. getUrlWithParam wraps phone and type in an Input
 * and returns the host, the path and both values, each passed through TextUtil.encode.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class GetVerify {
    public static class Input {
        public static final String URL = "/user/createUserPhoneCode";
        private String phone;
        /**
         * type is a String and is encoded, unlike the numeric parameters appended raw in other
         * models.
         */
        private String type;

        public String getPhone() {
            return phone;
        }

        public Input setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public String getType() {
            return type;
        }

        public Input setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * For example, phone "123" and type "1" give host + "/user/createUserPhoneCode?&phone=" +
         * encode("123") + "&type=" + encode("1"), with phone always before type.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&phone=").append(TextUtil.encode(phone));
            builder.append("&type=").append(TextUtil.encode(type));
            return builder.toString();
        }

        private Input(String phone, String type) {
            super();
            this.phone = phone;
            this.type = type;
        }

        public static String getUrlWithParam(String phone, String type) {
            Input model = new Input(phone, type);
            return model.toString();
        }
    }
}
