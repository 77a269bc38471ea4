/*
 * Keeps the last-seen times for like, comment and info notifications in a single TimeStamp row.
 * The row lives in a database keyed by the current user's id. The constructor loads that row, or
 * creates and saves an empty one. Each save method then stamps one field with the device clock and
 * writes the whole row back. Getters return the cached values without re-reading the database.
 */
package mtx.andorid.mtxschool.systemmanager.datasource;

import com.lidroid.xutils.db.sqlite.Selector;

import common.datasource.db.BaseEntityDao;

import mtx.andorid.mtxschool.systemmanager.entity.TimeStamp;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;

/**
 * 时间戳管理器
 */
public class TimeStampKeeper {

    private BaseEntityDao baseEntityDao;

    private TimeStamp timeStamp;

    public static TimeStampKeeper getInstance(){
        // Returns a fresh keeper on each call, so the row is reloaded and the current user is
        // looked up again.
        return new TimeStampKeeper();
    }

    public TimeStampKeeper(){
        long userId=UserInfoSharePreference.getInstance().getUserIdInSP();
        // The user id becomes the database mark, giving each user a separate store.
        baseEntityDao=BaseEntityDao.getInstance(""+userId);

        // Only the first row is read, because the table is meant to hold one row.
        Selector selector=Selector.from(TimeStamp.class).limit(1);
        timeStamp=baseEntityDao.getEntityBySelector(selector);
        if(timeStamp==null){
            timeStamp=new TimeStamp();
        }
        // Writes the row even when it was just loaded, so a first run leaves a stored row whose
        // times are all 0.
        baseEntityDao.insertOrUpdate(timeStamp);

    }

    /**
     * 记录点赞的通知的最新的时间戳
     */
    public void saveNotificationLikeTimeStamp(){
        timeStamp.setNotificationLikeTime(System.currentTimeMillis());
        save();
    }

    /**
     * 取出记录的点赞的最新的时间戳
     */
    public long getNotificationLikeTimeStamp(){
        return timeStamp.getNotificationLikeTime();
    }

    /**
     * 记录评论的通知的最新的时间戳
     */
    public void saveNotificationCommentTimeStamp(){
        timeStamp.setNotificationCommentTime(System.currentTimeMillis());
        save();
    }

    /**
     * 取出记录的评论的最新的时间戳
     */
    public long getNotificationCommentTimeStamp(){
        return timeStamp.getNotificationCommentTime();
    }

    /**
     * 取出记录的信息的最新的时间戳
     */
    public long getNotificationInfoTimeStamp(){
        return timeStamp.getNotificationInfoTime();
    }

    /**
     * 记录按信息通知的最新的时间戳
     */
    public void saveNotificationInfoTimeStamp(){
        timeStamp.setNotificationInfoTime(System.currentTimeMillis());
        save();
    }

    private void save(){
        baseEntityDao.insertOrUpdate(timeStamp);
    }



}
