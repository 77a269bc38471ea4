/*
 * Static helpers that convert between date strings, epoch-millisecond timestamps and Date objects
 * with SimpleDateFormat patterns, and build short Chinese day labels. convertTimestampToTimeBefore
 * compares a timestamp's calendar day with today through subCalendar, picks a relative-day word or
 * a full date, and appends the HH:mm time. Each conversion creates its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
package common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    //yyyy-MM-dd hh:mm:ss（1999-12-31 23:59:59）
    public static final String CONTAIN_SEC="yyyy-MM-dd HH:mm:ss";
    //yyyy-MM-dd hh:mm（1999-12-31 23:59）
    public static final String CONTAIN_MIN="yyyy-MM-dd HH:mm";
    //yyyy-MM-dd hh (1999-12-31 23)
    public static final String CONTAIN_HOUR="yyyy-MM-dd HH";
    //yyyy-MM-dd (1999-12-31)
    public static final String CONTAIN_DATE="yyyy-MM-dd";
    //yyyy-MM (1999-12)
    public static final String CONTAIN_MONTH="yyyy-MM";
    //yyyy (1999)
    public final static  String CONTAIN_YEAR="yyyy";

    private static final String BEFORE = "之前";
    private static final String AFTER = "之后";

    /**
     * 根据时间字符串与format返回对应的时间戳
     * @param time 时间字符串
     * @param format 时间字符串对应的format
     * @return
     */
    public static long convertTimeToTimestamp(String time, String format)
    {
        // SimpleDateFormat(String) uses the default locale and time zone, so the same string can
        // yield different timestamps on devices in different zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0L, which cannot be told apart from a string that really denotes
        // the epoch.
        return date==null?0L:date.getTime();
    }


    /**
     * 根据时间字符串与format返回对应的Date
     * @param time 时间字符串
     * @param format 时间字符串对应的format
     * @return
     */
    public static Date convertTimeToDate(String time, String format)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the string does not match the format.
        return date;
    }

    /**
     * 根据时间戳与format返回对应的时间字符串
     * @param timestamp 时间
     * @param format 固定时间规则格式
     * @return
     */
    public static String convertTimestampToTime(final long timestamp, String format){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * 根据时间戳返回相对今天的日期描述（前天、昨天、今天、明天、后天或具体日期）加时分
     * @param timestamp 时间
     * @return
     */
    public static String convertTimestampToTimeBefore(long timestamp)
    {
        long time = System.currentTimeMillis();
        long subInSec = Math.abs(timestamp - time) / 1000;

        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTimeInMillis(time);
        Calendar calendarCheck = Calendar.getInstance();
        calendarCheck.setTimeInMillis(timestamp);

        String suffix = TimeUtil.convertTimestampToTime(timestamp,"HH:mm");
        String prefix = null;
        // With a limit of 3, subCalendar returns a value from -3 to 3; only -2 to 2 get a word.
        // Example: a timestamp from two days ago gives -2 and "前天 " plus the HH:mm time, while
        // three or more days away gives ±3 and falls to the full-date default.
        switch(TimeUtil.subCalendar(calendarCheck, calendarCurrent, 3))
        {
            case -2:
                prefix = "前天 ";
                break;
            case -1:
                prefix = "昨天 ";
                break;
            case 0:
                prefix = "今天 ";
                break;
            case 1:
                prefix = "明天 ";
                break;
            case 2:
                prefix = "后天 ";
                break;
            default:    //超出指定范围，则直接显示日期
                // The pattern ends in a space so the date and the HH:mm suffix stay separated.
                prefix = TimeUtil.convertTimestampToTime(timestamp,"yyyy-MM-dd ");
                break;
        }
       return prefix+suffix;
    }

    /**
     * 计算fromCalendar与toCalendar相差多少天
     * @param fromCalendar 被减Calendar
     * @param toCalendar 减数Calendar
     * @param defaultValue 两时间相差天数超出defaultValue除去负负值的情况，则直接返回defaultValue
     * @return 若fromCalendar在toCalendar之前则，返回负值，但若不在toCalendar之前则返回之后天数（从1开始），相同则返回0
     */
    public static int subCalendar(Calendar fromCalendar, Calendar toCalendar, int defaultValue)
    {
        int limitNum = defaultValue;        //前后时间差距超过指定值直接显示时间
        int year = fromCalendar.get(Calendar.YEAR);
        int month = fromCalendar.get(Calendar.MONTH);
        int day = fromCalendar.get(Calendar.DAY_OF_MONTH);
        int yearTo = toCalendar.get(Calendar.YEAR);
        int monthTo = toCalendar.get(Calendar.MONTH);
        int dayTo = toCalendar.get(Calendar.DAY_OF_MONTH);
        if(year == yearTo && month == monthTo && day == dayTo)
            return 0;
        else if(fromCalendar.before(toCalendar))
        {//从日期较小的日期循环加天数，找到>=日期大处的天数
            int i = 1;
            while(i <= limitNum)
            {
                fromCalendar.add(Calendar.DAY_OF_MONTH, 1);
                // Matching on YEAR plus DAY_OF_YEAR lets the count cross month and year
                // boundaries, e.g. from Dec 31 one step reaches Jan 1 of the target year.
                if(fromCalendar.get(Calendar.YEAR) == yearTo && fromCalendar.get(Calendar.DAY_OF_YEAR) == toCalendar.get(Calendar.DAY_OF_YEAR))
                    return -i;
                i++;
            }
            return -limitNum;
        }else if(fromCalendar.after(toCalendar))
        {//从日期较小的日期循环加天数，找到>=日期小处的天数
            int i = 1;
            while(i <= limitNum)
            {
                toCalendar.add(Calendar.DAY_OF_MONTH, 1);
                if(toCalendar.get(Calendar.YEAR) == year && toCalendar.get(Calendar.DAY_OF_YEAR) == fromCalendar.get(Calendar.DAY_OF_YEAR))
                    return i;
                i++;
            }
            return limitNum;
        }
        return 0;
    }

    /**
     * Maps DAY_OF_WEEK to a Chinese weekday name; a null calendar gives Monday's name.
     */
    public static String getWeekDay(Calendar mCalendar){
        if(null==mCalendar){
             return "星期一";
        }
        if(Calendar.MONDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期一";
        }
        if(Calendar.TUESDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期二";
        }
        if(Calendar.WEDNESDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期三";
        }

        if(Calendar.THURSDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期四";
        }
        if(Calendar.FRIDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期五";
        }
        if(Calendar.SATURDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期六";
        }
        if(Calendar.SUNDAY==mCalendar.get(Calendar.DAY_OF_WEEK)){
            return "星期日";
        }
        // Fallback for a DAY_OF_WEEK value outside the seven Calendar constants.
        return "星期一";

    }
}
