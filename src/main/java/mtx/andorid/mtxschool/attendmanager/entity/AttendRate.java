/*
 * One attendance figure for a titled period: how many arrived out of a total, a rate, and a
 * sequence number. The rate is stored as given and is never computed from the two counts here. A
 * caller that changes a count must therefore also set the rate.
 */
package mtx.andorid.mtxschool.attendmanager.entity;

public class AttendRate {
    private long arriveCount;
    private long totalCount;
    private float attendanceRate;
    private String title;
    private long sequence;

    public long getArriveCount() {
        return arriveCount;
    }

    public void setArriveCount(long arriveCount) {
        this.arriveCount = arriveCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public float getAttendanceRate() {
        return attendanceRate;
    }

    public void setAttendanceRate(float attendanceRate) {
        this.attendanceRate = attendanceRate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
