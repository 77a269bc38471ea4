// Replacement server for the app's REST backend: the in-memory state tables, loaded from seed.json.
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All server data, one public list per table so tests can inspect it. Row field names follow the
 * app's entities where a row is sent as is (Staff = AppStaffInfo, AlbumPicture = AlbumPhotos,
 * Feedback = Feedback). Callers synchronize on this object.
 */
public class State {

    public static class Kindergarten { public long kdsId; public String kdsName; }

    public static class SchoolClass { public long classId; public long kdsId; public String className; }

    public static class User {
        public long userId;
        public String loginName, userPhone, password, nickName, userEmail;
        public String userStatusCode = "VALID", userTypeCode = "STAFF";
        public long schoolId, kdsId, classId, staffId;
        public String staffDuty, headImgResourceUuid;
    }

    /** Same fields as the app's AppStaffInfo. */
    public static class Staff {
        public long staffId, userId;
        public String staffName, staffEnName, staffGender;
        public long staffBirthday;
        public String staffExtension, staffEmail, staffHomeAddress, staffHomeTel, staffHistoryHome;
        public long staffNation;
        public String headImgResourceUuid;
        public long staffTeachingTime, schoolId;
    }

    /** A verification code; purpose is "changepassword" or "changephone". */
    public static class Code {
        public String phone, purpose, code;
        public long userId, expiresAt;
        public boolean used;
    }

    public static class Child {
        public long childId;
        public String childName, childGender;
        public long classId;
        public String fatherName, fatherPhone, motherName, motherPhone;
    }

    public static class Resource {
        public String contentType;
        public byte[] bytes;
    }

    /** A picture slot of a message; its position in the list is its sequence. */
    public static class Picture {
        public String uuid, thumbUuid;
        public boolean uploaded;
    }

    public static class Message {
        public long messageId;
        public String type, title, content, noticeType;
        public long createdBy, schoolId, kdsId, classId, creationDate, lastUpdateDate;
        public boolean deleted;
        public List<Picture> pictures = new ArrayList<>();
    }

    public static class Like { public long likeId, messageId, userId, likeTime; }

    public static class Favourite { public long userId, messageId, time; }

    public static class Comment {
        public long commentId, messageId, userId;
        public String content;
        public long toWhoId;
        public String toWhoName;
        public long time;
        public boolean deleted;
    }

    public static class View { public long messageId; public String parentPhone; }

    public static class Notification {
        public long notificationId;
        public String type;
        public long sendToUserId, creatorUserId, messageId;
        public String content, isRead = "N";
        public long creationDate;
    }

    public static class Album {
        public long albumId;
        public String albumName, albumTypeCode, coverPicUuid;
        public long childId, classId, kdsId, schoolId, createdBy, creationDate, lastUpdatedBy, lastUpdateDate;
        public long recordVersionNumber;
        public String recordStatusCode = "VALID";
        public boolean deleted;
    }

    /** Same fields as the app's AlbumPhotos; recordStatusCode is PENDING until the bytes arrive. */
    public static class AlbumPicture {
        public long albumPictureId, albumId;
        public String pictureUuid;
        public long sequenceId;
        public String thumbPictureUuid;
        public long classId, kdsId, schoolId, createdBy, creationDate, lastUpdatedBy, lastUpdateDate;
        public long recordVersionNumber;
        public String recordStatusCode;
    }

    /** One child on one day (date = local midnight ms). */
    public static class Attendance {
        public long classId, date, childId;
        public boolean exception;
        public String exceptionCode, exceptionRemark;
        public long checkId;
        public Long exceptionId;
        public long checkInTime;
    }

    /** Dishes of one weekday. */
    public static class RecipeDay { public String breakfast, lunch, snack; }

    /** One week's menu; days[0] is Monday. year, month, weekTitle and firstDay are set at start. */
    public static class Recipe {
        public long itemId, kdsId;
        public int monthOffset, week;
        public int year, month;
        public String weekTitle;
        public long firstDay;
        public int dayCount;
        public List<RecipeDay> days = new ArrayList<>();
    }

