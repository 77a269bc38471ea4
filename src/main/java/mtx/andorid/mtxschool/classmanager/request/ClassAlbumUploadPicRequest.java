/*
 * Multipart request that uploads album pictures. buildParams copies the headers from getHeaders
 * onto the xUtils RequestParams, then reads two index-matched lists, filePath and picList, from
 * the request data and adds each image loaded through ImageUtil as a body part named by the
 * matching picList entry. getHeaders adds a Basic Authorization header taken from shared
 * preferences to the base headers, and buildHttpUtils gives the upload a 60-second timeout.
 */
package mtx.andorid.mtxschool.classmanager.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;
import common.util.ImageUtil;

import im.fir.sdk.FIR;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtx.andorid.MtxSchool;

public class ClassAlbumUploadPicRequest<T> extends ClassBaseRequest<T> {

    public ClassAlbumUploadPicRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(showLoading, callback);
    }

    public ClassAlbumUploadPicRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public ClassAlbumUploadPicRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(showLoading, callback, sid);
    }

    public ClassAlbumUploadPicRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String sid) {
        super(callback, sid);
    }

    public ClassAlbumUploadPicRequest(boolean showLoading, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(showLoading, callback, baseRequestData);
    }

    public ClassAlbumUploadPicRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData baseRequestData) {
        super(callback, baseRequestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Upload path used together with the multipart parameters built below.
        return "rest/v1/sec/album/uploadpicture";
    }


    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams();

        //add headers
        Map<String, String> headers = new HashMap<String, String>();
        // Headers are gathered into a plain map first and then copied one by one, because
        // RequestParams takes headers through addHeader.
        getHeaders(headers);
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                params.addHeader(key, headers.get(key));
            }
        }

        // Precondition: the request data is a HashMap whose filePath and picList values are lists
        // matched by index, so picList needs at least as many entries as filePath.
        List<String> filePaths = (List<String>) ((HashMap)requestData.getData()).get("filePath");
        List<String> pics = (List<String>) ((HashMap)requestData.getData()).get("picList");


        for (int i = 0; i < filePaths.size(); i++) {
            try {
                ByteArrayOutputStream bos = ImageUtil.getImage(filePaths.get(i));
                // When ImageUtil.getImage returns null for a path, that image is skipped and its
                // picList name goes unused.
                if (bos==null){
                	continue;
                }
                int size = bos.size();
                ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

                // Each part is sent with its byte length and a file name made from the current
                // millisecond time plus .jpg, e.g. 123456789.jpg; parts stay apart under their own
                // picList keys even when the file names repeat.
                params.addBodyParameter(pics.get(i), bis, size, System.currentTimeMillis() + ".jpg");


            }catch (Exception e){
                // A failure on one image is logged and reported through FIR, then the loop moves
                // on, so the request still carries every image that did load.
                LogUtils.e("异常是",e);
                FIR.sendCrashManually(e);
            }
        }
        return params;
    }

    @Override
    protected void getHeaders(Map<String, String> headers) {
        super.getHeaders(headers);
        // The token is read from the private preferences file com.mtx.school.app.sp under the key
        // Authorization; a missing entry gives an empty string.
        SharedPreferences sp = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp",
                Context.MODE_PRIVATE);
        String auth = sp.getString("Authorization", "");
        auth = auth.trim();
        LogUtils.d("pic upload auth loaded");
        if (auth!=null) {
            LogUtils.d("pic upload auth loaded");
            // The trimmed token is prefixed with Basic and a space, so an empty stored value still
            // adds the header, with nothing after the prefix.
            headers.put("Authorization", "Basic " + auth);
        }
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        // 60 * 1000 = 60000 ms is used both for the HttpUtils constructor timeout and for the
        // socket read timeout set by configSoTimeout.
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        httpUtils.configSoTimeout(60 * 1000);
        return httpUtils;
    }
}
