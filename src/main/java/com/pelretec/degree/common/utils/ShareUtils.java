/*
 * Builds and shows one share dialog whose buttons send content to WeChat friends or timeline,
 * Weibo, QQ friends or Qzone, or open a QR-code dialog. Each public show method first stores its
 * arguments and a ShareType in instance fields. It then calls initView, whose click listeners read
 * those fields only when a button is pressed. The overloads that take a raw resource id first copy
 * that resource, and sometimes the app icon, into temp files. If external storage is missing or a
 * copy fails, they show a toast instead of the dialog. Calling another show method on the same
 * instance overwrites the fields that earlier listeners read.
 */
package com.pelretec.degree.common.utils;

import android.app.Activity;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.common.WeiboShareActivity;
import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

import java.io.File;

public class ShareUtils {

    /**
     * Image address given to QQ for invite link shares, and used as imageUrl by the resource-id
     * overload of showShareDialogNg.
     */
    private static final String ICON_URL = "http://www.share-host.example/ic_launcher.png";

    /**
     * SHARE sends a local image, SHARE_NG sends a link with a thumbnail, and INVITE sends a link
     * and also enables the QR-code button.
     */
    public static enum ShareType {
        SHARE, SHARE_NG, INVITE
    }

    private Activity activity;
    private File imageFile;
    private File weiboImageFile;
    private File iconFile = new File(
            DirectoryManager.getDirectory(DirectoryManager.DIR.TMP), "icon.jpg");

    private File shareFile = new File(
            DirectoryManager.getDirectory(DirectoryManager.DIR.TMP), "share.jpg");

    private String content;
    private String url;
    private String title;
    private ShareType shareType;
    private String weiboContent;
    private String imageUrl;
    /**
     * One DialogUtil per instance, so dismissViewDialog in the listeners closes the dialog that
     * this instance showed.
     */
    DialogUtil dialogUtil = new DialogUtil();

    /**
     * A value of -1 means there is no invite code: the dialog gets the generic invitation title
     * and the QR dialog hides its code views.
     */
    private int inviteCode;

    public ShareUtils() {
        // Removes temp files left by an earlier share, so a failed copy cannot leave an old image
        // in place to be shared.
        FileUtils.delFile(iconFile);
        FileUtils.delFile(shareFile);
    }

