/*
 * Plain data holder for one album: id, name, type code, cover picture uuid, class, kdsId and
 * school scope ids, and the same audit fields that AlbumPhotos carries. It extends BaseEntity and
 * adds only private fields with setters and getters that store values without any checks.
 */
package mtx.andorid.mtxschool.classmanager.entity;

import common.entity.BaseEntity;

public class ClassAlbum extends BaseEntity {
    /**
     * Album identifier; 0 until set, since neither the constructor nor the setter assigns or
     * validates it.
     */
    private long albumId;

    /**
     * Display name, stored as given; null or empty names are accepted.
     */
    private String albumName;

    /**
     * Album type held as a free-form String code; no list of allowed codes is checked here.
     */
    private String albumTypeCode;


    /**
     * 封面图片Uuid
     */
    private String coverPicUuid;

    /**
     * Scope ids are set one by one; each stays 0 until its own setter is called.
     */
    private long classId;

    private long kdsId;

    private long schoolId;

    /**
     * Audit fields: creator, creation date, last updater and last update date, with dates stored
     * as raw long values.
     */
    private long createdBy;

    private long creationDate;

    private long lastUpdatedBy;

    private long lastUpdateDate;

    /**
     * Version counter and status code are stored unchanged; this class never increments the
     * version or interprets the status.
     */
    private long recordVersionNumber;

    private String recordStatusCode;

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumTypeCode(String albumTypeCode) {
        this.albumTypeCode = albumTypeCode;
    }

    public String getAlbumTypeCode() {
        return albumTypeCode;
    }

    public void setCoverPicUuid(String coverPicUuid) {
        this.coverPicUuid = coverPicUuid;
    }

    public String getCoverPicUuid() {
        return coverPicUuid;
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
