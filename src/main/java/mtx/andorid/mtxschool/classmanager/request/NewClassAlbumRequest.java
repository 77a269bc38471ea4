/*
 * Request type for creating a new album. It adds no behaviour of its own beyond the album/add path
 * and constructors that forward to ClassBaseRequest, with T as the response payload type.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class NewClassAlbumRequest<T> extends ClassBaseRequest<T> {

    /**
     * Each constructor hands showLoading, the callback and an optional sid or MapRequestData
     * payload straight to the matching super constructor.
     */
    public NewClassAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public NewClassAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public NewClassAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(showLoading, callback, sid);
    }

    public NewClassAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(callback, sid);
    }

    public NewClassAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public NewClassAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }




    @Override
    protected String getExtraSubUrl() {
        // Relative path for album creation, returned to the base class through its getExtraSubUrl
        // hook.
        return "rest/v1/sec/album/album/add";
    }
}
