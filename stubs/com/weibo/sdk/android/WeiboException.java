// Stand-in for the Weibo SDK's WeiboException: a Weibo call failed; the message says why.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
