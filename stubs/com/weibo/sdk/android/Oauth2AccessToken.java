// Stand-in for the Weibo SDK's Oauth2AccessToken: a sign-in token and when it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token = "";
    /** Absolute time in ms; 0 means no expiry was given. */
    private long expiresTime = 0;

    public Oauth2AccessToken() {
    }

    /**
     * @param expiresIn seconds from now, as the authorization result gives it
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token)
                && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }
}
