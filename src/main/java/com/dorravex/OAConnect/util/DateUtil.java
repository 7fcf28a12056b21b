/*
 * Converts between text, Date, Calendar and epoch milliseconds, and turns the gap between two
 * millisecond instants into short Chinese labels for display, such as a full date, a month-day,
 * "N天前" or "刚刚". The converters fall back to FORMAT when given a null or empty pattern, and they
 * pass a null input through as null. The parse helpers swallow failures and return null, 0 or
 * false instead of throwing. Each SimpleDateFormat or Calendar is created inside the call that
 * uses it, so no formatter is shared between calls and the constant patterns are the only shared
 * state. Results follow the default time zone and locale.
 */
package com.dorravex.OAConnect.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil
{
    /**
     * Default pattern that str2Date, date2Str and long2Str substitute when the format argument is
     * null or empty; getCurDateStr(format) inherits it through date2Str.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_DAY = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_MIN = "yyyy.MM.dd HH:mm";

    /**
     * 将字符串转换为日期
     */
    public static Date str2Date(String dateStr)
    {
        return str2Date(dateStr, null);
    }

    /**
     * 将字符串转换为日期，format为空时使用默认格式
     */
    public static Date str2Date(String dateStr, String format)
    {
        // A null or empty input returns null before any formatter is built, which is the same
        // result a parse failure gives below.
        if (dateStr == null || dateStr.length() == 0)
        {
            return null;
        }
        if (format == null || format.length() == 0)
        {
            format = FORMAT;
        }
        Date date = null;
        // Any exception, including a ParseException from text that does not match the pattern, is
        // printed and swallowed, so date stays null and callers cannot tell a bad string from an
        // empty one.
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // DateFormat.parse(String) need not consume the whole text, so trailing characters
            // after a full match do not cause a failure.
            date = sdf.parse(dateStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将字符串转换为Calendar
     */
    public static Calendar str2Calendar(String dateStr)
    {
        return str2Calendar(dateStr, null);
    }

    /**
     * 将字符串转换为Calendar
     */
    public static Calendar str2Calendar(String dateStr, String format)
    {
        Date date = str2Date(dateStr, format);
        // A null here covers both empty input and unparseable input from str2Date.
        if (date == null)
        {
            return null;
        }
        // getInstance gives a calendar in the default time zone, so field reads on the result
        // reflect that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 格式化时间
     */
    public static String date2Str(Calendar date)
    {
        return date2Str(date, null);
    }

    /**
     * 格式化时间
     */
    public static String date2Str(Calendar date, String format)
    {
        // A null calendar gives null. Only the instant is passed on through getTime, so the
        // calendar's own time zone is ignored and the text is rendered in the formatter's default
        // zone.
        if (date == null)
        {
            return null;
        }
        return date2Str(date.getTime(), format);
    }

    /**
     * 格式化时间
     */
    public static String date2Str(Date date)
    {
        return date2Str(date, null);
    }

    /**
     * 格式化时间
     */
    public static String date2Str(Date date, String format)
    {
        if (date == null)
        {
            return null;
        }
        if (format == null || format.length() == 0)
        {
            format = FORMAT;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 格式化时间
     */
    public static String long2Str(Long date, String format)
    {
        if (date == null)
        {
            return null;
        }
        if (format == null || format.length() == 0)
        {
            format = FORMAT;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed Long is
        // formatted directly without building a Date.
        return sdf.format(date);
    }

    /**
     * 获得当前日期的字符串格式
     */
    public static String getCurDateStr()
    {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        int year = cl.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month = cl.get(Calendar.MONTH) + 1;
        int day = cl.get(Calendar.DAY_OF_MONTH);
        int hour = cl.get(Calendar.HOUR_OF_DAY);
        int minute = cl.get(Calendar.MINUTE);
        int second = cl.get(Calendar.SECOND);
        // Fields are appended without zero padding, so a time of 09:05:03 comes out as "9:5:3" and
        // the string length varies.
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        sb.append("-");
        sb.append(hour);
        sb.append(":");
        sb.append(minute);
        sb.append(":");
        sb.append(second);
        return sb.toString();
    }

    /**
     * 获得当前日期的字符串格式
     */
    public static String getCurDateStr(String format)
    {
        Calendar cal = Calendar.getInstance();
        // Formats the present moment; a null or empty format yields FORMAT.
        return date2Str(cal, format);
    }

    public static String getMillon(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        // Boxing to Long routes the value through DateFormat.format(Object), which reads the
        // number as epoch milliseconds in the default zone.
        String sb = sdf.format(Long.valueOf(time));
        return sb;
    }

    public static String getSmallMillon(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        String sb = sdf.format(Long.valueOf(time));
        return sb;
    }

    public static String getDay(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String sb = sdf.format(Long.valueOf(time));
        return sb;
    }

    public static String getMonthDay(long time)
    {
        // Uses the same epoch-millisecond formatting as getMillon, with a month-day pattern that
        // has Chinese markers.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        String sb = sdf.format(Long.valueOf(time));
        return sb;
    }

    /**
     * @Description: 时间戳与现在时间差
     * @Parameters pastTime,currentTime
     * @Return：String
     */
    public static String dateMsgShow(long pastTime, long currentTime)
    {
        // diff is positive when pastTime is earlier. The label below is chosen from calendar
        // fields rather than from this elapsed split.
        long diff = currentTime - pastTime;
        // 24*60*60*1000 = 86,400,000 fits in an int, so the product needs no L suffix. For
        // example, a diff of 90,061,000 splits into 1 day, 1 hour, 1 minute and 1 second.
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        Date date = null;
        date = new Date(pastTime);
        Calendar d = new GregorianCalendar();
        d.setTime(new Date(pastTime));
        Calendar now = new GregorianCalendar();
        now.setTime(new Date(currentTime));
        // show how many years pass away
        int years = now.get(Calendar.YEAR) - d.get(Calendar.YEAR);
        // show how many days pass away
        int days = now.get(Calendar.DAY_OF_YEAR) - d.get(Calendar.DAY_OF_YEAR);
        // years and days compare calendar fields, not elapsed time. A pastTime at 23:50 and a
        // currentTime at 00:10 the next day give days = 1 and the label "昨天23:50", although only
        // 20 minutes passed.
        String timer = "";
        SimpleDateFormat sdf = null;

        // The checks run in order. Any later calendar year picks the full date. More than one
        // day-of-year apart picks month-day, exactly one day gives the 昨天 prefix, and zero or
        // negative (pastTime later in the same year) gives 今天.
        if (years > 0)
        {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            timer = sdf.format(date);
        }
        else if (days > 1)
        {
            sdf = new SimpleDateFormat("MM月dd日");
            timer = sdf.format(date);
        }
        else if (days == 1)
        {
            sdf = new SimpleDateFormat("HH:mm");
            timer = "昨天" + sdf.format(date);
        }
        else
        {
            sdf = new SimpleDateFormat("HH:mm");
            timer = "今天" + sdf.format(date);
        }
        return timer;
    }

    public static boolean dateMsg(long pastTime, long currentTime)
    {
        boolean result = false;

        // Returns true once the gap reaches a whole hour or day, or when the minute remainder
        // exceeds 20. For example, a diff of 1,260,000 ms gives min 21 and true, while 1,200,000
        // ms gives min 20 and false.
        long diff = currentTime - pastTime;

        long day = diff / (24 * 60 * 60 * 1000);

        long hour = (diff / (60 * 60 * 1000) - day * 24);

        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

        if (day > 365)
        {
            result = true;
        }
        else if (day != 0)
        {
            result = true;
        }
        else if (hour != 0)
        {
            result = true;
        }
        else if (min > 20)
        {
            result = true;
        }
        return result;
    }

    public static String publicDateShow(long time)
    {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
        return sdf.format(date);
    }

    public static String workDate(long time)
    {
        // Produces the same text as publicDateShow for the same input.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * @Description: 时间戳与现在时间差
     * @Parameters pastTime,currentTime
     * @Return：String
     */
    public static String workDateDay(long pastTime, long currentTime)
    {
        long diff = currentTime - pastTime;

        long day = diff / (24 * 60 * 60 * 1000);

        long hour = (diff / (60 * 60 * 1000) - day * 24);

        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        Date date = null;
        date = new Date(pastTime);
        Calendar d = new GregorianCalendar();
        d.setTime(new Date(pastTime));
        Calendar now = new GregorianCalendar();
        now.setTime(new Date(currentTime));
        // show how many years pass away
        int years = now.get(Calendar.YEAR) - d.get(Calendar.YEAR);
        // show how many days pass away
        int days = now.get(Calendar.DAY_OF_YEAR) - d.get(Calendar.DAY_OF_YEAR);
        String timer = "";
        SimpleDateFormat sdf = null;
        // A different calendar year gives the full date. Anything in the same year, even the same
        // day, gives only the month and day.
        if (years > 0)
        {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            timer = sdf.format(date);
        }
        else
        {
            sdf = new SimpleDateFormat("MM月dd日");
            timer = sdf.format(date);
        }
        return timer;
    }

    public static long StringToMillis(String date)
    {
        long millis = 0;

        // Only this fixed pattern is accepted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date d = sdf.parse(date);
            millis = d.getTime();
        }
        catch (ParseException e)
        {
            // Only ParseException is caught. On a mismatch the result stays 0, which is also the
            // epoch-start instant, so callers cannot tell a failure from that value.
            e.printStackTrace();
        }

        return millis;
    }

    public static String dateCircleNoteCompare(long pastTime, long currentTime)
    {
        String strdate = "";

        // Y and M count whole 365-day and 30-day blocks of elapsed time, not calendar years or
        // months.
        long diff = currentTime - pastTime;

        // The L suffix forces long arithmetic, because 365*24*60*60*1000 = 31,536,000,000 would
        // overflow an int. The 30-day product of 2,592,000,000 on the next line needs it for the
        // same reason.
        long Y = diff / (365L * 24 * 60 * 60 * 1000);

        long M = (diff / (30L * 24 * 60 * 60 * 1000));

        long day = diff / (24 * 60 * 60 * 1000);

        // hour and min are remainders within the day and hour (0-23 and 0-59 for a non-negative
        // diff), not totals.
        long hour = (diff / (60 * 60 * 1000) - day * 24);

        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        Date date = null;
        date = new Date(pastTime);

        // The checks run in order. A diff of 400 days gives Y 1 and the full date, 45 days gives
        // MM-dd, and 3 days gives "3天前". Day 30 is caught by the second branch before the third.
        if (Y >= 1 && M > 0 && day > 0 && hour >= 0 && min >= 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            strdate = sdf.format(date);
        }
        else if (day >= 30 && hour >= 0 && min >= 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            strdate = sdf.format(date);
        }
        else if (day >= 1 && day <= 30 && hour >= 0 && min >= 0)
        {
            strdate = day + "天前";
        }
        else if (hour >= 1 && hour <= 24 && min >= 0)
        {
            strdate = hour + "小时前";
        }
        else if (min > 1 && min <= 60)
        {
            // min must exceed 1, so 90 s gives min 1 and falls through to 刚刚, while 120 s gives
            // "2分钟前".
            strdate = min + "分钟前";
        }
        else
        {
            // This is also reached when diff is negative, because every earlier branch needs a
            // positive count.
            strdate = "刚刚";
        }

        return strdate;
    }

    public static String dateCollectNoteCompare(long pastTime, long currentTime)
    {
        String strdate = "";

        // Counts calendar-day boundaries crossed, using default-zone Calendars, rather than
        // elapsed 24-hour periods.
        Date date1 = new Date(pastTime);
        Date date2 = new Date(currentTime);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) // 不是同一年
        {

            int timeDistance = 0;
            // Adds the length of each year from year1 up to but not including year2, using the
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
            for (int i = year1; i < year2; i++)
            {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
                    timeDistance += 366;
                }
                else
                // 不是闰年
                {
                    timeDistance += 365;
                }
            }

            // Adding day2 - day1 corrects for where each date sits in its year. For example, day
            // 365 of a 365-day year to day 1 of the next gives 365 + (1 - 365) = 1, so the label
            // is "1天前".
            int dayNum = timeDistance + (day2 - day1);

            // The thresholds are: 365 or more days gives the full date, 30-364 gives month-day,
            // 1-29 gives "N天前", and below 1 gives 今天.
            if (dayNum >= 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                strdate = sdf.format(date1);
            }
            else if (dayNum >= 30 && dayNum < 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                strdate = sdf.format(date1);
            }
            else if (dayNum >= 1 && dayNum < 30)
            {
                strdate = dayNum + "天前";
            }
            else if (dayNum < 1)
            {
                strdate = "今天";
            }

        }
        else // 同一年
        {
            // Within one year dayNum is at most 365, which only day 1 to day 366 of a leap year
            // reaches.
            int dayNum = day2 - day1;

            if (dayNum >= 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                strdate = sdf.format(date1);
            }
            else if (dayNum >= 30 && dayNum < 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                strdate = sdf.format(date1);
            }
            else if (dayNum >= 1 && dayNum < 30)
            {
                strdate = dayNum + "天前";
            }
            else if (dayNum < 1)
            {
                strdate = "今天";
            }
        }

        return strdate;
    }

    public static String dateSupplyNoteCompare(long supplyTime, long currentTime)
    {
        Date date = new Date(supplyTime);
        // Integer division truncates, so a gap of 5,400 s gives day 0 and the label "1小时前".
        long timeSeconds = (currentTime - supplyTime) / 1000;

        long day = timeSeconds / (24 * 60 * 60); // 天
        long h = timeSeconds / (60 * 60); // 小时
        long m = timeSeconds / (60); // 分钟

        String strdate = "";
        // Whole days from 1 to 29 give "N天前", 365 or more give the full date, and 30-364 give
        // month-day.
        if (day >= 1)
        {
            if (day >= 1 && day < 30)
            {
                strdate = day + "天前";
            }
            else if (day >= 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                strdate = sdf.format(date);
            }
            else if (day >= 30 && day < 365)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                strdate = sdf.format(date);
            }
            else
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                strdate = sdf.format(date);
            }
        }
        else
        {
            // Under a day the label uses whole hours, then whole minutes. Anything under 60 s, or
            // a negative gap, gives 刚刚.
            if (timeSeconds >= 60 * 60)
            {
                strdate = timeSeconds / (60 * 60) + "小时前";
            }
            else if (timeSeconds >= 60)
            {
                strdate = timeSeconds / 60 + "分钟前";
            }
            else
            {
                strdate = "刚刚";
            }
        }

        return strdate;
    }

    /**
     * @Description: 今天与之前某天时间差比较 例如： timer_len = 100; dateType = 3;
     *               返回100天之后的时间戳和现在时间的比较结果
     * @Parameters pastTime,currentTime,timer_len,dateType：
     *              1 是Y，2 是M，3是dd，4是HH，5是mm ，6是ss
     * @Return：true:天数大于timer_len false:小于timer_len
     */
    public static boolean dateCompare(long pastTime, long currentTime, int timer_len, int dateType)
    {
        // dateType picks one unit. Y and M are whole 365-day and 30-day blocks and dd is whole
        // days. HH, mm and ss are remainders within the day, hour and minute, so a diff of 2 days
        // 3 hours gives dd 2 and HH 3, not 51.
        long diff = currentTime - pastTime;

        long Y = diff / (365L * 24 * 60 * 60 * 1000);

        long M = (diff / (30L * 24 * 60 * 60 * 1000));

        long dd = diff / (24 * 60 * 60 * 1000);

        long HH = (diff / (60 * 60 * 1000) - dd * 24);

        long mm = ((diff / (60 * 1000)) - dd * 24 * 60 - HH * 60);

        long ss = (diff / 1000 - dd * 24 * 60 * 60 - HH * 60 * 60 - mm * 60);

        // The comparison is strict, and a dateType outside 1-6 falls through to false. For
        // example, type 3 with timer_len 100 is true only from 101 whole days.
        if (dateType == 1 && Y > timer_len)
        {
            return true;
        }
        else if (dateType == 2 && M > timer_len)
        {
            return true;
        }
        else if (dateType == 3 && dd > timer_len)
        {
            return true;
        }
        else if (dateType == 4 && HH > timer_len)
        {
            return true;
        }
        else if (dateType == 5 && mm > timer_len)
        {
            return true;
        }
        else if (dateType == 6 && ss > timer_len)
        {
            return true;
        }
        return false;
    }

    public static String getDate()
    {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);// 获取年份
        int month = ca.get(Calendar.MONTH);// 获取月份
        int day = ca.get(Calendar.DATE);// 获取日
        int minute = ca.get(Calendar.MINUTE);// 分
        // Calendar.HOUR is the 12-hour-clock field (0-11); HOUR_OF_DAY would give 0-23.
        int hour = ca.get(Calendar.HOUR);// 小时
        int second = ca.get(Calendar.SECOND);// 秒
        // Fields are joined with no separators or zero padding, so the length varies. For example,
        // month 1 adds one digit and month 12 adds two.
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(month + 1);
        sb.append(day);
        sb.append(hour);
        sb.append(minute);
        sb.append(second);
        return sb.toString();
    }

    public static boolean checkDateIsCommon(String pastTime, String currentTime)
    {
        boolean result = true;
        try
        {
            // Both inputs must be decimal epoch-millisecond strings. A NumberFormatException or
            // any other failure is printed and makes the result false.
            long past = Long.parseLong(pastTime);
            long current = Long.parseLong(currentTime);

            Calendar d = new GregorianCalendar();
            d.setTime(new Date(past));
            Calendar now = new GregorianCalendar();
            now.setTime(new Date(current));
            int years = now.get(Calendar.YEAR) - d.get(Calendar.YEAR);
            int months = now.get(Calendar.MONTH) - d.get(Calendar.MONTH);
            int days = now.get(Calendar.DAY_OF_MONTH) - d.get(Calendar.DAY_OF_MONTH);
            MyLogUtil.i("checkDateIsCommon--years:" + years + "--months:" + months + "--days:" + days);

            // The year, month and day-of-month differences are checked separately. The same
            // calendar day gives all zeros and true, and any positive difference gives false.
            if (years > 0 || months > 0 || days > 0)
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 获取当前时间
     */
    public static Timestamp currentTime()
    {
        // Wraps the current epoch milliseconds in a Timestamp.
        long tsTemp = System.currentTimeMillis();
        return new Timestamp(tsTemp);
    }

    /**
     * 将日期字符串重新格式化为yyyy-MM-dd HH:ss，长度不超过10时原样返回
     */
    public static String formatDateToHHMM(String dateStr)
    {
        String resultDate = null;
        SimpleDateFormat sdf;
        try
        {
            // dateStr must be non-null. Strings of 10 characters or fewer are returned unchanged.
            if (dateStr.length() > 10)
            {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:ss");
                Date date = sdf.parse(dateStr);
                resultDate = sdf.format(date);
            }else
            {
                resultDate = dateStr;
            }
        }
        catch (ParseException e)
        {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * 获取当前时间，保存成string型字符串：yyyy-MM-dd hh24:mi:ss
     */
    public static String getCurrentDateTime()
    {
        Timestamp d = currentTime();
        String c = d.toString();
        // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.fffffffff", so the first 19 characters
        // are the date and time without fractional seconds.
        return c.substring(0, 19);
    }

}
