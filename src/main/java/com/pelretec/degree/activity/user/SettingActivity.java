/*
 * Settings screen that shows the size of the "volley" folder inside the app's cache directory,
 * deletes that folder after a confirm dialog, opens a share dialog, and opens this app's page in a
 * market app. clearFile and refreshFileSize build the same path from DEFAULT_CACHE_DIR, so the
 * size label shows the result of each delete.
 */
package com.pelretec.degree.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.FileSizeUtil;
import com.pelretec.degree.common.utils.FileUtils;
import com.pelretec.degree.common.utils.ShareUtils;

import java.io.File;

public class SettingActivity extends TitleActivity implements View.OnClickListener {
    
    /**
     * One DialogUtil instance serves both the confirm dialog and the toast that follows a delete.
     */
    private DialogUtil dialogUtil = new DialogUtil();

    /**
     * Name of the subfolder of getCacheDir() that this screen measures and deletes; the app cache
     * outside it is left alone.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Carries no extras, because the screen needs no input from its caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        setTitleText("设置");
        findViewById(R.id.setting_tv_clear).setOnClickListener(this);
        findViewById(R.id.setting_tv_recommend).setOnClickListener(this);
        findViewById(R.id.setting_tv_score).setOnClickListener(this);
        // Fills the size label as soon as the screen opens, before any click.
        refreshFileSize();
    }

    private void clearFile() {
        File cacheDir = new File(getCacheDir(), DEFAULT_CACHE_DIR);
        FileUtils.deleteDir(cacheDir);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_tv_clear:
                // The left button does nothing, so dismissing keeps the cache. The right button
                // deletes the folder, recomputes the size, and then shows the success toast.
                dialogUtil.showDialog(SettingActivity.this, "取消", "确定", new DialogUtil.ButtonClickListener() {

                    @Override
                    public void OnLeftButtonClick() {

                    }

                    @Override
                    public void OnRightButtonClick() {
                        clearFile();
                        // Runs after clearFile so the label shows the size of what is left, not
                        // the old value.
                        refreshFileSize();
                        dialogUtil.showToast(SettingActivity.this, "清楚图片缓存成功", true);
                    }
                }, "确认清除图片缓存吗？");
                break;
            case R.id.setting_tv_recommend:
                ShareUtils shareUtils = new ShareUtils();
                shareUtils.showShareDialogNg(this, "37度旅行", getString(R.string.share_weibo_invite_content),
                        "http://m.travel-site.example", getString(R.string.share_weibo_invite_content), "icon");
                break;
            case R.id.setting_tv_score:
                // The market URI is built from this app's own package name, so it opens the
                // listing of whichever package is installed.
                Uri uri = Uri
                        .parse("market://details?id=" + getPackageName());
                Intent newintent = new Intent(Intent.ACTION_VIEW, uri);
                newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newintent);
        }
    }

    /**
     * Converts the folder's absolute path to a display string with
     * FileSizeUtil.getAutoFileOrFilesSize and writes it into setting_tv_filesize.
     */
    private void refreshFileSize() {
        File cacheDir = new File(getCacheDir(), DEFAULT_CACHE_DIR);
        String filesize = FileSizeUtil.getAutoFileOrFilesSize(cacheDir.getAbsolutePath());
        ((TextView) findViewById(R.id.setting_tv_filesize)).setText(filesize);
    }

}
