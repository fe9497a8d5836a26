// Stand-in for the Weibo SDK's Weibo: OAuth2 sign-in to Sina Weibo. No Weibo account can sign
// in here (there is no Weibo server to reach), so authorize answers the listener's onError.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

    /** Set by the app before posting; the SDK uses it to pick the upload size. */
    public static boolean isWifi = false;

    private static Weibo instance;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        listener.onError(new WeiboDialogError("无法连接新浪微博，授权失败"));
    }
}
