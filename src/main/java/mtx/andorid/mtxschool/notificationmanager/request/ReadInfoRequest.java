/*
 * Posts a notification's read state; unlike its sibling requests it offers a single constructor,
 * so a callback and request data are both required.
 */
package mtx.andorid.mtxschool.notificationmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class ReadInfoRequest<T> extends ClassBaseRequest<T> {
    public ReadInfoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {super(callback, requestData);}
    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notification/read";
    }
}
