// Replacement for the app's REST server: an in-memory stand-in serving every endpoint the app calls
// (see /work/shared/spec/server-api.md), for tests and manual runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: JDK HttpServer + Gson, state in memory ({@link State}, seeded from seed.json). Every
 * answer is computed from the state and the request. Routes by path only, any method.
 */
public class MtxServer {

    /** The data; tests may read it (synchronize on it while the server runs). */
    public final State state;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();

    private interface Route {
        Reply run(Req r) throws Exception;
    }

    /** One request: path without leading/trailing '/', the rest after a prefix route, body, caller. */
    private static final class Req {
        String path;
        String rest = "";
        String contentType;
        String host;
        String token;
        byte[] body;
        JsonObject json = new JsonObject();
        State.User user;
    }

    private static final class Reply {
        int status;
        String contentType;
        byte[] body;
        String authorization;
    }

    private MtxServer(State state, HttpServer http, ExecutorService pool) {
        this.state = state;
        this.http = http;
        this.pool = pool;
        exact("rest/v1/login/staff", this::login);
        exact("rest/v1/sec/staff", this::staffDetail);
        exact("rest/v1/sec/staff/update", this::staffUpdate);
        prefix("rest/v1/sec/staff/", this::staffDetail);
        exact("rest/v1/resource/upload", this::uploadHead);
        exact("rest/v1/sec/user/password/validate", this::validatePassword);
        exact("rest/v1/sec/user/password/update", this::updatePassword);
        exact("rest/v1/verification/message/send/changepassword", r -> sendCode(r, "changepassword"));
        exact("rest/v1/verification/message/send/changephone", r -> sendCode(r, "changephone"));
        exact("rest/v1/verification/message/auth/validation", this::validateCode);
        exact("rest/v1/verification/message/auth/changepassword", this::changePasswordByCode);
        exact("rest/v1/verification/message/auth/changephone", this::changePhoneByCode);
        exact("rest/v1/sec/message/homemessage", this::homeMessages);
        exact("rest/v1/sec/message/add", r -> addMessage(r, "DYNAMIC"));
        exact("rest/v1/sec/message/uploadpicture", this::uploadMessagePictures);
        exact("rest/v1/sec/message/notice/add", r -> addMessage(r, "NOTICE"));
        exact("rest/v1/sec/message/notice/uploadpicture", this::uploadMessagePictures);
        exact("rest/v1/sec/message/messagedetail", this::messageDetail);
        exact("rest/v1/sec/message/delete", this::deleteMessage);
        exact("rest/v1/sec/like/create", this::like);
        exact("rest/v1/sec/like/cancel", this::unlike);
        exact("rest/v1/sec/favorite/create", this::favourite);
        exact("rest/v1/sec/favorite/cancel", this::unfavourite);
        exact("rest/v1/sec/favorite/userfavoritelist", this::favouriteList);
        exact("rest/v1/sec/comment/create", this::comment);
        exact("rest/v1/sec/comment/delete", this::deleteComment);
        exact("rest/v1/sec/view/history/info", this::viewHistory);
        exact("rest/v1/sec/message/notification/unread/flag", this::unreadFlag);
        exact("rest/v1/sec/message/notification/notice", r -> notifications(r, "TYPE_NOTICE"));
        exact("rest/v1/sec/message/notification/like", r -> notifications(r, "TYPE_LIKE"));
        exact("rest/v1/sec/message/notification/comment", r -> notifications(r, "TYPE_COMMENT"));
        exact("rest/v1/sec/message/notification/read", this::readNotification);
        exact("rest/v1/sec/album/class/list", this::classAlbums);
        exact("rest/v1/sec/album/baby/list", this::babyAlbums);
        exact("rest/v1/sec/album/album/add", this::addAlbum);
        exact("rest/v1/sec/album/album/delete", this::deleteAlbums);
        exact("rest/v1/sec/album/class/detail", this::albumDetail);
        exact("rest/v1/sec/album/albumpicture/add", this::addAlbumPictures);
        exact("rest/v1/sec/album/uploadpicture", this::uploadAlbumPictures);
        exact("rest/v1/sec/album/albumpicture/delete", this::deleteAlbumPictures);
        exact("rest/v1/sec/daily/check/query", this::checkQuery);
        prefix("rest/v1/sec/daily/check/exception/", this::checkSubmit);
        exact("rest/v1/sec/daily/check/spec", this::checkSpec);
        exact("rest/v1/sec/daily/check/rate", this::checkRate);
        exact("rest/v1/sec/recipe/list", this::recipeList);
        exact("rest/v1/sec/child/contact", this::contacts);
        exact("rest/v1/sec/user/feedback", this::feedback);
        prefix("rest/v1/resource/download/", this::download);
        exact("rest/v1/app/latest", this::latestRelease);
        exact("rest/v1/app/download", this::releasePage);
        prefix("rest/v1/page/recipe/", this::recipePage);
        prefix("rest/v1/page/questionnaire/", this::questionnairePage);
    }

    private void exact(String path, Route route) {
        routes.put(path, route);
    }

    private void prefix(String path, Route route) {
        prefixRoutes.put(path, route);
    }

    // ================================================================ public API

