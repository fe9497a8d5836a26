// Stand-in for the Weibo SDK's WeiboDialogError: the sign-in page could not be used.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    public WeiboDialogError(String message) {
        super(message);
    }
}
