// Stand-in for the WeChat SDK's WXAPIFactory. This device has no WeChat client, so the API it
// hands out reports WeChat as not installed and has nothing to send requests to.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No WeChat client to hand the request to.
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Responses only come from the WeChat client, which is not here, so no intent
            // carries one and the handler is never called.
            return false;
        }
    }
}