    /** Starts a server seeded from seed.json on the port (0 = a free one). */
    public static MtxServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 50);
            ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread t = new Thread(runnable, "mtx-server");
                t.setDaemon(true);
                return t;
            });
            final MtxServer server = new MtxServer(State.load(), http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest verification code made for the phone, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            for (int i = state.codes.size() - 1; i >= 0; i--) {
                if (state.codes.get(i).phone.equals(phone)) return state.codes.get(i).code;
            }
            return null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        MtxServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MtxServer running at http://localhost:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    // ================================================================ transport

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            r.path = path;
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null || host.isEmpty() ? "localhost:" + getPort() : host;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                auth = auth.trim();
                if (auth.regionMatches(true, 0, "Basic", 0, 5)) auth = auth.substring(5).trim();
                r.token = auth.isEmpty() ? null : auth;
            }
            r.body = readAll(ex.getRequestBody());
            if (r.contentType == null || !r.contentType.toLowerCase().startsWith("multipart/")) {
                try {
                    JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) r.json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: handlers see an empty object
                }
            }
            synchronized (state) {
                reply = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(200, "FAIL", "服务器内部错误", String.valueOf(e), null);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.authorization != null) ex.getResponseHeaders().set("Authorization", reply.authorization);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Req r) throws Exception {
        Long userId = r.token == null ? null : state.tokens.get(r.token);
        r.user = userId == null ? null : state.user(userId);
        Route route = routes.get(r.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (r.path.startsWith(e.getKey())) {
                    r.rest = r.path.substring(e.getKey().length());
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) return envelope(404, "FAIL", "接口不存在", "NOT_FOUND", null);
        if (r.path.startsWith("rest/v1/sec/") && r.user == null) {
            return envelope(401, "FAIL", "登录已过期,请重新登录", "UNAUTHORIZED", null);
        }
        return route.run(r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply raw(int status, String contentType, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    private Reply envelope(int status, String code, String usrMsg, String devMsg, Object data) {
        String json = gson.toJson(obj("code", code, "usrMsg", usrMsg, "devMsg", devMsg, "data", data));
        return raw(status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(Object data, String usrMsg) {
        return envelope(200, "SUCCESS", usrMsg, "SUCCESS", data);
    }

    /** A list answer: "获取成功", or emptyMsg when there is nothing. */
    private Reply okList(List<Object> data, String emptyMsg) {
        return ok(data, data.isEmpty() ? emptyMsg : "获取成功");
    }

    private Reply fail(String usrMsg) {
        return envelope(200, "FAIL", usrMsg, "FAIL", null);
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
        return raw(status, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================ small helpers

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as a JSON number or as a string; def when absent or unreadable. */
    private static long num(JsonObject o, String key, long def) {
        String s = str(o, key);
        return s == null ? def : parseLong(s, def);
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (item.isJsonPrimitive()) list.add(item.getAsString());
        }
        return list;
    }

    private static List<Long> longs(JsonObject o, String key) {
        List<Long> list = new ArrayList<>();
        for (String s : strings(o, key)) {
            long v = parseLong(s, Long.MIN_VALUE);
            if (v != Long.MIN_VALUE) list.add(v);
        }
        return list;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private String newToken(State.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, u.userId);
        return token;
    }

    private String nameOf(long userId) {
        State.User u = state.user(userId);
        return u == null ? "" : u.nickName;
    }

    private String headOf(long userId) {
        State.User u = state.user(userId);
        return u == null ? null : u.headImgResourceUuid;
    }

    private void store(String uuid, byte[] bytes) {
        State.Resource res = new State.Resource();
        res.bytes = bytes;
        res.contentType = Images.contentType(bytes);
        state.resources.put(uuid, res);
    }

    // ================================================================ A: login, profile, security

    private Map<String, Object> userJson(State.User u) {
        return obj("userId", u.userId, "loginName", u.loginName, "nickName", u.nickName, "userEmail", u.userEmail,
                "userPhone", u.userPhone, "userStatusCode", u.userStatusCode, "userTypeCode", u.userTypeCode,
                "schoolId", u.schoolId, "kdsId", u.kdsId, "classId", u.classId, "staffId", u.staffId,
                "headImgResourceUuid", u.headImgResourceUuid, "staffDuty", u.staffDuty);
    }

    /** A1: username is the phone or the login name. */
    private Reply login(Req r) {
        String name = str(r.json, "username");
        String password = str(r.json, "password");
        for (State.User u : state.users) {
            if (name != null && (name.equals(u.userPhone) || name.equals(u.loginName))
                    && password != null && password.equals(u.password)) {
                Reply reply = ok(list(userJson(u)), "登录成功");
                reply.authorization = newToken(u);
                return reply;
            }
        }
        return fail("用户名或密码错误");
    }

    /** A2: the caller's own staff record, whatever the path says. */
    private Reply staffDetail(Req r) {
        State.Staff s = state.staffOf(r.user);
        return s == null ? ok(list(), "个人信息获取失败") : ok(list(s), "获取成功");
    }

    /** A3: the body is the whole AppStaffInfo. */
    private Reply staffUpdate(Req r) throws IllegalAccessException {
        State.Staff s = state.staffOf(r.user);
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (s == null || body == null || !body.isJsonObject()) return fail("更新失败");
        JsonObject o = body.getAsJsonObject();
        if (o.has("staffId") && num(o, "staffId", -1) != s.staffId) return fail("更新失败");
        for (Field f : State.Staff.class.getFields()) {
            String key = f.getName();
            if (key.equals("staffId") || key.equals("userId") || key.equals("schoolId") || str(o, key) == null) continue;
            if (f.getType() == long.class) {
                f.setLong(s, num(o, key, f.getLong(s)));
            } else {
                f.set(s, str(o, key));
            }
        }
        r.user.nickName = s.staffName;
        r.user.userEmail = s.staffEmail;
        if (!blank(s.headImgResourceUuid)) r.user.headImgResourceUuid = s.headImgResourceUuid;
        return ok(null, "更新成功");
    }

    /** A4: the head image; the part name is its uuid. Not under /sec/, so it answers FAIL without a user. */
    private Reply uploadHead(Req r) {
        if (r.user == null) return fail("登录已过期,请重新登录");
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts.isEmpty()) return fail("头像上传失败");
        String uuid = null;
        for (Multipart.Part p : parts) {
            store(p.name, p.data);
            uuid = p.name;
        }
        r.user.headImgResourceUuid = uuid;
        State.Staff s = state.staffOf(r.user);
        if (s != null) s.headImgResourceUuid = uuid;
        return ok(uuid, "上传成功");
    }

    /** A5 */
    private Reply validatePassword(Req r) {
        String password = str(r.json, "password");
        boolean right = password != null && password.equals(r.user.password);
        return ok(list(right), right ? "验证成功" : "原始密码输入错误");
    }

    /** A6: the Authorization header is always sent back. */
    private Reply updatePassword(Req r) {
        String password = str(r.json, "password");
        Reply reply;
        if (password == null || password.length() < 6) {
            reply = fail("密码长度不能少于6位");
        } else {
            r.user.password = password;
            reply = ok(null, "密码修改成功");
        }
        reply.authorization = r.token;
        return reply;
    }

    /** A7 (forgot password, not logged in) and A8 (new phone of the logged-in user). */
    private Reply sendCode(Req r, String purpose) {
        String phone = str(r.json, "phoneNumber");
        if (blank(phone)) return fail("请输入手机号");
        phone = phone.trim();
        State.User owner = state.userByPhone(phone);
        long userId;
        if (purpose.equals("changepassword")) {
            if (owner == null) return fail("该手机号未注册");
            userId = owner.userId;
        } else {
            if (r.user == null) return fail("登录已过期,请重新登录");
            if (owner == r.user) return fail("新手机号与当前手机号相同");
            if (owner != null) return fail("该手机号已被使用");
            userId = r.user.userId;
        }
        State.Code c = new State.Code();
        c.phone = phone;
        c.purpose = purpose;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.userId = userId;
        c.expiresAt = now() + 10 * 60000L;
        state.codes.add(c);
        // Stand-in for the SMS service, which does not exist here: the code is kept (see lastCode) and logged.
        System.out.println("[MtxServer] SMS code " + c.code + " for " + phone + " (" + purpose + ")");
        return ok(null, "验证码已发送");
    }

    /** An unused, unexpired code of that phone and purpose with that value. */
    private State.Code findCode(String phone, String purpose, String code) {
        if (phone == null || code == null) return null;
        for (int i = state.codes.size() - 1; i >= 0; i--) {
            State.Code c = state.codes.get(i);
            if (c.phone.equals(phone.trim()) && c.purpose.equals(purpose) && !c.used && c.expiresAt > now()
                    && c.code.equals(code.trim())) {
                return c;
            }
        }
        return null;
    }

    /** A9: checks a forgot-password code without using it up. */
    private Reply validateCode(Req r) {
        State.Code c = findCode(str(r.json, "phoneNumber"), "changepassword", str(r.json, "verificationCode"));
        return c == null ? fail("验证码错误或已过期") : ok(list(obj("result", true)), "验证成功");
    }

    /** A10 */
    private Reply changePasswordByCode(Req r) {
        State.Code c = findCode(str(r.json, "phoneNumber"), "changepassword", str(r.json, "verificationCode"));
        if (c == null) return fail("验证码错误或已过期");
        String password = str(r.json, "password");
        if (password == null || password.length() < 6) return fail("密码长度不能少于6位");
        State.User u = state.user(c.userId);
        if (u == null) return fail("该手机号未注册");
        c.used = true;
        u.password = password;
        Reply reply = ok(list(obj("result", true)), "密码重置成功");
        reply.authorization = newToken(u);
        return reply;
    }

    /** A11 */
    private Reply changePhoneByCode(Req r) {
        if (r.user == null) return fail("登录已过期,请重新登录");
        String phone = str(r.json, "phoneNumber");
        State.Code c = findCode(phone, "changephone", str(r.json, "verificationCode"));
        if (c == null || c.userId != r.user.userId) return fail("验证码错误或已过期");
        State.User owner = state.userByPhone(c.phone);
        if (owner != null && owner != r.user) return fail("该手机号已被使用");
        c.used = true;
        r.user.userPhone = c.phone;
        Reply reply = ok(list(obj("result", true)), "手机号修改成功");
        reply.authorization = r.token;
        return reply;
    }

    // ================================================================ M: messages

    private boolean visible(State.Message m, State.User u) {
        return m != null && !m.deleted && m.kdsId == u.kdsId
                && (u.classId == 0 || state.isDirector(u) || m.classId == 0 || m.classId == u.classId);
    }

    private State.Message visibleMessage(Req r) {
        State.Message m = state.message(num(r.json, "messageId", -1));
        return visible(m, r.user) ? m : null;
    }

    /** Parents of the message's class (of the kindergarten for class 0): phone → name. */
    private Map<String, String> parentsOf(State.Message m) {
        Map<String, String> parents = new LinkedHashMap<>();
        for (State.Child c : state.children) {
            State.SchoolClass sc = state.schoolClass(c.classId);
            boolean inScope = m.classId == 0 ? sc != null && sc.kdsId == m.kdsId : c.classId == m.classId;
            if (!inScope) continue;
            if (!blank(c.fatherPhone)) parents.put(c.fatherPhone, c.fatherName == null ? "" : c.fatherName);
            if (!blank(c.motherPhone)) parents.put(c.motherPhone, c.motherName == null ? "" : c.motherName);
        }
        return parents;
    }

    private boolean viewed(long messageId, String phone) {
        for (State.View v : state.views) if (v.messageId == messageId && v.parentPhone.equals(phone)) return true;
        return false;
    }

    /** The message content; a questionnaire's relative url becomes absolute for the request's host. */
    private String contentOf(State.Message m, Req r) {
        String content = m.content == null ? "" : m.content;
        if (!"QUESTIONNAIRE".equals(m.type)) return content;
        try {
            JsonObject o = JsonParser.parseString(content).getAsJsonObject();
            String url = str(o, "url");
            if (url != null && url.startsWith("/")) o.addProperty("url", "http://" + r.host + url);
            return gson.toJson(o);
        } catch (RuntimeException e) {
            return content;
        }
    }

    /** Short text of a message for notifications: a questionnaire's title, else the first 50 characters. */
    private String simpleContent(State.Message m) {
        String content = m.content == null ? "" : m.content;
        if ("QUESTIONNAIRE".equals(m.type)) {
            try {
                String title = str(JsonParser.parseString(content).getAsJsonObject(), "title");
                if (title != null) return title;
            } catch (RuntimeException ignored) {
                // fall through to the raw text
            }
        }
        return content.length() > 50 ? content.substring(0, 50) : content;
    }

    private Map<String, Object> commentJson(State.Comment c) {
        State.User to = c.toWhoId == 0 ? null : state.user(c.toWhoId);
        String toName = c.toWhoId == 0 ? "" : to != null ? to.nickName : c.toWhoName;
        return obj("commentId", c.commentId, "commentUserId", c.userId, "commentUserName", nameOf(c.userId),
                "commmentUserResourceUuid", headOf(c.userId), "commentContent", c.content,
                "commentToWhoId", c.toWhoId, "commentToWhoName", toName,
                "commentToWhoResourceUuid", to == null ? null : to.headImgResourceUuid,
                "commentTime", c.time, "messageId", c.messageId);
    }

    private Map<String, Object> likeJson(State.Like l) {
        return obj("likeId", l.likeId, "userId", l.userId, "likerId", l.userId, "likerName", nameOf(l.userId),
                "likerResourceUUid", headOf(l.userId), "likeTime", l.likeTime, "messageId", l.messageId,
                "lastUpdateDate", l.likeTime);
    }

    private Map<String, Object> messageJson(State.Message m, State.User viewer, Req r) {
        List<Object> pictures = new ArrayList<>();
        for (State.Picture p : m.pictures) {
            if (p.uploaded) pictures.add(obj("originPictureResourceUuid", p.uuid, "thumbPictureResourceUuid", p.thumbUuid));
        }
        List<Object> comments = new ArrayList<>();
        for (State.Comment c : state.comments) {
            if (c.messageId == m.messageId && !c.deleted) comments.add(commentJson(c));
        }
        List<Object> likers = new ArrayList<>();
        boolean isLike = false;
        for (State.Like l : state.likes) {
            if (l.messageId != m.messageId) continue;
            likers.add(likeJson(l));
            isLike |= l.userId == viewer.userId;
        }
        boolean isFavorite = false;
        for (State.Favourite f : state.favourites) isFavorite |= f.messageId == m.messageId && f.userId == viewer.userId;
        long viewedCount = 0;
        for (String phone : parentsOf(m).keySet()) if (viewed(m.messageId, phone)) viewedCount++;
        State.Kindergarten k = state.kindergarten(m.kdsId);
        State.SchoolClass c = state.schoolClass(m.classId);
        return obj("messageId", m.messageId, "messageTypeCode", m.type, "messageType", m.type,
                "messageTitle", m.title, "messageContent", contentOf(m, r), "createdBy", m.createdBy,
                "createdByName", nameOf(m.createdBy), "createdByResourceUuid", headOf(m.createdBy),
                "isFavorite", isFavorite, "isLike", isLike, "isShowViewedCount", "NOTICE".equals(m.type),
                "viewedCount", viewedCount, "lastUpdateDate", m.lastUpdateDate,
                "kdsName", k == null ? "" : k.kdsName, "className", c == null ? "全园" : c.className,
                "commentCount", comments.size(), "likeCount", likers.size(), "pictureList", pictures,
                "commentList", comments, "likerList", likers, "isLocal", false);
    }

    /** M1: newest first; older than lastMessageId when given. */
    private Reply homeMessages(Req r) {
        long last = num(r.json, "lastMessageId", Long.MAX_VALUE);
        int pageSize = (int) Math.max(1, num(r.json, "pageSize", 20));
        int pageNo = (int) Math.max(1, num(r.json, "pageNo", 1));
        List<State.Message> list = new ArrayList<>();
        for (State.Message m : state.messages) if (visible(m, r.user) && m.messageId < last) list.add(m);
        list.sort((a, b) -> Long.compare(b.messageId, a.messageId));
        int from = r.json.has("lastMessageId") ? 0 : (pageNo - 1) * pageSize;
        List<Object> data = new ArrayList<>();
        for (int i = from; i < list.size() && data.size() < pageSize; i++) data.add(messageJson(list.get(i), r.user, r));
        return okList(data, "暂无更多消息");
    }

    /** M2 (DYNAMIC) and M4 (NOTICE): the message with pending picture slots. */
    private Reply addMessage(Req r, String type) {
        String content = str(r.json, "content");
        List<String> uuids = strings(r.json, "pictureList");
        if (blank(content) && uuids.isEmpty()) return fail("请输入内容");
        State.User u = r.user;
        State.Message m = new State.Message();
        m.messageId = state.nextId();
        m.type = type;
        m.title = str(r.json, "title");
        m.content = content == null ? "" : content;
        m.noticeType = "NOTICE".equals(type) ? str(r.json, "noticeType") : null;
        m.createdBy = u.userId;
        m.schoolId = u.schoolId;
        m.kdsId = u.kdsId;
        m.classId = u.classId;
        m.creationDate = now();
        m.lastUpdateDate = m.creationDate;
        for (String uuid : uuids) {
            State.Picture p = new State.Picture();
            p.uuid = uuid;
            p.thumbUuid = uuid + "_t";
            m.pictures.add(p);
        }
        state.messages.add(m);
        if ("NOTICE".equals(type)) {
            for (State.User other : state.users) {
                if (other != u && visible(m, other)) notify(other.userId, "TYPE_NOTICE", u.userId, m, m.content);
            }
        }
        return ok(list(m.messageId), "发布成功");
    }

    /** M3 and M5: parts named by the pending slots of the caller's messages. */
    private Reply uploadMessagePictures(Req r) {
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts.isEmpty()) return fail("没有收到图片");
        Map<Multipart.Part, State.Message> owners = new LinkedHashMap<>();
        Map<Multipart.Part, State.Picture> slots = new HashMap<>();
        for (Multipart.Part part : parts) {
            for (State.Message m : state.messages) {
                if (m.deleted || m.createdBy != r.user.userId) continue;
                for (State.Picture p : m.pictures) {
                    if (p.uuid.equals(part.name)) {
                        owners.put(part, m);
                        slots.put(part, p);
                    }
                }
            }
            if (!owners.containsKey(part)) return fail("图片不属于任何消息");
        }
        List<State.Message> touched = new ArrayList<>();
        for (Map.Entry<Multipart.Part, State.Message> e : owners.entrySet()) {
            State.Picture p = slots.get(e.getKey());
            store(p.uuid, e.getKey().data);
            store(p.thumbUuid, Images.thumbnail(e.getKey().data));
            p.uploaded = true;
            e.getValue().lastUpdateDate = now();
            if (!touched.contains(e.getValue())) touched.add(e.getValue());
        }
        List<Object> data = new ArrayList<>();
        for (State.Message m : touched) data.add(messageJson(m, r.user, r));
        return ok(data, "上传成功");
    }

    /** M6 */
    private Reply messageDetail(Req r) {
        State.Message m = visibleMessage(r);
        return m == null ? fail("消息不存在或已删除") : ok(list(messageJson(m, r.user, r)), "获取成功");
    }

    /** M7: the creator or a director of the kindergarten. */
    private Reply deleteMessage(Req r) {
        State.Message m = visibleMessage(r);
        if (m == null) return fail("消息不存在或已删除");
        if (m.createdBy != r.user.userId && !(state.isDirector(r.user) && m.kdsId == r.user.kdsId)) {
            return fail("无权删除");
        }
        m.deleted = true;
        return ok(null, "删除成功");
    }

    private void notify(long toUserId, String type, long actorId, State.Message m, String content) {
        State.Notification n = new State.Notification();
        n.notificationId = state.nextId();
        n.type = type;
        n.sendToUserId = toUserId;
        n.creatorUserId = actorId;
        n.messageId = m.messageId;
        n.content = content;
        n.isRead = "N";
        n.creationDate = now();
        state.notifications.add(n);
    }

    /** M8 */
    private Reply like(Req r) {
        State.Message m = visibleMessage(r);
        if (m == null) return fail("消息不存在或已删除");
        for (State.Like l : state.likes) if (l.messageId == m.messageId && l.userId == r.user.userId) return ok(null, "已赞");
        State.Like l = new State.Like();
        l.likeId = state.nextId();
        l.messageId = m.messageId;
        l.userId = r.user.userId;
        l.likeTime = now();
        state.likes.add(l);
        if (m.createdBy != r.user.userId) {
            notify(m.createdBy, "TYPE_LIKE", r.user.userId, m, "NOTICE".equals(m.type) ? "赞了你的通知" : "赞了你的动态");
        }
        return ok(null, "点赞成功");
    }

    /** M9 */
    private Reply unlike(Req r) {
        long id = num(r.json, "messageId", -1);
        state.likes.removeIf(l -> l.messageId == id && l.userId == r.user.userId);
        return ok(null, "已取消赞");
    }

    /** M10 */
    private Reply favourite(Req r) {
        State.Message m = visibleMessage(r);
        if (m == null) return fail("消息不存在或已删除");
        for (State.Favourite f : state.favourites) {
            if (f.messageId == m.messageId && f.userId == r.user.userId) return ok(null, "已收藏");
        }
        State.Favourite f = new State.Favourite();
        f.userId = r.user.userId;
        f.messageId = m.messageId;
        f.time = now();
        state.favourites.add(f);
        return ok(null, "收藏成功");
    }

    /** M11 */
    private Reply unfavourite(Req r) {
        long id = num(r.json, "messageId", -1);
        state.favourites.removeIf(f -> f.messageId == id && f.userId == r.user.userId);
        return ok(null, "已取消收藏");
    }

    /** M12: newest favourite first, pageNo from 1. */
    private Reply favouriteList(Req r) {
        int pageSize = (int) Math.max(1, num(r.json, "pageSize", 20));
        int pageNo = (int) Math.max(1, num(r.json, "pageNo", 1));
        List<State.Favourite> mine = new ArrayList<>();
        for (int i = state.favourites.size() - 1; i >= 0; i--) {
            State.Favourite f = state.favourites.get(i);
            if (f.userId == r.user.userId && visible(state.message(f.messageId), r.user)) mine.add(f);
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> data = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < mine.size() && data.size() < pageSize; i++) {
            data.add(messageJson(state.message(mine.get(i).messageId), r.user, r));
        }
        return okList(data, "暂无收藏");
    }

    /** M13: notifies the message's creator and the replied-to user, never the commenter. */
    private Reply comment(Req r) {
        State.Message m = visibleMessage(r);
        if (m == null) return fail("消息不存在或已删除");
        String content = str(r.json, "commentContent");
        if (blank(content)) return fail("评论内容不能为空");
        State.Comment c = new State.Comment();
        c.commentId = state.nextId();
        c.messageId = m.messageId;
        c.userId = r.user.userId;
        c.content = content;
        c.toWhoId = num(r.json, "commentToWhoId", 0);
        c.toWhoName = str(r.json, "commentToWhoName");
        c.time = now();
        state.comments.add(c);
        if (m.createdBy != c.userId) notify(m.createdBy, "TYPE_COMMENT", c.userId, m, content);
        if (c.toWhoId != 0 && c.toWhoId != c.userId && c.toWhoId != m.createdBy && state.user(c.toWhoId) != null) {
            notify(c.toWhoId, "TYPE_COMMENT", c.userId, m, content);
        }
        return ok(list(commentJson(c)), "评论成功");
    }

    /** M14: the comment's author, the message's creator or a director. */
    private Reply deleteComment(Req r) {
        long id = num(r.json, "commentId", -1);
        for (State.Comment c : state.comments) {
            if (c.commentId != id || c.deleted) continue;
            State.Message m = state.message(c.messageId);
            if (c.userId != r.user.userId && (m == null || m.createdBy != r.user.userId) && !state.isDirector(r.user)) {
                return fail("无权删除");
            }
            c.deleted = true;
            return ok(null, "删除成功");
        }
        return fail("评论不存在");
    }

    /** M15: the parents in the message's scope split by view records. */
    private Reply viewHistory(Req r) {
        State.Message m = visibleMessage(r);
        if (m == null) return fail("消息不存在或已删除");
        List<Object> read = new ArrayList<>();
        List<Object> unread = new ArrayList<>();
        for (Map.Entry<String, String> p : parentsOf(m).entrySet()) {
            Map<String, Object> entry = obj("parentName", p.getValue(), "parentPhone", p.getKey());
            (viewed(m.messageId, p.getKey()) ? read : unread).add(entry);
        }
        return ok(list(obj("readList", read, "unReadList", unread)), "获取成功");
    }

    // ================================================================ N: notifications

    private boolean live(State.Notification n) {
        return state.message(n.messageId) != null;
    }

    private Map<String, Object> notificationJson(State.Notification n) {
        State.Message m = state.message(n.messageId);
        String thumb = null;
        if (m != null) {
            for (State.Picture p : m.pictures) {
                if (p.uploaded) {
                    thumb = p.thumbUuid;
                    break;
                }
            }
        }
        return obj("notificationId", n.notificationId, "notificationTypeCode", n.type,
                "messageSenderName", m == null ? "" : nameOf(m.createdBy), "creatorName", nameOf(n.creatorUserId),
                "content", n.content, "isRead", n.isRead, "sendToUserId", n.sendToUserId, "messageId", n.messageId,
                "messageSimpleContent", m == null ? "" : simpleContent(m), "messageSmallImageUUID", thumb,
                "creatorHeadImageUUID", headOf(n.creatorUserId), "creationDate", n.creationDate,
                "recordStatusCode", "VALID");
    }

    /** N1: the flag is in devMsg. */
    private Reply unreadFlag(Req r) {
        boolean unread = false;
        for (State.Notification n : state.notifications) {
            unread |= n.sendToUserId == r.user.userId && "N".equals(n.isRead) && live(n);
        }
        return envelope(200, "SUCCESS", unread ? "有未读通知" : "暂无未读通知", unread ? "SUCCESS" : "NONE", null);
    }

    /** N2, N3, N4: newest first, read and unread. */
    private Reply notifications(Req r, String type) {
        long since = num(r.json, "timestamp", 0);
        List<State.Notification> list = new ArrayList<>();
        for (State.Notification n : state.notifications) {
            if (n.sendToUserId == r.user.userId && type.equals(n.type) && n.creationDate > since && live(n)) list.add(n);
        }
        list.sort((a, b) -> a.creationDate != b.creationDate ? Long.compare(b.creationDate, a.creationDate)
                : Long.compare(b.notificationId, a.notificationId));
        List<Object> data = new ArrayList<>();
        for (State.Notification n : list) data.add(notificationJson(n));
        return okList(data, "暂无通知");
    }

    /** N5 */
    private Reply readNotification(Req r) {
        long id = num(r.json, "notificationId", -1);
        for (State.Notification n : state.notifications) {
            if (n.notificationId == id && n.sendToUserId == r.user.userId) {
                n.isRead = "Y";
                return ok(null, "已读");
            }
        }
        return fail("通知不存在");
    }

    // ================================================================ AL: albums

    private boolean canSee(State.Album a, State.User u) {
        return a != null && !a.deleted && a.kdsId == u.kdsId && (u.classId == 0 || a.classId == u.classId);
    }

    private Map<String, Object> albumJson(State.Album a) {
        return obj("albumId", a.albumId, "albumName", a.albumName, "albumTypeCode", a.albumTypeCode,
                "coverPicUuid", a.coverPicUuid, "classId", a.classId, "kdsId", a.kdsId, "schoolId", a.schoolId,
                "createdBy", a.createdBy, "creationDate", a.creationDate, "lastUpdatedBy", a.lastUpdatedBy,
                "lastUpdateDate", a.lastUpdateDate, "recordVersionNumber", a.recordVersionNumber,
                "recordStatusCode", a.recordStatusCode);
    }

    private State.Album newAlbum(State.User u, String name, String type, long classId) {
        State.Album a = new State.Album();
        a.albumId = state.nextId();
        a.albumName = name;
        a.albumTypeCode = type;
        a.classId = classId;
        a.kdsId = u.kdsId;
        a.schoolId = u.schoolId;
        a.createdBy = u.userId;
        a.lastUpdatedBy = u.userId;
        a.creationDate = now();
        a.lastUpdateDate = a.creationDate;
        a.recordVersionNumber = 1;
        state.albums.add(a);
        return a;
    }

    /** AL1: newest first. */
    private Reply classAlbums(Req r) {
        List<State.Album> list = new ArrayList<>();
        for (State.Album a : state.albums) if ("CLASS".equals(a.albumTypeCode) && canSee(a, r.user)) list.add(a);
        list.sort((a, b) -> a.creationDate != b.creationDate ? Long.compare(b.creationDate, a.creationDate)
                : Long.compare(b.albumId, a.albumId));
        List<Object> data = new ArrayList<>();
        for (State.Album a : list) data.add(albumJson(a));
        return okList(data, "暂无相册");
    }

    /** AL2: one album per child, made when first asked for. */
    private Reply babyAlbums(Req r) {
        List<Object> data = new ArrayList<>();
        for (State.Child c : state.childrenOf(r.user)) {
            State.Album found = null;
            for (State.Album a : state.albums) {
                if (!a.deleted && "BABY".equals(a.albumTypeCode) && a.childId == c.childId) found = a;
            }
            if (found == null) {
                found = newAlbum(r.user, c.childName, "BABY", c.classId);
                found.childId = c.childId;
            }
            data.add(albumJson(found));
        }
        return okList(data, "暂无相册");
    }

    /** AL3 */
    private Reply addAlbum(Req r) {
        String name = str(r.json, "albumName");
        if (blank(name)) return fail("请输入相册名称");
        String type = str(r.json, "albumType");
        State.Album a = newAlbum(r.user, name.trim(), blank(type) ? "CLASS" : type, r.user.classId);
        return ok(list(albumJson(a)), "创建成功");
    }

    /** AL4: the albums and their pictures. */
    private Reply deleteAlbums(Req r) {
        List<State.Album> doomed = new ArrayList<>();
        for (long id : longs(r.json, "deleteAlbumList")) {
            State.Album a = state.album(id);
            if (a == null) continue;
            if (!canSee(a, r.user)) return fail("无权删除");
            doomed.add(a);
        }
        for (State.Album a : doomed) {
            a.deleted = true;
            state.albumPictures.removeIf(p -> p.albumId == a.albumId);
        }
        return ok(null, "删除成功");
    }

    private List<State.AlbumPicture> validPictures(long albumId) {
        List<State.AlbumPicture> list = new ArrayList<>();
        for (State.AlbumPicture p : state.albumPictures) {
            if (p.albumId == albumId && "VALID".equals(p.recordStatusCode)) list.add(p);
        }
        list.sort(Comparator.comparingLong(p -> p.sequenceId));
        return list;
    }

    /** AL5: uploaded pictures by sequenceId. */
    private Reply albumDetail(Req r) {
        State.Album a = state.album(num(r.json, "albumId", -1));
        if (!canSee(a, r.user)) return fail("相册不存在");
        return ok(new ArrayList<Object>(validPictures(a.albumId)), "加载成功");
    }

    /** AL6: pending slots. */
    private Reply addAlbumPictures(Req r) {
        State.Album a = state.album(num(r.json, "albumId", -1));
        if (!canSee(a, r.user)) return fail("相册不存在");
        List<String> uuids = strings(r.json, "pictureUuid");
        if (uuids.isEmpty()) return fail("请选择图片");
        List<Object> data = new ArrayList<>();
        for (String uuid : uuids) {
            State.AlbumPicture p = new State.AlbumPicture();
            p.albumPictureId = state.nextId();
            p.albumId = a.albumId;
            p.pictureUuid = uuid;
            p.classId = a.classId;
            p.kdsId = a.kdsId;
            p.schoolId = a.schoolId;
            p.createdBy = r.user.userId;
            p.lastUpdatedBy = r.user.userId;
            p.creationDate = now();
            p.lastUpdateDate = p.creationDate;
            p.recordVersionNumber = 1;
            p.recordStatusCode = "PENDING";
            state.albumPictures.add(p);
            data.add(p);
        }
        return ok(data, "添加成功");
    }

    /** AL7: parts named by AL6 uuids; slots complete in the order they were declared. */
    private Reply uploadAlbumPictures(Req r) {
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts.isEmpty()) return fail("没有收到图片");
        Map<State.AlbumPicture, Multipart.Part> slots = new TreeMap<>(Comparator.comparingLong(p -> p.albumPictureId));
        for (Multipart.Part part : parts) {
            State.AlbumPicture slot = null;
            for (State.AlbumPicture p : state.albumPictures) {
                if (p.pictureUuid.equals(part.name) && canSee(state.album(p.albumId), r.user)) slot = p;
            }
            if (slot == null) return fail("图片不属于任何相册");
            slots.put(slot, part);
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<State.AlbumPicture, Multipart.Part> e : slots.entrySet()) {
            State.AlbumPicture p = e.getKey();
            State.Album a = state.album(p.albumId);
            long sequence = 0;
            for (State.AlbumPicture other : validPictures(a.albumId)) sequence = Math.max(sequence, other.sequenceId);
            p.thumbPictureUuid = p.pictureUuid + "_t";
            store(p.pictureUuid, e.getValue().data);
            store(p.thumbPictureUuid, Images.thumbnail(e.getValue().data));
            if (!"VALID".equals(p.recordStatusCode)) p.sequenceId = sequence + 1;
            p.recordStatusCode = "VALID";
            p.lastUpdateDate = now();
            a.coverPicUuid = p.thumbPictureUuid;
            a.lastUpdateDate = p.lastUpdateDate;
            a.lastUpdatedBy = r.user.userId;
            data.add(p);
        }
        return ok(data, "上传成功");
    }

    /** AL8: a new cover if the cover went. */
    private Reply deleteAlbumPictures(Req r) {
        List<State.AlbumPicture> doomed = new ArrayList<>();
        for (long id : longs(r.json, "deletePictureList")) {
            for (State.AlbumPicture p : state.albumPictures) {
                if (p.albumPictureId != id) continue;
                if (!canSee(state.album(p.albumId), r.user)) return fail("无权删除");
                doomed.add(p);
            }
        }
        for (State.AlbumPicture p : doomed) {
            state.albumPictures.remove(p);
            State.Album a = state.album(p.albumId);
            if (a != null && p.thumbPictureUuid != null && p.thumbPictureUuid.equals(a.coverPicUuid)) {
                List<State.AlbumPicture> left = validPictures(a.albumId);
                a.coverPicUuid = left.isEmpty() ? null : left.get(left.size() - 1).thumbPictureUuid;
                a.lastUpdateDate = now();
            }
        }
        return ok(null, "删除成功");
    }

    // ================================================================ AT: attendance

    private static String meaning(String code) {
        if (code == null) return null;
        return "SICK_LEAVE".equals(code) ? "病假" : "AFFAIR_LEAVE".equals(code) ? "事假" : "其他";
    }

    private Map<String, Object> checkInJson(State.Child c, State.Attendance a) {
        boolean exception = a != null && a.exception;
        return obj("checkId", a == null ? null : a.checkId, "childId", c.childId, "childName", c.childName,
                "childGender", c.childGender, "checkInTime", a == null ? 0L : a.checkInTime,
                "exceptionId", exception ? a.exceptionId : null, "exceptionCode", exception ? a.exceptionCode : null,
                "exceptionMeanging", exception ? meaning(a.exceptionCode) : null,
                "exceptionRemark", exception ? a.exceptionRemark : null, "isException", exception,
                "hasBeenChecked", a != null);
    }

    /** AT1: every child of the class on the day of ms. */
    private Reply checkQuery(Req r) {
        long day = State.dayStart(num(r.json, "ms", now()));
        List<Object> data = new ArrayList<>();
        for (State.Child c : state.childrenOf(r.user)) {
            data.add(checkInJson(c, state.findAttendance(c.classId, day, c.childId)));
        }
        return okList(data, "暂无幼儿");
    }

    /** AT2: the listed children are absent, all others present; overwrites the day. */
    private Reply checkSubmit(Req r) {
        long day = State.dayStart(parseLong(r.rest, now()));
        if (day > State.dayStart(now())) return fail("不能记录未来日期的考勤");
        Map<Long, JsonObject> exceptions = new HashMap<>();
        JsonElement list = r.json.get("exceptions");
        if (list != null && list.isJsonPrimitive()) {
            try {
                list = JsonParser.parseString(list.getAsString());
            } catch (RuntimeException e) {
                list = null;
            }
        }
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : (JsonArray) list) {
                if (e.isJsonObject()) exceptions.put(num(e.getAsJsonObject(), "childId", -1), e.getAsJsonObject());
            }
        }
        for (State.Child c : state.childrenOf(r.user)) {
            State.Attendance a = state.findAttendance(c.classId, day, c.childId);
            if (a == null) {
                a = new State.Attendance();
                a.classId = c.classId;
                a.date = day;
                a.childId = c.childId;
                a.checkId = state.nextId();
                state.attendance.add(a);
            }
            JsonObject e = exceptions.get(c.childId);
            a.exception = e != null;
            a.exceptionCode = e == null ? null : blank(str(e, "exceptionCode")) ? "AFFAIR_LEAVE" : str(e, "exceptionCode");
            a.exceptionRemark = e == null ? null : str(e, "exceptionRemark");
            a.exceptionId = e == null ? null : a.exceptionId != null ? a.exceptionId : Long.valueOf(state.nextId());
            a.checkInTime = now();
        }
        return ok(null, "考勤提交成功");
    }

    /** AT3: the recorded attendance of one day. */
    private Reply checkSpec(Req r) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set((int) num(r.json, "year", 1970), (int) num(r.json, "month", 1) - 1, (int) num(r.json, "day", 1));
        long day = cal.getTimeInMillis();
        List<Object> data = new ArrayList<>();
        for (State.Child c : state.childrenOf(r.user)) {
            State.Attendance a = state.findAttendance(c.classId, day, c.childId);
            if (a != null) data.add(checkInJson(c, a));
        }
        return okList(data, "暂无考勤记录");
    }

    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** AT4: rates of the days of this week, the weeks of this month, the months of this year. */
    private Reply checkRate(Req r) {
        List<Long> classIds = state.classIdsOf(r.user);
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(1);
        cal.setTimeInMillis(State.dayStart(now()));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) cal.add(Calendar.DAY_OF_MONTH, -1);
        long weekStart = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH, 7);
        long weekEnd = cal.getTimeInMillis();
        TreeMap<Integer, long[]> days = new TreeMap<>();
        TreeMap<Integer, long[]> weeks = new TreeMap<>();
        TreeMap<Integer, long[]> months = new TreeMap<>();
        for (State.Attendance a : state.attendance) {
            if (!classIds.contains(a.classId)) continue;
            cal.setTimeInMillis(a.date);
            if (a.date >= weekStart && a.date < weekEnd) {
                count(days, (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, a);
            }
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month) {
                count(weeks, cal.get(Calendar.WEEK_OF_MONTH), a);
            }
            if (cal.get(Calendar.YEAR) == year) count(months, cal.get(Calendar.MONTH) + 1, a);
        }
        List<Object> dayRates = new ArrayList<>();
        for (Map.Entry<Integer, long[]> e : days.entrySet()) dayRates.add(rate(DAY_NAMES[e.getKey() - 1], e));
        List<Object> weekRates = new ArrayList<>();
        for (Map.Entry<Integer, long[]> e : weeks.entrySet()) weekRates.add(rate("第" + e.getKey() + "周", e));
        List<Object> monthRates = new ArrayList<>();
        for (Map.Entry<Integer, long[]> e : months.entrySet()) monthRates.add(rate(e.getKey() + "月", e));
        return ok(list(obj("dayStatistics", dayRates, "weekStatistics", weekRates, "monthStatistics", monthRates)),
                "获取成功");
    }

    private static void count(Map<Integer, long[]> map, int key, State.Attendance a) {
        long[] c = map.get(key);
        if (c == null) map.put(key, c = new long[2]);
        if (!a.exception) c[0]++;
        c[1]++;
    }

    private static Map<String, Object> rate(String title, Map.Entry<Integer, long[]> e) {
        long[] c = e.getValue();
        return obj("title", title, "sequence", (long) e.getKey(), "arriveCount", c[0], "totalCount", c[1],
                "attendanceRate", (float) c[0] / c[1]);
    }

    // ================================================================ R, C, F

    /** R1: one entry per month, newest first. */
    private Reply recipeList(Req r) {
        List<State.Recipe> list = new ArrayList<>();
        for (State.Recipe recipe : state.recipes) if (recipe.kdsId == r.user.kdsId) list.add(recipe);
        list.sort((a, b) -> a.year != b.year ? b.year - a.year : a.month != b.month ? b.month - a.month
                : Long.compare(a.firstDay, b.firstDay));
        Map<String, List<Object>> months = new LinkedHashMap<>();
        for (State.Recipe recipe : list) {
            String key = recipe.year + "年" + recipe.month + "月";
            if (!months.containsKey(key)) months.put(key, new ArrayList<>());
            months.get(key).add(obj("title", recipe.weekTitle,
                    "pageUrl", "http://" + r.host + "/rest/v1/page/recipe/" + recipe.itemId));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : months.entrySet()) {
            data.add(obj("yearAndMonth", e.getKey(), "weekRecipeItems", e.getValue()));
        }
        return okList(data, "暂无食谱");
    }

    /** C1: the parents of the children of the class. */
    private Reply contacts(Req r) {
        List<Object> data = new ArrayList<>();
        for (State.Child c : state.childrenOf(r.user)) {
            data.add(obj("childName", blank(c.childName) ? "宝宝" : c.childName,
                    "fatherName", c.fatherName == null ? "" : c.fatherName,
                    "fatherPhone", c.fatherPhone == null ? "" : c.fatherPhone,
                    "motherName", c.motherName == null ? "" : c.motherName,
                    "motherPhone", c.motherPhone == null ? "" : c.motherPhone));
        }
        return okList(data, "暂无联系人");
    }

    /** F1 */
    private Reply feedback(Req r) {
        String text = str(r.json, "feedbackDescription");
        if (text != null && text.length() > 140) return fail("反馈内容不能超过140字");
        State.Feedback f = new State.Feedback();
        f.feedbackId = state.nextId();
        f.feedbackerId = r.user.userId;
        f.feedbackCode = "SUGGESTION";
        f.feedbackDescription = text == null ? "" : text;
        f.schoolId = r.user.schoolId;
        f.createdBy = r.user.userId;
        f.lastUpdatedBy = r.user.userId;
        f.creationDate = now();
        f.lastUpdateDate = f.creationDate;
        f.recordVersionNumber = 1;
        f.recordStatusCode = "VALID";
        state.feedback.add(f);
        return ok(list(f), "提交成功");
    }

    // ================================================================ public non-JSON routes

    /** I1 */
    private Reply download(Req r) {
        State.Resource res = state.resources.get(r.rest);
        if (res == null) return raw(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return raw(200, res.contentType, res.bytes);
    }

    /** U1: bare JSON, no envelope. */
    private Reply latestRelease(Req r) {
        State.Release rel = state.release;
        String json = gson.toJson(obj("build", rel.build, "versionShort", rel.versionShort, "changelog", rel.changelog,
                "update_url", "http://" + r.host + "/rest/v1/app/download"));
        return raw(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Reply releasePage(Req r) {
        State.Release rel = state.release;
        return html(200, "版本 " + rel.versionShort, "<p>Build " + esc(rel.build) + "</p><p>" + esc(rel.changelog) + "</p>");
    }

    /** W1: a week's menu by day and meal. */
    private Reply recipePage(Req r) {
        long id = parseLong(r.rest, -1);
        for (State.Recipe recipe : state.recipes) {
            if (recipe.itemId != id) continue;
            StringBuilder b = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>日期</th><th>早餐</th>"
                    + "<th>午餐</th><th>点心</th></tr>");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(recipe.firstDay);
            for (int i = 0; i < recipe.dayCount; i++) {
                int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                State.RecipeDay d = weekday < recipe.days.size() ? recipe.days.get(weekday) : new State.RecipeDay();
                b.append("<tr><td>").append(DAY_NAMES[weekday]).append(' ').append(cal.get(Calendar.MONTH) + 1)
                        .append('.').append(cal.get(Calendar.DAY_OF_MONTH)).append("</td><td>").append(esc(d.breakfast))
                        .append("</td><td>").append(esc(d.lunch)).append("</td><td>").append(esc(d.snack))
                        .append("</td></tr>");
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return html(200, recipe.year + "年" + recipe.month + "月 " + recipe.weekTitle, b.append("</table>").toString());
        }
        return html(404, "未找到", "<p>没有这份食谱</p>");
    }

    /** W1: the questionnaire's title. */
    private Reply questionnairePage(Req r) {
        State.Message m = state.message(parseLong(r.rest, -1));
        if (m == null || !"QUESTIONNAIRE".equals(m.type)) return html(404, "未找到", "<p>没有这份问卷</p>");
        return html(200, simpleContent(m), "<p>" + esc(nameOf(m.createdBy)) + "</p>");
    }
}
