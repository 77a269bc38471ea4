/*
 * Local table app_lookup holds dictionary entries: the values offered as choices, each with a
 * code, a meaning, a language, a school and a display order. The xUtils annotations map each field
 * to the column of the same name. lookupValueId is the primary key. The data comes from the lookup
 * sync request and the entity holds no logic.
 */
package mtx.andorid.mtxschool.systemmanager.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import common.entity.BaseEntity;

/**
 * lookup对应的Entity
 */
@Table(name = "app_lookup")
public class AppLookup extends BaseEntity{
    /**
     * The key is assigned by the caller rather than generated. Saving a row with an existing value
     * therefore replaces that entry instead of adding a new one.
     */
    @Id(column = "lookupValueId")
    @NoAutoIncrement
    private long lookupValueId;

    /**
     * Identifies the lookup type group this value belongs to, while lookupValueId identifies the
     * value itself.
     */
    @Column(column = "lookUpId")
    private long lookUpId;

    @Column(column = "lookUpCode")
    private String lookUpCode;

    @Column(column = "language")
    private String language;

    @Column(column = "meaning")
    private String meaning;

    @Column(column = "description")
    private String description;

    /**
     * Kept as a string, so any check must compare it against the exact text stored.
     */
    @Column(column = "enableFlag")
    private String enableFlag;

    @Column(column = "tag")
    private String tag;

    @Column(column = "schoolId")
    private long schoolId;

    /**
     * Stored as text, so sorting by this column is textual: "10" sorts before "2".
     */
    @Column(column = "displaySequence")
    private String displaySequence;

    @Column(column = "lookUpType")
    private String lookUpType;


    public long getLookupValueId() {
        return lookupValueId;
    }

    public void setLookupValueId(long lookupValueId) {
        this.lookupValueId = lookupValueId;
    }

    public long getLookUpId() {
        return lookUpId;
    }

    public void setLookUpId(long lookUpId) {
        this.lookUpId = lookUpId;
    }

    public String getLookUpCode() {
        return lookUpCode;
    }

    public void setLookUpCode(String lookUpCode) {
        this.lookUpCode = lookUpCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDisplaySequence() {
        return displaySequence;
    }

    public void setDisplaySequence(String displaySequence) {
        this.displaySequence = displaySequence;
    }

    public String getLookUpType() {
        return lookUpType;
    }

    public void setLookUpType(String lookUpType) {
        this.lookUpType = lookUpType;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }
}
