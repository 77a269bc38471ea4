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

    /**
     * Starts a freshly seeded server on a free port and points the app's server-URL setting at it; the app's
     * statics that hold the previous test's Application are pointed at this test's one.
     */
    public static MtxServer startServer() {
        resetApp();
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

    /**
     * Points the app at a server that gives every request this JSON reply (one the replacement server never gives);
     * closing it stops that server and points the app back.
     */
    public static AutoCloseable answerAll(String json) throws java.io.IOException {
        byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", e -> {
            e.getRequestBody().readAllBytes();
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        http.start();
        String url = System.getProperty("mtx.server.url");
        System.setProperty("mtx.server.url", "http://localhost:" + http.getAddress().getPort() + "/");
        return () -> {
            System.setProperty("mtx.server.url", url);
            http.stop(0);
        };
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

    /** Opens the login screen as a user would find it. */
    public static mtx.andorid.mtxschool.usermanager.activity.LoginActivity startLogin() {
        return org.robolectric.Robolectric.buildActivity(mtx.andorid.mtxschool.usermanager.activity.LoginActivity.class)
                .setup().get();
    }

    /** Logs in from the login screen (account, password, login button) and opens the screen it leads to. */
    public static android.app.Activity loginOnScreen(String phone, String password) {
        android.app.Activity login = startLogin();
        ((android.widget.EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return openNext(login);
    }

    /** Waits until the activity starts another one, and opens that one. */
    public static android.app.Activity openNext(android.app.Activity from) {
        final android.content.Intent[] next = new android.content.Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return org.robolectric.Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A user's swipe towards the next page (a drag of 60% of the pager's width), settled. */
    public static void swipeLeft(android.support.v4.view.ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 1; i <= 6; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        playFrames(pager);
    }

    /** Robolectric draws no frames: plays a second of them (clock and draw) so that animated scrolls settle. */
    public static void playFrames(android.view.View view) {
        android.view.View root = view.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Robolectric makes a new Application for every test but keeps the app's statics: points those that hold the
     * Application of an earlier test (user prefs, toast context, cached databases) at this test's, as on a fresh start.
     */
    public static void resetApp() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        UserInfoSharePreference.sharedPreferences = common.util.SpUtil.getSharePreference(app);
        try {
            setStatic(common.util.ToastUtil.class, "mContext", app);
            setStatic(MtxSchool.class, "mDatabaseHelper", null);
            java.util.Map<?, ?> helpers = (java.util.Map<?, ?>) getStatic(common.datasource.db.DatabaseHelper.class, "HELPERS");
            for (Object helper : helpers.values()) {
                ((common.datasource.db.DatabaseHelper) helper).close();
            }
            helpers.clear();
            ((java.util.Map<?, ?>) getStatic(common.datasource.db.BaseEntityDao.class, "DAOS")).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Creates, starts and resumes the activity the intent names (issues 7, 8). */
    public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> launch(
            android.content.Intent intent, Class<T> type) {
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The laid-out view of an item of a list or grid. */
    public static android.view.View cell(android.widget.AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View view = list.getChildAt(position - list.getFirstVisiblePosition());
        org.junit.Assert.assertNotNull("no view for item " + position, view);
        return view;
    }

    public static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the right button of the screen's ActionBarWeight. */
    public static void rightClick(android.app.Activity activity, int bar) {
        ((mtx.andorid.mtxschool.weight.ActionBarWeight) activity.findViewById(bar)).getmRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String rightText(android.app.Activity activity, int bar) {
        return ((mtx.andorid.mtxschool.weight.ActionBarWeight) activity.findViewById(bar)).getmRightTextView()
                .getText().toString();
    }

    /**
     * Puts a 64x48 JPEG into the device's media store (DeviceMedia) in a top folder
     * such as "DCIM" or "Pictures" (also its album name), as a camera or gallery app would; returns the file path.
     */
    public static String addDevicePhoto(String folder, String name, int color) {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (!(org.robolectric.shadows.ShadowContentResolver.getProvider(images) instanceof DeviceMedia)) {
            org.robolectric.Robolectric.setupContentProvider(DeviceMedia.class, "media");
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_display_name", name + ".jpg");
        values.put("relative_path", folder + "/");
        values.put("mime_type", "image/jpeg");
        values.put("bucket_id", String.valueOf(folder.hashCode()));
        values.put("date_modified", System.currentTimeMillis() / 1000);
        android.net.Uri uri = resolver.insert(images, values);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.OutputStream out = resolver.openOutputStream(uri);
             android.database.Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            cursor.moveToFirst();
            return cursor.getString(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The phone's media store: Robolectric's FakeMediaProvider, which also answers the media scanner's call (Intent
     * hands it a camera's file:// output once the file can be made) with a URI for the file: the file's own.
     */
    public static class DeviceMedia extends android.content.ContentProvider {
        private final android.content.ContentProvider store = org.robolectric.Robolectric
                .buildContentProvider(org.robolectric.fakes.FakeMediaProvider.class).create().get();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle scanned = new android.os.Bundle();
            scanned.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return scanned;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, android.os.Bundle args,
                                             android.os.CancellationSignal signal) {
            return store.query(uri, projection, args, signal);
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                                             String order) {
            return store.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return store.getType(uri);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return store.delete(uri, selection, args);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return store.update(uri, values, selection, args);
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }

    /**
     * Sends a JSON request to the server as another account (logged in on its own phone); returns the
     * reply's data (null for none). Fails unless the reply is SUCCESS.
     */
    public static com.google.gson.JsonElement postAs(MtxServer server, String phone, String path, String json) {
        String token = http(server, "rest/v1/login/staff",
                "{\"username\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}", null)[1];
        com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString(http(server, path, json, token)[0])
                .getAsJsonObject();
        org.junit.Assert.assertEquals(reply.toString(), "SUCCESS", reply.get("code").getAsString());
        return reply.get("data");
    }

    /** One POST: the reply body and its Authorization header. */
    private static String[] http(MtxServer server, String path, String json, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://localhost:" + server.getPort() + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (token != null) {
                c.setRequestProperty("Authorization", "Basic " + token);
            }
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.util.Scanner body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new String[]{body.hasNext() ? body.next() : "", c.getHeaderField("Authorization")};
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a TextView under the view shows exactly this text. */
    public static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(android.app.Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Empties a folder that earlier tests may have filled (the app's storage paths are fixed at class load). */
    public static void deleteContents(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        for (java.io.File file : files == null ? new java.io.File[0] : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