    /** Same fields as the app's Feedback. */
    public static class Feedback {
        public long feedbackId, feedbackerId;
        public String feedbackCode, feedbackDescription;
        public long schoolId, createdBy, creationDate, lastUpdatedBy, lastUpdateDate, recordVersionNumber;
        public String recordStatusCode;
    }

    public static class Release { public String build, versionShort, changelog; }

    public List<Kindergarten> kindergartens = new ArrayList<>();
    public List<SchoolClass> classes = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Staff> staff = new ArrayList<>();
    public Map<String, Long> tokens = new LinkedHashMap<>();
    public List<Code> codes = new ArrayList<>();
    public List<Child> children = new ArrayList<>();
    public Map<String, Resource> resources = new LinkedHashMap<>();
    public List<Message> messages = new ArrayList<>();
    public List<Like> likes = new ArrayList<>();
    public List<Favourite> favourites = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<View> views = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    public List<AlbumPicture> albumPictures = new ArrayList<>();
    public List<Attendance> attendance = new ArrayList<>();
    public List<Recipe> recipes = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public Release release = new Release();
    /** Seed only: weekdays before today (1 = the last weekday) on which the whole class was checked. */
    public List<Integer> checkedWeekdaysAgo = new ArrayList<>();
    /** Next id for every table; seed ids stay below it. */
    public long nextId = 1000;

    public long nextId() {
        return nextId++;
    }

    // ---------------------------------------------------------------- loading

