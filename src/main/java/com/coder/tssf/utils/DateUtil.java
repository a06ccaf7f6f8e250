/*
 * Turns a timestamp in seconds into a "yyyy-MM-dd HH:mm:ss" string in the device's default time
 * zone.
 */
package com.coder.tssf.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class DateUtil {

	/** 把以秒为单位的时间戳转成 yyyy-MM-dd HH:mm:ss */
	public static String getDateString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Converts seconds to the milliseconds that Date expects, for example 2 becomes 2000. A
		// new formatter is made on each call.
		return sdf.format(new Date(time * 1000));
	}
}
