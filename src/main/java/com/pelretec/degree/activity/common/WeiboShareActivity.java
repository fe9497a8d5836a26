/*
 * Shows text and an optional image, then posts them to Weibo through ShareUtils. A caller builds
 * the launch Intent with createIntent. onCreate reads the same three extras back into fields and
 * fills the views. Tapping the right title action hands those fields to ShareUtils.shareToWeibo.
 */
package com.pelretec.degree.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.ui.widget.ListImageView;
import com.pelretec.degree.common.utils.ShareUtils;

import java.io.File;

public class WeiboShareActivity extends TitleActivity{
	private String content;
	private ShareUtils.ShareType shareType;
	private File file;

	private static final String INPUT_PARAM_SHARE_TYPE = "INPUT_PARAM_SHARE_TYPE";
	private static final String INPUT_PARAM_CONTENT = "INPUT_PARAM_CONTENT";
	private static final String INPUT_PARAM_FILE = "INPUT_PARAM_FILE";

	/**
	 * shareType must be the exact name of a ShareUtils.ShareType constant, because onCreate
	 * converts it back with valueOf. file may be null, which means the post has no image.
	 */
	public static Intent createIntent(Context context, String shareType, String content, File file){
		Intent intent = new Intent(context, WeiboShareActivity.class);
		intent.putExtra(INPUT_PARAM_SHARE_TYPE, shareType);
		intent.putExtra(INPUT_PARAM_CONTENT, content);
		intent.putExtra(INPUT_PARAM_FILE, file);

		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_weibo_share);

		setTitleText("分享到微博");
		setRightText("发布");

		Intent intent = getIntent();
		if(intent!=null){
			content = intent.getStringExtra(INPUT_PARAM_CONTENT);
			file = (File) intent.getSerializableExtra(INPUT_PARAM_FILE);
			String shareTypeStr = intent.getStringExtra(INPUT_PARAM_SHARE_TYPE);
			// Enum valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException when the extra is missing.
			shareType = ShareUtils.ShareType.valueOf(shareTypeStr);

			((TextView) findViewById(R.id.common_weibo_share_tv)).setText(content);
			// With no file, only the text view is filled and the image view keeps its layout
			// default.
			if(file!=null){
				((ListImageView) findViewById(R.id.common_weibo_share_iv)).setPicture(file.getPath());
			}
			
		}
	}

	protected void onLeftClicked() {
	}

	@Override
	public void onRightClicked(View view) {
		// Posts the type, text and file that onCreate stored from the launch Intent.
		ShareUtils.shareToWeibo(WeiboShareActivity.this, shareType, content, file);
	}
	
}
