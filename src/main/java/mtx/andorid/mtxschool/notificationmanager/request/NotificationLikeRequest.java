/*
 * Request for like notifications; the four constructors forward the background flag, callback and
 * form data to ClassBaseRequest unchanged.
 */
package mtx.andorid.mtxschool.notificationmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class NotificationLikeRequest<T> extends ClassBaseRequest<T> {
    public NotificationLikeRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(isFullBackground, callback);}
    public NotificationLikeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(callback);}
    public NotificationLikeRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(isFullBackground, callback, requestData);}
    public NotificationLikeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(callback, requestData);}
    /**
     * Endpoint segment ending in "like"; sending and parsing come from the base class.
     */
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notification/like";
    }

}
