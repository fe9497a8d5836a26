// Stand-in for the QQ SDK's Tencent: sharing to QQ and QZone. This device has no QQ client,
// so every share answers the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private static final String QQ_NOT_INSTALLED = "没有安装QQ客户端，无法分享";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(QQ_NOT_INSTALLED));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(QQ_NOT_INSTALLED));
    }
}
