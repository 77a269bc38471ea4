/*
 * Requests one class's attendance detail for a given day from the check/spec endpoint, with
 * caller-supplied request data and its own HTTP client settings.
 */
package mtx.andorid.mtxschool.attendmanager.request;

import com.lidroid.xutils.HttpUtils;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

/**
 * 获取某班某日考勤详情
 */
public class AttendDetailRequest<T> extends ClassBaseRequest<T> {

    public AttendDetailRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/daily/check/spec";
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        // xUtils takes this value as the connection timeout in milliseconds; the next line gives
        // the socket read timeout the same 5 seconds.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.configSoTimeout(5000);
        return httpUtils;
    }
}
