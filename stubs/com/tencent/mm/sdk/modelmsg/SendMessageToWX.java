// Stand-in for the WeChat SDK's SendMessageToWX: the share-a-message request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** 分享给好友 */
        public static final int WXSceneSession = 0;
        /** 分享到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
