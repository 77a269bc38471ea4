/*
 * Request type for adding a picture to an album. All sending and response handling is inherited
 * from ClassBaseRequest; this class only supplies its relative path, and T is the payload type the
 * callback receives inside ResponseData<T>.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class AddAlbumPhotoRequest<T> extends ClassBaseRequest<T> {

    /**
     * The six constructors pair an optional showLoading flag with no extra argument, a sid string,
     * or a MapRequestData payload. Each passes its arguments unchanged to the matching
     * ClassBaseRequest constructor and adds nothing of its own.
     */
    public AddAlbumPhotoRequest(boolean showLoading,
                                ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public AddAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public AddAlbumPhotoRequest(boolean showLoading,
                                    ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                    String sid) {
        super(showLoading, callback, sid);
    }

    public AddAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                String sid) {
        super(callback, sid);
    }

    public AddAlbumPhotoRequest(boolean showLoading,
                            ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                            MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public AddAlbumPhotoRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Fixed relative path handed to the base class through the getExtraSubUrl override;
        // changing it retargets every add-picture call.
        return "rest/v1/sec/album/albumpicture/add";
    }
}
