/*
 * Preference keys, each carrying the default value exposed through
 * PreferenceUtils.DefaultValueInterface. Where no value has been stored, that default applies: 0L
 * for the time entries, empty strings for the sign keys, and null for the user info and token.
 */
package com.pelretec.degree.common;

import com.pelretec.degree.common.utils.AccountChangeCleaner;
import com.pelretec.degree.common.utils.PreferenceUtils;

public enum CommonPreference implements PreferenceUtils.DefaultValueInterface {
  KEY_CURRENT_TIME_OFFSET(0L),

  KEY_ANTISPAM_SIGN_A(""),
  KEY_ANTISPAM_SIGN_B(""),

  /**
   * Marked with the ResetOnLogout annotation, which distinguishes it from the other keys.
   */
  @AccountChangeCleaner.ResetOnLogout
  KEY_USER_INFO(null), // 用户基本信息

  SINA_TOKEN(null),
  SINA_EXPIRES_TIME(0L),
  ;

  private Object defaultValue;

  private CommonPreference(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  @Override
  public Object getDefaultValue() {
    return defaultValue;
  }
}
