/*
 * Creates a new message from the app. The four constructors pass the callback, the optional
 * background flag and the optional parameter map straight to ClassBaseRequest, and getExtraSubUrl
 * names the message-add endpoint. The message fields come only from the caller's MapRequestData;
 * picture bytes are not attached here.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/****
 * app端新建消息接口
 *
 */
public  class MessageAddRequest<T> extends ClassBaseRequest<T> {


    public MessageAddRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public MessageAddRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public MessageAddRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public MessageAddRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }


    @Override
    protected String getExtraSubUrl() {
        // Picture uploads use the separate uploadpicture path in MessageAddPicRequest.
        return "rest/v1/sec/message/add";
    }
}
