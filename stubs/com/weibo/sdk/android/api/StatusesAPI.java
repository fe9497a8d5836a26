// Stand-in for the Weibo SDK's StatusesAPI: posting a status, with or without a picture.
// Nothing can be posted without a Weibo server, so both calls answer onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        request(listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        request(listener);
    }
}
