package mtx.andorid.mtxschool.usermanager.entity;

/**
 * 通讯录中的一项: a child of the class and the phone numbers of both parents. JSON keys are the field
 * names.
 */
public class Contact {

    // 小孩姓名
    private String childName;
    // 父亲姓名
    private String fatherName;
    // 父亲电话
    private String fatherPhone;
    // 母亲姓名
    private String motherName;
    // 母亲电话
    private String motherPhone;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public void setFatherPhone(String fatherPhone) {
        this.fatherPhone = fatherPhone;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getMotherPhone() {
        return motherPhone;
    }

    public void setMotherPhone(String motherPhone) {
        this.motherPhone = motherPhone;
    }
}
