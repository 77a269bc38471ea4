/*
 * Deletes a comment. Six constructors forward to the matching ClassBaseRequest constructors, and
 * getExtraSubUrl names the comment-delete endpoint. Callers choose between a MapRequestData of
 * parameters and a String extraPath; no constructor takes both, and the base class handles either
 * form.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/****
 * 删除评论请求接口
 *
 * @param <T>
 */
public  class DelCommentMessageRequest<T> extends ClassBaseRequest<T> {

    public DelCommentMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    public DelCommentMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public DelCommentMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    /**
     * The String variants pass extraPath through unchanged. This class neither reads it nor checks
     * it, so its content is entirely the caller's responsibility.
     */
    public DelCommentMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public DelCommentMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public DelCommentMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/comment/delete";
    }
}
