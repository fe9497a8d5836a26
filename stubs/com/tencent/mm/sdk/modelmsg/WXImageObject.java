// Stand-in for the WeChat SDK's WXImageObject: an image to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
    private String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
