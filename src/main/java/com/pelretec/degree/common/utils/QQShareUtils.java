/*
 * Builds a Bundle of share parameters and passes it to the Tencent SDK's shareToQQ or
 * shareToQzone. Each call creates a Tencent instance from APP_ID and the application context. The
 * local-image variants add the file's absolute path only if the file exists, so a missing or null
 * file yields a share with no image. Every call wraps the caller's ShareCallback in an IUiListener
 * that forwards the SDK's three outcomes.
 */
package com.pelretec.degree.common.utils;

import android.app.Activity;
import android.os.Bundle;

import com.pelretec.degree.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QQShareUtils {

    /**
     * Passed to every Tencent.createInstance call in this class.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public interface ShareCallback {
        void onComplete();

        void onError(String err);

        void onCancel();
    }

    /**
     * 图片分享，以图片路径形式
     * @param imgFile null for no image
     */
    public static void shareImgToQQ(Activity activity, File imgFile, ShareCallback callback) {
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        final Bundle params = new Bundle();
        // The image-only shares send req_type 5 with imageLocalUrl. The link shares send req_type
        // 1 with targetUrl, title and summary.
        params.putInt("req_type", 5);
        params.putString("appName", activity.getString(R.string.app_name));
        // A null or missing file leaves out imageLocalUrl, so the request carries no picture.
        if(imgFile != null && imgFile.exists()) {
            params.putString("imageLocalUrl", imgFile.getAbsolutePath());
        }
        IUiListener listener = createCallbackListener(callback);
        tencent.shareToQQ(activity, params, listener);

    }


    /**
     * 分享图文
     */
    public static void shareInviteQQUser(Activity activity, String title, String content, File imgFile, String targetUrl, ShareCallback callback) {
        // Matches shareUrlToQQ, except the picture is taken from a local file instead of an image
        // URL.
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", targetUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putString("title", title);
        params.putString("summary", content);
        if(imgFile != null && imgFile.exists()) {
            params.putString("imageLocalUrl", imgFile.getAbsolutePath());
        }
        IUiListener listener = createCallbackListener(callback);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareUrlToQQ(Activity activity, String title, String content, String imgUrl, String targetUrl, ShareCallback callback) {
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", targetUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putString("title", title);
        // The image URL is stored as given, even when it is null.
        params.putString("imageUrl", imgUrl);
        params.putString("summary", content);
        IUiListener listener = createCallbackListener(callback);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享图片到qq空间
     */
    public static void shareImgToQzone(Activity activity, File imgFile,  ShareCallback callback) {
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("appName", activity.getString(R.string.app_name));
        // This cflag entry is the only difference from shareImgToQQ; the request still goes
        // through shareToQQ.
        params.putInt("cflag", 1);
        if(imgFile != null && imgFile.exists()) {
            params.putString("imageLocalUrl", imgFile.getAbsolutePath());
        }
        IUiListener listener = createCallbackListener(callback);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareUrlToQzone(Activity activity, String title, String content, String imgUrl, String targetUrl,  ShareCallback callback) {
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", title);
        // Qzone takes its image under "imageUrl" as a list rather than a String. This builds a
        // one-element list, which holds null when imgUrl is null. Unlike the QQ variants, appName
        // is not set.
        ArrayList<String> imageUrlList = new ArrayList<>(1);
        imageUrlList.add(imgUrl);
        params.putStringArrayList("imageUrl", imageUrlList);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", content);
        IUiListener listener = createCallbackListener(callback);
        tencent.shareToQzone(activity, params, listener);
    }

    /**
     * The callback must be non-null, or the first SDK event throws. The onComplete response object
     * is discarded, and onError forwards only the error message.
     */
    private static IUiListener createCallbackListener(final ShareCallback callback){
        return new IUiListener() {

            @Override
            public void onComplete(Object response) {
                callback.onComplete();
            }

            @Override
            public void onError(UiError uiError) {
                callback.onError(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }


}
