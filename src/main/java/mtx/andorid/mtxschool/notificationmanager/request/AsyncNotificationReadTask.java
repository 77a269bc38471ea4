/*
 * Marks one notification as read on the server off the UI thread: the background step posts a
 * ReadInfoRequest carrying the notification id, but only while the local flag is "N".
 */
package mtx.andorid.mtxschool.notificationmanager.request;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;

import mtx.andorid.mtxschool.notificationmanager.entity.Notification;

public class AsyncNotificationReadTask extends AsyncTask<String, String, Void> {
    private ReadInfoRequest<String> readInfoRequest;
    private Notification notification;
    /**
     * Callback with an empty success handler, so the server's reply is parsed as a plain string
     * and then ignored.
     */
    private ClassRequestCallback<String> readInfoCallback = new ClassRequestCallback<String>() {
        @Override
        public TypeToken<String> getTypeToken() {
            return new TypeToken<String>(){};
        }
        @Override
        public void onSuccess(ResponseData<String> responseData) {
        }
    };
    public AsyncNotificationReadTask(Notification notification) {
        this.notification=notification;
    }
    @Override
    protected Void doInBackground(String... params) {
        LogUtils.d("AsyncRead :"+notification.getNotificationId()+"status :"+notification.getIsRead());
        // Already-read items, and a null flag, skip the post, so running the task for a read
        // notification sends nothing.
        if("N".equals(notification.getIsRead())){
            MapRequestData requestData = new MapRequestData();
            requestData.add("notificationId",notification.getNotificationId());
            readInfoRequest = new ReadInfoRequest<String>(readInfoCallback, requestData);
            readInfoRequest.doPost();
        }
        return null;
    }
}
