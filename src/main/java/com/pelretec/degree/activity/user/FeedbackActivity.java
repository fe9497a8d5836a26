/*
 * Sends user feedback when the title bar's right action is tapped. The detail text is required;
 * the contact field is sent as typed, even if empty. A waiting dialog covers the request and is
 * dismissed in both callbacks. Only a toast reports the outcome, and the screen stays open after
 * success.
 */
package com.pelretec.degree.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.UserSuggest;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

public class FeedbackActivity extends TitleActivity {
	
	private EditText contactEt;
	private EditText detailEt;
	private DialogUtil dialogUtil = new DialogUtil();
	
	public static Intent createIntent(Context context) {
		return new Intent(context, FeedbackActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		setTitleText("意见反馈");
		setRightText("提交");
		contactEt = (EditText) findViewById(R.id.feedback_et_contact);
		detailEt = (EditText) findViewById(R.id.feedback_et_detail);
	}
	
	@Override
	public void onRightClicked(View view) {
		super.onRightClicked(view);
		submit();
	}

	private void submit() {
		String contact = contactEt.getText().toString();
		String detail = detailEt.getText().toString();
		// Only the detail is validated. An empty contact still goes into the URL.
		if (TextUtils.isEmpty(detail)) {
			dialogUtil.showToast(this, "请先填写反馈信息", false);
		} else {
			doSubmit(contact, detail);
		}
	}
	
	private void doSubmit(String contact, String detail) {
		dialogUtil.showWaitingDialog(this, "正在提交……");
		String url = UserSuggest.Input.getUrlWithParam(contact, detail);
		API.post(this, url, UserSuggest.class, new API.SuccessListener<UserSuggest>() {
			@Override
			public void onResponse(UserSuggest response) {
				// Dismissing in both callbacks ensures the waiting dialog never outlives the
				// request, whichever way it ends.
				dialogUtil.dismissWaitingDialog();
				dialogUtil.showToast(FeedbackActivity.this, "提交成功", false);
			}
		}, new API.ErrorListener() {
			@Override
			public void onErrorResponse(APIError e) {
				dialogUtil.dismissWaitingDialog();
				dialogUtil.showToast(FeedbackActivity.this, "提交失败", false);
			}
		});
	}
}
