/*
 * Shows the logged-in user's avatar, nickname and phone, and offers changing the avatar, editing
 * the nickname, or logging out. Avatar and nickname changes come back through onActivityResult,
 * told apart by request code. A new avatar is read from a file that PhotoUtils manages, shrunk,
 * JPEG-compressed and Base64-encoded, then uploaded. On success the stored UserInfo and the header
 * image are updated. The temporary photo file is deleted after either upload outcome.
 */
package com.pelretec.degree.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.BitmapTransformerFactory;
import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.RecyclingImageView;
import com.pelretec.degree.common.net.model.ModifyUserHead;
import com.pelretec.degree.common.net.model.common.UserInfo;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.BitmapUtil;
import com.pelretec.degree.common.utils.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ProfileActivity extends TitleActivity implements View.OnClickListener {

	private RecyclingImageView header;
	private TextView nick;
	private TextView phone;

	/**
	 * The two request codes must stay distinct so onActivityResult can route each result.
	 */
	private final int REQUEST_CODE_NICK = 1000;
	private final int REQUEST_CODE_AVATAR = 1001;
	private BitmapTransformerFactory.CircleBitmapTransformer transformer = new BitmapTransformerFactory.CircleBitmapTransformer();

	public static Intent createIntent(Context context) {
		return new Intent(context, ProfileActivity.class);
	}

	private DialogUtil dialogUtil = new DialogUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_acitivity_profile);
		setTitleText(LoginUtils.getInstance().getUser().userNick);
		// When nobody is logged in, the login flow is started and this screen finishes. finish
		// does not return, so the rest of onCreate still runs.
		if (!LoginUtils.getInstance().isLogin()) {
			LoginUtils.getInstance().login(this);
			finish();
		}
		findViewById(R.id.profile_rl_header).setOnClickListener(this);
		findViewById(R.id.profile_tv_nick_text).setOnClickListener(this);
		findViewById(R.id.profile_btn_logout).setOnClickListener(this);
		header = (RecyclingImageView) findViewById(R.id.profile_iv_header);
		nick = (TextView) findViewById(R.id.profile_tv_nick);
		phone = (TextView) findViewById(R.id.profile_tv_phone);
		findViewById(R.id.profile_tv_phone_text).setOnClickListener(this);
		header.bind(
				LoginUtils.getInstance().getUser().userHeadPic,
				R.drawable.icon_head_red, R.drawable.icon_head_red,
				transformer);
		nick.setText(LoginUtils.getInstance().getUser().userNick);
		// An empty or null phone shows a not-bound label instead of a blank field.
		if (TextUtils.isEmpty(LoginUtils.getInstance().getUser().userPhone))
			phone.setText("未绑定");
		else
			phone.setText(LoginUtils.getInstance().getUser().userPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_rl_header:
			PhotoUtils photoUtils = new PhotoUtils();
			// The photo source writes into the AVATAR file, or returns gallery data in the result
			// intent; onActivityResult handles both.
			photoUtils.getPhoto(this, PhotoUtils.PhotoId.AVATAR, REQUEST_CODE_AVATAR);
			break;
		case R.id.profile_tv_nick_text:
			Intent intent = ModifyNickActivity.createIntent(this);
			startActivityForResult(intent, REQUEST_CODE_NICK);
			break;
		case R.id.profile_tv_phone_text:
			if(!TextUtils.isEmpty(LoginUtils.getInstance().getUser().userPhone)) {
			}
			break;
		case R.id.profile_btn_logout:
			LoginUtils.getInstance().logout();
			dialogUtil.showToast(this, "退出登陆成功", false);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, leaving the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_NICK) {
				((TextView) findViewById(R.id.profile_tv_nick)).setText(intent.getStringExtra("nick"));
			} else
			if (requestCode == REQUEST_CODE_AVATAR) {
				File photoFile = PhotoUtils.getPhotoFile(PhotoUtils.PhotoId.AVATAR);
				// A non-empty AVATAR file means the photo was written directly. Otherwise the
				// result intent is treated as a gallery pick and copied into the same file before
				// uploading.
				if (photoFile.exists() && photoFile.length() > 0) {
					dialogUtil.showWaitingDialog(this, "正在修改用户头像");
					uploadAvatar(photoFile);
				} else {
					if (PhotoUtils.copyFileFromGalleyIntent(this, intent, PhotoUtils.PhotoId.AVATAR))
						uploadAvatar(PhotoUtils.getPhotoFile(PhotoUtils.PhotoId.AVATAR));
					else
						dialogUtil.showToast(this, "修改用户头像失败", false);
				}
			}
		}
	}
	
	private void uploadAvatar(File photoFile) {
		// The whole encoded image travels as a URL parameter, so its size is kept down by the
		// thumbnail and compression in Bitmap2StrByBase64.
		final String userHead = Bitmap2StrByBase64(photoFile);
		String url = ModifyUserHead.Input.getUrlWithParam(userHead);
		API.post(ProfileActivity.this, url, ModifyUserHead.class,
				new API.SuccessListener<ModifyUserHead>() {

					@Override
					public void onResponse(ModifyUserHead response) {
						dialogUtil.dismissWaitingDialog();
						dialogUtil.showToast(ProfileActivity.this, "修改用户头像成功", false);
						UserInfo userInfo = LoginUtils.getInstance().getUser();
						// Only the head picture field changes; the rest of the stored user is
						// kept.
						userInfo.userHeadPic = response.userHeadPic;
						LoginUtils.getInstance().setUser(userInfo);
						header.bind(response.userHeadPic, R.drawable.icon_head_red, R.drawable.icon_head_red, transformer);
						// Removing the file after each attempt keeps a stale photo from passing
						// the existence check on the next pick.
						PhotoUtils.deletePhotoFile(PhotoUtils.PhotoId.AVATAR);
					}

				}, new API.ErrorListener() {
					@Override
					public void onErrorResponse(APIError e) {
						dialogUtil.dismissWaitingDialog();
						dialogUtil.showToast(ProfileActivity.this, "修改用户头像失败", false);
						PhotoUtils.deletePhotoFile(PhotoUtils.PhotoId.AVATAR);
					}
				});
	}

	/**
	 * Requests a thumbnail with 400 by 400 bounds, compresses it as JPEG at quality 40, and
	 * Base64-encodes the bytes. With Base64.DEFAULT the output carries line breaks every 76
	 * characters.
	 */
	public String Bitmap2StrByBase64(File file) {
		Bitmap bitmap = BitmapUtil.getThumbnailBitmapFromFile(file, 400, 400);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}
}
