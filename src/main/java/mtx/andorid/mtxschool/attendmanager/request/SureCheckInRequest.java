/*
 * Sends the update that marks chosen class members as checked in to the check/exception endpoint,
 * built on ClassBaseRequest like the other attendance requests. Most constructors forward to
 * super; the one taking both request data and an extra path sets the inherited extraPath field
 * itself after the super call.
 */
package mtx.andorid.mtxschool.attendmanager.request;

import android.util.Log;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 更新某班的请假或者未签到的人状态为签到
 */
public class SureCheckInRequest<T> extends ClassBaseRequest<T> {

    public SureCheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public SureCheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public SureCheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public SureCheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public SureCheckInRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public SureCheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    /**
     * The path is stored through the inherited extraPath field after super(callback, requestData)
     * rather than being passed to super.
     */
    public SureCheckInRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData, String extraPath) {
        super(callback, requestData);
        this.extraPath = extraPath;
    }

    @Override
    protected String getExtraSubUrl() {
        // The warning log shows extraPath appended, while the returned path is the fixed endpoint
        // without it.
        Log.w("SureCheckInRequest:", "rest/v1/sec/daily/check/exception/" + extraPath);
        return "rest/v1/sec/daily/check/exception";
    }
}
