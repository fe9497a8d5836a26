/*
 * Binds a phone number to the account named by an open ID that arrives in the launching intent.
 * The user first asks for a verification code, which starts a countdown on the code button. The
 * user then confirms, and the bind request's response fields are copied into the logged-in user,
 * or into a new UserInfo, and stored through LoginUtils. The countdown is driven by mHandler
 * reposting a message to itself and reading currentSecond, which refreshVerifyButton resets. Any
 * pending tick is removed in onDestroy.
 */
package com.pelretec.degree.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.BindWXPhone;
import com.pelretec.degree.common.net.model.GetVerify;
import com.pelretec.degree.common.net.model.common.UserInfo;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

public class BindPhoneActivity extends TitleActivity implements View.OnClickListener {
	private String openId;
	private DialogUtil dialogUtil = new DialogUtil();
	/**
	 * Seconds left before the code button is usable again. It is shown first and then decremented,
	 * so one run displays 60s down to 1s, and the next tick at 0 re-enables the button.
	 */
	private int currentSecond = 60;
	private final int MSG_REFRESH_VERIFY = 100;
	private Button verifyBtn;
	private EditText verifyEditText;
	private EditText phoneNum;
	public static final String INPUT_OPENID = "INPUT_OPENID";

	/**
	 * onCreate reads the open ID back from the INPUT_OPENID extra. If the extra is absent,
	 * getStringExtra yields null and that null goes into the bind URL.
	 */
	public static Intent createIntent(Context context, String openId) {
		Intent i = new Intent(context, BindPhoneActivity.class);
		i.putExtra(INPUT_OPENID, openId);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_bindphone);
		openId = getIntent().getStringExtra(INPUT_OPENID);
		setTitleText("手机号绑定");
		initView();
	}

	private void initView() {
		verifyBtn = (Button) findViewById(R.id.login_b_verify);
		verifyEditText = (EditText) findViewById(R.id.login_et_verify);
		phoneNum = (EditText) findViewById(R.id.login_et_phone);
		verifyBtn.setOnClickListener(this);
		findViewById(R.id.login_bt_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_b_verify:
			sendVerifyNum();
			break;
		// Both fields must be non-empty before any request is sent; the break leaves the switch
		// without calling bindPhone.
		case R.id.login_bt_confirm:
			String phone = phoneNum.getText().toString();
			String verify = verifyEditText.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				dialogUtil.showToast(this, "请先填写电话号码", false);
				break;
			}
			if (TextUtils.isEmpty(verify)) {
				dialogUtil.showToast(this, "请先填写验证码", false);
				break;
			}
			bindPhone();
			break;
		}
	}

	private void sendVerifyNum() {
		if (TextUtils.isEmpty(phoneNum.getText())) {
			dialogUtil.showToast(this, "请先填写电话号码", false);
		} else {
			// The countdown starts before the request is posted, so the button stays disabled for
			// the full interval even if sending fails.
			refreshVerifyButton();
			String url = GetVerify.Input.getUrlWithParam(phoneNum.getText()
					.toString(), "2");
			API.post(this, url, GetVerify.class,
					new API.SuccessListener<GetVerify>() {
						@Override
						public void onResponse(GetVerify response) {
							dialogUtil.showToast(BindPhoneActivity.this, "发送验证码成功", false);
						}
					}, new API.ErrorListener() {
						@Override
						public void onErrorResponse(APIError e) {
							dialogUtil.showToast(BindPhoneActivity.this, "发送验证码失败", false);
							findViewById(R.id.login_tv_error).setVisibility(
									View.VISIBLE);
						}
					});
		}
	}

	/**
	 * The phone is checked again here, but the code is not, because onClick has already checked
	 * both.
	 */
	private void bindPhone() {
		if (TextUtils.isEmpty(phoneNum.getText())) {
			dialogUtil.showToast(this, "请先填写电话号码", false);
		} else {
			dialogUtil.showWaitingDialog(BindPhoneActivity.this, "正在绑定电话号码");
			String url = BindWXPhone.Input.getUrlWithParam(openId, phoneNum
					.getText().toString(), verifyEditText.getText().toString());
			API.post(this, url, BindWXPhone.class,
					new API.SuccessListener<BindWXPhone>() {
						@Override
						public void onResponse(BindWXPhone response) {
							dialogUtil.dismissWaitingDialog();
							UserInfo user;
							// Reusing the stored user keeps any fields the response does not
							// carry. Without a login, a fresh UserInfo starts with only the
							// response's values.
							if (LoginUtils.getInstance().isLogin())
								user = LoginUtils.getInstance().getUser();
							else
								user = new UserInfo();
							user.sessionToken = response.sessionToken;
							user.userHeadPic = response.userHeadPic;
							user.userSex = response.userSex;
							user.userNick = response.userNick;
							user.userAbstract = response.userAbstract;
							user.userEmail = response.userEmail;
							user.userPhone= response.userPhone;
							LoginUtils.getInstance().setUser(user);
							dialogUtil.showToast(BindPhoneActivity.this, "绑定手机成功",
									false);
							LoginActivity.result_from_wxlogin = 1;
							BindPhoneActivity.this.finish();
						}
					}, new API.ErrorListener() {
						@Override
						public void onErrorResponse(APIError e) {
							dialogUtil.dismissWaitingDialog();
							dialogUtil.showToast(BindPhoneActivity.this, e
									.getErrorCode().getErrorInfo(), false);
							findViewById(R.id.login_tv_error).setVisibility(
									View.VISIBLE);
						}
					});
		}
	}

	// Counts the verify button down once per second until it can be pressed again
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_VERIFY:
				// At zero the button is restored and no further message is posted, which ends the
				// chain of ticks.
				if (currentSecond == 0) {
					findViewById(R.id.login_b_verify).setEnabled(true);
					((TextView) findViewById(R.id.login_b_verify))
							.setText("获取验证码");
					break;
				}
				findViewById(R.id.login_b_verify).setEnabled(false);
				((TextView) findViewById(R.id.login_b_verify)).setText(currentSecond-- + "s");
				// Each tick schedules the next one a second later. The chain lasts as long as the
				// message keeps being reposted.
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH_VERIFY, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown goes on while the screen is in the background and stops with it.
		mHandler.removeMessages(MSG_REFRESH_VERIFY);
	}

	/**
	 * Resets the count to 60 and posts an immediate tick. That first tick disables the button and
	 * shows 60s.
	 */
	public void refreshVerifyButton() {
		currentSecond = 60;
		mHandler.sendEmptyMessage(MSG_REFRESH_VERIFY);
	}
}
