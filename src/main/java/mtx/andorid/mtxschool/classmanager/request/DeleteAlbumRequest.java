/*
 * Request type for deleting a whole album. Sending and callbacks come from ClassBaseRequest; this
 * class only fixes the relative path and forwards its constructor arguments.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class DeleteAlbumRequest<T> extends ClassBaseRequest<T> {

    /**
     * Constructor variants cover showLoading with no extra argument, a sid string, or a
     * MapRequestData payload; each calls the matching super constructor unchanged.
     */
    public DeleteAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public DeleteAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public DeleteAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(showLoading, callback, sid);
    }

    public DeleteAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(callback, sid);
    }

    public DeleteAlbumRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public DeleteAlbumRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }




    @Override
    protected String getExtraSubUrl() {
        // The album/delete path differs from the picture delete path only in its album segment, so
        // check which one a caller needs before editing either.
        return "rest/v1/sec/album/album/delete";
    }
}
