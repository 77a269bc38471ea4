/*
 * Sends feedback using the request data given to ClassBaseRequest, supplying only the feedback
 * path.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

public class FeedbackRequest <T> extends ClassBaseRequest<T>{


    public FeedbackRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/user/feedback";
    }
}
