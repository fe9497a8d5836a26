/*
 * Login screen that uses a phone number and an SMS code, and also starts WeChat authorization. The
 * verify button requests a code and starts a 60-second countdown run by handler messages. The
 * login button posts the phone and code, copies the response into a UserInfo, stores it through
 * LoginUtils and finishes with RESULT_OK. The WeChat button only sends the auth request. When the
 * static result_from_wxlogin is 1 on resume, the screen finishes with RESULT_OK.
 */
package com.pelretec.degree.common.login.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.GetVerify;
import com.pelretec.degree.common.net.model.Login;
import com.pelretec.degree.common.net.model.common.UserInfo;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.ConfigerHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 手机号码登陆界面
 *
 */
public class LoginActivity extends TitleActivity implements View.OnClickListener{


	private DialogUtil dialogUtil = new DialogUtil();

	private EditText phoneNum;
	private EditText verifyEditText;

	private Button verifyBtn;
	private Button loginBtn;
	private ImageView wechatBtn;

	/**
	 * Static, so it is shared with any code outside this instance. onPause resets it to -1 and
	 * onResume finishes the screen only if it became 1 while the screen was paused.
	 */
	public static int result_from_wxlogin = -1;

	private IWXAPI mWXAPI;

	/**
	 * Seconds left on the verify button. The handler shows the value and then decrements it on
	 * each tick.
	 */
	private int currentSecond = 60;

	public static Intent createIntent(Context context){
		return new Intent(context,LoginActivity.class);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setTitleText("登陆");
		initView();
		// loginByWeChat uses this WeChat client, registered with the app key from config.
		mWXAPI = WXAPIFactory.createWXAPI(this,
				ConfigerHelper.getInstance(this).getWeixinKey());
	}






	private void initView(){
		verifyBtn = (Button)findViewById(R.id.login_b_verify);
		verifyEditText = (EditText)findViewById(R.id.login_et_verify);
		phoneNum = (EditText)findViewById(R.id.login_et_phone);
		loginBtn = (Button)findViewById(R.id.login_bt_login);
		wechatBtn = (ImageView)findViewById(R.id.login_iv_wechat);
		verifyBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		wechatBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the waiting dialog from the WeChat click when the user returns from the WeChat
		// app.
		dialogUtil.dismissWaitingDialog();
		if(result_from_wxlogin == 1){
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		result_from_wxlogin = -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes on while the screen is in the background and stops with it.
		mHandler.removeMessages(MSG_REFRESH_VERIFY);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_b_verify: {
				// Each action hides the error label first, so one left by a failed code request
				// does not stay visible.
				findViewById(R.id.login_tv_error).setVisibility(View.INVISIBLE);
				sendVerifyNum();
			}

				break;

			case R.id.login_bt_login: {
				findViewById(R.id.login_tv_error).setVisibility(View.INVISIBLE);
				doLogin();
			}
				break;

			case R.id.login_iv_wechat: {
				// The dialog is shown before the install check. loginByWeChat closes it if WeChat
				// is missing, otherwise onResume closes it.
				dialogUtil.showWaitingDialog(this,"正在初始化微信控件");
				findViewById(R.id.login_tv_error).setVisibility(View.INVISIBLE);
				loginByWeChat();
			}
				break;
		}
	}

	private void loginByWeChat(){
		if(!mWXAPI.isWXAppInstalled()) {
			dialogUtil.dismissWaitingDialog();
			dialogUtil.showToast(this,"没有安装微信客户端，无法微信登陆",false);
		}else{
			SendAuth.Req request = new SendAuth.Req();
			// The scope asks for access to the user's profile, and WeChat sends the state value
			// back with its response.
			request.scope = "snsapi_userinfo";
			request.state = "pelretec_degree";
			mWXAPI.sendReq(request);
		}
	}



	private void doLogin() {

        String phone = phoneNum.getText().toString();
        String verifyCode = verifyEditText.getText().toString();

        // Only emptiness is checked here, not the number's format.
        if(TextUtils.isEmpty(phone)){

            dialogUtil.showToast(this, "请先填写电话号码", false);
            return;
        }

        if(TextUtils.isEmpty(verifyCode)){

            dialogUtil.showToast(this, "请先填写验证码", false);
            return;
        }


		String loginUrl = Login.Input.getUrlWithParam(phone, verifyCode);
		API.post(this, loginUrl, Login.class, new API.SuccessListener<Login>() {
			@Override
			public void onResponse(Login response) {
				dialogUtil.showToast(LoginActivity.this, "登陆成功", false);
				// Storing this object is what makes LoginUtils.isLogin return true.
				UserInfo user = new UserInfo();

                user.sessionToken = response.sessionToken;

                user.userAbstract = response.userAbstract;
                user.userEmail = response.userEmail;
                user.userHeadPic = response.userHeadPic;
                user.userNick = response.userNick;
                user.userPhone = response.userPhone;
                user.userSex = response.userSex;

				LoginUtils.getInstance().setUser(user);
				// Callers that started the screen for a result see RESULT_OK.
				LoginActivity.this.setResult(RESULT_OK);
				finish();

			}
		}, new API.ErrorListener() {
			@Override
			public void onErrorResponse(APIError e) {
				dialogUtil.showToast(LoginActivity.this, "登陆失败", false);
			}
		});
	}

	private void sendVerifyNum(){
		if(TextUtils.isEmpty(phoneNum.getText())){
			dialogUtil.showToast(this, "请先填写电话号码", false);
			return;
		}

		// The countdown starts before the request is sent and is not stopped if it fails. The
		// error handler only shows a toast and the label.
		refreshVerifyButton();
		String verifyUrl = GetVerify.Input.getUrlWithParam(phoneNum.getText().toString(), "0");
		API.post(this,
				verifyUrl,
				GetVerify.class,
				new API.SuccessListener<GetVerify>() {
					@Override
					public void onResponse(GetVerify response) {
						dialogUtil.showToast(LoginActivity.this, "发送验证码成功", false);
					}
				},
				new API.ErrorListener() {
					@Override
					public void onErrorResponse(APIError e) {
						dialogUtil.showToast(LoginActivity.this, "发送验证码失败", false);
						findViewById(R.id.login_tv_error).setVisibility(View.VISIBLE);
					}
				});
	}


	private final int MSG_REFRESH_VERIFY = 100;

	public void refreshVerifyButton(){
		// The handler disables the button on the first tick, so the countdown cannot restart until
		// it reaches 0.
		currentSecond = 60;
		mHandler.sendEmptyMessage(MSG_REFRESH_VERIFY);

	}

	/**
	 * Built while the activity is constructed on the main thread, so messages run there and can
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_VERIFY:
					// Trace: starting at 60, the ticks show "60s" down to "1s", one per second.
					// After "1s" the value is 0, so the next tick, about 60 seconds in, re-enables
					// the button.
					if (currentSecond == 0) {
						findViewById(R.id.login_b_verify).setEnabled(true);
						((TextView) findViewById(R.id.login_b_verify)).setText("获取验证码");
					} else {
						findViewById(R.id.login_b_verify).setEnabled(false);
						((TextView) findViewById(R.id.login_b_verify)).setText(currentSecond-- + "s");
						// Schedules the next tick. onDestroy removes pending ticks.
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH_VERIFY, 1000);
					}
					break;

				default:
					break;
			}
		}
	};
}
