/*
 * Holds one child's check-in record for a day: who the child is, the gender, the check-in time,
 * and any exception id, code, meaning and remark. It also carries flags for whether the record is
 * an exception and whether it has been checked. The check-in request callbacks parse lists of
 * these records. CountFragment then passes the unchosen ones to another screen as a Serializable
 * list inside a Bundle.
 */
package mtx.andorid.mtxschool.attendmanager.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import common.entity.BaseEntity;

import java.io.Serializable;

@Table(name = "app_check_in")
public class AppCheckIn extends BaseEntity implements Serializable {
    @Column(column = "childGender")
    private String childGender;
    /**
     * checkId is the table key, and NoAutoIncrement stops the database from generating it, so it
     * must be set before a record is saved.
     */
    @Id(column = "checkId")
    @NoAutoIncrement
    private Long checkId;
    @Column(column = "childName")
    private String childName;
    @Column(column = "checkInTime")
    private long checkInTime;
    /**
     * From here down the fields carry no Column annotation. exceptionId is a boxed Long, so it
     * stays null when no exception id has been set.
     */
    private Long exceptionId;
    private String exceptionCode;
    private String exceptionMeanging;
    private String exceptionRemark;
    private boolean isException;
    private long childId;
    private boolean hasBeenChecked;

    public Long getCheckId() {
        return checkId;
    }

    public void setCheckId(Long checkId) {
        this.checkId = checkId;
    }

    public String getChildGender() {
        return childGender;
    }

    public void setChildGender(String childGender) {
        this.childGender = childGender;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public long getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(long checkInTime) {
        this.checkInTime = checkInTime;
    }

    public Long getExceptionId() {
        return exceptionId;
    }

    public void setExceptionId(Long exceptionId) {
        this.exceptionId = exceptionId;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * This getter and setExceptionMeaning read and write the field exceptionMeanging.
     */
    public String getExceptionMeaning() {
        return exceptionMeanging;
    }

    public void setExceptionMeaning(String exceptionMeaning) {
        this.exceptionMeanging = exceptionMeaning;
    }

    public String getExceptionRemark() {
        return exceptionRemark;
    }

    public void setExceptionRemark(String exceptionRemark) {
        this.exceptionRemark = exceptionRemark;
    }

    public boolean isException() {
        return isException;
    }

    public void setIsException(boolean isException) {
        this.isException = isException;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public boolean isHasBeenChecked() {
        return hasBeenChecked;
    }

    public void setHasBeenChecked(boolean hasBeenChecked) {
        this.hasBeenChecked = hasBeenChecked;
    }
}
