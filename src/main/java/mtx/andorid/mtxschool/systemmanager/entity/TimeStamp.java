/*
 * Entity for the single row that TimeStampKeeper reads and writes. It holds three notification
 * times in milliseconds since the epoch. Each time is 0 until its save method is first called.
 */
package mtx.andorid.mtxschool.systemmanager.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import common.entity.BaseEntity;

@Table(name = "table_time_stamp")
public class TimeStamp extends BaseEntity {

    @Column
    private long notificationLikeTime;

    @Column
    private long notificationCommentTime;

    @Column
    private long notificationInfoTime;

    @Id
    @NoAutoIncrement
    private long timeStampId = 0;

    public long getNotificationLikeTime() {
        return notificationLikeTime;
    }

    public void setNotificationLikeTime(long notificationLikeTime) {
        this.notificationLikeTime = notificationLikeTime;
    }

    public long getNotificationCommentTime() {
        return notificationCommentTime;
    }

    public void setNotificationCommentTime(long notificationCommentTime) {
        this.notificationCommentTime = notificationCommentTime;
    }


    public long getNotificationInfoTime() {
        return notificationInfoTime;
    }

    public void setNotificationInfoTime(long notificationInfoTime) {
        this.notificationInfoTime = notificationInfoTime;
    }
}
