/*
 * Receives WeChat's authorization callback and turns its code into a user identity through two
 * WeChat HTTP calls. The code from the intent extras is exchanged for an access token and openid
 * using the app id and secret from config. That token and openid then fetch the user's info. On
 * success it opens the phone-binding screen with the openid. Every failure branch goes through
 * exitWeChat, which closes the dialog, shows a toast and finishes. Both a new launch and
 * onNewIntent run the same path.
 */
package com.pelretec.degree.common.login.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelretec.degree.activity.user.BindPhoneActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.ConfigerHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mWXAPI;


	private DialogUtil dialogUtil = new DialogUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onReq and onResp are empty, so the SDK dispatch does nothing. The work is done in
		// handleIntent, which reads the extras directly.
		mWXAPI = WXAPIFactory.createWXAPI(this, null);
		mWXAPI.handleIntent(getIntent(), this);

		handleIntent(getIntent());
	}

	private void handleIntent(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The auth code is read from the extras key the WeChat SDK uses for an
				// authorization response.
				String code = bundle.getString("_wxapi_sendauth_resp_token");
				if (!TextUtils.isEmpty(code)) {

					//获取token
					dialogUtil.showWaitingDialog(this,"正在获取微信信息");
					// The placeholders are filled in order: app id, app secret, then the code.
					String tokencodeUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
					tokencodeUrl = String.format(tokencodeUrl, ConfigerHelper.getInstance(this).getWeixinKey(),
							ConfigerHelper.getInstance(this).getWx_Pay_Appseret(), code);
					API.post(this, tokencodeUrl, WeChatToken.class, new API.SuccessListener<WeChatToken>() {
						@Override
						public void onResponse(WeChatToken response) {
							// The openid is required for the user-info request, so a response
							// without one counts as a failure.
							if (response != null && !TextUtils.isEmpty(response.openid)) {
								fetchUserInfo(response.access_token, response.openid);
							} else {
								exitWeChat();
							}
						}
					}, new API.ErrorListener() {
						@Override
						public void onErrorResponse(APIError e) {
							exitWeChat();
						}
					});

				} else {
					exitWeChat();
				}
			} else {
				exitWeChat();
			}
		} else {
			exitWeChat();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this callback.
		setIntent(intent);
		mWXAPI.handleIntent(intent, this);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
	}

	private void fetchUserInfo(final String accessToken, final String openId) {
		String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
		userInfoUrl = String.format(userInfoUrl, accessToken, openId);
		API.post(this, userInfoUrl, WeChatInfo.class, new API.SuccessListener<WeChatInfo>() {
			@Override
			public void onResponse(WeChatInfo response) {
				if (response != null && !TextUtils.isEmpty(response.openid)) {
					dialogUtil.dismissWaitingDialog();
					// The bind screen logs the user in for this WeChat account with a phone number.
					startActivity(BindPhoneActivity.createIntent(WXEntryActivity.this, response.openid));
					finish();
				} else {
					exitWeChat();
				}
			}
		}, new API.ErrorListener() {
			@Override
			public void onErrorResponse(APIError e) {
				exitWeChat();
			}
		});
	}

	/**
	 * Every error path ends here, so the dialog is closed before the screen finishes.
	 */
	private void exitWeChat() {
		dialogUtil.dismissWaitingDialog();
		dialogUtil.showToast(this,"微信登陆失败",false);
		finish();
	}
}
