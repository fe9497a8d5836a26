/*
 * Pairs the URL builder for binding a phone to an openId with the fields of its reply.
 * Input.getUrlWithParam takes openId, phone and code and returns the URL that toString builds. The
 * outer class holds public reply fields for the session token, profile values, three union flags
 * and openId. Each reply field starts as an empty string, 0 or false rather than null.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class BindWXPhone {
    public static class Input {
        public static final String URL = "/thirdparty/bindWXPhone";
        private String openId;
        private String phone;
        private String code;

        public String getOpenId() {
            return openId;
        }

        public Input setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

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
         * Gives host + URL + "?&openId=..&phone=..&code=..", with all three values passed through
         * TextUtil.encode.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&openId=").append(TextUtil.encode(openId));
            builder.append("&phone=").append(TextUtil.encode(phone));
            builder.append("&code=").append(TextUtil.encode(code));
            return builder.toString();
        }

        private Input(String openId, String phone, String code) {
            super();
            this.openId = openId;
            this.phone = phone;
            this.code = code;
        }

        /**
         * Static entry point that builds the Input and returns its toString, so callers get the
         * whole URL in one call.
         */
        public static String getUrlWithParam(String openId, String phone, String code) {
            Input model = new Input(openId, phone, code);
            return model.toString();
        }
    }

    /**
     * Non-null defaults let readers use these fields without null checks while they are unfilled.
     */
    public String sessionToken = "";
    public String userNick = "";
    public String userPhone = "";
    public String userEmail = "";
    public int userSex = 0;
    public String userAbstract = "";
    public String userHeadPic = "";
    /**
     * weiXinUnion, weiBoUnion and qqUnion are separate flags, and each one starts false.
     */
    public boolean weiXinUnion = false;
    public boolean weiBoUnion = false;
    public boolean qqUnion = false;
    public String openId = "";
}
