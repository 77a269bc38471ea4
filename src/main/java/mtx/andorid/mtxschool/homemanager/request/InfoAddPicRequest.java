/*
 * Uploads pictures for a notice as a multipart request built here rather than by the base class.
 * buildParams first copies the headers from getHeaders, which adds a Basic Authorization header
 * read from the app's private shared preferences. It then reads the filePath and picList lists
 * from the stored MapRequestData and attaches one JPEG body part per file. buildHttpUtils sets
 * one-minute connection and socket timeouts.
 */
package mtx.andorid.mtxschool.homemanager.request;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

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

public  class InfoAddPicRequest<T> extends ClassBaseRequest<T> {


    /**
     * Kept because buildParams needs the raw lists. It is set only by the single constructor.
     */
    private MapRequestData requestData;

    public InfoAddPicRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
        this.requestData = requestData;

    }





    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/message/notice/uploadpicture";
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams();
        Map<String, String> headers = new HashMap<>();
        // Headers are gathered through the overridden getHeaders, so the Authorization entry is
        // included alongside whatever the base class adds.
        getHeaders(headers);
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                params.addHeader(key, headers.get(key));
            }
        }
        // Both lists are read by position: picList entry i names the part for filePath entry i.
        // picList therefore needs at least as many entries as filePath.
        List<String> filePaths = (List<String>) requestData.getData().get("filePath");
        List<String> pics = (List<String>)requestData.getData().get("picList");
        for (int i=0;i<filePaths.size();i++){
            // Each image is loaded fully into memory through ImageUtil.getImage, and its byte
            // count becomes the declared part length.
            ByteArrayOutputStream bos= ImageUtil.getImage(filePaths.get(i));
            int length=bos.size();
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            // The part's file name is the current millisecond count followed by .jpg. Two parts
            // added within the same millisecond get the same name.
            params.addBodyParameter(pics.get(i), bis,
                    length, System.currentTimeMillis()+".jpg");
        }
        return params;
    }

    @Override
    protected void getHeaders(Map<String, String> headers) {
        super.getHeaders(headers);
        // The stored token defaults to an empty string when absent and is trimmed before the Basic
        // prefix is added.
        String authorization = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE)
                .getString("Authorization", "");

        authorization = authorization.trim();
        if (authorization != null) {
            headers.put("Authorization", "Basic " + authorization);
        }
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        // The 60000 ms value is used both as the connection timeout and as the socket read
        // timeout.
        HttpUtils httpUtils = new HttpUtils(60000);
        httpUtils.configSoTimeout(60000);
        return httpUtils;
    }
}
