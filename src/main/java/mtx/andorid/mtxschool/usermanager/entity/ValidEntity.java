package mtx.andorid.mtxschool.usermanager.entity;

/**
 * 验证结果, JSON {"result":true}: the answer of the password-change and phone-change verification
 * requests.
 */
public class ValidEntity {

    // 验证是否通过
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
