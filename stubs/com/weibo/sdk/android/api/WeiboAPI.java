// Stand-in for the Weibo SDK's WeiboAPI, the base of its API classes (the app checks for it by
// name to know the SDK is there). There is no Weibo server to reach, so every request answers
// the listener's onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

    protected void request(RequestListener listener) {
        listener.onError(new WeiboException("无法连接新浪微博服务器，发送失败"));
    }
}
