package common.requset.clz;

/**
 * The server's response envelope: {"code", "usrMsg", "devMsg", "data"}. Gson maps the fields by
 * name.
 */
public class ResponseData<T> {

    private String code;
    private String usrMsg;
    private String devMsg;
    private T data;

    /**
     * Business status, e.g. "SUCCESS" or "FAIL".
     */
    public String getCode() {
        return code;
    }

    public String getUsrMsg() {
        return usrMsg;
    }

    public String getDevMsg() {
        return devMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
