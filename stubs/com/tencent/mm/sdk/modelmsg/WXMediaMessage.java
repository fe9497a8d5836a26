// Stand-in for the WeChat SDK's WXMediaMessage: the message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What the message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
