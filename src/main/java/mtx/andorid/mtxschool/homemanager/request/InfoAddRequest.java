/*
 * Adds a notice. Its single constructor forwards the callback and parameter map to
 * ClassBaseRequest without adding anything, and getExtraSubUrl names the notice-add endpoint.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public  class InfoAddRequest<T> extends ClassBaseRequest<T> {


    public InfoAddRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notice/add";
    }
}
