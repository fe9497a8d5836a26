/*
 * Holds the fields of a user profile and builds the GET URL for the path
 * /thirdparty/oauth_userinfo from a code and a state value. Input.getUrlWithParam is the entry
 * point. It creates a private Input and returns its toString, which joins Config.getHost(), the
 * path, a question mark and the two parameters.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;
import com.pelretec.degree.common.utils.TextUtil;

/**
 * 
 * GoGoDegree通过Authorization Code获取Access Token
 */
public class OauthUserinfo {

    /**
     * Every field starts with a non-null default (empty text, zero or false). A field that is
     * never set reads as that default rather than null.
     */
    public String sessionToken = "";
    public String userNick = "";
    public String userPhone = "";
    public String userEmail = "";
    public int userSex = 0;
    public String userAbstract = "";
    public String userHeadPic = "";
    public boolean weiXinUnion = false;
    public boolean weiBoUnion = false;
    public boolean qqUnion = false;
    public String openId = "";

    /**
     * @see OauthUserinfo.Input#getUrlWithParam( code,  state)
     */
    public static class Input {

        public static final String URL = "/thirdparty/oauth_userinfo";

        /**
         * 授权后的Authorization code
         */
        private String code;
        public Input setCode(String code) {
            this.code = code;
            return this;
        }
        public String getCode() {
            return code;
        }

        /**
         * 授权后的state
         */
        private String state;
        public Input setState(String state) {
            this.state = state;
            return this;
        }
        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            // Config.getHost() is read on each call, so the URL uses whatever host value is
            // current when it is built.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                
            // Each parameter is written as an ampersand, the name, an equals sign and the value.
            // Code comes first, then state, and both pass through TextUtil.encode.
            urlBuilder.append("&code=").append(TextUtil.encode(code));
            urlBuilder.append("&state=").append(TextUtil.encode(state));

            return urlBuilder.toString();
        }

        private Input(
            String code
            ,String state) {
            this.code = code;
            this.state = state;
            
        }

        public static String getUrlWithParam(
            String code
            ,String state) {
            Input input = new Input(
                code                ,state);

            return input.toString();
        }

    }

}
