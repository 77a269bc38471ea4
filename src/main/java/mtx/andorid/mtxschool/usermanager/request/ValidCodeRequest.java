/*
 * Checks with the server whether an SMS code the user received is valid, posting the caller's
 * request data to the validation sub-URL. Everything but that path comes from the base class.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 验证收到的smsCode值是否正确
 */
public class ValidCodeRequest<T> extends ClassBaseRequest<T> {

    public ValidCodeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/verification/message/auth/validation";
    }
}
