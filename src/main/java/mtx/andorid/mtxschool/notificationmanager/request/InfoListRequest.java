/*
 * Request for the notification notice list; the four constructors pass the background flag,
 * callback and optional form data straight to ClassBaseRequest, and the only override supplies the
 * path.
 */
package mtx.andorid.mtxschool.notificationmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class InfoListRequest<T> extends ClassBaseRequest<T> {
    public InfoListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(isFullBackground, callback);}
    public InfoListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(callback);}
    public InfoListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(isFullBackground, callback, requestData);}
    public InfoListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(callback, requestData);}
    /**
     * Endpoint segment for this request; it differs from the like, comment and read requests only
     * in its last part.
     */
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notification/notice";
    }
}