    public void showInviteDialog(Activity activity, String title,
            String content, String url, String weiboContent, int rawResId,
            int inviteCode) {
        // Stops early with a toast when external storage is not mounted or the app has no external
        // files directory, because the temp files live there.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || activity.getExternalFilesDir(null) == null) {
            dialogUtil.showToast(activity, R.string.common_share_fail_nosd,
                    false);
            dialogUtil.dismissViewDialog();
        } else {
            // The copied resource becomes the Weibo image; the WeChat invite thumbnail is copied
            // separately when the button is clicked.
            if (FileUtils.readRawIntoFile(activity, rawResId, shareFile)) {
                showInviteDialog(activity, title, content, url, weiboContent,
                        shareFile, inviteCode);
            } else {
                dialogUtil.showToast(activity, R.string.common_share_fail,
                        false);
                dialogUtil.dismissViewDialog();
            }
        }
    }

    public void showInviteDialog(Activity activity, String title,
            String content, String url, String weiboContent, File weiboImageFile,
            int inviteCode) {
        this.title = title;
        this.inviteCode = inviteCode;
        this.content = content;
        this.url = url;
        this.shareType = ShareType.INVITE;
        this.weiboContent = weiboContent;
        this.weiboImageFile = weiboImageFile;
        this.activity = activity;
        // The fields must be set before initView, because initView reads shareType to decide
        // whether the QR button is shown.
        View view = View.inflate(activity, R.layout.common_dialog_share, null);
        initView(view);
        CharSequence dialogTitle;
        // With a real code the title is HTML formatted around the number; for example 123 is
        // inserted into the common_share_invite string.
        if (inviteCode != -1) {
            dialogTitle = Html.fromHtml(activity.getString(
                    R.string.common_share_invite, inviteCode));
        } else {
            dialogTitle = activity
                    .getString(R.string.user_invitation_title);
        }
        dialogUtil.showViewDialog(activity, dialogTitle, null, null, null,
                view, true, true, null);
    }

    public void showShareDialogNg(Activity activity, String title,
            String content, String url, String weiboContent,
            String weiboImageName) {

        try {
            // getIdentifier looks the name up among this package's raw resources and passes the
            // resulting id on to the id-based overload.
            int identifier = activity.getResources().getIdentifier(
                    weiboImageName, "raw", activity.getPackageName());
            showShareDialogNg(activity, title, content, url, weiboContent,
                    identifier);
        } catch (Exception e) {
            // Any exception is only printed, so the user sees neither a dialog nor a toast.
            e.printStackTrace();
        }

    }

    public void showShareDialogNg(Activity activity, String title,
            String content, String url, String weiboContent, int weiboImageResId) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || activity.getExternalFilesDir(null) == null) {
            dialogUtil.showToast(activity, R.string.common_share_fail_nosd,
                    false);
            dialogUtil.dismissViewDialog();
        } else {
            // The && stops after a failed first copy, so the icon is copied only when the Weibo
            // image copy succeeded, and both must succeed before the dialog is shown.
            if (FileUtils.readRawIntoFile(activity, weiboImageResId, shareFile)
                    && FileUtils
                            .readRawIntoFile(activity, R.raw.icon, iconFile)) {
                // The icon file becomes imageFile, the WeChat thumbnail, while the copied resource
                // becomes weiboImageFile.
                showShareDialogNg(activity, title, content, url,
                        ICON_URL, iconFile, weiboContent, shareFile);
            } else {
                dialogUtil.showToast(activity, R.string.common_share_fail,
                        false);
                dialogUtil.dismissViewDialog();
            }
        }

    }

    public void showShareDialogNg(Activity activity, String title,
            String content, String url, String imageUrl, File imageFile,
            String weiboContent, File weiboImageFile) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.imageFile = imageFile;
        this.weiboContent = weiboContent;
        this.weiboImageFile = weiboImageFile;
        this.shareType = ShareType.SHARE_NG;
        // The layout is inflated again on every call, so each dialog gets fresh views and
        // listeners bound to the current field values.
        View view = View.inflate(activity, R.layout.common_dialog_share, null);
        initView(view);
        CharSequence dialogTitle = activity
                .getString(R.string.common_share_share);
        dialogUtil.showViewDialog(activity, dialogTitle, null, null, null,
                view, true, true, null);
    }

    public void showShareDialog(Activity activity, int rawResId,
            String weiboContent) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || activity.getExternalFilesDir(null) == null) {
            dialogUtil.showToast(activity, R.string.common_share_fail_nosd,
                    false);
            dialogUtil.dismissViewDialog();
        } else {
            // The copied resource is the single image used by every channel in SHARE mode.
            if (FileUtils.readRawIntoFile(activity, rawResId, shareFile)) {
                showShareDialog(activity, shareFile, weiboContent);
            } else {
                dialogUtil.showToast(activity, R.string.common_share_fail,
                        false);
                dialogUtil.dismissViewDialog();
            }
        }
    }

    public void showShareDialog(Activity activity, File image,
            String weiboContent) {
        // Only the image and Weibo text are set, so title, content and url keep whatever an
        // earlier call on this instance left (null on a new instance).
        this.imageFile = image;
        this.weiboContent = weiboContent;
        this.shareType = ShareType.SHARE;
        this.activity = activity;
        View view = View.inflate(activity, R.layout.common_dialog_share, null);
        initView(view);
        dialogUtil.showViewDialog(activity,
                activity.getString(R.string.common_share_share), null, null,
                null, view, true, true, null);
    }

    public static void shareToWeibo(final Activity activity,
            ShareType shareType, String weiboContent, File imageFile) {
        WeiboShareUtils weiboShareUtils = new WeiboShareUtils();
        // Runs with the Weibo result: success shows a success toast, cancel closes the waiting
        // dialog, and any other status shows the Weibo failure toast.
        Callback<WeiboShareUtils.ShareStatus> callback = new Callback<WeiboShareUtils.ShareStatus>() {
            @Override
            public void callback(final WeiboShareUtils.ShareStatus data) {
                DialogUtil dialogUtil = new DialogUtil();
                if (data == WeiboShareUtils.ShareStatus.SUCCESS) {
                    dialogUtil.showToast(activity,
                            R.string.common_share_succes, false);
                } else if (data == WeiboShareUtils.ShareStatus.CANCEL) {
                    // A new DialogUtil is created here, so this dismissal acts on whatever waiting
                    // dialog that class tracks, not on a dialog owned by a ShareUtils instance.
                    dialogUtil.dismissWaitingDialog();
                } else {
                    dialogUtil.showToast(activity,
                            R.string.common_share_sina_weibo_fail, false);
                }
            }
        };
        // Every share type sends weiboContent and imageFile in the same way; only the callback
        // result changes what the user sees.
        if (shareType == ShareType.SHARE) {
            weiboShareUtils.sendToWeibo(activity, weiboContent, imageFile,
                    callback);
        } else if (shareType == ShareType.SHARE_NG) {
            weiboShareUtils.sendToWeibo(activity, weiboContent, imageFile,
                    callback);
        } else {
            weiboShareUtils.sendToWeibo(activity, weiboContent, imageFile,
                    callback);
        }
    }

    /**
     * Finds the six share buttons in the inflated dialog and attaches listeners that read the
     * instance fields when clicked.
     */
    private void initView(View rootView) {

        final View wechatFriend = rootView
                .findViewById(R.id.common_share_ll_wechat_friends);
        final View wechatCircle = rootView
                .findViewById(R.id.common_share_ll_wechat_circle);
        View sinaWeibo = rootView
                .findViewById(R.id.common_share_ll_sina_weibo);
        final View qqFriend = rootView
                .findViewById(R.id.common_share_ll_qq_friend);
        final View qqZone = rootView.findViewById(R.id.common_share_ll_qq_zone);
        View qrCode = rootView.findViewById(R.id.common_share_ll_qr_code);
        // INVISIBLE keeps the QR button's layout space, so the other buttons stay where they are;
        // only INVITE shows it.
        if (shareType == ShareType.SHARE || shareType == ShareType.SHARE_NG) {
            qrCode.setVisibility(View.INVISIBLE);
        }

        // One listener serves both WeChat buttons and tells them apart by comparing the clicked
        // view's reference.
        View.OnClickListener wxOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShareUtil wxShareUtil = new WxShareUtil();
                String sendTitle = title;
                String sendContent = content;
                WxShareUtil.ShareType wxType;
                if (v == wechatCircle) {
                    wxType = WxShareUtil.ShareType.TIMELINE;
                } else {
                    wxType = WxShareUtil.ShareType.SESSION;
                }

                // The dialog is dismissed only after a send was attempted, so in INVITE mode a
                // storage or copy failure leaves the dialog open with a toast.
                if (shareType == ShareType.SHARE) {
                    wxShareUtil.sendImgToWx(activity, wxType, imageFile);
                    dialogUtil.dismissViewDialog();
                } else if (shareType == ShareType.SHARE_NG) {
                    // The link share uses imageFile as the thumbnail, which the resource-id
                    // overload sets to the copied app icon.
                    wxShareUtil.sendUrlToWx(activity, wxType, sendTitle,
                            sendContent, imageFile, url);
                    dialogUtil.dismissViewDialog();
                } else {
                    // INVITE mode checks storage again and copies the icon at click time, because
                    // the invite overloads never prepare iconFile.
                    if (!Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState())
                            || activity.getExternalFilesDir(null) == null) {
                        dialogUtil.showToast(activity,
                                R.string.common_share_fail_nosd, false);
                    } else {
                        if (FileUtils.readRawIntoFile(activity, R.raw.icon,
                                iconFile)) {
                            wxShareUtil.sendUrlToWx(activity, wxType, sendTitle,
                                    sendContent, iconFile, url);
                            dialogUtil.dismissViewDialog();
                        } else {
                            dialogUtil.showToast(activity,
                                    R.string.common_share_fail, false);
                        }
                    }
                }

            }
        };
        wechatFriend.setOnClickListener(wxOnclickListener);
        wechatCircle.setOnClickListener(wxOnclickListener);

        sinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog is closed before the Weibo activity starts, whatever the share
                // type.
                dialogUtil.dismissViewDialog();
                File imageFile;
                // SHARE sends the single shared image, while SHARE_NG and INVITE send the separate
                // Weibo image; shareType.name() tells the activity which mode it is in.
                if (shareType == ShareType.SHARE) {
                    imageFile = ShareUtils.this.imageFile;
                } else if (shareType == ShareType.SHARE_NG) {
                    imageFile = ShareUtils.this.weiboImageFile;
                } else {
                    imageFile = ShareUtils.this.weiboImageFile;
                }
                activity.startActivity(WeiboShareActivity.createIntent(activity,
                        shareType.name(), weiboContent, imageFile));
            }
        });

        View.OnClickListener qqOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success shows a toast and closes the dialog, and cancel only closes it. An error
                // shows the returned message and leaves the dialog open so the user can try again.
                QQShareUtils.ShareCallback shareCallback = new QQShareUtils.ShareCallback() {
                    @Override
                    public void onComplete() {
                        dialogUtil.showToast(activity,
                                R.string.common_share_succes, false);
                        dialogUtil.dismissViewDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        dialogUtil.showToast(activity, msg, false);
                    }

                    @Override
                    public void onCancel() {
                        dialogUtil.dismissViewDialog();
                    }
                };

                // Any click that is not the QQ friend button is treated as Qzone, since only these
                // two buttons share this listener.
                if (v == qqFriend) {
                    if (shareType == ShareType.SHARE) {
                        QQShareUtils.shareImgToQQ(activity, imageFile,
                                shareCallback);
                    } else if (shareType == ShareType.SHARE_NG) {
                        QQShareUtils.shareUrlToQQ(activity, title, content,
                                imageUrl, url, shareCallback);
                    } else {
                        // Invite shares always use the fixed ICON_URL image, whereas SHARE_NG uses
                        // the imageUrl stored by its show method.
                        QQShareUtils.shareUrlToQQ(activity, title, content,
                                ICON_URL, url, shareCallback);
                    }
                } else {
                    if (shareType == ShareType.SHARE) {
                        QQShareUtils.shareImgToQzone(activity, imageFile,
                                shareCallback);
                    } else if (shareType == ShareType.SHARE_NG) {
                        QQShareUtils.shareUrlToQzone(activity, title, content,
                                imageUrl, url, shareCallback);
                    } else {
                        QQShareUtils.shareUrlToQzone(activity, title, content,
                                ICON_URL, url, shareCallback);
                    }
                }
            }
        };
        qqFriend.setOnClickListener(qqOnClickListener);
        qqZone.setOnClickListener(qqOnClickListener);

        // Swaps the share dialog for a second dialog built from the QR layout; dismissing first
        // stops two view dialogs from being open at once.
        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(activity,
                        R.layout.common_dialog_qrcode_share, null);
                if (inviteCode != -1) {
                    ((TextView) view
                            .findViewById(R.id.common_share_tv_invite_code))
                            .setText(String.valueOf(inviteCode));
                } else {
                    // Without an invite code, both the invite title and the code text are removed
                    // (GONE), so only the rest of the QR layout remains.
                    view.findViewById(R.id.common_tv_qr_invite_title)
                            .setVisibility(View.GONE);
                    view.findViewById(R.id.common_share_tv_invite_code)
                            .setVisibility(View.GONE);
                }
                dialogUtil.dismissViewDialog();
                dialogUtil.showViewDialog(activity, null, null, null, null,
                        view, true, true, null);
            }
        });
    }
}
