/*
 * Keeps a stored offset between the device clock and the server clock, and uses it to estimate the
 * current server time. It also checks two opening windows against that estimate in GMT+8.
 * setServerDate records the offset, and both window checks read it through
 * getApproximateServerTime.
 */
package com.pelretec.degree.common.utils;

import com.pelretec.degree.common.CommonPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.ParseException;

public class DateUtils {
	/**
	 * One shared Preference instance is fetched when the class is first loaded.
	 */
	private static PreferenceUtils.Preference preference = PreferenceUtils.getPreference();

	/** 修正服务器时间 */
	public static void setServerDate(long serverTime) {
		// The offset is local minus server. For example, a local time of 1,000,500 ms and a server
		// time of 1,000,000 ms store 500. Later estimates subtract 500 from the local clock.
		preference.setLong(CommonPreference.KEY_CURRENT_TIME_OFFSET,
				System.currentTimeMillis() - serverTime);
	}

	/** 获取近似服务器时间 */
	public static Date getApproximateServerTime() {
		return new Date(System.currentTimeMillis()
				- preference
						.getLong(CommonPreference.KEY_CURRENT_TIME_OFFSET));
	}

	/** 获取近似服务器时间，单位毫秒 */
	public static long getApproximateServerTimeMillis() {
		return System.currentTimeMillis()
				- preference
						.getLong(CommonPreference.KEY_CURRENT_TIME_OFFSET);
	}

	/**
	 * 判断时间是否同一天
	 */
	public static boolean isSameDay(long oldTime, long newTime)
			throws ParseException {
		// The comparison uses the device's default time zone, not GMT+8, and only the calendar
		// date counts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = sdf.format(Long.valueOf(newTime));
		String saveTime = sdf.format(Long.valueOf(oldTime));
		if (nowTime.equals(saveTime)) {
			return true;
		}
		return false;
	}

	/**
	 * 问老师8点至22:45开放
	 * */
	public static boolean isAskTeacherOn() {
		boolean flag = false;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// 按GMT+8时区计算,已经修正了本地与服务器的时间差
		c.setTimeInMillis(getApproximateServerTime().getTime());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Open from 08:00 through 22:45. For example, 22:45 gives true, 22:46 gives false, and
		// 07:59 gives false.
		if (hour < 23 && hour >= 8 && !(hour == 22 && minute > 45)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 晚上7~10点开放
	 * */
	public static boolean isAskNiuDanOn() {
		boolean flag = false;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// 按GMT+8时区计算,已经修正了本地与服务器的时间差
		c.setTimeInMillis(getApproximateServerTime().getTime());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Open from 19:00 through 21:59; 22:00 is already closed.
		if (hour >= 19 && hour < 22) {
			flag = true;
		}
		return flag;
	}
}
