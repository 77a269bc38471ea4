/*
 * Checks the unread notification flag. The single constructor forwards the callback and parameter
 * map to ClassBaseRequest unchanged, and getExtraSubUrl names the unread-flag endpoint, so all
 * request handling is inherited.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/****
 *
 * 查询未读消息接口
 */
public  class UnreadInfoRequest<T> extends ClassBaseRequest<T> {


    public UnreadInfoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notification/unread/flag";
    }
}
