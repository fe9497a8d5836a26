package com.pelretec.degree.common.login.core;

/**
 * Holds the code-exchange response; access_token and openid are read.
 */
public class WeChatToken {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

}
