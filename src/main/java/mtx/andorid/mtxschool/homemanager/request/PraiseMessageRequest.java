/*
 * Likes a message. Each of the four constructors forwards the callback, the optional background
 * flag and the optional MapRequestData to ClassBaseRequest, and getExtraSubUrl names the
 * like-create endpoint. The class adds no parameters, so the caller's map must carry everything
 * the server needs; UnPraiseMessageRequest uses the matching like-cancel path.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/****
 *
 * 点赞消息请求接口
 *
 *
 */
public  class PraiseMessageRequest<T> extends ClassBaseRequest<T> {


    public PraiseMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public PraiseMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public PraiseMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public PraiseMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/like/create";
    }
}
