/*
 * Plain data holder for one complaint or suggestion: who sent it, a code, the free-text
 * description and the school. It also carries audit fields: creator, creation time, last updater,
 * last update time, a record version number and a record status code. Unlike AppStaffInfo it
 * extends no base class, so every field it has is declared here, and none is validated.
 */
package mtx.andorid.mtxschool.usermanager.entity;

/**
 * 投诉与建议实体
 */
public class Feedback {
    private long feedbackId;

    /**
     * Id of whoever submitted the feedback, kept apart from createdBy.
     */
    private long feedbackerId;

    private String feedbackCode;

    private String feedbackDescription;

    private long schoolId;

    private long createdBy;

    /**
     * Times are plain longs with no unit fixed here.
     */
    private long creationDate;

    private long lastUpdatedBy;

    private long lastUpdateDate;

    /**
     * Stored and returned as given; nothing here increments it when the record changes.
     */
    private long recordVersionNumber;

    private String recordStatusCode;

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }

    public long getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackerId(long feedbackerId) {
        this.feedbackerId = feedbackerId;
    }

    public long getFeedbackerId() {
        return feedbackerId;
    }

    public void setFeedbackCode(String feedbackCode) {
        this.feedbackCode = feedbackCode;
    }

    public String getFeedbackCode() {
        return feedbackCode;
    }

    public void setFeedbackDescription(String feedbackDescription) {
        this.feedbackDescription = feedbackDescription;
    }

    public String getFeedbackDescription() {
        return feedbackDescription;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setLastUpdatedBy(long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public long getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setRecordVersionNumber(long recordVersionNumber) {
        this.recordVersionNumber = recordVersionNumber;
    }

    public long getRecordVersionNumber() {
        return recordVersionNumber;
    }

    public void setRecordStatusCode(String recordStatusCode) {
        this.recordStatusCode = recordStatusCode;
    }

    public String getRecordStatusCode() {
        return recordStatusCode;
    }


}
