/*
 * Groups attendance-rate lists for three spans: day, week and month. Each list starts as an empty
 * ArrayList rather than null, so a reader can iterate it before any setter runs.
 */
package mtx.andorid.mtxschool.attendmanager.entity;

import common.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class AttendData extends BaseEntity {
    private List<AttendRate> dayStatistics = new ArrayList<>();
    private List<AttendRate> weekStatistics = new ArrayList<>();
    private List<AttendRate> monthStatistics = new ArrayList<>();

    public List<AttendRate> getDayStatistics() {
        return dayStatistics;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * here; passing null makes the getter return null.
     */
    public void setDayStatistics(List<AttendRate> dayStatistics) {
        this.dayStatistics = dayStatistics;
    }

    public List<AttendRate> getWeekStatistics() {
        return weekStatistics;
    }

    public void setWeekStatistics(List<AttendRate> weekStatistics) {
        this.weekStatistics = weekStatistics;
    }

    public List<AttendRate> getMonthStatistics() {
        return monthStatistics;
    }

    public void setMonthStatistics(List<AttendRate> monthStatistics) {
        this.monthStatistics = monthStatistics;
    }
}
