/*
 * Date helpers: relative labels such as 分钟前, whole-day differences, and conversions between
 * timestamps, strings and Date. format sorts elapsed milliseconds into buckets using the toSeconds
 * to toYears chain, where each step divides the previous unit. getDateString instead compares the
 * calendar fields of now and the date one at a time. AlarmService uses ConverStringToDate to turn
 * the bus start string into the alarm time.
 */
package com.jalvero.mobileapproval.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilsDate
{

	private static final long ONE_MINUTE = 1000L * 60;

	private static final long ONE_HOUR = ONE_MINUTE * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	private static final long ONE_WEEK = ONE_DAY * 7;
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_YEAR_AGO = "年前";
	private static final String ONE_MONTH_AGO = "月前";

	public UtilsDate()
	{
	}

	/**
	 * 「时间格式化」将时间格式化为多久之前
	 * 
	 * @param date
	 * @return
	 */
	public static String format(Date date)
	{
		// A future date gives a negative delta and lands in the first branch, which shows 1秒前.
		final long delta =  new Date().getTime() - date.getTime();
		if (delta < 1L * ONE_MINUTE)
		{
			final long seconds = toSeconds(delta);
			return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
		}
		if (delta < 45L * ONE_MINUTE)
		{
			final long minutes = toMinutes(delta);
			return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		}
		if (delta < 24L * ONE_HOUR)
		{
			// Example: 50 minutes passes the 45-minute test, but toHours gives 0, so the clamp
			// shows 1小时前.
			final long hours = toHours(delta);
			return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		}
		if (delta < 48L * ONE_HOUR)
		{
			return "昨天";
		}
		if (delta < 30L * ONE_DAY)
		{
			final long days = toDays(delta);
			return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
		}
		// Up to 336 days (48 weeks) counts in 30-day months, so 100 days gives 3月前.
		if (delta < 12L * 4L * ONE_WEEK)
		{
			final long months = toMonths(delta);
			return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
		}
		else
		{
			// Example: 400 days gives 13 months and then 1年前, while 340 days gives 11 months and 0
			// years, which is clamped to 1年前.
			final long years = toYears(delta);
			return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
		}
	}

	private static long toSeconds(long date)
	{
		return date / 1000L;
	}

	private static long toMinutes(long date)
	{
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date)
	{
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date)
	{
		return toHours(date) / 24L;
	}

	private static long toMonths(long date)
	{
		return toDays(date) / 30L;
	}

	private static long toYears(long date)
	{
		return toMonths(date) / 12L;
	}

	/**
	 * 将时间转成相对当前时间的描述String
	 * 
	 * @param date
	 * @param targetDate
	 * @return
	 */
	public static String getDateString(Date date, Long targetDate)
	{
		Calendar mycalendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 年差
		if ((mycalendar.get(Calendar.YEAR) - (date.getYear() + 1900)) > 0)
		{
			return sdf.format(date);
		}

		// 月差
		if ((mycalendar.get(Calendar.MONTH) - date.getMonth()) > 0)
		{
			return sdf.format(date);
		}
		// 一周后 天差
		if ((mycalendar.get(Calendar.DATE) - date.getDate()) > 6)
		{
			return sdf.format(date);
		}
		if ((mycalendar.get(Calendar.DATE) - date.getDate()) > 0
				&& (mycalendar.get(Calendar.DATE) - date.getDate()) <= 6)
		{
			return (mycalendar.get(Calendar.DATE) - date.getDate()) + "天前";
		}
		// 时间差
		if ((mycalendar.get(Calendar.HOUR_OF_DAY) - date.getHours()) > 0)
		{
			return (mycalendar.get(Calendar.HOUR_OF_DAY) - date.getHours())
					+ "小时前";
		}
		// 分钟差
		if ((mycalendar.get(Calendar.MINUTE) - date.getMinutes()) > 0)
		{
			return (mycalendar.get(Calendar.MINUTE) - date.getMinutes())
					+ "分钟前";
		}

		if ((mycalendar.get(Calendar.SECOND) - date.getSeconds()) > 0)
		{
			return (mycalendar.get(Calendar.SECOND) - date.getSeconds())
					+ "秒前";
		}
		if ((mycalendar.get(Calendar.SECOND) - date.getSeconds()) == 0)
		{
			return "刚刚";
		}

		// Reached when the date's second is ahead of the current one, and the plain date is
		// returned.
		return sdf.format(date);
	}

	/**
	 * UNIX毫秒时间戳比较 返回前者与后者的时差
	 * 
	 * @param fDate
	 *            较大的时间
	 * @param oDate
	 *            较小的时间
	 * @return 相差天数加1
	 */
	public static int dateDiff(long fDate, long oDate)
	{
		int days = 0;
		long diff = fDate - oDate;
		try
		{
			// Integer division drops partial days before one is added, so 36 hours gives 1 and
			// then 2, and equal times give 1. Because of abs, the order of the arguments does not
			// matter.
			days = (int) Math.abs((diff / (24 * 60 * 60 * 1000)));

			days += 1;
		}
		catch (Exception e)
		{

		}
		return days;
	}
	
	public static String ConverLongToDate(String str,String type){
		Long time = 0L;
		// Fewer than 10 characters gives an empty string. Exactly 10 are taken as seconds and
		// multiplied by 1000, and longer values are taken as milliseconds. A non-numeric string
		// throws NumberFormatException from parseLong.
		if(Utils.isNull(str) || str.length() < 10) {
			return "";
		} else if(str.length() == 10) {
			time = Long.parseLong(str) * 1000;
		} else {
			time = Long.parseLong(str);
		}
		
		SimpleDateFormat format = new SimpleDateFormat(type);
		return format.format(new Date(time));
	}
		
	
   public static long getCurrentTime() {
    
       return System.currentTimeMillis();
   }
   
   public static int getYear(){
	   return Calendar.getInstance().get(Calendar.YEAR);
   }
   
   public static int getMonth(){
	   // Zero-based month, the same as Calendar.MONTH.
	   return Calendar.getInstance().get(Calendar.MONTH);
   }
   
   public static int getDay(){
	   return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
   }
   
   public static int getHour(){
	   // Calendar.HOUR is the 12-hour field, from 0 to 11.
	   return Calendar.getInstance().get(Calendar.HOUR);
   }

   public static String ConverDateToString(Date date){
	   DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	   return df.format(date);
   }
   
   
  public static Date ConverStringToDate(String str) {
	  // Appending ":00" lets a 16-character "yyyy-MM-dd HH:mm" value parse with the pattern that
	  // includes seconds.
	  if(Utils.isNull(str) || str.length() < 18){
		  str += ":00";
	  }
	  DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  Date date = null;
	try {
		
		date = df.parse(str);
	} catch (ParseException e) {
		e.printStackTrace();
		// An unparseable string yields the current time instead of null, so callers such as
		// AlarmService always get a Date.
		return new Date();
	}
	return date;
  }
}
