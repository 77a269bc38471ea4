/*
 * Serializable record of one like on a message, built on BaseEntity. userId and likerId hold the
 * same person under two names: each getter falls back on or copies from the other, so a like
 * filled through either setter reads back the same id from both getters.
 */
package mtx.andorid.mtxschool.homemanager.entity;

import common.entity.BaseEntity;

import java.io.Serializable;

public class AppLike extends BaseEntity implements Serializable {

    private long userId;
    private long likeId;
    private long likerId;
    private String likerName;
    private String likerResourceUUid;
    private long likeTime;
    private long messageId;
    private long lastUpdateDate;

    public long getUserId() {
        // This overwrites userId with the liker id. If userId is 5 and likerId is 7, it returns 7
        // and userId becomes 7.
        userId = getLikerId();
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLikeId() {
        return likeId;
    }

    public void setLikeId(long likeId) {
        this.likeId = likeId;
    }

    public long getLikerId() {
        // A likerId of 0 counts as unset, so userId is copied in and the object changes on a read.
        if (likerId == 0)
            likerId = userId;
        return likerId;
    }

    public void setLikerId(long likerId) {
        this.likerId = likerId;
    }

    public String getLikerName() {
        return likerName;
    }

    public void setLikerName(String likerName) {
        this.likerName = likerName;
    }

    public String getLikerResourceUUid() {
        return likerResourceUUid;
    }

    public void setLikerResourceUUid(String likerResourceUUid) {
        this.likerResourceUUid = likerResourceUUid;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

	public long getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(long lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
