/*
 * Supplies only the favourites-list path to ClassBaseRequest, which handles body, headers and
 * callback. The four constructors pass their arguments straight through.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class CollectionMessageListRequest <T> extends ClassBaseRequest<T>{

    public CollectionMessageListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback){
        super(isFullBackground, mCallback);
    }

    public CollectionMessageListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(mCallback);
    }

    public CollectionMessageListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(isFullBackground, mCallback, requestData);
    }

    public CollectionMessageListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // The trailing slash is part of the returned path.
        return "rest/v1/sec/favorite/userfavoritelist/";
    }
}
