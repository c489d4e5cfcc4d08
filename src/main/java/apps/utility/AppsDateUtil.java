/*
 * Static helpers that convert between Date, String and Calendar, compare times and shift dates by
 * one day. The pattern-based methods build a new SimpleDateFormat on each call in the default time
 * zone, while getDateAndWeekday fixes GMT+8. A ParseException is caught and turned into null, 0 or
 * false, depending on the method, rather than being thrown.
 */
package apps.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * date util
 */
public class AppsDateUtil {
    /**
     * This is the pattern for the one-argument overloads: fields are zero-padded and hours use the
     * 24-hour clock.
     */
    private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getStringFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Returns null when the text does not match DATE_FORMAT; only ParseException is caught.
     */
    public static Date getDateFromString(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getStringFromDate(Date date, String template) {
        SimpleDateFormat sdf = new SimpleDateFormat(template);
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public static Date getDateFromString(String string, String template) {
        SimpleDateFormat sdf = new SimpleDateFormat(template);
        Date date = null;
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the first length characters, so length 10 on a DATE_FORMAT string keeps the
     * yyyy-MM-dd part. A length beyond the string, or a null date, yields an empty string.
     */
    public static String getStringFromDateString(String date, int length) {
        String s = "";
        try {
            s = date.substring(0, length);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }

    public static long getTimeIntervalFromString(String date) {
        Date d = AppsDateUtil.getDateFromString(date);
        // Gives milliseconds since the epoch, or 0 when parsing fails.
        return d == null ? 0 : d.getTime();
    }

    public static long getTimeIntervalFromString(String date, String dateFormat) {
        long l = 0;
        try {
            Date d = AppsDateUtil.getDateFromString(date, dateFormat);
            // A failed parse leaves d null; the resulting NullPointerException is caught and 0 is
            // returned.
            l = d.getTime();
        }catch (Exception ex) {

        }
        return l;
    }
    public static boolean laterThan(Date date1, Date date2) {
        // The test is strictly later, so equal times or any null argument give false.
        if (date1 != null && date2 != null && date1.getTime() > date2.getTime()) {
            return true;
        }
        return false;
    }


    /**
     * Parses date as a day at local midnight and checks whether now is less than timeGap ms past
     * it; today's date with timeGap 86400000 stays true until the next midnight. Future days give
     * a negative gap and so return true, while unparsable input returns false.
     */
    public static boolean within(String date, long timeGap) {
        Date d1 = new Date();
        Date d2 = AppsDateUtil.getDateFromString(date, "yyyy-MM-dd");
        if (d2 != null && (d1.getTime() - d2.getTime()) < timeGap) {
            return true;
        }
        return false;
    }

    public static String timeStampString() {
        // Produces 17 digits, down to milliseconds.
        String s = AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmssSSS");
        return s;
    }

    /**
     * True when date1 minus date2 is under timeGap ms, for example 5000 ms apart with a timeGap of
     * 10000. Empty input, or a parse failure whose null Date throws inside the try, gives false.
     */
    public static boolean isNotTimeout(String date1, String date2, long timeGap, String template) {
        try {
            if (!AppsCommonUtil.stringIsEmpty(date1) && !AppsCommonUtil.stringIsEmpty(date2)) {
                Date d1 = getDateFromString(date1, template);
                Date d2 = getDateFromString(date2, template);
                AppsLog.e("88888888", d1.getTime() + " > " + d2.getTime() + " = " + (d1.getTime() - d2.getTime())+" ?"+timeGap);

                if ((d1.getTime() - d2.getTime())  < timeGap) {
                    return true;
                }

            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static String getDateAndWeekday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        c.setTime(date);
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 年份
        int mMonth = c.get(Calendar.MONTH) + 1;// 月份（Calendar.MONTH从0开始）
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 月份中的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK)); // c.get(Calendar.DAY_OF_WEEK)返回1代表星期天，2为星期一。。。
        if ("1".equals(mWay)) {
            mWay = "";
        } else if ("2".equals(mWay)) {
            mWay = "";
        } else if ("3".equals(mWay)) {
            mWay = "";
        } else if ("4".equals(mWay)) {
            mWay = "";
        } else if ("5".equals(mWay)) {
            mWay = "";
        } else if ("6".equals(mWay)) {
            mWay = "";
        } else if ("7".equals(mWay)) {
            mWay = "";
        }
        // The month is zero-padded but the day is not, so month 3, day 5 gives yyyy-03-5 followed
        // by mWay.
        return mYear + "-" +(mMonth<10?("0"+mMonth):(mMonth+"")) + "-" + (mDay + "" + mWay);
    }

    /**
     * 获取date前一天
     */
    public static Date getDayBefore(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so day 0 rolls back to the last day of the previous
        // month.
        c.set(Calendar.DATE, day - 1);
        return c.getTime();
    }

    /**
     * 获取date后一天
     */
    public static Date getDayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // A day past the end of the month rolls over to the 1st of the next month.
        c.set(Calendar.DATE, day + 1);
        return c.getTime();
    }

    public static boolean isNightTime() {
        String hour = AppsDateUtil.getStringFromDate(new Date(), "HH");
        AppsLog.e("------------hour---------", hour+" |");
        // Hours 00 through 07, that is midnight up to 07:59 in the default time zone, count as
        // night.
        return hour.equals("00") || hour.equals("01") || hour.equals("02") || hour.equals("03") || hour.equals("04") || hour.equals("05") || hour.equals("06") || hour.equals("07");
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date calendarToDate(Calendar calendar) {
        // A null calendar yields the current time.
        Calendar cal = calendar != null ? calendar : Calendar.getInstance();
        Date date = cal.getTime();
        return date;
    }
}
