/*
 * Submits the verification step for a password change and keeps the authorization header the
 * server returns. After the base class handles the header, a non-null value is written under the
 * key Authorization in the app's private preferences file, replacing any stored one.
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

/**
 * 更改密码认证请求
 */
public class ValidPasswordChangeRequest<T> extends ClassBaseRequest<T> {
    public ValidPasswordChangeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }


    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/verification/message/auth/changepassword";
    }

    @Override
    protected void handleAuthorization(Header authorization) {

        super.handleAuthorization(authorization);
        // A missing header or value writes nothing and keeps the old token; commit writes
        // synchronously, and its result is ignored.
        if (authorization != null && authorization.getValue() != null) {

            SharedPreferences sp = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE);
            String result = authorization.getValue();
            sp.edit().putString("Authorization", result).commit();
        }
    }
}
