/*
 * Sends an update of a staff member's data to rest/v1/sec/staff/update, with a body the caller
 * supplies as a ready-made JSON string instead of form data. The six constructors only forward to
 * the base class. setPostJsonStr stores the string, and getParamsEntity turns it into the HTTP
 * body, so the string must be set before the base class asks for the entity.
 */
package mtx.andorid.mtxschool.usermanager.request;

import common.requset.clz.ClassBaseRequest;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.task.ExecutableTask;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 修改用户信息,请求体为JSON字符串
 */
public class ModifyUserRequest<T> extends ClassBaseRequest<T> {

    public ModifyUserRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(isFullBackground, callback);
    }

    public ModifyUserRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback) {
        super(callback);
    }

    public ModifyUserRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(isFullBackground, callback, extraPath);
    }

    public ModifyUserRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, String extraPath) {
        super(callback, extraPath);
    }

    public ModifyUserRequest(boolean isFullBackground, ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(isFullBackground, callback, requestData);
    }

    public ModifyUserRequest(ExecutableTask.ExecutionCallback<ResponseData<T>> callback, MapRequestData requestData) {
        super(callback, requestData);
    }

    @Override
    protected String getExtraSubUrl() {
        return "rest/v1/sec/staff/update";
    }

    @Override
    protected HttpEntity getParamsEntity() {
        // Stays null if creating the UTF-8 entity throws; the trace is printed and null is
        // returned as the entity.
        StringEntity entity = null;

        try {


            // With no JSON set, an empty string entity is sent, carrying the library's default
            // plain-text type rather than the JSON one.
            if (postJson == null) {
                entity = new StringEntity("");

            } else {

                entity = new StringEntity(postJson, "UTF-8");
                entity.setContentEncoding("UTF-8");
                // Replaces the plain-text content type the entity would otherwise carry, so the
                // body is labelled as UTF-8 JSON.
                entity.setContentType("application/json;charset=utf-8");

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Null until setPostJsonStr is called, and null means an empty body.
     */
    private String postJson;

    public void setPostJsonStr(String postJsonStr) {
        postJson = postJsonStr;
    }
}
