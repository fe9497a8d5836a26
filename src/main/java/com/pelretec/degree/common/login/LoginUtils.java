/*
 * Singleton that opens the phone login screen and keeps the logged-in user as one object in
 * preferences under a single key. The three login overloads share one clickTime, so a call through
 * any of them blocks the others for a second. Being logged in only means that stored object
 * exists. logout clears it, runs the account cleanup and broadcasts the action with a false flag.
 */
package com.pelretec.degree.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.CommonPreference;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.net.model.common.UserInfo;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.AccountChangeCleaner;
import com.pelretec.degree.common.utils.PreferenceUtils;

public class LoginUtils {
	/**
	 * 广播通知用户登录
	 */
	public static final String BROADCAST_ACTION_LOGIN = "com.pelretec.degree.action.login";
	/**
	 * 广播中用户登录标志字段
	 */
	public static final String BROADCAST_PARAM_LOGIN_IS = "com.pelretec.degree.param.login.is";
	/**
	 * 自定义登录主题CSS
	 */
	public static final String CUSTOM_THEME_URL = "file:///android_asset/sapi_theme/style.css";

	/**
	 * Created on the first getInstance call and kept for the process, so clickTime lives as long
	 * as the process.
	 */
	private static LoginUtils instance = null;


    /**
     *上次点击时间，用于防误点
     */
    private long clickTime = 0;

	private DialogUtil dialogUtil = new DialogUtil();

	private LoginUtils() {
	}

	public static LoginUtils getInstance() {
		if (instance == null) {
			instance = new LoginUtils();
		}
		return instance;
	}

	public void login(Context context) {
        // Debounce: a call at t=5000 stores 5000, a call at 5600 gives 600 < 1000 and is dropped,
        // and a call at 6000 passes. With clickTime starting at 0, the first call always passes.
        if(System.currentTimeMillis() - clickTime >= 1000){
            clickTime = System.currentTimeMillis();
            Intent intent = LoginActivity.createIntent(context);
            context.startActivity(intent);
        }
	}

	public void login(Activity activity,int requestCode) {
        if(System.currentTimeMillis() - clickTime >= 1000){
            clickTime = System.currentTimeMillis();
            Intent intent = LoginActivity.createIntent(activity);
            // A negative requestCode starts the screen without waiting for a result.
            if(requestCode >= 0){
                activity.startActivityForResult(intent,requestCode);
            }else{
                activity.startActivity(intent);
            }
        }
	}

	public void login(Fragment fragment,int requestCode) {
        if(System.currentTimeMillis() - clickTime >= 1000){
            clickTime = System.currentTimeMillis();
            Intent intent = LoginActivity.createIntent(fragment.getActivity());
            // Always starts for a result, so the result goes to the fragment's onActivityResult.
            fragment.startActivityForResult(intent,requestCode);
        }
	}

	public String getSeesionToken() {
		// Each getUser call reads preferences again. With no stored user the result is an empty
		// string, not null.
		return getUser() != null ? getUser().sessionToken : "";
	}

	public void logout() {
		// Cleanup and the broadcast run even when no user was stored.
		if (getUser() != null) {
			setUser(null);
		}
		AccountChangeCleaner.onLogout();
		sendBroadcast(false);
	}

	public boolean isLogin() {
		return getUser() != null;
	}

	public UserInfo getUser() {
		return PreferenceUtils.getPreference().getObject(
				CommonPreference.KEY_USER_INFO, UserInfo.class);
	}

	public void setUser(UserInfo userInfo) {
		PreferenceUtils.getPreference().setObject(CommonPreference.KEY_USER_INFO, userInfo);
	}

	/**
	 * Has the same effect as setUser(null), but without logout's cleanup or broadcast.
	 */
	public void clearUser() {
		PreferenceUtils.getPreference().setObject(CommonPreference.KEY_USER_INFO, null);
	}

	/**
	 * Receivers read the flag under BROADCAST_PARAM_LOGIN_IS. In this class it is only sent with
	 * false.
	 */
	private void sendBroadcast(boolean isLogin) {
		Intent intent = new Intent(BROADCAST_ACTION_LOGIN);
		intent.putExtra(BROADCAST_PARAM_LOGIN_IS, isLogin);
		BaseApplication.getApplication().sendBroadcast(intent);
	}
}
