package mtx.andorid;

import android.content.Context;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;

import java.util.List;
import java.util.concurrent.Callable;

import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.request.LoginRequest;
import server.MtxServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the in-process replacement server, logging in, and pumping the main looper. */
public final class TestSupport {
    public static final String TEACHER_PHONE = "13800000001";
    public static final String DIRECTOR_PHONE = "13800000002";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts a freshly seeded server on a free port and points the app's server-URL setting at it. */
    public static MtxServer startServer() {
        MtxServer server = MtxServer.start(0);
        System.setProperty("mtx.server.url", "http://localhost:" + server.getPort() + "/");
        return server;
    }

    /** Idles the main looper (where the requests' callbacks arrive) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue("timed out waiting", false);
    }

    /** Lets the worker threads and the looper settle for a while (for "nothing happens" checks). */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the app's own LoginRequest and returns the reply (the token is then stored by the request). */
    public static ResponseData<List<AppUser>> sendLogin(String phone, String password) {
        final Object[] reply = new Object[1];
        ClassRequestCallback<List<AppUser>> callback = new ClassRequestCallback<List<AppUser>>() {
            @Override
            public TypeToken<List<AppUser>> getTypeToken() {
                return new TypeToken<List<AppUser>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppUser>> result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                reply[0] = error;
            }
        };
        MapRequestData data = new MapRequestData();
        data.add("username", phone);
        data.add("password", password);
        new LoginRequest<List<AppUser>>(callback, data).doPost();
        waitUntil(() -> reply[0] != null);
        if (reply[0] instanceof BaseException) {
            throw new AssertionError((BaseException) reply[0]);
        }
        @SuppressWarnings("unchecked")
        ResponseData<List<AppUser>> result = (ResponseData<List<AppUser>>) reply[0];
        return result;
    }

    /** Logs in as the app does after a successful login: token and user stored in the app's preferences. */
    public static AppUser login(String phone) {
        AppUser user = sendLogin(phone, PASSWORD).getData().get(0);
        UserInfoSharePreference.getInstance().saveUserInfoInSP(user);
        return user;
    }

    public static String token(Context context) {
        return context.getSharedPreferences(MtxSchool.SP, Context.MODE_PRIVATE).getString("Authorization", null);
    }
}
