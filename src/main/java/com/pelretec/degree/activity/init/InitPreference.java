/*
 * Preference keys with their defaults for the startup flow. KEY_IS_SHOWED_GUIDE is false until
 * GuideActivity sets it.
 */
package com.pelretec.degree.activity.init;

import com.pelretec.degree.common.utils.PreferenceUtils;

public enum InitPreference implements PreferenceUtils.DefaultValueInterface {
    KEY_IS_SHOWED_GUIDE(false);

    private Object defaultValue;

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    InitPreference(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
