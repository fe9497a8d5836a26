/*
 * Main tab screen hosting the home, order and user fragments in a fragment tab host. onCreate
 * builds one tab per icon entry with tags TAB_0 and up, selects the tab named in the launch
 * Intent, adds a launcher shortcut once, and sets the analytics key and channel. A back key press
 * goes to the current fragment's TabOnBackListener first and then to doExit's press-twice exit.
 * Tab clicks either notify a TabReselectListener or switch tabs, and switching is blocked while
 * instance state is saved.
 */
package com.pelretec.degree.activity.index;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.BaseActivity;
import com.pelretec.degree.activity.home.HomeFragment;
import com.pelretec.degree.activity.init.InitActivity;
import com.pelretec.degree.activity.order.OrderFragment;
import com.pelretec.degree.activity.user.UserFragment;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.ConfigerHelper;
import com.pelretec.degree.common.utils.PreferenceUtils;
import com.pelretec.degree.common.utils.WindowUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class IndexActivity extends BaseActivity{
	private ModifiedFragmentTabHost mTabHost;
	private DialogUtil dialogUtil = new DialogUtil();
	private WindowUtils windowUtils = new WindowUtils();

	/**
	 * Static flag that is true from the start of onCreate until onDestroy, so other classes can
	 * read it without an instance.
	 */
	public static boolean isCreated = false;
	/**
	 * Tab switches are skipped while this is true, because fragment transactions committed after
	 * onSaveInstanceState throw IllegalStateException.
	 */
	private boolean hasSavedInstanceState = false;// onSaveInstanceState()在onStop()之前调用，与onResume()相反

	private static final String INPUT_TAB_INDEX = "INPUT_TAB_INDEX";

	public static final String TAB_0 = "TAB_0";
	public static final String TAB_1 = "TAB_1";
	public static final String TAB_2 = "TAB_2";
	public static final String TAB_3 = "TAB_3";

	/**
	 * Any index other than 1, 2 or 3, including negatives, maps to TAB_0. FLAG_ACTIVITY_CLEAR_TOP
	 * reuses an existing instance and removes the activities above it.
	 */
	public static Intent createIntent(Context context, int tabIndex){
		Intent intent = new Intent(context, IndexActivity.class);
		if (tabIndex == 1) {
			intent.putExtra(INPUT_TAB_INDEX, TAB_1);
		} else if (tabIndex == 2) {
			intent.putExtra(INPUT_TAB_INDEX, TAB_2);
		} else if (tabIndex == 3) {
			intent.putExtra(INPUT_TAB_INDEX, TAB_3);
		} else {
			intent.putExtra(INPUT_TAB_INDEX, TAB_0);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * Returns an empty string for any index outside 0 to 3.
	 */
	private static String getTabTag(int index){
		if (index == 0) {
			return TAB_0;
		} else if (index == 1) {
			return TAB_1;
		} else if (index == 2) {
			return TAB_2;
		} else if (index == 3) {
			return TAB_3;
		}

		return "";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		isCreated = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_vw_tabs);

		mTabHost = (ModifiedFragmentTabHost) findViewById(android.R.id.tabhost);//必须的
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);//必须的

		// 准备tab相关的数据
		Class[] tabClass = new Class[]{HomeFragment.class, OrderFragment.class, UserFragment.class};

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		Resources res = getResources();
		TypedArray tabIcons = res.obtainTypedArray(R.array.index_tab_icons);
		TypedArray tabLabels = res.obtainTypedArray(R.array.index_tab_label);

		// 添加tab
		for (int index = 0; tabIcons != null && tabLabels != null && index < tabIcons.length(); index += 1) {
			final int tabIndex = index;

			final String tabTag = getTabTag(tabIndex);
			Drawable icon = tabIcons.getDrawable(index);
			String label = tabLabels.getString(index);

			View indicatorView = layoutInflater.inflate(R.layout.index_vw_item_tab, null);
			TextView tv = (TextView) indicatorView.findViewById(R.id.index_tv_tab);
			tv.setText(label);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

			// The tag links each tab to its fragment, which lets the click and back handlers find
			// it with findFragmentByTag.
			mTabHost.addTab(mTabHost.newTabSpec(tabTag).setIndicator(indicatorView), tabClass[index], null);

			indicatorView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					if (mTabHost.getCurrentTab() == tabIndex) {// 如果是正在显示的tab，那么作为Fragment，FragmentManager总能找到
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
						if (fragment instanceof TabReselectListener) {
							((TabReselectListener) fragment).onTabReselected();
						}
					} else if (!hasSavedInstanceState) {
						mTabHost.setCurrentTab(tabIndex);
					}
				}
			});
		}

		// Recycles the typed arrays once all tabs are built, since their values are no longer
		// read.
		if (tabIcons != null) {
			tabIcons.recycle();
		}
		if (tabLabels != null) {
			tabLabels.recycle();
		}

		// 解析传过来的TabIndex
		Intent intent = getIntent();
		if (intent.hasExtra(INPUT_TAB_INDEX)) {
			String tabTag = intent.getStringExtra(INPUT_TAB_INDEX);
			// The tab index is taken from the tag's last character, so "TAB_2" gives 2. This
			// relies on the single-digit tags that createIntent writes.
			int tabIndex = Integer.parseInt(tabTag.substring(tabTag.length() - 1, tabTag.length()));
			if (tabIndex != -1) {
				mTabHost.setCurrentTab(tabIndex);

			}
		}

		//create menu_shortcut
		createShortcut();

		// The analytics key and channel come from ConfigerHelper and are set after the tabs are
		// ready.
		AnalyticsConfig.setAppkey(ConfigerHelper.getInstance(this).getUmengKey());
		AnalyticsConfig.setChannel(ConfigerHelper.getInstance(this).getChannelId());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		hasSavedInstanceState = true;
	}


	private void createShortcut(){
		PreferenceUtils.Preference preference = PreferenceUtils.getPreference();
		if (preference.getBoolean(IndexPreference.IS_ADD_SHORTCUT) == false) {// 仅在第一次时添加
			windowUtils.addShortcut(getBaseContext(), getString(R.string.app_name), InitActivity.class);
			preference.setBoolean(IndexPreference.IS_ADD_SHORTCUT, true);
		}
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		isCreated = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume(){
		super.onResume();
		hasSavedInstanceState = false;
	}

	// 跳转到指定Tab
	public void setCurrentTab(int index){
		mTabHost.setCurrentTab(index);
	}

	public int getCurrentTab(){
		return mTabHost.getCurrentTab();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is always reported as consumed, so the default finish never runs and
		// leaving goes through doExit.
		boolean consumed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			boolean handled = false;
			// Finds the fragment of the current tab by its tag, so HomeFragment can step back
			// through web history before an exit is considered.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if (fragment instanceof TabOnBackListener) {
				handled = ((TabOnBackListener) fragment).onBack();
			}

			if (!handled) {
				doExit(false);
			}
			break;
		}
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	private boolean isExit = false;

	/**
	 * With isNow true, the activity finishes at once. Otherwise the first call shows a toast and
	 * sets isExit for 2000 ms, and a second call inside that window notifies MobclickAgent and
	 * finishes.
	 */
	public void doExit(boolean isNow){

		if (isExit || isNow) {
			MobclickAgent.onKillProcess(this);
			this.finish();
		} else {
			isExit = true;
			dialogUtil.showToast(this, getString(R.string.try_again_exit_app), false);
			if (mTabHost != null) {
				mTabHost.postDelayed(new Runnable(){
					@Override
					public void run(){
						isExit = false;
					}
				}, 2000);
			}
		}
	}

	/**
	 * Implemented by a tab fragment that reacts to a tap on the tab that is already selected.
	 */
	public interface TabReselectListener {
		public void onTabReselected();
	}

	/**
	 * onBack returns true when the fragment used the back press itself. False lets IndexActivity
	 * start its exit handling.
	 */
	public interface TabOnBackListener {
		public boolean onBack();
	}
}
