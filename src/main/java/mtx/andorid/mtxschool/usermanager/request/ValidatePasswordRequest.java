/*
 * Checks a password against the server at rest/v1/sec/user/password/validate. The six constructors
 * only forward to the base class with the background flag, the callback, and an optional extra
 * path or map of request data. Nothing else is overridden, so building, sending and parsing the
 * request are all the base class's, and this class adds just the fixed sub-URL.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class ValidatePasswordRequest<T> extends ClassBaseRequest<T> {
    public ValidatePasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public ValidatePasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public ValidatePasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public ValidatePasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public ValidatePasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public ValidatePasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    /**
     * Constant path, the same for every constructor.
     */
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/user/password/validate";
    }
}
