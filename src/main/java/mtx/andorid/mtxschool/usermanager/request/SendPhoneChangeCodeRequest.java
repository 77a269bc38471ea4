/*
 * Asks the server to send the verification message for changing the phone number. The base class
 * sends the given request data; this class only supplies the sub-URL.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 发送修改手机号的验证码
 */
public class SendPhoneChangeCodeRequest<T> extends ClassBaseRequest<T> {
    public SendPhoneChangeCodeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/verification/message/send/changephone";
    }
}
