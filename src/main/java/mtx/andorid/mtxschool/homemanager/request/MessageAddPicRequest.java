/*
 * Uploads pictures for a message as a multipart request assembled here instead of in the base
 * class. buildParams copies the headers from getHeaders, including a Basic Authorization header
 * taken from the app's private shared preferences. It then pairs each path in the filePath list
 * with the part name at the same index in picList and attaches the loaded image bytes.
 * buildHttpUtils sets one-minute connection and socket timeouts.
 */
package mtx.andorid.mtxschool.homemanager.request;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;
import common.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtx.andorid.MtxSchool;

public  class MessageAddPicRequest<T> extends ClassBaseRequest<T> {


    /**
     * Set only by the two constructors that take a map. buildParams reads it, so an upload must be
     * created through one of those constructors.
     */
    private MapRequestData requestData;

    public MessageAddPicRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public MessageAddPicRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public MessageAddPicRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
        this.requestData = requestData;
    }

    public MessageAddPicRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
        this.requestData = requestData;
    }


    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/uploadpicture";
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams();
        Map<String, String> headers = new HashMap<>();
        // The overridden getHeaders runs here, so the Authorization header is copied onto the
        // multipart params together with the base headers.
        getHeaders(headers);
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                params.addHeader(key, headers.get(key));
            }
        }
        // The two lists are indexed together, so picList needs at least as many entries as
        // filePath.
        List<String> filePaths = (List<String>) requestData.getData().get("filePath");
        List<String> pics = (List<String>) requestData.getData().get("picList");
        Boolean completeUpload=(Boolean)requestData.getData().get("completeUpload");

        // An empty filePath list produces a request that carries only headers.
        for (int i=0;i<filePaths.size();i++){
            long startTime=System.currentTimeMillis();
            ByteArrayOutputStream bos= ImageUtil.getImage(filePaths.get(i));
            int length=bos.size();
            // Logs each image's byte size and the time taken to load it, in milliseconds.
            LogUtils.d("pic upload length : " + length+"useTime :"+(System.currentTimeMillis()-startTime));
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            // The part file name is the current millisecond count plus .jpg, taken after loading,
            // so parts added within the same millisecond share a name.
            params.addBodyParameter(pics.get(i), bis,
                    length, System.currentTimeMillis()+".jpg");
        }
        return params;
    }

    @Override
    protected void getHeaders(Map<String, String> headers) {
        super.getHeaders(headers);
        // A missing token falls back to an empty string before it is trimmed and prefixed with
        // Basic.
        String authorization = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE)
                .getString("Authorization", "");

        authorization = authorization.trim();
        if (authorization != null) {
            headers.put("Authorization", "Basic " + authorization);
        }
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        // Uses the same 60000 ms connection and socket timeouts as the notice picture upload.
        HttpUtils httpUtils = new HttpUtils(60000);
        httpUtils.configSoTimeout(60000);
        return httpUtils;
    }
    
}
