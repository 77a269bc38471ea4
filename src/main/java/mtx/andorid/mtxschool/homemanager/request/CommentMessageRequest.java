/*
 * Sends a new comment. Every constructor forwards its callback, the optional background flag and
 * the optional parameter map to ClassBaseRequest, and getExtraSubUrl names the comment-create
 * endpoint. The comment content comes entirely from the MapRequestData the caller fills, because
 * this class adds no parameters of its own.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/******
 *
 * 发表评论接口
 *
 * @param <T>
 */
public  class CommentMessageRequest<T> extends ClassBaseRequest<T> {


    public CommentMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }


    public CommentMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }


    public CommentMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }


    public CommentMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Only this path differs from the other request classes here; all request handling is
        // inherited.
        return "rest/v1/sec/comment/create";
    }
}
