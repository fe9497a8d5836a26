/*
 * Shares either a web page link or an image file to WeChat, into a chat (SESSION) or to the
 * timeline. Each public method creates an IWXAPI for the configured app id and runs checkSupport,
 * which shows a toast and stops the share when WeChat is missing, lacks API support, or is too old
 * for a timeline share. It then registers the app, builds a WXMediaMessage with a thumbnail of at
 * most 150x150, and sends a SendMessageToWX request. Problems reach the user only as toasts from
 * the shared DialogUtil, and nothing is returned to the caller.
 */
package com.pelretec.degree.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.pelretec.degree.R;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WxShareUtil {
    /**
     * Width and height bound passed to the thumbnail decoder for both kinds of share.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Read once, when the class loads, from the application's config helper; the same id is used
     * to create the API object and to register the app.
     */
    private static String APP_ID = ConfigerHelper.getInstance(BaseApplication.getApplication()).getWeixinKey();
    // 最低支持分享到朋友圈的微信 API 版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private DialogUtil dialogUtil = new DialogUtil();

    public enum ShareType {
        TIMELINE, SESSION
    }
    /**
     * The checks run in order: not installed, then no API support, then version. Only the first
     * failing check shows its toast. The version check applies only to TIMELINE, so a SESSION
     * share passes with any supported version.
     */
    private boolean checkSupport(IWXAPI api, ShareType shareType, Context context){
        boolean canShare = false;
        if (!api.isWXAppInstalled()) {
            dialogUtil.showToast(context, R.string.common_weixin_not_installed,false);
        }else if (!api.isWXAppSupportAPI()){
            dialogUtil.showToast(context, R.string.common_weixin_api_not_supported,false);
        }else if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION && shareType == ShareType.TIMELINE) {
            dialogUtil.showToast(context, R.string.common_timeline_unsupport,false);
        }else {
            canShare = true;
        }
        return canShare;
    }


    /**
     * 分享网址到微信（包含缩略图）
     * @param context - 上下文环境
     * @param shareType - 分享类型：TIMELINE, SESSION
     * @param title - 标题
     * @param content - 内容
     * @param thumb - 分享图片
     * @param pageUrl - 网页地址
     */
    public void sendUrlToWx(final Activity context,final ShareType shareType,
                        final String title, final String content, final File thumb, final String pageUrl){
        // A new API object is created on each call, so nothing is cached between shares.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!checkSupport(api, shareType, context)) {
            return;
        }

        // The request is built only if registration returns true; otherwise the failure toast is
        // shown.
        if(api.registerApp(APP_ID)){
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pageUrl;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = title;
            msg.description = content;
            // 从文件中获取缩略图
            Bitmap bmp = BitmapUtil.getThumbnailBitmapFromFile(thumb,THUMB_SIZE, THUMB_SIZE);
            // The thumbnail file is deleted only after it decodes to a bitmap; if decoding returns
            // null, the file is kept and the message is sent without thumbData.
            if(bmp!=null){
                //清除图片文件
                FileUtils.delFile(thumb);
                // The bitmap is compressed at quality 80 before recycle(), because a recycled
                // bitmap has no pixels left to encode.
                msg.thumbData = BitmapUtil.bitmap2Bytes(bmp,80);
                bmp.recycle();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, identifies this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Any value other than SESSION, including TIMELINE, maps to the timeline scene.
            req.scene = (shareType == ShareType.SESSION) ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }else{
            dialogUtil.showToast(context, R.string.common_share_weixin_fail,false);
        }
    }

    /**
     * 分享图片到微信
     * @param context - 上下文环境
     * @param shareType - 分享类型：TIMELINE, SESSION
     * @param imageFile - 分享图片
     */
    public void sendImgToWx(final Activity context,final ShareType shareType,
                        final File imageFile){
        final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!checkSupport(api, shareType, context)) {
            return;
        }

        if(api.registerApp(APP_ID)){
            WXImageObject imgObj = new WXImageObject();
            ByteArrayOutputStream byteArrayOutputStream = null;
            FileInputStream fis = null;
            try {
                // The whole file is read into memory as imageData, and its path is also set on the
                // image object.
                fis = new FileInputStream(imageFile);      //读取图片到ByteArrayOutputStream
                byteArrayOutputStream = new ByteArrayOutputStream();
                FileUtils.copyStream(fis, byteArrayOutputStream);
                imgObj.setImagePath(imageFile.getPath());
                imgObj.imageData = byteArrayOutputStream.toByteArray();

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The thumbnail is encoded at quality 70; if it cannot be decoded, the image is
                // still sent without one.
                Bitmap bmp = BitmapUtil.getThumbnailBitmapFromFile(imageFile,THUMB_SIZE,THUMB_SIZE);
                if (bmp != null) {
                    msg.thumbData = BitmapUtil.bitmap2Bytes(bmp, 70);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;
                req.scene = (shareType == ShareType.SESSION) ? SendMessageToWX.Req.WXSceneSession
                        : SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            } catch (Exception e) {
                dialogUtil.showToast(context, R.string.common_share_weixin_fail,false);
            } finally {
                // Runs whether or not the send succeeded; the null checks cover a failure before
                // either stream was opened.
                try {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }

                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            dialogUtil.showToast(context, R.string.common_share_weixin_fail,false);
        }
    }

}
