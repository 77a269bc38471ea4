/*
 * Posts to the password-update path and saves the Authorization header value it receives under the
 * same preferences key that login writes and the image upload reads. Building the request and
 * handling the response otherwise come from ClassBaseRequest.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.content.Context;
import android.content.SharedPreferences;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

import mtx.andorid.MtxSchool;

import org.apache.http.Header;

public class ModifyPasswordRequest <T> extends ClassBaseRequest<T> {

    public ModifyPasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(isFullBackground, mCallback);
    }

    public ModifyPasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback) {
        super(mCallback);
    }

    public ModifyPasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, String extraPath) {
        super(isFullBackground, mCallback, extraPath);
    }

    public ModifyPasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, String extraPath) {
        super(mCallback, extraPath);
    }

    public ModifyPasswordRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(isFullBackground, mCallback, requestData);
    }

    public ModifyPasswordRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> mCallback, MapRequestData requestData) {
        super(mCallback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        // Relative path appended by the base request.
        return "rest/v1/sec/user/password/update";
    }

    @Override
    protected void handleAuthorization(Header header) {

        super.handleAuthorization(header);

        //保存授权信息
        SharedPreferences sp = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE);
        // Overwrites the value saved at login, so later uploads send the newest authorization.
        String authorization = header.getValue();
        // commit stores it synchronously before returning.
        sp.edit().putString("Authorization",authorization).commit();
        System.out.println("Authorization saved");
    }
}
