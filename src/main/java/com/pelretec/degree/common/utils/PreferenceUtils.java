package com.pelretec.degree.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelretec.degree.base.BaseApplication;

/**
 * Typed access to the app's shared preferences. Keys are enum constants implementing
 * DefaultValueInterface; a key that was never stored reads as the constant's default value.
 */
public class PreferenceUtils {

    public interface DefaultValueInterface {
        Object getDefaultValue();
    }

    private static Preference preference = new Preference();

    public static Preference getPreference() {
        return preference;
    }

    /**
     * The shared preferences are looked up on every call, so an instance kept in a static field
     * keeps working when the application changes.
     */
    public static class Preference {

        private Gson gson = new Gson();

        private SharedPreferences getSharedPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getApplication());
        }

        private static Object getDefault(Enum<?> key) {
            if (key instanceof DefaultValueInterface) {
                return ((DefaultValueInterface) key).getDefaultValue();
            }
            return null;
        }

        public boolean getBoolean(Enum<?> key) {
            Object def = getDefault(key);
            return getSharedPreferences().getBoolean(key.name(),
                    def == null ? false : (Boolean) def);
        }

        public void setBoolean(Enum<?> key, boolean value) {
            getSharedPreferences().edit().putBoolean(key.name(), value).apply();
        }

        public void setInt(Enum<?> key, int value) {
            getSharedPreferences().edit().putInt(key.name(), value).apply();
        }

        public long getLong(Enum<?> key) {
            Object def = getDefault(key);
            return getSharedPreferences().getLong(key.name(),
                    def == null ? 0L : ((Number) def).longValue());
        }

        public void setLong(Enum<?> key, long value) {
            getSharedPreferences().edit().putLong(key.name(), value).apply();
        }

        public String getString(Enum<?> key) {
            Object def = getDefault(key);
            return getSharedPreferences().getString(key.name(),
                    def == null ? null : def.toString());
        }

        public void setString(Enum<?> key, String value) {
            getSharedPreferences().edit().putString(key.name(), value).apply();
        }

        /**
         * Objects are stored as JSON.
         */
        @SuppressWarnings("unchecked")
        public <T> T getObject(Enum<?> key, Class<T> clazz) {
            String json = getSharedPreferences().getString(key.name(), null);
            if (json == null) {
                return (T) getDefault(key);
            }
            return gson.fromJson(json, clazz);
        }

        /**
         * A null value removes the key, so getObject gives the default again.
         */
        public void setObject(Enum<?> key, Object value) {
            if (value == null) {
                restoreToDefault(key);
            } else {
                getSharedPreferences().edit().putString(key.name(), gson.toJson(value)).apply();
            }
        }

        public void restoreToDefault(Enum<?> key) {
            getSharedPreferences().edit().remove(key.name()).apply();
        }
    }
}
