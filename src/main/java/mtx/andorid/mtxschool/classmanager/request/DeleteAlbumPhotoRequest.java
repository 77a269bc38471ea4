/*
 * Request type for deleting a single picture from an album. It inherits all request handling from
 * ClassBaseRequest and supplies only its own path and pass-through constructors, with T as the
 * response payload type.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class DeleteAlbumPhotoRequest<T> extends ClassBaseRequest<T> {
    /**
     * Six constructors combine an optional showLoading flag with no extra data, a sid, or a
     * MapRequestData, each forwarding its arguments unchanged to super.
     */
    public DeleteAlbumPhotoRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public DeleteAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public DeleteAlbumPhotoRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(showLoading, callback, sid);
    }

    public DeleteAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(callback, sid);
    }

    public DeleteAlbumPhotoRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public DeleteAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }



    @Override
    protected String getExtraSubUrl() {
        // Targets albumpicture/delete, removing one picture; DeleteAlbumRequest uses album/delete
        // for a whole album.
        return "rest/v1/sec/album/albumpicture/delete";
    }
}
