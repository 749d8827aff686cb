/*
 * Formats and parses times with SimpleDateFormat, using the default time zone and, unless a Locale
 * is given, the default locale. It turns the gap between two millisecond timestamps into whole
 * days, hours or minutes, and from those into "just now", "N minutes/hours/days ago" style labels
 * or a date. It also holds a static last-click time used to filter double clicks across all
 * callers.
 */
package com.garrora.kaoyanpro.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Shared by every caller of isFastDoubleClick and updated only when a click is accepted.
	 */
	private static long lastClickTime; 
	public static String formateMillis(long timeMillis, String formatePattern) {
		DateFormat sdf = new SimpleDateFormat(formatePattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return sdf.format(calendar.getTime());
	}
	
	
	public static String formateMillis(long timeMillis, String formatePattern, Locale local) {
		DateFormat sdf = new SimpleDateFormat(formatePattern, local);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Integer division truncates toward zero, so 47 hours gives 1 day. A negative gap gives zero
	 * or a negative count.
	 */
	public static long countMillisDay(long startTimeMillis, long endTimeMillis) {
		return (endTimeMillis - startTimeMillis) / (1000 * 60 * 60 * 24);
	}

	public static long countMillisHour(long startTimeMillis, long endTimeMillis) {
		return (endTimeMillis - startTimeMillis) / (1000 * 60 * 60);
	}

	public static long countMillisMin(long startTimeMillis, long endTimeMillis) {
		return (endTimeMillis - startTimeMillis) / (1000 * 60);
	}

	/**
	 * Returns 0 when parsing fails for any reason, including a null string, so 0 cannot be told
	 * apart from the epoch.
	 */
	public static long getMillisFromFormateString(String timeStr, String formate) {
		long mills = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		try {
			mills = sdf.parse(timeStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mills;
	}
	
	/**
	 * The largest unit wins. One day or more shows a month-day date. Otherwise whole hours are
	 * shown, then minutes, and anything under a minute reads "just now". For example, a 90-minute
	 * gap gives 1 day 0 and 1 hour, so the label is 1 hour ago.
	 */
	public static String getTimeDistanceStr(long modifyMills,long curTimeMills) {
		String distanceStr;
		if (countMillisDay(modifyMills, curTimeMills) >= 1) {
			distanceStr = formateMillis(modifyMills, "MM月dd日");
		} else if (countMillisHour(modifyMills, curTimeMills) >= 1) {
			distanceStr = countMillisHour(modifyMills, curTimeMills) + "小时前";
		} else {
			long minTime = countMillisMin(modifyMills, curTimeMills);
			if (minTime < 1) {
				distanceStr = "刚刚";
			} else {
				distanceStr = minTime + "分钟前";
			}
		}

		return distanceStr;
	}
	
	/**
	 * A nonpositive timestamp or a time later than now yields a yyyy-MM-dd date. Otherwise the gap
	 * in seconds picks the bucket: under 60 is "just now", then minutes, hours or days, and from a
	 * week on the date is shown. For example, 3 days 5 hours gives 3 days ago.
	 */
	public static String getNewsCommentTimeFormat(long mills,long curMills){
		String result = "";
		String commonTimeFormat = "yyyy-MM-dd";
		if (mills <= 0||curMills<=0) {
			result = formateMillis(mills, commonTimeFormat);
		}
			
		if(curMills<mills){
			result = formateMillis(mills, commonTimeFormat);
		}

		if(TextUtils.isEmpty(result)){
			long span = (curMills - mills) / 1000;
			long oneMinTime = 60;
			long oneHourTime = 60 * 60;
			long oneDayTime = 60 * 60 * 24;
			long oneWeekTime = 60 * 60 * 24 * 7;
			
			if(span < oneMinTime){
				result = "刚刚";
			}else if(span >= oneMinTime && span < oneHourTime){
				result = (span/oneMinTime) + "分钟前";
			}else if(span >= oneHourTime && span < oneDayTime){
				result = (span/oneHourTime) + "小时前";
			}else if(span >= oneDayTime && span < oneWeekTime){
				result = (span/oneDayTime) + "天前";
			}else{
				result = formateMillis(mills, commonTimeFormat);
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same rules and thresholds as getNewsCommentTimeFormat.
	 */
	public static String getThreadTimeFormat(long mills,long curMills){
		String result = "";
		String commonTimeFormat = "yyyy-MM-dd";
		if (mills <= 0||curMills<=0) {
			result = formateMillis(mills, commonTimeFormat);
		}
			
		if(curMills<mills){
			result = formateMillis(mills, commonTimeFormat);
		}
		
		if(TextUtils.isEmpty(result)){
			long span = (curMills - mills) / 1000;
			long oneMinTime = 60;
			long oneHourTime = 60 * 60;
			long oneDayTime = 60 * 60 * 24;
			long oneWeekTime = 60 * 60 * 24 * 7;
			
			if(span < oneMinTime){
				result = "刚刚";
			}else if(span >= oneMinTime && span < oneHourTime){
				result = (span/oneMinTime) + "分钟前";
			}else if(span >= oneHourTime && span < oneDayTime){
				result = (span/oneHourTime) + "小时前";
			}else if(span >= oneDayTime && span < oneWeekTime){
				result = (span/oneDayTime) + "天前";
			}else{
				result = formateMillis(mills, commonTimeFormat);
			}
		}
		
		return result;
	}
	
	/**
	 * A click within 500 ms after the last accepted one is reported as a double click and does not
	 * move lastClickTime. A clock jump backwards gives timeD <= 0, which counts as a fresh click.
	 */
	public static boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();    
        long timeD = time - lastClickTime;  
        if ( 0 < timeD && timeD < 500 ) {   
            return true;    
        }    
        lastClickTime = time;    
        return false;    
    } 
	
	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date StringToDate(String date, String formate) {
		DateFormat sdf = new SimpleDateFormat(formate);
		Date dateResult = null;
		try {
			dateResult = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateResult;
	}
}
