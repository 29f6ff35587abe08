/*
 * Extends GregorianCalendar with chainable setters that load a time from text via SimpleDateFormat
 * or from epoch milliseconds, plus getters that return each field as an int or a formatted string.
 * Numeric getters shift the zero-based MONTH to 1-12; string getters either pad fields with %d,
 * %02d or %03d, or pass this calendar to %t conversions of String.format. Setters return this for
 * chaining, except that a failed parse returns null and leaves the time unchanged. toString
 * renders the yyyy-MM-dd HH:mm:ss form from the padded getters.
 */
package com.britedor.nxerfmc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <pre>
 *   <i>SimpleDateFormat</i> 사용법과 Calendar 사용법 숙지 필요.
 *   
 * MONTH는 0부터 시작. i.e. 12월은 11
 *   </pre>
 */
/** Calendar-format을 쉽게 사용하기 위해 만든 class */
public class ZCalendar extends GregorianCalendar {
	/**
	 * Each %t constant consumes one Calendar argument in String.format, as getString supplies; %tY
	 * gives the full year.
	 */
	public static final String FORMAT_YEAR = "%tY";
	/**
	 * Last two digits of the year, zero-padded, so a year ending in 5 gives "05".
	 */
	public static final String FORMAT_YEAR_SHORT = "%ty";
	/** month: short name, english */
	public static final String FORMAT_MONTH = "%tb";
	/** month: 01-12, int */
	public static final String FORMAT_MONTH_00 = "%tm";
	/** day: 1-31, int */
	public static final String FORMAT_DAY = "%te";
	/** day: 01-31, int needed 0 if single number */
	public static final String FORMAT_DAY_00 = "%td";
	/** day of week: short name */
	public static final String FORMAT_WEEK_KOR = "%ta";
	/**
	 * %tl gives 1-12 with no padding, so noon prints 12, whereas getHour_12 reads Calendar.HOUR
	 * and returns 0 for noon.
	 */
	public static final String FORMAT_HOUR_12 = "%tl"; // 12시간
	/** need 0 if single number */
	public static final String FORMAT_HOUR_24_00 = "%tH";
	public static final String FORMAT_MIN_00 = "%tM";
	public static final String FORMAT_SEC_00 = "%tS";
	/**
	 * Marker in lower case from the default locale.
	 */
	public static final String FORMAT_AM_PM_KOR = "%tp";
	/** one month: (365/12) -value */
	public static final float ONE_MONTH = 30.416666f;

	private static final long serialVersionUID = 1L;

	/** 요기서쓰는 patternString = {@link SimpleDateFormat} 의 patternString임. <br>
	 * timeString = {@link #setTime(String timeString)}로 넣는 것. <br>
	 * @return parse 실패 시 null
	 */
	public ZCalendar setTime(String patternString, String timeString) {
		Date date = null;
		try {
			// Parses with the default locale and time zone; SimpleDateFormat is lenient by
			// default, so month 13 rolls into the next year. A null argument or an invalid pattern
			// throws, since only ParseException is caught.
			date = new SimpleDateFormat(patternString).parse(timeString);
		} catch (ParseException e) {
			NLog.e(e);
		}
		// A null result means the parse failed, so chained callers must check it before
		// continuing.
		if (date == null) return null;

		setTime(date);
		
		return this;
	}

	/** yyyy-MM-dd 또는 yyyy-MM-dd HH:mm:ss format. 예) 1987-02-01 12:21:12
	 * @see {@link #setTime(String, String)}
	 */
	public ZCalendar setTime(String timeString) {
		// Only a length of exactly 10 selects the date-only pattern; any other length uses the
		// seconds pattern, so a string ending at minutes fails and returns null.
		String patternString = timeString.length() == 10 ? //
				"yyyy-MM-dd" : //
				"yyyy-MM-dd HH:mm:ss";
		return setTime(patternString, timeString);
	}
	
	/** 1970-01-01 0:0:0부터의 MILI SEC. */
	public ZCalendar setTimeInMilliseconds(long src) {
		setTimeInMillis(src);
		return this;
	}

	public ZCalendar setCurrentTime() {
		// Takes the instant from a fresh default Calendar; this calendar keeps its own time zone
		// and shows that instant in it.
		return setTimeInMilliseconds(getInstance().getTime().getTime());
	}

	/** @return {@link Date} */
	public static Date getCurrentTime() {
		// Static: built from a new Calendar, not from any ZCalendar instance.
		return getInstance().getTime();
	}
	
	/** @return 1970-01-01 0:0:0부터의 MILI SEC. */
	public static long getCurrentTimeInMillis() {
		return getInstance().getTime().getTime();
	}

	// number format
	// ////////////////////////
	public int getYear() {
		return get(Calendar.YEAR);
	}

	public int getMonth() {
		// MONTH runs 0-11, so December (11) returns 12.
		return get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return get(Calendar.DATE);
	}

	public int getWeek() {
		// Returns Calendar constants, SUNDAY as 1 through SATURDAY as 7.
		return get(Calendar.DAY_OF_WEEK);
	}

	public int getHour_12() {
		// Calendar.HOUR runs 0-11, so both noon and midnight give 0.
		return get(Calendar.HOUR);
	}

