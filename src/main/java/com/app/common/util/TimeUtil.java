/*
 * Static time helpers: formatting a millisecond timestamp, measuring the gap between two
 * minute-precision date strings, and a shared one-second click gate.
 */
package com.app.common.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final int TIME_LIMIT = 1000;
	private static long clickTime;

	/**
	 * 将毫秒时间戳转成 yyyy.MM.dd HH:mm 格式的本地时间.
	 */
	public static String transformTime(String timeStr) {
		String time = "";
		if (!TextUtils.isEmpty(timeStr)) {
			long longTime;
			try {
				// A non-numeric string is caught here and leaves the empty result.
				longTime = Long.valueOf(timeStr);
				Date date = new Date(longTime);
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
				time = format.format(date);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
		return time;
	}


	public static long getTimeInterval(String startTime,String endTime) {
		long timeInterval=0;
		if(!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)){
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());//设置日期格式
				Date daStartTime    = df.parse(startTime);
				Date daEndTime = df.parse(endTime);
				// The result is start minus end, so a start 30 minutes after the end gives
				// 1800000. Minute precision keeps real gaps at multiples of 60000, so the -1 error
				// value cannot collide with one.
				timeInterval=daStartTime.getTime()-daEndTime .getTime();
			} catch (ParseException e) {
				timeInterval=-1;
				e.printStackTrace();
			}
		}
		return timeInterval;
	}

	////防暴击////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isClick() {
		// clickTime is updated on every call, even when this returns false, so taps every 500 ms
		// keep being rejected. The first call passes because clickTime starts at 0.
		boolean timeout = (System.currentTimeMillis() - clickTime) >= TIME_LIMIT;
		clickTime = System.currentTimeMillis();
		return timeout;
	}
}
