/*
 * Preference keys, each carrying a default value exposed through getDefaultValue for
 * PreferenceUtils. The defaults are booleans, strings, ints and longs, so each key's default also
 * shows the kind of value it holds. IndexActivity uses IS_ADD_SHORTCUT to add its launcher
 * shortcut only once.
 */
package com.pelretec.degree.activity.index;

import com.pelretec.degree.common.utils.PreferenceUtils;

public enum IndexPreference implements PreferenceUtils.DefaultValueInterface {
	KEY_CIRCLE_CLASSIFY_GUIDE_SHOWED(false),
	KEY_CIRCLE_GUIDE_SHOWED(false),
	KEY_MALL_GUIDE_SHOWED(false),
	KEY_CIRCLE_GUIDE_SCHOOL_INVITE_SHOWED(false),
	// miui下显示的引导
	KEY_QB1_MIUI_SETTING_SHOWED(false),

	KEY_IS_SHOW_BANNER(true),
	KEY_APPINFO_BANNER_IMAGE_URL(""),
	KEY_APPINFO_BANNER_WEB_URL(""),
	KEY_APPINFO_BANNER_QID(""),
	KEY_APPINFO_BANNER_ACT_ID(-1),

	// for app upgrade
	KEY_CURRENT_VERSION_CODE(0),
	KEY_VERSION_LAST_IGNORE_TIME(0l),
	KEY_FORCE_UPGRADE_NEWEST_VERSION_CODE(-1),

	IS_ADD_SHORTCUT(false),

	// local scrape card
	KEY_IS_SHOW_LOCAL_SCRAPE_CARD(true),
	LOCAL_CARD_ACT_START(-1l),
	KEY_LOCATION_LAT(""),
	KEY_LOCATION_LON(""),
	KEY_LOCATION_PROVINCELON(""),
	KEY_LOCATION_CITY(""),
	KEY_LOCATION_DISTRICT(""),

	;

	/**
	 * Declared as Object so one field can hold boolean, string, int or long defaults through
	 * autoboxing.
	 */
	private Object defaultValue;

	@Override
	public Object getDefaultValue(){
		return defaultValue;
	}

	IndexPreference(Object value){
		this.defaultValue = value;
	}
}
