/*
 * Lets the user change their nickname from a text field, saved by the title bar's right action. On
 * success it returns the typed nickname to the caller under the "nick" extra with RESULT_OK and
 * closes. ProfileActivity starts it for a result and shows that extra.
 */
package com.pelretec.degree.activity.user;

import android.app.Activity;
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
import com.pelretec.degree.common.net.model.ModifyUserNick;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

public class ModifyNickActivity extends TitleActivity {

	private EditText input;
	private DialogUtil dialogUtil = new DialogUtil();
	
	public static Intent createIntent(Context context) {
		return new Intent(context, ModifyNickActivity.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_acitivity_modify_nick);
		setTitleText("修改昵称");
		input = (EditText) findViewById(R.id.nick_et_input);
		setRightText("保存");
	}
	
	@Override
	public void onRightClicked(View view) {
		super.onRightClicked(view);
		// Declared final so the success callback can read it. The returned nickname is this typed
		// text, not a value from the server response.
		final String content = input.getText().toString();
		if (TextUtils.isEmpty(content)) {
			dialogUtil.showToast(this, "昵称不能为空", false);
		} else {
			String url = ModifyUserNick.Input.getUrlWithParam(content);
			API.post(this, url, ModifyUserNick.class, new API.SuccessListener<ModifyUserNick>() {
				@Override
				public void onResponse(ModifyUserNick response) {
					dialogUtil.showToast(ModifyNickActivity.this, "修改昵称成功", false);
					Intent intent = new Intent();
					intent.putExtra("nick", content);
					// Callers that do not start this activity for a result never see this intent.
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}, new API.ErrorListener() {
				@Override
				public void onErrorResponse(APIError e) {
					// On failure the screen stays open with the text intact, so saving can be
					// retried.
					dialogUtil.showToast(ModifyNickActivity.this, e.getErrorCode().getErrorInfo(), false);
				}
			});
		}
	}
}
