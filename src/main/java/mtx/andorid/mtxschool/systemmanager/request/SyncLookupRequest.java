/*
 * Request for the school's full list of lookup dictionary values. Every constructor passes its
 * arguments unchanged to ClassBaseRequest, which receives the result through the
 * ExecutionCallback. The only behaviour added here is the endpoint path.
 */
package mtx.andorid.mtxschool.systemmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 获取所有的Lookup,主要获取用于提供选择的基础字典数据
 */

public class SyncLookupRequest<T> extends ClassBaseRequest<T> {

    /**
     * isFullBackground and the callback go to the base class as given, and the other constructors
     * follow the same pattern.
     */
    public SyncLookupRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public SyncLookupRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public SyncLookupRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public SyncLookupRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public SyncLookupRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public SyncLookupRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Relative path for this endpoint, given without a leading slash.
        return "rest/v1/sec/lookup/school";
    }

}
