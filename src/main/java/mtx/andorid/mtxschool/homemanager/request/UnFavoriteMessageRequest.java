/*
 * Removes a message from favourites. The four constructors forward the callback, the optional
 * background flag and the optional MapRequestData to ClassBaseRequest, and getExtraSubUrl names
 * the favourite-cancel endpoint. Nothing is added to the map here, so the caller supplies the same
 * kind of parameters used with FavoriteMessageRequest's favourite-create path.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/***
 *
 * 取消收藏
 */
public  class UnFavoriteMessageRequest<T> extends ClassBaseRequest<T> {


    public UnFavoriteMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public UnFavoriteMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public UnFavoriteMessageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public UnFavoriteMessageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/favorite/cancel";
    }
}
