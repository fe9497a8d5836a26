/*
 * Activity with no behaviour beyond BaseActivity; createIntent builds an explicit Intent without
 * extras.
 */
package com.pelretec.degree.activity.home;

import android.content.Context;
import android.content.Intent;

import com.pelretec.degree.activity.base.BaseActivity;

public class ProductDetailActivity extends BaseActivity{

	public static Intent createIntent(Context context){
		return new Intent(context, ProductDetailActivity.class);
	}
}
