/*
 * Turns timestamp strings in the pattern yyyy-MM-dd HH:mm:ss into display text: a short
 * month-day-year form, a US numeric date, or a relative age built from localized unit strings in
 * the app's resources. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. The age and US-date methods catch any failure, log it through AppLog and return
 * an empty string.
 */
package com.zenrovel.mosaic.utilities;

import android.content.Context;

import com.zenrovel.mosaic.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Provides date/time formatting.
 */
public final class DateTimeUtils {
	public static final DateTimeUtils INSTANCE = new DateTimeUtils();

	private DateTimeUtils() {
	}


	/**
	 * Converts a date string in the format "yyyy-MM-dd HH:mm:ss" to the format
	 * MMM dd, yyyy.
	 */
	public static String formatMonthDayYear(final String dateTime) {
		// Parsed in the device's default time zone, unlike getTimeAgo, which parses as UTC.
		SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = originalFormat.parse(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}


		SimpleDateFormat newFormat = new SimpleDateFormat("MMM dd, yyyy");

		return newFormat.format(date);
	}

	/**
	 * Describes how long ago the given UTC date string ("yyyy-MM-dd HH:mm:ss") was,
	 * or returns an empty string if it cannot be parsed.
	 */
	public static String getTimeAgo(String dateTime, Context mContext) {

		String timeAgo = "";

		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// The input is read as a UTC instant and compared with the current time, so the result
			// does not depend on the device zone.
			date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date past = date_format.parse(dateTime);
			Date now = new Date();
			long seconds = (now.getTime() - past.getTime()) / 1000;
			long minutes = seconds / 60;
			long hours = minutes / 60;
			long days = hours / 24;
			long weeks = days / 7;
			// Months are counted as 31 days. So 365 days gives 11 months with weeks at 52, and
			// years first reaches 1 at 372 days, which is 12 months.
			long months = days / 31;
			long years = months / 12;

			// A time equal to or after now gives justnow. Otherwise the largest nonzero unit wins:
			// 90 minutes gives 1 hr, 30 seconds gives 30 secs, and under one second gives 0 secs.
			// The singular resource is used only for exactly 1.
			if (past.before(now)) {

				if (years > 0) {
					timeAgo = Long.toString(years) + " " +
							((years == 1) ? mContext.getString(R.string.year) : mContext.getString(R.string.years));
				} else if (months > 0) {
					timeAgo = Long.toString(months) + " " +
							((months == 1) ? mContext.getString(R.string.month) : mContext.getString(R.string.months));
				} else if (weeks > 0) {
					timeAgo = Long.toString(weeks) + " " +
							((weeks == 1) ? mContext.getString(R.string.week) : mContext.getString(R.string.weeks));
				} else if (days > 0) {
					timeAgo = Long.toString(days) + " " +
							((days == 1) ? mContext.getString(R.string.day) : mContext.getString(R.string.days));
				} else if (hours > 0) {
					timeAgo = Long.toString(hours) + " " +
							((hours == 1) ? mContext.getString(R.string.hr) : mContext.getString(R.string.hrs));
				} else if (minutes > 0) {
					timeAgo = Long.toString(minutes) + " " +
							((minutes == 1) ? mContext.getString(R.string.min) : mContext.getString(R.string.mins));
				} else {
					timeAgo = Long.toString(seconds) + " " +
							((seconds == 1) ? mContext.getString(R.string.sec) : mContext.getString(R.string.secs));
				}
			} else {
				timeAgo = mContext.getString(R.string.justnow);
			}


		} catch (Exception e) {
			// A parse failure, or a failure reading a resource, leaves timeAgo as the empty
			// string.
			AppLog.logException("DateTimeUtils", e);
		}

		return timeAgo;
	}

	/**
	 * Converts a date string in the format yyyy-MM-dd HH:mm:ss to MM/dd/yyyy
	 */
	public static String formatDateUs(String dt) {

		SimpleDateFormat original_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat required_format = new SimpleDateFormat("MM/dd/yyyy");
		String date = "";
		try {
			// If parsing fails, the empty string initialised above is returned.
			date = required_format.format(original_format.parse(dt));

		} catch (Exception e) {
			AppLog.logException("DateTimeUtils", e);
		}

		return date;
	}

}
