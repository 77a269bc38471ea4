/*
 * Submits the verification step for a phone-number change and, like the password flow, stores the
 * authorization header the response carries. The base class handles the header first; then a
 * non-null value is saved under Authorization in the private preferences file.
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

public class ValidPhoneChangeRequest<T> extends ClassBaseRequest<T> {
    public ValidPhoneChangeRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/verification/message/auth/changephone";
    }

    @Override
    protected void handleAuthorization(Header authorization) {

        super.handleAuthorization(authorization);
        if (authorization != null && authorization.getValue() != null) {

            // Same file and key as the password flow, so whichever request finishes last decides
            // the stored value.
            SharedPreferences sp = MtxSchool.getContext().getSharedPreferences("com.mtx.school.app.sp", Context.MODE_PRIVATE);
            String result = authorization.getValue();
            sp.edit().putString("Authorization", result).commit();
        }
    }

}
