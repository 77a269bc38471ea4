/*
 * Uploads pictures for a message in the background and broadcasts when the upload ends.
 * startUpload wraps the picture list and file paths in an intent, and onStartCommand stamps that
 * start's id onto it. onHandleIntent runs the intents one by one on the worker thread; for each it
 * builds a callback that holds that id and posts a MessageAddPicRequest. On success or failure the
 * callback sends "mtx.school.action.picture.uploaded" and stops that start. InfoPicUploadService
 * uses the same action, so receivers see both services' results as one kind of event.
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
import mtx.andorid.mtxschool.homemanager.request.MessageAddPicRequest;

/**
 * 图片上传服务，上传完成后发送广播
 */
public class MessagePicUploadService extends IntentService {

    public static final String PICTURE_LIST = "picList";
    public static final String FILE_PATH = "filePath";
    private static final String START_ID = "startId";

    /**
     * Replaced for each handled intent, so each request gets a callback that holds its own start
     * id.
     */
    private ClassRequestCallback<List<AppMultimediaMessage>> addPicCallback;

    private MessageAddPicRequest<List<AppMultimediaMessage>> messageAddPicRequest;

    public MessagePicUploadService() {
        super("PicUploadService");
    }

    public static void startUpload(Context context, ArrayList<String> picList, ArrayList<String> filePath) {
        Intent intent = new Intent(context, MessagePicUploadService.class);
        // Needed because onHandleIntent ignores any intent whose action is not ACTION_UPLOAD.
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
            // Called before the action is checked, so the callback is rebuilt for every non-null
            // intent, posted or not.
            initRequest(intent.getIntExtra(START_ID, 0));
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                MapRequestData requestData = new MapRequestData();
                // The lists are passed to the request under the same keys the intent used.
                requestData.add(PICTURE_LIST, intent.getStringArrayListExtra(PICTURE_LIST));
                requestData.add(FILE_PATH, intent.getStringArrayListExtra(FILE_PATH));
                messageAddPicRequest = new MessageAddPicRequest<>(false, addPicCallback, requestData);
                messageAddPicRequest.doPost();
            }
        }
    }

    /**
     * Declared final so the anonymous callback can use the id after this method has returned.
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
                // A SUCCESS code with a non-empty data list attaches the first element as
                // "newMessage". Otherwise the broadcast has no extra, which listeners must read as
                // failure.
                if ("SUCCESS".equals(result.getCode()) && result.getData() != null && !result.getData().isEmpty()) {
                    intent.putExtra("newMessage", result.getData().get(0));
                    sendBroadcast(intent);
                } else {
                    sendBroadcast(intent);
                }
                // Runs after the broadcast on this path, so the result is sent before this start
                // is stopped.
                stopSelf(startId);
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                // Base failure handling runs first. The broadcast then has no extra, which matches
                // the unsuccessful-response case.
                super.onFailure(code, error, msg);
                Intent intent = new Intent();
                intent.setAction("mtx.school.action.picture.uploaded");
                sendBroadcast(intent);
                stopSelf(startId);
            }
        };
    }
}
