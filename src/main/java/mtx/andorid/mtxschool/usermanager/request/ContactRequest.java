/*
 * Supplies only the child-contact path to ClassBaseRequest. The constructors forward everything
 * unchanged.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class ContactRequest <T> extends ClassBaseRequest<T>{

    public ContactRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback){
        super(isFullBackground, mCallback);
    }

    public ContactRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(mCallback);
    }

    public ContactRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(isFullBackground, mCallback, requestData);
    }

    public ContactRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Path relative to the base request's URL.
        return "rest/v1/sec/child/contact";
    }
}
