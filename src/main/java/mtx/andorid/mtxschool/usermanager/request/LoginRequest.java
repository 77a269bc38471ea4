/*
 * Sends the staff login as a JSON body and saves the Authorization header value in shared
 * preferences, where the head-image upload reads it back. getParamsEntity adds the saved user's
 * ids, the app's versionName and the device type to the caller's map before serializing it.
 * handleAuthorization stores any non-null header value it receives.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class LoginRequest<T> extends ClassBaseRequest<T> {

    public LoginRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(isFullBackground, mCallback);
    }

    public LoginRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(mCallback);
    }

    public LoginRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, String extraPath) {
        super(isFullBackground, mCallback, extraPath);
    }

    public LoginRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, String extraPath) {
        super(mCallback, extraPath);
    }

    public LoginRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(isFullBackground, mCallback, requestData);
    }

    public LoginRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/login/staff";
    }

    @Override
    protected HttpEntity getParamsEntity() {

        StringEntity entity = null;
        Gson gson = new Gson();

        try {
            if (requestData != null) {
                // The caller's map is modified in place, so the added keys stay in requestData
                // after this call.
                HashMap map = (HashMap) requestData.getData();

                //获取用户登录信息
                AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();

                // With no saved user, as on a first login, the four id fields are left out.
                if(appUser != null){
                    //把本地登录用户的信息加入请求参数
                    map.put("userId",""+appUser.getUserId());
                    map.put("schoolId",""+appUser.getSchoolId());
                    map.put("kdsId",""+appUser.getKdsId());
                    map.put("classId",""+appUser.getClassId());
                }

                PackageManager packageManager = MtxSchool.getContext().getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    // Flags 0 suffice, since only versionName is needed.
                    packageInfo = packageManager.getPackageInfo(MtxSchool.getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if(packageInfo != null){
                    //打包版本
                    map.put("appVersion",packageInfo.versionName);
                }

                //系统类型为Android
                map.put("appDevice","Android");

                // getData returns the map edited above, so the added keys are part of the JSON.
                entity = new StringEntity(gson.toJson(requestData.getData()), "UTF-8");
                entity.setContentEncoding("UTF-8");
                // Declares UTF-8 JSON to match the encoding used to build the entity.
                entity.setContentType("application/json;charset=utf-8");

            } else {
                // Without request data the body is empty.
                entity = new StringEntity("");
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null if the UTF-8 encoding step threw.
        return entity;
    }

    @Override
    protected void handleAuthorization(Header header) {

        super.handleAuthorization(header);


        // A missing header or value leaves the previously saved authorization unchanged.
        if(header == null || header.getValue() == null) return;
        //保存授权信息
        SharedPreferences sp = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE);
        String authorization = header.getValue();
        // commit writes synchronously, so the value is stored before this method returns.
        sp.edit().putString("Authorization",authorization).commit();
        System.out.println("Authorization saved");
    }
}
