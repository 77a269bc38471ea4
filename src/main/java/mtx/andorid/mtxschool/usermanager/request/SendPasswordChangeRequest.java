/*
 * Asks the server to send the verification message for a password change. The base class posts the
 * caller's request data; this class only supplies the sub-URL.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 发送修改密码的验证码
 */
public class SendPasswordChangeRequest<T> extends ClassBaseRequest<T> {
    public SendPasswordChangeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/verification/message/send/changepassword";
    }

}
