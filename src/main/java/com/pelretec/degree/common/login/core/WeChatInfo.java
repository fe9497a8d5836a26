package com.pelretec.degree.common.login.core;

/**
 * Holds WeChat's user-info response; WXEntryActivity reads only openid.
 */
public class WeChatInfo {
    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    public String Haidian;


}
