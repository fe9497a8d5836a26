/*
 * Builds the GET URL that changes a user's head picture, with userHead encoded in the query. It
 * also holds the returned userHeadPic, which starts as an empty string.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

public class ModifyUserHead {
    public static class Input {
        public static final String URL = "/user/modifyUserHead";
        private String userHead;

        public String getUserHead() {
            return userHead;
        }

        public Input setUserHead(String userHead) {
            this.userHead = userHead;
            return this;
        }

        /**
         * Gives host + URL + "?&userHead=" followed by the encoded userHead.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Config.getHost());
            builder.append(URL).append("?");
            builder.append("&userHead=").append(TextUtil.encode(userHead));
            return builder.toString();
        }

        private Input(String userHead) {
            super();
            this.userHead = userHead;
        }

        /**
         * Config.getHost() is read inside toString, so each URL uses the host in effect at call
         * time.
         */
        public static String getUrlWithParam(String userHead) {
            Input model = new Input(userHead);
            return model.toString();
        }
    }

    public String userHeadPic = "";
}
