/*
 * Request type for listing child albums, under the baby/list path. Behaviour comes from
 * ClassBaseRequest; this class only chooses the relative path and passes constructor arguments
 * straight through, with T as the payload type in ResponseData<T>.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class ChildAlbumListRequest<T> extends ClassBaseRequest<T> {

    /**
     * These constructors cover the showLoading flag combined with nothing extra, a sid string, or
     * a MapRequestData payload; none of them adds logic beyond calling super.
     */
    public ChildAlbumListRequest(boolean showLoading,
                                 ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public ChildAlbumListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public ChildAlbumListRequest(boolean showLoading,
                            ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                            String sid) {
        super(showLoading, callback, sid);
    }

    public ChildAlbumListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                  String sid) {
        super(callback, sid);
    }

    public ChildAlbumListRequest(boolean showLoading,
                                    ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                    MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public ChildAlbumListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                  MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Path overridden for the base class; the class album list uses class/list instead, so the
        // two requests differ only by this string.
        return "rest/v1/sec/album/baby/list";
    }
}
