/*
 * Builds the GET URL for changing a user's nickname: getUrlWithParam wraps userNick in an Input
 * and returns host + "/user/modifyUserInfo?&userNick=" + the encoded nick.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class ModifyUserNick {
    public static class Input {
        public static final String URL = "/user/modifyUserInfo";
        private String userNick;

        public String getUserNick() {
            return userNick;
        }

        public Input setUserNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

        /**
         * Only userNick is sent to the general user info path. The host is read on each call, so a
         * host change applies to URLs built afterwards.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&userNick=").append(TextUtil.encode(userNick));
            return builder.toString();
        }

        private Input(String userNick) {
            super();
            this.userNick = userNick;
        }

        public static String getUrlWithParam(String userNick) {
            Input model = new Input(userNick);
            return model.toString();
        }
    }
}
