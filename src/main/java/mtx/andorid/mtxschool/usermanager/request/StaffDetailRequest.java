/*
 * Requests a staff member's details from rest/v1/sec/staff. All six constructors forward unchanged
 * to the base class, covering the background flag, the callback, and either an extra path or a map
 * of request data. The only behaviour added here is the fixed sub-URL, so sending and parsing the
 * request are wholly the base class's.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 获取人员信息
 */
public class StaffDetailRequest<T> extends ClassBaseRequest<T> {

    public StaffDetailRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public StaffDetailRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public StaffDetailRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public StaffDetailRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public StaffDetailRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public StaffDetailRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    /**
     * Fixed sub-URL; no constructor changes it.
     */
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/staff";
    }
}
