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

    public String getFatherName() {
        return fatherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getMotherPhone() {
        return motherPhone;
    }
}
