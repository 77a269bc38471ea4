/*
 * Request type for the recipe list. Behaviour comes from ClassBaseRequest; this class only
 * supplies the recipe/list path.
 */
package mtx.andorid.mtxschool.classmanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class RecipeWeekRequest<T> extends ClassBaseRequest<T> {


    /**
     * Four constructors: showLoading is optional, and the request data is either omitted or given
     * as a MapRequestData payload. None of them accepts a sid string.
     */
    public RecipeWeekRequest(boolean showLoading,
                             ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public RecipeWeekRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public RecipeWeekRequest(boolean showLoading,
                                 ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                 MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public RecipeWeekRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback,
                                 MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Unlike the album requests, this path sits under recipe rather than album.
        return "rest/v1/sec/recipe/list";
    }
}
