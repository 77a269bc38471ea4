/*
 * Application subclass that sets up process-wide state once in onCreate and exposes it through
 * static members: the application context, a config object, one cached DatabaseHelper, the default
 * typeface and a Handler for debug toasts. onCreate stores the context, then configures Fresco's
 * disk caches, the Calligraphy font and the storage directories, and wraps the default
 * uncaught-exception handler. The storage paths are constants rooted at the external storage
 * directory and are computed when the class loads. getDbHelper, initBaseSavePath and initCachePath
 * all synchronize on the MtxSchool class object, so they share one lock.
 */
package mtx.andorid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lidroid.xutils.util.LogUtils;

import common.conifg.BaseConfig;
import common.conifg.ConfigFactory;
import common.datasource.db.DatabaseHelper;

import im.fir.sdk.FIR;

import java.io.File;

import mtx.andorid.mtxschool.usermanager.activity.LoginActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MtxSchool extends Application {
    public static final String ACTION_HEAD_IMAGE_UPLOADED = "mtx.school.action.headImage.uploaded";
    public static final String ACTION_PICTURE_UPLOADED = "mtx.school.action.picture.uploaded";
    /**
     * Set from the application context in onCreate; it is null until then.
     */
    public static String PACKAGE_NAME;
    public static final String SP = "com.mtx.school.app.sp";
    /**
     * Marks for getDbHelper; asking for a different mark than the cached helper's causes that
     * helper to be replaced.
     */
    public static String DB_MARK_APP_USER = "com.mtx.school.app.user";
    public static String DB_MARK_APP_LOG = "com.mtx.school.app.log";
    public static String INTENT_MODEL = "model";
    /**
     * Evaluated when the class is initialized, so every path below is fixed to the external
     * storage directory reported at that moment. PHOTO_SAVE_PATH hangs directly off this root
     * rather than off BASE_SAVE_PATH.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    //------------------------------app 根目录------------------------------
    public static final String BASE_SAVE_PATH = BASE_PATH + "Mtx" + File.separator + "MtxSchool" + File.separator;
    //------------------------------相机保存目录------------------------------
    public static final String CAMERA_PATH = BASE_SAVE_PATH + "Camera" + File.separator;
    //------------------------------图片缓存目录------------------------------
    public static final String PHOTO_CACHE_PATH = BASE_SAVE_PATH + "Photo" + File.separator;
    //------------------------------图片保存目录------------------------------
    public static final String PHOTO_SAVE_PATH = BASE_PATH + "满天星" + File.separator;
    //------------------------------网页缓存目录------------------------------
    public static final String WEB_CACHE_PATH = BASE_SAVE_PATH + "Web" + File.separator;
    //------------------------------更新包保存目录------------------------------
    public static final String UPDATE_SAVE_PATH = BASE_SAVE_PATH + "Update" + File.separator;

    /**
     * Obtained once at class load; its isDebug() gates the debug log in onCreate and the toasts in
     * makeErrorToast.
     */
    private static BaseConfig mConfig = ConfigFactory.getDefaultConfigInstance();
    /**
     * The only what value the global handler recognizes; messages with any other what are left
     * unhandled.
     */
    private static final int GLOBAL_HDL_MSG_TOAST = 10000;

    private static DatabaseHelper mDatabaseHelper;

    private static Typeface appTypeface;//默认字体

    /**
     * Returns the context stored in onCreate, so calls made before Application.onCreate get null.
     */
    @NonNull
    public static Context getContext() {
        return mContext;
    }

    /**
     * Caches a single helper and keeps it while callers ask for the same mark; a request for a
     * different mark replaces it. E.g. USER then USER reuses one instance, while USER, LOG, USER
     * calls DatabaseHelper.getInstance three times. Being static synchronized, it locks the same
     * class monitor as the directory setup methods.
     */
    @NonNull
    public static synchronized DatabaseHelper getDbHelper(@NonNull String mark) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getInstance(getContext(), mark);
        } else {
            if (!mark.equals(mDatabaseHelper.getMark())) {
                mDatabaseHelper = DatabaseHelper.getInstance(getContext(), mark);
            }
        }
        return mDatabaseHelper;
    }

    @NonNull
    public static BaseConfig getConfig() {
        return mConfig;
    }

    private static Context mContext;

    /**
     * Order matters: mContext must be set before initFresco, which reads getContext(). Fresco is
     * pointed at PHOTO_CACHE_PATH before initBaseSavePath creates that directory.
     */
    @Override
    public void onCreate() {
        //初始化fir
        FIR.init(this);
        super.onCreate();
        mContext = getApplicationContext();
        PACKAGE_NAME = mContext.getPackageName();
        initFresco();
        initTypeface();
        initBaseSavePath();
        // Captures the handler installed before this one; the new default forwards every uncaught
        // exception to it unchanged.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                uncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        });
        if (mConfig.isDebug()) {
            LogUtils.e(MtxSchool.class.getSimpleName() + ":isDebug");
        }

    }

    /**
     * Creates the app root without checking the mount state, then creates the subdirectories
     * through initCachePath. Re-entering the class lock there works because Java monitors are
     * reentrant.
     */
    public static void initBaseSavePath() {
        synchronized (MtxSchool.class) {
            File baseSaveFile = new File(BASE_SAVE_PATH);
            if (!baseSaveFile.exists()) {
                baseSaveFile.mkdirs();
            }
            initCachePath();
        }
    }


    /**
     * 初始化极光推送
     */
    public void initJpush() {
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
    }


    //全局UI handler
    private static Handler.Callback globalMessageHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message as consumed; false lets the Handler's own
            // handleMessage run.
            boolean res = false;
            switch (msg.what) {
                case GLOBAL_HDL_MSG_TOAST:
                    Toast.makeText(getContext(), (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
                    res = true;
                    break;
                default:
                    break;
            }
            return res;
        }
    };

    /**
     * Does nothing outside debug config; otherwise posts the text, so the toast is shown on the
     * handler's thread rather than on the caller's.
     */
    public static void makeErrorToast(CharSequence text) {
        if (MtxSchool.getConfig().isDebug()) {
            globalHandler.sendMessage(globalHandler.obtainMessage(GLOBAL_HDL_MSG_TOAST, text));
        }
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that initializes
     * this class, and it throws if that thread has none.
     */
    public static Handler globalHandler = new Handler(globalMessageHandler);

    public static boolean isHasSDCard() {//检查SD卡是否存在
        // Only MEDIA_MOUNTED counts; a read-only mount returns false, and initDir then creates
        // nothing.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void initCachePath() {
        synchronized (MtxSchool.class) {
            initDir();
        }
    }

    /**
     * Not synchronized itself; initCachePath supplies the lock. Each directory is created with
     * mkdirs only when it is absent, so repeated calls leave existing folders alone.
     */
    public static void initDir() {
        if (MtxSchool.isHasSDCard()) {
            //相机拍摄目录
            File cameraPath = new File(CAMERA_PATH);
            if (!cameraPath.exists()) {
                cameraPath.mkdirs();
            }

            //图片缓存目录
            File photoCachePath = new File(PHOTO_CACHE_PATH);
            if (!photoCachePath.exists()) {
                photoCachePath.mkdirs();
            }

            File photoSavePath = new File(PHOTO_SAVE_PATH);
            if (!photoSavePath.exists()) {
                photoSavePath.mkdirs();
            }

            //网页缓存目录
            File webCachePath = new File(WEB_CACHE_PATH);
            if (!webCachePath.exists()) {
                webCachePath.mkdirs();
            }
            //更新包保存目录
            File updateSavePath = new File(UPDATE_SAVE_PATH);
            if (!updateSavePath.exists()) {
                updateSavePath.mkdirs();
            }

        }
    }

    public static void jumpToAuth() {
        // mContext is the application context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
        // needed for startActivity to accept it.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("model_show_confirm", true);
        mContext.startActivity(intent);
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        // Both caches live under PHOTO_CACHE_PATH in separate subfolders: Fresco_Cache for regular
        // images and Fresco_Small_Cache for small ones.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(new File(PHOTO_CACHE_PATH))
                .setBaseDirectoryName("Fresco_Cache")
                .build();
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(new File(PHOTO_CACHE_PATH))
                .setBaseDirectoryName("Fresco_Small_Cache")
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(MtxSchool.getContext())
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .build();
        Fresco.initialize(MtxSchool.getContext(), config);
    }

    /**
     * 初始化全局默认字体
     */
    private void initTypeface() {
        // The same asset path feeds Calligraphy's default and appTypeface, so views styled by
        // Calligraphy and code using getAppTypeface render one font. The fontPath attribute lets a
        // single view override the default.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/DFPWaWaW5-GB.TTF")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        appTypeface = TypefaceUtils.load(getAssets(), "font/DFPWaWaW5-GB.TTF");
    }

    /**
     * Null until initTypeface runs in onCreate.
     */
    public static Typeface getAppTypeface() {
        return appTypeface;
    }

}
