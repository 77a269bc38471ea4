/*
 * Uploads a bitmap as a JPEG multipart body to the resource upload path, with an Authorization
 * header built from a value kept in the app's shared preferences. buildParams first collects
 * headers through getHeaders, copies them onto the params, then encodes the bitmap in memory.
 * buildHttpUtils supplies a client with 30-second timeouts. Only the four-argument constructor
 * stores the request data and bitmap that buildParams reads.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import mtx.andorid.MtxSchool;

public class AddHeadImageRequest<T> extends ClassBaseRequest<T> {

    /**
     * Kept here as well as in the base class, because buildParams reads the "uuid" entry from it.
     */
    private MapRequestData requestData;
    private Bitmap bitmap;

    public AddHeadImageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(isFullBackground, mCallback);
    }

    public AddHeadImageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(mCallback);
    }

    public AddHeadImageRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData, Bitmap bitmap) {
        super(isFullBackground, mCallback, requestData);
        this.requestData = requestData;
        this.bitmap = bitmap;
    }

    public AddHeadImageRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/resource/upload";
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams();
        //添加验证header
        Map<String, String> headers = new HashMap<>();
        getHeaders(headers);
        if(!headers.isEmpty()){
            for(String key : headers.keySet()){
                params.addHeader(key, headers.get(key));
            }
        }
        // The uuid names both the multipart field and the file: "abc" gives field "abc" with file
        // name "abc.jpg".
        String uuid = (String) requestData.getData().get("uuid");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 JPEG written fully into memory; its byte count is then passed as the part's
        // length.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        int length = bos.size();
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        params.addBodyParameter(uuid, bis, length, uuid + ".jpg");
        return params;
    }

    @Override
    protected void getHeaders(Map<String, String> headers) {
        super.getHeaders(headers);

        super.getHeaders(headers);

        //获取保存的授权信息
        String authorization = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE).getString("Authorization", "");

        authorization = authorization.trim();

        LogUtils.d("pic upload auth loaded");
        if(authorization != null){

            LogUtils.d("pic upload auth set");

            // The saved value is sent after a "Basic " prefix.
            headers.put("Authorization", "Basic " + authorization);
        }
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        // 30000 ms is the connection timeout here and the socket read timeout on the next line.
        HttpUtils httpUtils = new HttpUtils(30000);
        httpUtils.configSoTimeout(30000);
        return httpUtils;
    }
}
