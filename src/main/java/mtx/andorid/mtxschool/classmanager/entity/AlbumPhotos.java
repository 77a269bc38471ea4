/*
 * Plain data holder for one picture entry in an album: ids for the entry and its album, uuid
 * strings for the full picture and its thumbnail, a sequence number, class, kdsId and school scope
 * ids, and audit fields. Every property is a private field with an unchecked setter and getter, so
 * long fields stay 0 and String fields stay null until set. Unlike ClassAlbum it extends no base
 * class.
 */
package mtx.andorid.mtxschool.classmanager.entity;

public class AlbumPhotos {
    /**
     * Identifier of this picture entry itself; albumId below is the separate id of the album that
     * holds it.
     */
    private long albumPictureId;

    private long albumId;

    /**
     * Uuid string of the full-size picture; the thumbnail has its own uuid in thumbPictureUuid,
     * and nothing here keeps the two in step.
     */
    private String pictureUuid;

    /**
     * Sequence number stored exactly as given; this class neither orders entries by it nor checks
     * it for duplicates or negatives.
     */
    private long sequenceId;

    private String thumbPictureUuid;

    /**
     * Scope ids are independent longs; setting classId does not fill in kdsId or schoolId.
     */
    private long classId;

    private long kdsId;

    private long schoolId;

    /**
     * Audit fields: who created and last updated the record, and when, with dates held as plain
     * long values in whatever unit the caller stores.
     */
    private long createdBy;

    private long creationDate;

    private long lastUpdatedBy;

    private long lastUpdateDate;

    /**
     * Version counter kept as supplied; nothing in this class increments or compares it.
     */
    private long recordVersionNumber;

    /**
     * Status kept as a free-form String code; no allowed values are enforced here.
     */
    private String recordStatusCode;

    public void setAlbumPictureId(long albumPictureId) {
        this.albumPictureId = albumPictureId;
    }

    public long getAlbumPictureId() {
        return albumPictureId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setPictureUuid(String pictureUuid) {
        this.pictureUuid = pictureUuid;
    }

    public String getPictureUuid() {
        return pictureUuid;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setThumbPictureUuid(String thumbPictureUuid) {
        this.thumbPictureUuid = thumbPictureUuid;
    }

    public String getThumbPictureUuid() {
        return thumbPictureUuid;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getClassId() {
        return classId;
    }

    public void setKdsId(long kdsId) {
        this.kdsId = kdsId;
    }

    public long getKdsId() {
        return kdsId;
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
