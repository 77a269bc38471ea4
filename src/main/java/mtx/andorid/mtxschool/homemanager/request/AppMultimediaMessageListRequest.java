/*
 * Builds the home-screen message list request. Each constructor passes its arguments on to
 * ClassBaseRequest, and getExtraSubUrl supplies the endpoint path. The two constructors that take
 * a MapRequestData also add the shared kdsId parameter to that same map before the request is
 * used.
 */
package mtx.andorid.mtxschool.homemanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;

/****
 *
 * 首页消息列表请求接口
 * @param <T>
 */
public  class AppMultimediaMessageListRequest<T> extends ClassBaseRequest<T> {


    public AppMultimediaMessageListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public AppMultimediaMessageListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public AppMultimediaMessageListRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
        // Only the constructors that take a map add kdsId. The map must be non-null here, or the
        // add call throws before the request is ever sent.
        initAppMessageCommonParam(requestData);
    }

    public AppMultimediaMessageListRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
        initAppMessageCommonParam(requestData);
    }


    /******
     * app端首页消息列表接口公共参数 kdsId
     *
     * @param requestData
     */
    public void initAppMessageCommonParam(MapRequestData requestData) {
        // Prefixing an empty string turns whatever getKdsIdInSp returns into text, so the map
        // always holds a String under kdsId.
        requestData.add("kdsId", "" + UserInfoSharePreference.getInstance().getKdsIdInSp());
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/homemessage";
    }
}
