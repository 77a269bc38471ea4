package mtx.andorid.mtxschool.attendmanager.entity;

import java.util.Calendar;

/**
 * 日历上的一天. Months are 1-based (1 = January). The three-argument constructor wraps the month, so
 * month 0 is December of the year before and month 13 is January of the year after; the day is kept
 * as given.
 */
public class DateEntity {

    public int year;
    public int month;
    public int day;

    /**
     * 今天
     */
    public DateEntity() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public DateEntity(int year, int month, int day) {
        while (month < 1) {
            month += 12;
            year--;
        }
        while (month > 12) {
            month -= 12;
            year++;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Same year and month as base, with the given day.
     */
    public static DateEntity modifyDay(DateEntity base, int day) {
        return new DateEntity(base.year, base.month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
