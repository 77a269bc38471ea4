/*
 * Request type for listing class albums. The single constructor requires a callback and a
 * MapRequestData payload, and the only override returns the class/list path.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class ClassAlbumListRequest<T> extends ClassBaseRequest<T> {


    public ClassAlbumListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                 MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/album/class/list";
    }
}
