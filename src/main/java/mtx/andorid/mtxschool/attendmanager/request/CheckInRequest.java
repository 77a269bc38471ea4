/*
 * Requests the checked-in people of a class from the check/query endpoint; every constructor
 * forwards unchanged to ClassBaseRequest, which sends the request and hands a ResponseData<T> to
 * the callback.
 */
package mtx.andorid.mtxschool.attendmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 考勤某班的签到的人
 */
public class CheckInRequest<T> extends ClassBaseRequest<T> {

    public CheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public CheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public CheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public CheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public CheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public CheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // This relative path is the only difference from AttendDataRequest, which has the same
        // constructors and base class.
        return "rest/v1/sec/daily/check/query";
    }
}
