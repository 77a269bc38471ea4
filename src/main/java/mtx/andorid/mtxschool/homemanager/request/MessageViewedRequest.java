/*
 * Queries a message's view history. Six constructors forward to ClassBaseRequest with the
 * callback, the optional isFullBackground flag, and either nothing, a String extraPath or a
 * MapRequestData. getExtraSubUrl names the view-history endpoint, and the base class decides how
 * the path or map reaches the server.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/****
 *
 * 消息查阅历史状态接口
 */
public  class MessageViewedRequest<T> extends ClassBaseRequest<T> {


    public MessageViewedRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public MessageViewedRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    /**
     * The extraPath variants pass the string through unchanged; nothing here checks or combines
     * it.
     */
    public MessageViewedRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public MessageViewedRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public MessageViewedRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public MessageViewedRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/view/history/info";
    }
}
