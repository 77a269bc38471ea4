/*
 * Uploads pictures for an info item in the background and announces the outcome with a broadcast.
 * startUpload packs the picture list and file paths into an intent, and onStartCommand adds that
 * start's id to it. onHandleIntent runs on the IntentService worker, one intent at a time; it
 * builds a fresh callback bound to that id and posts the request. Both callback paths send the
 * action "mtx.school.action.picture.uploaded" and then stop the service for that start id.
 * MessagePicUploadService sends the same action string, so a receiver cannot tell the two services
 * apart from the intent alone.
 */
package mtx.andorid.mtxschool.homemanager.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.request.InfoAddPicRequest;

/**
 * 图片上传服务，上传完成后发送广播
 */
public class InfoPicUploadService extends IntentService {

    public static final String PICTURE_LIST = "picList";
    public static final String FILE_PATH = "filePath";
    private static final String START_ID = "startId";

    /**
     * Rebuilt for every handled intent so that it holds that intent's start id, and the request
     * built after it takes it when constructed.
     */
    private ClassRequestCallback<List<AppMultimediaMessage>> addPicCallback;

    private InfoAddPicRequest<List<AppMultimediaMessage>> infoAddPicRequest;

    public InfoPicUploadService() {
        super("PicUploadService");
    }

    public static void startUpload(Context context, ArrayList<String> picList, ArrayList<String> filePath) {
        Intent intent = new Intent(context, InfoPicUploadService.class);
        // onHandleIntent posts only when the action equals ACTION_UPLOAD, so without this line
        // nothing would be uploaded.
        intent.setAction(ACTION_UPLOAD);
        intent.putStringArrayListExtra(PICTURE_LIST, picList);
        intent.putExtra(FILE_PATH, filePath);
        context.startService(intent);
    }

    public static final String ACTION_UPLOAD = "mtx.school.action.upload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start id travels with the intent, so an upload's callback stops only its own start
        // and leaves uploads still queued.
        if (intent != null) {
            intent.putExtra(START_ID, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Runs before the action check, so every non-null intent replaces the callback even
            // when nothing is posted.
            initRequest(intent.getIntExtra(START_ID, 0));
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                MapRequestData requestData = new MapRequestData();
                // Both lists go to the request under the same keys the intent used.
                requestData.add(PICTURE_LIST, intent.getStringArrayListExtra(PICTURE_LIST));
                requestData.add(FILE_PATH, intent.getStringArrayListExtra(FILE_PATH));
                infoAddPicRequest = new InfoAddPicRequest<>(false, addPicCallback, requestData);
                infoAddPicRequest.doPost();
            }
        }
    }

    /**
     * startId is final so the anonymous callback can still use it after this method returns.
     */
    private void initRequest(final int startId) {
        addPicCallback = new ClassRequestCallback<List<AppMultimediaMessage>>() {
            @Override
            public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
                return new TypeToken<List<AppMultimediaMessage>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppMultimediaMessage>> result) {
                Intent intent = new Intent();
                intent.setAction("mtx.school.action.picture.uploaded");
                // Only a SUCCESS code with a non-empty data list puts the first returned message
                // under "newMessage". Every other outcome sends the same action with no extra, and
                // receivers must treat that as a failed upload.
                if ("SUCCESS".equals(result.getCode()) && result.getData() != null && !result.getData().isEmpty()) {
                    intent.putExtra("newMessage", result.getData().get(0));
                    sendBroadcast(intent);
                } else {
                    sendBroadcast(intent);
                }
                // The broadcast goes out first, so receivers get the result before this start is
                // stopped.
                stopSelf(startId);
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                // The base handling runs first. The broadcast that follows carries no
                // "newMessage", the same shape as an unsuccessful response.
                super.onFailure(code, error, msg);
                Intent intent = new Intent();
                intent.setAction("mtx.school.action.picture.uploaded");
                sendBroadcast(intent);
                stopSelf(startId);
            }
        };
    }
}
