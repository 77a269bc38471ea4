/*
 * Request for comment notifications, built like InfoListRequest: four constructors forward to
 * ClassBaseRequest and one override gives the path.
 */
package mtx.andorid.mtxschool.notificationmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class NotificationCommentRequest<T> extends ClassBaseRequest<T> {
    public NotificationCommentRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(isFullBackground, callback);}
    public NotificationCommentRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {super(callback);}
    public NotificationCommentRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(isFullBackground, callback, requestData);}
    public NotificationCommentRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(callback, requestData);}
    /**
     * Supplies the endpoint segment, ending in "comment", that the base class uses for this
     * request; changing it moves the call to another endpoint.
     */
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notification/comment";
    }

}
