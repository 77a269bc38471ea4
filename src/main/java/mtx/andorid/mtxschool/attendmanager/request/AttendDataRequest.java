/*
 * Names the server endpoint for a class's attendance figures and otherwise behaves as
 * ClassBaseRequest; each constructor passes its arguments straight to the matching super
 * constructor, so the callback, background flag, extra path and request data are all handled
 * there.
 */
package mtx.andorid.mtxschool.attendmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 考勤某班的考勤数据（签到和未签到的人数以及比率）
 */
public class AttendDataRequest<T> extends ClassBaseRequest<T> {

    public AttendDataRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public AttendDataRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public AttendDataRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public AttendDataRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public AttendDataRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public AttendDataRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Relative path handed to ClassBaseRequest, which decides how it is joined to the base URL
        // and sent; changing it retargets every AttendDataRequest.
        return "rest/v1/sec/daily/check/rate";
    }
}
