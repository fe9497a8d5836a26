/*
 * Holds a user's profile fields and session token; strings start empty, userSex zero.
 */
package com.pelretec.degree.common.net.model.common;

/**
 * 用户信息
 */
public class UserInfo {
    public String userNick = "";
    public String userPhone = "";
    public String userEmail = "";
    public int userSex = 0;
    public String userAbstract = ""; //用户签名
    public String userHeadPic = ""; //用户头像
    public String sessionToken = ""; //用户身份识别码
}
