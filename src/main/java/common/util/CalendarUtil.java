package common.util;

import java.util.Calendar;

import mtx.andorid.mtxschool.attendmanager.entity.DateEntity;

/**
 * Month arithmetic for the calendar card. Months are 1-based; 0 and 13 mean December of the year
 * before and January of the year after.
 */
public class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * Today's day of the month.
     */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days in that month.
     */
    public static int getMonthDays(int year, int month) {
        return firstOfMonth(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column (0 = Sunday .. 6 = Saturday) of the first day of that month.
     */
    public static int getWeekDayFromDate(int year, int month) {
        return firstOfMonth(year, month).get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Whether the date lies in the current month.
     */
    public static boolean isCurrentMonth(DateEntity date) {
        Calendar now = Calendar.getInstance();
        return date.year == now.get(Calendar.YEAR) && date.month == now.get(Calendar.MONTH) + 1;
    }

    private static Calendar firstOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // lenient: month 0 rolls back to December of year - 1, 13 on to January of year + 1
        calendar.set(year, month - 1, 1);
        return calendar;
    }
}
