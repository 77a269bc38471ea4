/*
 * Serializable record of one comment on a message: who wrote it, the text, whom it replies to,
 * when it was written and which message it belongs to. Every field is read and written only
 * through its matching getter and setter, with nothing derived or checked, so unset ids and times
 * stay 0 and unset strings stay null. AppMultimediaMessage keeps these in its commentList.
 */
package mtx.andorid.mtxschool.homemanager.entity;

import java.io.Serializable;

public class AppComment implements Serializable {

    private long commentId;
    private long commentUserId;
    private String commentUserName;
    /**
     * Spelled with three m's in both the field and its accessors, so keep them matching if it is
     * renamed.
     */
    private String commmentUserResourceUuid;
    private String commentContent;
    /**
     * Id of the user being replied to, which stays 0 when the comment replies to no one in
     * particular.
     */
    private long commentToWhoId;
    private String commentToWhoName;
    private String commentToWhoResourceUuid;
    private long commentTime;
    /**
     * Links the comment to AppMultimediaMessage.messageId, which is a boxed Long on that side.
     */
    private long messageId;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommmentUserResourceUuid() {
        return commmentUserResourceUuid;
    }

    public void setCommmentUserResourceUuid(String commmentUserResourceUuid) {
        this.commmentUserResourceUuid = commmentUserResourceUuid;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCommentToWhoId() {
        return commentToWhoId;
    }

    public void setCommentToWhoId(long commentToWhoId) {
        this.commentToWhoId = commentToWhoId;
    }

    public String getCommentToWhoName() {
        return commentToWhoName;
    }

    public void setCommentToWhoName(String commentToWhoName) {
        this.commentToWhoName = commentToWhoName;
    }

    public String getCommentToWhoResourceUuid() {
        return commentToWhoResourceUuid;
    }

    public void setCommentToWhoResourceUuid(String commentToWhoResourceUuid) {
        this.commentToWhoResourceUuid = commentToWhoResourceUuid;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
