/*
 * Uploads a new head image as a started, unbound service and announces the result. Each start
 * reads the bitmap from the intent, makes a fresh UUID, and posts both through
 * AddHeadImageRequest. The callback built for that start later either broadcasts an uploaded
 * action carrying the same UUID or shows a message, and then stops that start. The request and
 * callback fields are overwritten by each new start.
 */
package mtx.andorid.mtxschool.usermanager.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.util.ToastUtil;

import java.util.UUID;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.usermanager.request.AddHeadImageRequest;

public class HeadImageUploadService extends Service {
    private AddHeadImageRequest<String> addHeadImageRequest;
    private ClassRequestCallback<String> addHeadImageCallback;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        // A new UUID is made on every start, so a redelivered intent is uploaded under a different
        // id than the first try. The same value is sent with the upload and in the broadcast,
        // which ties the two together.
        final String uuid = UUID.randomUUID().toString();
        Bitmap userHeadImage = intent.getParcelableExtra("userHeadImage");

        addHeadImageCallback = new ClassRequestCallback<String>()
        {
            @Override
            public TypeToken<String> getTypeToken()
            {
                return new TypeToken<String>() {};
            }

            @Override
            public void onSuccess(ResponseData<String> result){
                if ("SUCCESS".equals(result.getCode()))
                {
                    //头像已上传,通知其他控件更新

                    Intent intent = new Intent();
                    intent.setAction("mtx.school.action.headImage.uploaded");
                    intent.putExtra("uuid",uuid);

                    sendBroadcast(intent);
                    // stopSelf with this start's id ends the service only if no later start has
                    // arrived, so overlapping uploads do not cut each other off.
                    stopSelf(startId);
                } else {
                    // A reply with any code but SUCCESS shows the server's user message, and
                    // nothing is broadcast.
                    ToastUtil.show(result.getUsrMsg());
                    stopSelf(startId);
                }

            }

            @Override
            public void onFailure(int statusCode, BaseException exception, String responseString) {
                super.onFailure(statusCode, exception, responseString);

                Toast.makeText(MtxSchool.getContext(), "头像上传失败,请重试", Toast.LENGTH_SHORT).show();
                stopSelf(startId);
            }


        };


        MapRequestData requestData = new MapRequestData();

        requestData.add("uuid", uuid);
        addHeadImageRequest = new AddHeadImageRequest<>(false, addHeadImageCallback, requestData, userHeadImage);
        addHeadImageRequest.doPost();

        // A restart after the process is killed gets this intent again (never a null one), so an
        // unfinished upload is sent again. The upload result arrives later through the callbacks.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