    /** Reads the seed from the class path (/server/seed.json), else from stubs/server/seed.json. */
    public static State load() {
        InputStream in = State.class.getResourceAsStream("/server/seed.json");
        try {
            if (in == null) {
                in = new FileInputStream(new File("stubs/server/seed.json"));
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                State s = new Gson().fromJson(reader, State.class);
                s.prepare(System.currentTimeMillis());
                return s;
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** In the seed a time value <= 0 means that many minutes before the start. */
    private static long rel(long v, long now) {
        return v <= 0 ? now + v * 60000L : v;
    }

    /** Turns the seed's relative times into dates, adds the recorded attendance days and the images. */
    private void prepare(long now) {
        for (Message m : messages) {
            m.creationDate = rel(m.creationDate, now);
            m.lastUpdateDate = m.lastUpdateDate == 0 ? m.creationDate : rel(m.lastUpdateDate, now);
            for (Picture p : m.pictures) {
                placeholder(p.uuid);
                placeholder(p.thumbUuid);
            }
        }
        for (Like l : likes) l.likeTime = rel(l.likeTime, now);
        for (Comment c : comments) c.time = rel(c.time, now);
        for (Notification n : notifications) n.creationDate = rel(n.creationDate, now);
        for (Album a : albums) {
            a.creationDate = rel(a.creationDate, now);
            a.lastUpdateDate = a.lastUpdateDate == 0 ? a.creationDate : rel(a.lastUpdateDate, now);
            placeholder(a.coverPicUuid);
        }
        for (AlbumPicture p : albumPictures) {
            p.creationDate = rel(p.creationDate, now);
            p.lastUpdateDate = p.lastUpdateDate == 0 ? p.creationDate : rel(p.lastUpdateDate, now);
            placeholder(p.pictureUuid);
            placeholder(p.thumbPictureUuid);
        }
        for (User u : users) placeholder(u.headImgResourceUuid);
        for (Recipe r : recipes) placeRecipe(r, now);
        // Attendance: a seed date -n is the n-th weekday before today; listed rows are the exceptions,
        // every other child of the class is present on each day of checkedWeekdaysAgo.
        for (Attendance a : attendance) {
            a.date = weekdaysAgo((int) -a.date, now);
            a.exception = true;
            a.exceptionId = nextId();
        }
        for (int ago : checkedWeekdaysAgo) {
            long day = weekdaysAgo(ago, now);
            for (Child c : children) {
                if (findAttendance(c.classId, day, c.childId) == null) {
                    Attendance a = new Attendance();
                    a.classId = c.classId;
                    a.date = day;
                    a.childId = c.childId;
                    attendance.add(a);
                }
            }
        }
        for (Attendance a : attendance) {
            a.checkId = nextId();
            a.checkInTime = a.date + 8 * 3600000L + 30 * 60000L;
        }
    }

    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六"};

    /**
     * Puts a seeded recipe in week r.week of the month r.monthOffset months from now. Week k of a
     * month is its k-th group of weekdays (Monday to Friday) sharing a calendar week.
     */
    private static void placeRecipe(Recipe r, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(now));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, r.monthOffset);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(1);
        int month = c.get(Calendar.MONTH);
        List<List<Long>> groups = new ArrayList<>();
        int lastWeek = -1;
        while (c.get(Calendar.MONTH) == month) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                int w = c.get(Calendar.WEEK_OF_MONTH);
                if (w != lastWeek) {
                    groups.add(new ArrayList<Long>());
                    lastWeek = w;
                }
                groups.get(groups.size() - 1).add(c.getTimeInMillis());
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        int week = Math.max(1, Math.min(r.week, groups.size()));
        List<Long> days = groups.get(week - 1);
        r.firstDay = days.get(0);
        r.dayCount = days.size();
        c.setTimeInMillis(r.firstDay);
        r.year = c.get(Calendar.YEAR);
        r.month = c.get(Calendar.MONTH) + 1;
        int firstDate = c.get(Calendar.DAY_OF_MONTH);
        c.setTimeInMillis(days.get(days.size() - 1));
        r.weekTitle = "第" + WEEK_NAMES[week - 1] + "周 " + r.month + "." + firstDate + "-"
                + r.month + "." + c.get(Calendar.DAY_OF_MONTH);
    }

    private void placeholder(String uuid) {
        if (uuid == null || uuid.isEmpty() || resources.containsKey(uuid)) return;
        Resource r = new Resource();
        r.bytes = Images.placeholder(uuid);
        r.contentType = "image/png";
        resources.put(uuid, r);
    }

    /** Local midnight of the n-th weekday before the day of now. */
    static long weekdaysAgo(int n, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(now));
        while (n > 0) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) n--;
        }
        return c.getTimeInMillis();
    }

    /** Local midnight of the day holding ms (server's default time zone). */
    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- look-ups

    public User user(long userId) {
        for (User u : users) if (u.userId == userId) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.userPhone != null && u.userPhone.equals(phone)) return u;
        return null;
    }

    public Staff staffOf(User u) {
        for (Staff s : staff) if (s.userId == u.userId) return s;
        return null;
    }

    public Kindergarten kindergarten(long kdsId) {
        for (Kindergarten k : kindergartens) if (k.kdsId == kdsId) return k;
        return null;
    }

    public SchoolClass schoolClass(long classId) {
        for (SchoolClass c : classes) if (c.classId == classId) return c;
        return null;
    }

    public Message message(long messageId) {
        for (Message m : messages) if (m.messageId == messageId && !m.deleted) return m;
        return null;
    }

    public Album album(long albumId) {
        for (Album a : albums) if (a.albumId == albumId && !a.deleted) return a;
        return null;
    }

    public Attendance findAttendance(long classId, long date, long childId) {
        for (Attendance a : attendance) {
            if (a.classId == classId && a.date == date && a.childId == childId) return a;
        }
        return null;
    }

    /** Class ids a user works with: the own class, or every class of the kindergarten for class 0. */
    public List<Long> classIdsOf(User u) {
        List<Long> ids = new ArrayList<>();
        for (SchoolClass c : classes) {
            if (u.classId == 0 ? c.kdsId == u.kdsId : c.classId == u.classId) ids.add(c.classId);
        }
        return ids;
    }

    public List<Child> childrenOf(User u) {
        List<Long> ids = classIdsOf(u);
        List<Child> list = new ArrayList<>();
        for (Child c : children) if (ids.contains(c.classId)) list.add(c);
        return list;
    }

    public boolean isDirector(User u) {
        return "DIRECTOR".equals(u.staffDuty);
    }
}
