/*
 * Maps one notification row to the table "notification_like" through xUtils DB annotations, with
 * every field stored as a column and exposed through a plain getter and setter pair. The key is
 * assigned from outside rather than by the database, so a saved row keeps the id it carries.
 * AsyncNotificationReadTask reads notificationId and isRead from an instance to decide whether to
 * report it as read.
 */
package mtx.andorid.mtxschool.notificationmanager.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import common.entity.BaseEntity;

@SuppressWarnings("serial")
@Table(name = "notification_like")
public class Notification extends BaseEntity {

    /**
     * Primary key with auto-increment turned off, so the caller must set it before saving, and two
     * objects with the same id address the same row.
     */
    @Id
    @NoAutoIncrement
    private long notificationId;

    @Column
    private String notificationTypeCode;
    @Column
    private String messageSenderName;
    @Column
    private String creatorName;
    @Column
    private String content;
    /**
     * Read state kept as a string; AsyncNotificationReadTask posts a read request only when it
     * equals "N", so any other value, including null, counts as already read there.
     */
    @Column
    private String isRead;
    /**
     * Ids and the creation time are primitive longs, so an unset value is stored as 0 rather than
     * null.
     */
    @Column
    private long sendToUserId;
    @Column
    private long messageId;
    @Column
    private String messageSimpleContent;
    @Column
    private String messageSmallImageUUID;
    @Column
    private String creatorHeadImageUUID;
    @Column
    private long creationDate;
    /**
     * Status code column, present here but absent from NotificationComment.
     */
    @Column
    private String recordStatusCode;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationTypeCode() {
        return notificationTypeCode;
    }

    public void setNotificationTypeCode(String notificationTypeCode) {
        this.notificationTypeCode = notificationTypeCode;
    }

    public String getMessageSenderName() {
        return messageSenderName;
    }

    public void setMessageSenderName(String messageSenderName) {
        this.messageSenderName = messageSenderName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getSendToUserId() {
        return sendToUserId;
    }

    public void setSendToUserId(long sendToUserId) {
        this.sendToUserId = sendToUserId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getMessageSimpleContent() {
        return messageSimpleContent;
    }

    public void setMessageSimpleContent(String messageSimpleContent) {
        this.messageSimpleContent = messageSimpleContent;
    }

    public String getMessageSmallImageUUID() {
        return messageSmallImageUUID;
    }

    public void setMessageSmallImageUUID(String messageSmallImageUUID) {
        this.messageSmallImageUUID = messageSmallImageUUID;
    }

    public String getCreatorHeadImageUUID() {
        return creatorHeadImageUUID;
    }

    public void setCreatorHeadImageUUID(String creatorHeadImageUUID) {
        this.creatorHeadImageUUID = creatorHeadImageUUID;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public String getRecordStatusCode() {
        return recordStatusCode;
    }

    public void setRecordStatusCode(String recordStatusCode) {
        this.recordStatusCode = recordStatusCode;
    }
}
