/*
 * Splash screen shown at launch. It sets the Umeng analytics app key and channel from
 * ConfigerHelper and shows the welcome image. After 2 seconds it routes either to the guide (on
 * first run, because the guide flag defaults to false) or to the index screen, finishing itself in
 * both cases. onDestroy cancels the pending jump.
 */
package com.pelretec.degree.activity.init;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.common.utils.BitmapUtil;
import com.pelretec.degree.common.utils.ConfigerHelper;
import com.pelretec.degree.common.utils.PreferenceUtils;
import com.umeng.analytics.AnalyticsConfig;

public class InitActivity extends Activity {

    private static final String INPUT_TO_INTENT = "INPUT_TO_INTENT";
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread and can start
     * activities. onDestroy clears everything posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置view内容     
        setContentView(R.layout.init_activity_welcome);
        // 初始化友盟
        AnalyticsConfig.setAppkey(ConfigerHelper.getInstance(this).getUmengKey());
        AnalyticsConfig.setChannel(ConfigerHelper.getInstance(this).getChannelId());
        ImageView initWelcomeImg = (ImageView)findViewById(R.id.init_welcome_img);
        // An OutOfMemoryError while decoding is swallowed. The screen then shows no welcome
        // bitmap, but the delayed jump still runs.
        try{
            Bitmap initWelcomeBitmap = BitmapUtil.getBitmapFromRes(R.drawable.init_welcome_img, this);
            if(initWelcomeBitmap != null){
                initWelcomeImg.setImageBitmap(initWelcomeBitmap);
            }
        }catch(OutOfMemoryError e){
            
        }
        // 延时跳转
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                startActivity(); 
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends cancels the jump.
        handler.removeCallbacksAndMessages(null);
    }
    
    // 启动后的跳转 
    private void startActivity() {
        // Defaults to false through InitPreference, so a fresh install goes to the guide.
        boolean isShowedGuide = PreferenceUtils.getPreference().getBoolean(
                InitPreference.KEY_IS_SHOWED_GUIDE);
        if (!isShowedGuide) {
            showInitGuide();
        } else {
            // 启动业务
            doStartActivity();
        }
    }
    
    private void doStartActivity() {
        startActivity(IndexActivity.createIntent(this,0));
        finish();
        overridePendingTransition(R.anim.common_activity_fade_in, R.anim.common_activity_fade_out);
    }
    
    /**
     * 显示引导页
     */
    private void showInitGuide() {
        // The guide flag is not set here; only GuideActivity's start button sets it. If the user
        // leaves the guide another way, the guide shows again on the next launch.
        startActivity(GuideActivity.createIntent(this));
        finish();
    }


}
