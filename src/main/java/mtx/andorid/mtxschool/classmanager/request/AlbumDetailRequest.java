/*
 * Request type for one class album's detail. Its only constructor takes a callback and a
 * MapRequestData payload, so the request data must be supplied when the request is created.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class AlbumDetailRequest<T> extends ClassBaseRequest<T> {

    public AlbumDetailRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                              MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/album/class/detail";
    }
}
