/*
 * Roll-call screen with a title bar whose right icon opens the QR code scanner, plus views for a
 * session title, a time, and expected and present head counts. refreshView fills those views. The
 * check-in button sends its clicks to onClick, whose switch holds only a default branch. The
 * scanner is started without a result, so nothing it produces comes back to this activity.
 */
package com.pelretec.degree.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.qrcode.QRCodeScanActivity;

public class RollcallActivity extends TitleActivity implements View.OnClickListener {

	private Button checkinBtn;
	private EditText checkinEt;
	private TextView titleTv;
	private TextView timeTv;
	private TextView shouldNumTv;
	private TextView haveNumTv;
	
	
	public static Intent createIntent(Context context) {
		return new Intent(context, RollcallActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollcall_activity);
		initeTitle();
		initView();
	}
	
	private void initeTitle() {
		setTitleText("开始点名");
		setRightDrawable(R.drawable.icon_scanning_selector);
	}
	
	private void initView() {
		checkinBtn = (Button) findViewById(R.id.rollcall_btn_checkin);
		checkinBtn.setOnClickListener(this);
		checkinEt = (EditText) findViewById(R.id.rollcall_et_checkin);
		titleTv = (TextView) findViewById(R.id.rollcall_tv_title);
		timeTv = (TextView) findViewById(R.id.rollcall_tv_time);
		shouldNumTv = (TextView) findViewById(R.id.rollcall_tv_should_num);
		haveNumTv = (TextView) findViewById(R.id.rollcall_tv_have_num);
	}
	
	/**
	 * Counts are shown with a people unit appended; for example, shouldNum 30 and haveNum 12
	 * display as 30人 and 12人.
	 */
	private void refreshView(String title, String time, int shouldNum, int haveNum) {
		titleTv.setText(title);
		timeTv.setText(time);
		shouldNumTv.setText(shouldNum + "人");
		haveNumTv.setText(haveNum + "人");
	}
	
	@Override
	public void onRightClicked(View view) {
		super.onRightClicked(view);
		// startActivity rather than startActivityForResult is used, so any scan result is handled
		// elsewhere.
		startActivity(QRCodeScanActivity.createIntent(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
