/*
 * Builds and runs JSON HTTP requests whose reply is parsed into a ResponseData with a typed data
 * payload. A subclass supplies the base sub-path through getExtraSubUrl, and an optional extraPath
 * is appended after a slash. Callers pick the HTTP method with a doX or doSyncX method, which
 * stores it in httpMethod before calling execute or executeSync; getMethod then returns that
 * stored value. The body is the requestData map as JSON with the stored user's ids merged in, and
 * the headers carry a stored Authorization token. handleResponse parses the reply twice, first
 * into ResponseData and then its data into the callback's type, and keeps the outcome for
 * getResult.
 */
package common.requset.clz;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import common.exception.BaseException;
import common.requset.BaseRequest;
import common.task.ExecutableTask;
import common.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public abstract class ClassBaseRequest<T> extends BaseRequest<String, ResponseData<T>> {
    public static final String REQUEST_SUCCESS = "SUCCESS";
    public static final String REQUEST_FAIL = "FAIL";
    public  static final String URL_SEPARATOR = "/";

    protected HttpRequest.HttpMethod httpMethod;
    /**
     * Set only after a reply has been parsed without error and handleResponseData has returned;
     * null before that.
     */
    private ResponseData<T> result;
    protected MapRequestData requestData;

    private ClassRequestCallback mClassCallback;
    /**
     * Defaults to empty, meaning no extra path segment; the String constructors may set it to
     * null, which getSubUrl also treats as no segment.
     */
    protected String extraPath="";

    /**
     * Every constructor casts the callback to ClassRequestCallback, so passing any other
     * ExecutionCallback fails here with a ClassCastException; handleResponse later needs that
     * callback's getTypeToken.
     */
    public ClassBaseRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback) {
        super(mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
    }

    public ClassBaseRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback,MapRequestData requestData) {
        super(mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
        this.requestData=requestData;
    }

    public ClassBaseRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback,String extraPath) {
        super(mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
        this.extraPath=extraPath;
    }

    public ClassBaseRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback) {
        super(isFullBackground, mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
    }

    public ClassBaseRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback,MapRequestData requestData) {
        super(isFullBackground, mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
        this.requestData=requestData;
    }

    public ClassBaseRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mExecutionCallback,String extraPath) {
        super(isFullBackground, mExecutionCallback);
        mClassCallback= (ClassRequestCallback) mExecutionCallback;
        this.extraPath=extraPath;
    }

    @Override
    protected String getSubUrl() {
        // Example: getExtraSubUrl returning "class/list" with extraPath "5" gives "class/list/5";
        // a null, empty or whitespace-only extraPath gives just "class/list". The check trims, but
        // the appended extraPath is used untrimmed.
        return (extraPath!=null&&!extraPath.equals("")&&!extraPath.trim().equals(""))?getExtraSubUrl()+URL_SEPARATOR+extraPath:getExtraSubUrl();
    }

    private Class getClz(Class clazz) {
        return clazz;
    }


    /**
     * Base sub-path for the request; getSubUrl adds extraPath after it.
     */
    protected abstract String getExtraSubUrl();



    @Override
    protected String parseResponseStream(ResponseStream responseStream) throws Exception {

        // Reads the whole reply body as one string.
        return responseStream.readString();
    }


    @Override
    protected void handleResponse(ResponseInfo<String> response) throws BaseException {
        ResponseData  responseData;
        try{

            LogUtils.e("RESULT: "+response.result);
            // The raw ResponseData type is read without a type argument, so its data is not yet in
            // the callback's type.
            TypeToken<ResponseData> token=new TypeToken<ResponseData>(){
            };
            responseData=new Gson().fromJson(response.result,token.getType());
            ToastUtil.showDebug(responseData.getUsrMsg());

            // re-parse the generic data into the type expected by the callback
            Object dataT= responseData.getData();
            Gson gson=new Gson();
            // Round trip: the loosely parsed data is written back to JSON and read again with the
            // callback's type token, e.g. a parsed map for {"id":1} becomes the text {"id":1} and
            // then an object of that type.
            String dataStr=gson.toJson(dataT);
            Object data= gson.fromJson(dataStr,mClassCallback.getTypeToken().getType());
            responseData.setData(data);
            LogUtils.e(dataStr);


        }catch (Exception e){
            // Any failure in parsing, a null result string or a type mismatch becomes a
            // BaseException with code 11000; handleResponseData is not called and result keeps its
            // earlier value.
            throw new BaseException(11000,e);
        }

        // Runs before result is stored, so a subclass sees and may change the data before
        // getResult returns it.
        handleResponseData(responseData);
        result=responseData;
    }

    /**
     * Empty hook that subclasses override to act on each parsed reply.
     */
    protected void handleResponseData(ResponseData responseData){

    }

    @Override
    protected void getCommonHeader(@NonNull Map<String, String> headerMap) {
        super.getCommonHeader(headerMap);
        // Reads the token from the private preferences file, defaulting to an empty string when
        // none is stored.
        String access_token=MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE).getString("Authorization","");
        access_token=access_token.trim();
        // trim never returns null, so the header is always added; with no stored token its value
        // is "Basic " followed by nothing.
        if(access_token!=null) {
            headerMap.put("Authorization", "Basic "+access_token);
        }
        headerMap.put("X-Version", HEADER_X_VERSION);
        headerMap.put("Content-Type", "application/json;charset=utf-8");
    }

    @Override
    protected HttpEntity getParamsEntity() {
        StringEntity stringEntity = null;
        Gson gson = new Gson();

        try {
            if (requestData != null) {
                // The request data must be a HashMap<String, String>, or this cast throws; only
                // UnsupportedEncodingException is caught below. The user ids are put into that
                // same map, so the caller's map is changed.
                HashMap<String,String> requestJsonData= (HashMap<String, String>) requestData.getData();

                AppUser user =  UserInfoSharePreference.getInstance().getUserInfoInSP();
                if(user!=null)
                {
                    requestJsonData.put("userId","" +user.getUserId());
                    requestJsonData.put("schoolId","" +user.getSchoolId());
                    requestJsonData.put("kdsId","" +user.getKdsId());
                    requestJsonData.put("classId","" +user.getClassId());
                }

                LogUtils.e(""+gson.toJson(requestData.getData()));
                stringEntity = new StringEntity(gson.toJson(requestData.getData()), "UTF-8");
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json;charset=utf-8");

            }else{
                // Without requestData the body is an empty string entity with no JSON content type
                // set on it.
                stringEntity = new StringEntity("");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null only if building the entity threw UnsupportedEncodingException.
        return stringEntity;
    }

    public void doPost(){
        LogUtils.e("====================mtx.andorid.R");
        // The method must be stored before execute runs, because getMethod reads this field; it
        // stays set until the next doX call.
        this.httpMethod = HttpRequest.HttpMethod.POST;
        this.execute();
    }

    public void doGet(){
        LogUtils.e("====================mtx.andorid.R");
        this.httpMethod = HttpRequest.HttpMethod.GET;
        this.execute();
    }

    public void doHead(){
        this.httpMethod = HttpRequest.HttpMethod.HEAD;
        this.execute();
    }
    public void doPut(){
        this.httpMethod = HttpRequest.HttpMethod.PUT;
        this.execute();
    }

    /**
     * The doSyncX variants set the method the same way but run through executeSync instead of
     * execute.
     */
    public void doSyncPost(){
        this.httpMethod = HttpRequest.HttpMethod.POST;
        this.executeSync();
    }

    public void doSyncGet(){
        this.httpMethod = HttpRequest.HttpMethod.GET;
        this.executeSync();
    }

    public void doSyncHead(){
        this.httpMethod = HttpRequest.HttpMethod.HEAD;
        this.executeSync();
    }
    public void doSyncPut(){
        this.httpMethod = HttpRequest.HttpMethod.PUT;
        this.executeSync();
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        // Null until one of the doX methods has been called.
        return httpMethod;
    }

    @Override
    protected ResponseData getResult() {
        return result;
    }
}
