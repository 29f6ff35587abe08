/*
 * Wraps a GregorianCalendar that is set either to the current time or to a date string parsed by
 * the string constructor. Its getters return each field as an int or as a zero-padded string.
 * Static helpers turn a date into display text, choosing Korean or English ordering through
 * CLocale, or into a sortable file-name stamp. getGMT emits the 'T'/'Z' form that the string
 * constructor reads back in GMT.
 */
package com.britedor.roundee.util;

import android.content.Context;

import com.britedor.nxerfmc.util.NLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CDate {
  /**
   * The Korean and English arrays line up by index, so one index from iAmPm() or iWeek() selects
   * the matching word in either language.
   */
  private static final String[] KO_AM_PM  = { "오전", "오후" };
  private static final String[] EN_AM_PM  = { "AM", "PM" };
  private static final String[] KO_WEEK   = { "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };
  private static final String[] EN_WEEK   = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",  "Friday", "Saturday" };
  private static final String[] EN_MONTH  = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
  private static final String GMT = "GMT";

  private final Calendar _calendar;

  public enum DateType {
    ONLY_TIME, TILL_DAY, DATE_LINE, DATE_OR_TIME
  }

  public CDate() {
    _calendar = new GregorianCalendar();
  }

  /**
   * A null string leaves the calendar at the current time set by this().
   */
  public CDate(String s) {
    this();

    if(s != null) {
      boolean isGMT = s.endsWith("Z");
      String pattern;

      // Strings ending in 'Z' are parsed in GMT, and their pattern is chosen by shape: a 'T' means
      // the ISO form with milliseconds, otherwise a '.' means a space-separated form with
      // milliseconds, and otherwise the time stops at minutes. Other strings use the default time
      // zone, with a space meaning date plus hour and minute and no space meaning date only.
      if(isGMT) {
        if(s.indexOf("T") > -1) {
          pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        } else if(s.lastIndexOf(".") > -1) {
          pattern = "yyyy-MM-dd HH:mm:ss.SSS'Z'";
        } else {
          pattern = "yyyy-MM-dd HH:mm'Z'";
        }
      } else {
        if(s.indexOf(" ") > -1) {
          pattern = "yyyy-MM-dd HH:mm";
        } else {
          pattern = "yyyy-MM-dd";
        }
      }

      DateFormat format = new SimpleDateFormat(pattern);

      if(isGMT) {
        format.setTimeZone(TimeZone.getTimeZone(GMT));
      }

      // When parsing fails the error is only logged, so the object silently keeps the current
      // time.
      try {
        _calendar.setTime(format.parse(s));
      } catch (ParseException e) {
        NLog.e(e);
      }
    }
  }

  public long getTimeInMillis() {
    return _calendar.getTimeInMillis();
  }

  public int iYear() {
    return _calendar.get(Calendar.YEAR);
  }

  public String sYear() {
    return Integer.toString(iYear());
  }

  /**
   * Calendar.MONTH is zero-based, so adding one gives 1 to 12; sMonth subtracts one again to index
   * EN_MONTH.
   */
  public int iMonth() {
    return _calendar.get(Calendar.MONTH) + 1;
  }

  public String sMonth(boolean isKorean) {
    return isKorean ? String.format("%02d", iMonth()) : EN_MONTH[iMonth() - 1];
  }

  /**
   * DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives indexes 0 to 6 into the week
   * arrays, which start at Sunday.
   */
  public int iWeek() {
    return _calendar.get(Calendar.DAY_OF_WEEK) - 1;
  }

  public String sWeek(boolean isKorean) {
    return isKorean ? KO_WEEK[iWeek()] : EN_WEEK[iWeek()];
  }

  public int iDay() {
    return _calendar.get(Calendar.DAY_OF_MONTH);
  }

  public String sDay() {
    return String.format("%02d", iDay());
  }

  /**
   * AM_PM is 0 before noon and 1 after, which indexes the AM/PM arrays directly.
   */
  public int iAmPm() {
    return _calendar.get(Calendar.AM_PM);
  }

  public String sAmPm(boolean isKorean) {
    return isKorean ? KO_AM_PM[iAmPm()] : EN_AM_PM[iAmPm()];
  }

  /**
   * Calendar.HOUR is 0 to 11; sHour shows 0 as "12", so 00:30 reads 12:30 AM and 13:05 gives HOUR
   * 1, read as 1:05 PM.
   */
  public int iHour() {
    return _calendar.get(Calendar.HOUR);
  }

  public String sHour() {
    int iHour = iHour();

    return iHour == 0 ? "12" : Integer.toString(iHour);
  }

  public int iHour24() {
    return _calendar.get(Calendar.HOUR_OF_DAY);
  }

  public String sHour24() {
    return String.format("%02d", iHour24());
  }

  public int iMinute() {
    return _calendar.get(Calendar.MINUTE);
  }

  public String sMinute() {
    return String.format("%02d", iMinute());
  }

  public int iSecond() {
    return _calendar.get(Calendar.SECOND);
  }

  public String sSecond() {
    return String.format("%02d", iSecond());
  }

  public int iMillisecond() {
    return _calendar.get(Calendar.MILLISECOND);
  }

  /**
   * Padded to three digits, so 7 ms becomes "007".
   */
  public String sMillisecond() {
    return String.format("%03d", iMillisecond());
  }

  /**
   * Formats in GMT with a space, then splits at that space and rejoins the parts with 'T' and a
   * trailing 'Z'. The result matches the first 'Z' pattern of the string constructor, so it parses
   * back to the same instant.
   */
  public static String getGMT(long millisecond) {
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    format.setTimeZone(TimeZone.getTimeZone(GMT));

    String[] s = format.format(new Date(millisecond)).split(" ");

    return new StringBuilder(s[0]).append('T').append(s[1]).append('Z').toString();
  }

  /**
   * A null or unparseable string produces the current time, not an empty result.
   */
  public static String dateTime(Context context, String sDate, DateType typeIn) {
    return dateTime(context, new CDate(sDate), typeIn);
  }

  /**
   * Returns an empty string when date is null; otherwise typeIn picks the layout, and Korean puts
   * the year first while English puts it last.
   */
  public static String dateTime(Context context, CDate date, DateType typeIn) {
    StringBuilder sb = new StringBuilder();

    if (date != null) {
      boolean bIsKo = CLocale.isKorean(context);

      switch (typeIn) {
        case ONLY_TIME:
          if (bIsKo) {
            sb.append(date.sAmPm(bIsKo)).append(' ').append(date.sHour()).append(':').append(date.sMinute());
          } else {
            sb.append(date.sHour()).append(':').append(date.sMinute()).append(' ').append(date.sAmPm(bIsKo));
          }

          break;
        case TILL_DAY:
          if (bIsKo) {
            sb.append(date.sYear()).append('.').append(date.sMonth(bIsKo)).append('.').append(date.sDay());
          } else {
            sb.append(date.sMonth(bIsKo)).append('.').append(date.sDay()).append('.').append(date.sYear());
          }

          break;
        // The day number here is unpadded, and Korean also shows the month unpadded, unlike
        // TILL_DAY, which pads both.
        case DATE_LINE:
          if (bIsKo) {
            sb.append(date.sYear()).append("년 ");
            sb.append(date.iMonth()).append("월 ").append(date.iDay()).append("일 ");
            sb.append(date.sWeek(bIsKo));
          } else {
            sb.append(date.sWeek(bIsKo)).append(", ");
            sb.append(date.sMonth(bIsKo)).append(" ").append(date.iDay()).append(", ");
            sb.append(date.sYear());
          }

          break;
        // The date is compared field by field with a fresh current CDate. A match on year, month
        // and day shows only the time, as ONLY_TIME does; any other day shows a slash-separated
        // date, with the month padded for Korean but unpadded for English.
        case DATE_OR_TIME:
          CDate curDate = new CDate();

          if (date.iYear() == curDate.iYear() && date.iMonth() == curDate.iMonth() && date.iDay() == curDate.iDay()) {
            if (bIsKo) {
              sb.append(date.sAmPm(bIsKo)).append(' ').append(date.sHour()).append(':').append(date.sMinute());
            } else {
              sb.append(date.sHour()).append(':').append(date.sMinute()).append(' ').append(date.sAmPm(bIsKo));
            }
          } else {
            if (bIsKo) {
              sb.append(date.sYear()).append('/').append(date.sMonth(bIsKo)).append('/').append(date.sDay());
            } else {
              sb.append(date.iMonth()).append('/').append(date.sDay()).append('/').append(date.sYear());
            }
          }

          break;
      }
    }

    return sb.toString();
  }

  /**
   * Builds a stamp of shape yyyyMMdd_HHmmss_SSS from the current time in 24-hour form.
   * sMonth(true) is used to get a zero-padded month number whatever the locale.
   */
  public static String fileName() {
    CDate date = new CDate();

    StringBuilder sb = new StringBuilder();

    sb.append(date.sYear()).append(date.sMonth(true)).append(date.sDay()).append("_");
    sb.append(date.sHour24()).append(date.sMinute()).append(date.sSecond()).append("_").append(date.sMillisecond());

    return sb.toString();
  }
}
