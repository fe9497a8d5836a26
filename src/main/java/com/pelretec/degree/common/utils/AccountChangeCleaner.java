/*
 * Clears the first-page API cache when the user logs out, then resets chosen preference values to
 * their defaults. Each enum class in a fixed list is checked for the ResetOnLogout marker. If the
 * enum type itself carries the marker, every constant is reset. Otherwise only the constants whose
 * own declaration carries it are reset. A failure in one class is printed and does not stop the
 * remaining classes.
 */
package com.pelretec.degree.common.utils;

import com.pelretec.degree.activity.index.IndexPreference;
import com.pelretec.degree.common.CommonPreference;
import com.pelretec.degree.common.net.API;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * 清理登出数据
 */
@SuppressWarnings("rawtypes")
public class AccountChangeCleaner {
	/**
	 * Runtime retention is required because the marker is read by reflection through
	 * isAnnotationPresent during logout.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.FIELD })
	public @interface ResetOnLogout {
	}

	private static final Class[] preferenceClasses = new Class[] {
			CommonPreference.class, IndexPreference.class, };

	public static void onLogout() {
		API.clearFirstPageCache();
		// Each class is handled in its own try so that one reflection failure still lets the later
		// classes reset.
		for (Class c : preferenceClasses) {
			try {
				explainAnnotation(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void explainAnnotation(
			@SuppressWarnings("rawtypes") Class<? extends PreferenceUtils.DefaultValueInterface> entity) {
		// A class that is not an enum is passed over without any reset.
		if (entity.isEnum()) {
			if (entity.isAnnotationPresent(ResetOnLogout.class)) {
				restoreToDefault(entity);
			} else {
				for (PreferenceUtils.DefaultValueInterface p : entity
						.getEnumConstants()) {
					Enum enumP = (Enum) p;
					try {
						// An enum constant is compiled as a field named after the constant, so
						// looking it up by name() reaches the annotations written on that
						// constant.
						Field field = entity.getDeclaredField(enumP.name());
						if (field.isAnnotationPresent(ResetOnLogout.class)) {
							restoreToDefault(enumP);
						}
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void restoreToDefault(
			Class<? extends PreferenceUtils.DefaultValueInterface> entity) {
		// Every constant of a marked enum type is reset through the one shared Preference obtained
		// here.
		PreferenceUtils.Preference preference = PreferenceUtils.getPreference();
		for (PreferenceUtils.DefaultValueInterface p : entity
				.getEnumConstants()) {
			preference.restoreToDefault((Enum) p);
		}
	}

	private static void restoreToDefault(Enum p) {
		PreferenceUtils.Preference preference = PreferenceUtils.getPreference();
		preference.restoreToDefault(p);
	}
}