	public int getHour_24() {
		return get(Calendar.HOUR_OF_DAY);
	}

	public int getMin() {
		return get(Calendar.MINUTE);
	}

	public int getSec() {
		return get(Calendar.SECOND);
	}

	public int getMilliSec() {
		return get(Calendar.MILLISECOND);
	}

	/** @return {@link Calendar#AM} or {@link Calendar#PM} */
	public int getAM_PM() {
		return get(Calendar.AM_PM);
	}

	// String format
	// //////////////////
	/** %d */
	public String getStringYear() {
		return String.format("%d", get(Calendar.YEAR));
	}

	/** %ty */
	public String getStringYearShort() {
		return String.format(FORMAT_YEAR_SHORT, this);
	}

	/** %d - 1-12 */
	public String getStringMonth() {
		return String.format("%d", get(Calendar.MONTH) + 1);
	}

	/** %02d - 01-12 */
	public String getStringMonth_00() {
		// Zero-pads to two digits, e.g. March gives "03".
		return String.format("%02d", get(Calendar.MONTH) + 1);
	}

	/** %d */
	public String getStringDay() {
		return String.format("%d", get(Calendar.DATE));
	}

	/** %02d */
	public String getStringDay_00() {
		return String.format("%02d", get(Calendar.DATE));
	}

	public String getStringWeek() {
		String retval;

		// The default branch covers SUNDAY, the only DAY_OF_WEEK value with no case.
		switch (get(Calendar.DAY_OF_WEEK)) {
		case (Calendar.MONDAY):
			retval = "Mon";
			break;
		case (Calendar.TUESDAY):
			retval = "Tues";
			break;
		case (Calendar.WEDNESDAY):
			retval = "Wednes";
			break;
		case (Calendar.THURSDAY):
			retval = "Thurs";
			break;
		case (Calendar.FRIDAY):
			retval = "Fri";
			break;
		case (Calendar.SATURDAY):
			retval = "Sat";
			break;
		default:
			retval = "Sun";
		}

		return retval;
	}

	public String getStringWeekKor() {
		String retval;

		switch (get(Calendar.DAY_OF_WEEK)) {
		case (Calendar.MONDAY):
			retval = "월";
			break;
		case (Calendar.TUESDAY):
			retval = "화";
			break;
		case (Calendar.WEDNESDAY):
			retval = "수";
			break;
		case (Calendar.THURSDAY):
			retval = "목";
			break;
		case (Calendar.FRIDAY):
			retval = "금";
			break;
		case (Calendar.SATURDAY):
			retval = "토";
			break;
		default:
			retval = "일";
		}

		return retval;
	}

	public String getStringHour_12() {
		return String.format("%d", get(Calendar.HOUR));
	}

	public String getStringHour_12_00() {
		return String.format("%02d", get(Calendar.HOUR));
	}

	public String getStringHour_24() {
		return String.format("%d", get(Calendar.HOUR_OF_DAY));
	}

	public String getStringHour_24_00() {
		return String.format("%02d", get(Calendar.HOUR_OF_DAY));
	}

	public String getStringMin() {
		return String.format("%d", get(Calendar.MINUTE));
	}

	public String getStringMin_00() {
		return String.format("%02d", get(Calendar.MINUTE));
	}

	public String getStringSec() {
		return String.format("%d", get(Calendar.SECOND));
	}

	public String getStringSec_00() {
		return String.format("%02d", get(Calendar.SECOND));
	}

	public String getStringMilliSec() {
		return String.format("%d", get(Calendar.MILLISECOND));
	}

	public String getStringMilliSec_000() {
		// Pads to three digits, so 7 ms gives "007".
		return String.format("%03d", get(Calendar.MILLISECOND));
	}

	public String getStringam_pm() {
		// AM_PM is 0 for AM and 1 for PM.
		return (get(Calendar.AM_PM) == 0 ? "am" : "pm");
	}

	public String getStringAm_Pm() {
		return (get(Calendar.AM_PM) == 0 ? "Am" : "Pm");
	}

	public String getStringAM_PM() {
		return (get(Calendar.AM_PM) == 0 ? "AM" : "PM");
	}

	public String getStringAM_PMKor() {
		return (get(Calendar.AM_PM) == 0 ? "오전" : "오후");
	}

	/** format의 %t 변환 최대 8개까지 이 calendar로 채움 */
	public String getString(String format) {
		// Passes this eight times so up to eight non-indexed %t conversions each get an argument;
		// e.g. "%tY-%tm-%td" gives year-month-day, while a ninth conversion throws
		// MissingFormatArgumentException.
		return String.format(format, this, this, this, this, this, this, this, this);
	}

	/**
	 * The year uses %d without padding, so years below 1000 print fewer than four digits; the
	 * other fields are two digits with a 24-hour clock.
	 */
	@Override
	public String toString() {
		// yyyy-MM-dd HH:mm:ss
		StringBuilder retval = new StringBuilder(getStringYear());
		retval.append('-').append(getStringMonth_00());
		retval.append('-').append(getStringDay_00());
		retval.append(' ').append(getStringHour_24_00());
		retval.append(':').append(getStringMin_00());
		retval.append(':').append(getStringSec_00());

		return retval.toString();
	}
}
