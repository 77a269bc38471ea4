/*
 * Plain data holder for one staff member's profile, tying a staff id to a user id and a school id
 * and adding name, contact, address and teaching details. It only adds fields to BaseEntity, each
 * with a getter and setter, and does no checking or conversion. Any value, null strings and zero
 * ids included, is stored as given.
 */
package mtx.andorid.mtxschool.usermanager.entity;

import common.entity.BaseEntity;

/**
 * 教职工
 */
public class AppStaffInfo extends BaseEntity {

    // 教职工id
    private long staffId;
    // userId
    private long userId;
    // 中文名
    private String staffName;
    // 英文名
    private String staffEnName;
    // 性别
    private String staffGender;
    // 生日
    private long staffBirthday;
    // 分机号码
    private String staffExtension;
    // 邮箱
    private String staffEmail;
    // 家庭住址
    private String staffHomeAddress;
    // 家庭电话
    private String staffHomeTel;
    // 籍贯
    private String staffHistoryHome;
    // 民族
    private long staffNation;
    // 头像
    private String headImgResourceUuid;
    // 教龄
    private long staffTeachingTime;
    // schoolId
    private long schoolId;

    /**
     * AppUser has matching staffId and userId fields, which UserInfoSharePreference persists under
     * those key names.
     */
    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffEnName() {
        return staffEnName;
    }

    public void setStaffEnName(String staffEnName) {
        this.staffEnName = staffEnName;
    }

    public String getStaffGender() {
        return staffGender;
    }

    public void setStaffGender(String staffGender) {
        this.staffGender = staffGender;
    }

    /**
     * The birthday is a plain long; nothing here fixes its unit or time zone, so callers must
     * agree on them.
     */
    public long getStaffBirthday() {
        return staffBirthday;
    }

    public void setStaffBirthday(long staffBirthday) {
        this.staffBirthday = staffBirthday;
    }

    public String getStaffExtension() {
        return staffExtension;
    }

    public void setStaffExtension(String staffExtension) {
        this.staffExtension = staffExtension;
    }

    public String getStaffEmail() {
        return staffEmail;
    }

    public void setStaffEmail(String staffEmail) {
        this.staffEmail = staffEmail;
    }

    public String getStaffHomeAddress() {
        return staffHomeAddress;
    }

    public void setStaffHomeAddress(String staffHomeAddress) {
        this.staffHomeAddress = staffHomeAddress;
    }

    public String getStaffHomeTel() {
        return staffHomeTel;
    }

    public void setStaffHomeTel(String staffHomeTel) {
        this.staffHomeTel = staffHomeTel;
    }

    public String getStaffHistoryHome() {
        return staffHistoryHome;
    }

    public void setStaffHistoryHome(String staffHistoryHome) {
        this.staffHistoryHome = staffHistoryHome;
    }

    /**
     * Nation is held as a numeric code, not as text like the other descriptive fields.
     */
    public long getStaffNation() {
        return staffNation;
    }

    public void setStaffNation(long staffNation) {
        this.staffNation = staffNation;
    }

    /**
     * Holds only the resource uuid; AppUser's head image uuid, for comparison, goes through
     * ResourceUtil.generate before it is displayed.
     */
    public String getHeadImgResourceUuid() {
        return headImgResourceUuid;
    }

    public void setHeadImgResourceUuid(String headImgResourceUuid) {
        this.headImgResourceUuid = headImgResourceUuid;
    }

    /**
     * Teaching time is a plain long with no unit fixed here, so callers must agree on it.
     */
    public long getStaffTeachingTime() {
        return staffTeachingTime;
    }

    public void setStaffTeachingTime(long staffTeachingTime) {
        this.staffTeachingTime = staffTeachingTime;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }
}
