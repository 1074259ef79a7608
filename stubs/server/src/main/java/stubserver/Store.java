package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state: the seed data (data.json, or the file named by -Deducation.server.data) held and changed
 * in memory. Dates in the data ("day") are day offsets from the day the server started ("min": minutes from its start); a lesson with
 * "start_min"/"end_min" runs that many minutes from the server's start instead (its day/start/end are filled in).
 */
final class Store {
    static final int NOT_FOUND = 10404;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final JsonObject data;
    final LocalDate today = LocalDate.now();
    final long startedAt = now();
    /** Uploaded files by key (Qiniu uploads), kept beside the JSON state. */
    final Map<String, byte[]> files = new HashMap<>();
    private int serial;

    Store(JsonObject data) {
        this.data = data;
        for (JsonObject u : list("users")) u.addProperty("password_md5", hashPassword(str(u, "password")));
        for (String name : new String[]{"credits", "orders", "homework_answers", "exam_answers", "exercise_answers", "user_medals"}) {
            for (JsonObject o : list(name)) {
                if (o.has("day")) o.addProperty("timestamp", dayStart(o.get("day").getAsInt()) + 10 * 3600);
                if (o.has("min")) o.addProperty("timestamp", startedAt + o.get("min").getAsLong() * 60);
            }
        }
        for (JsonObject l : list("lessons")) {
            if (!l.has("start_min")) continue;
            for (String k : new String[]{"start", "end"}) {
                long at = startedAt + l.get(k + "_min").getAsLong() * 60;
                l.addProperty(k + "_at", at);
                l.addProperty(k, LocalTime.from(Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault())).toString().substring(0, 5));
            }
            l.addProperty("day", ChronoUnit.DAYS.between(today,
                    Instant.ofEpochSecond(l.get("start_at").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate()));
        }
        int i = 0;
        for (JsonObject c : list("credits")) if (!c.has("id")) c.addProperty("id", "H" + (++i));
        for (JsonObject o : list("orders")) if (integer(o, "status") == 2) o.add("paid", o.get("timestamp"));
    }

    static Store load() throws IOException {
        String file = System.getProperty("education.server.data");
        InputStream in = file != null ? new FileInputStream(file) : Store.class.getResourceAsStream("data.json");
        if (in == null) throw new IOException("stubserver/data.json not on the classpath");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(data, name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The array under key, created (and kept) when absent. */
    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** Adds an entry to a state list and returns it. */
    JsonObject add(String list, JsonObject entry) {
        array(data, list).add(entry);
        return entry;
    }

    String newId(String prefix) {
        return prefix + (now() % 100000000L) + (++serial);
    }

    JsonObject byId(String list, String id) {
        return find(list, "id", id);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The first entry of list whose key equals value (compared as text), or null. */
    JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(list)) if (value.equals(str(o, key))) return o;
        return null;
    }

    JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** Lessons of the courses the user takes, in data order. */
    List<JsonObject> lessonsOf(JsonObject user) {
        List<String> courses = new ArrayList<>();
        if (user.has("courses")) for (JsonElement c : user.getAsJsonArray("courses")) courses.add(c.getAsString());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list("lessons")) if (courses.contains(str(l, "course"))) out.add(l);
        return out;
    }

    LocalDate date(JsonObject lesson) {
        return today.plusDays(lesson.get("day").getAsLong());
    }

    /** Unix seconds of a lesson's "start" or "end" (HH:mm) on its day, in this machine's zone. */
    long epochSeconds(JsonObject lesson, String timeKey) {
        if (lesson.has(timeKey + "_at")) return lesson.get(timeKey + "_at").getAsLong();
        return date(lesson).atTime(LocalTime.parse(str(lesson, timeKey))).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    // --- time ---

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Day offset of the current date from the start day. */
    int todayOffset() {
        return (int) ChronoUnit.DAYS.between(today, LocalDate.now());
    }

    long dayStart(int offset) {
        return today.plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static String dateTime(long seconds) {
        return DATE_TIME.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    static String dateOf(long seconds) {
        return DATE.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    long start(JsonObject lesson) {
        return epochSeconds(lesson, "start");
    }

    long end(JsonObject lesson) {
        return epochSeconds(lesson, "end");
    }

    /** 0 not started, 1 live now, 2 over (also once the teacher closed it). */
    int liveStatus(JsonObject lesson) {
        if (lesson.has("live") && flag(lesson.getAsJsonObject("live"), "closed")) return 2;
        long now = now();
        return now < start(lesson) ? 0 : now < end(lesson) ? 1 : 2;
    }

    /** A lesson's live-room state as the teacher's commands changed it (see LiveRoutes), created empty. */
    static JsonObject live(JsonObject lesson) {
        if (!lesson.has("live")) lesson.add("live", new JsonObject());
        return lesson.getAsJsonObject("live");
    }

    // --- courses and enrolment ---

    /** A course's lessons by start time (first to last, whatever their order in the data). */
    List<JsonObject> lessonsOfCourse(String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list("lessons")) if (courseId.equals(str(l, "course"))) out.add(l);
        out.sort(java.util.Comparator.comparingLong(this::start));
        return out;
    }

    boolean enrolled(JsonObject user, String courseId) {
        return contains(array(user, "courses"), courseId);
    }

    void enrol(JsonObject user, String courseId) {
        if (!enrolled(user, courseId)) array(user, "courses").add(courseId);
    }

    /** Leaves a course; the course is remembered as cancelled (ordered_state 2). */
    void unenrol(JsonObject user, String courseId) {
        JsonArray courses = array(user, "courses");
        for (int i = courses.size() - 1; i >= 0; i--) {
            if (courses.get(i).getAsString().equals(courseId)) courses.remove(i);
        }
        if (!contains(array(user, "cancelled"), courseId)) array(user, "cancelled").add(courseId);
    }

    /** Orders set paid (status 2) enrol their student once. */
    void settleOrders() {
        for (JsonObject o : list("orders")) {
            if (integer(o, "status") == 2 && !flag(o, "settled")) {
                JsonObject u = user(str(o, "uid"));
                if (u != null) enrol(u, str(o, "course"));
                o.addProperty("settled", true);
                if (!o.has("paid")) o.addProperty("paid", now());
            }
        }
    }

    // --- credits (a ledger: the balance is the sum of a student's entries) and experience ---

    int credit(String uid) {
        int sum = 0;
        for (JsonObject c : list("credits")) if (uid.equals(str(c, "uid"))) sum += integer(c, "add_credit");
        return sum;
    }

    int exp(JsonObject user) {
        int sum = integer(user, "exp");
        for (JsonObject c : list("credits")) if (str(user, "uid").equals(str(c, "uid"))) sum += integer(c, "exp");
        return sum;
    }

    JsonObject addCredit(String uid, int credit, int exp, String history, String ref) {
        JsonObject c = new JsonObject();
        c.addProperty("id", newId("H"));
        c.addProperty("uid", uid);
        c.addProperty("timestamp", now());
        c.addProperty("history", history);
        c.addProperty("add_credit", credit);
        c.addProperty("credit_type", credit < 0 ? 0 : 1);
        c.addProperty("exp", exp);
        c.addProperty("ref", ref);
        return add("credits", c);
    }

    /** Ledger entries of a student whose ref starts with the prefix. */
    List<JsonObject> credits(String uid, String refPrefix) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("credits")) {
            String ref = str(c, "ref");
            if (uid.equals(str(c, "uid")) && ref != null && ref.startsWith(refPrefix)) out.add(c);
        }
        return out;
    }

    boolean isToday(JsonObject entry) {
        return entry.has("timestamp") && entry.get("timestamp").getAsLong() >= dayStart(todayOffset());
    }

    /** An image under this server (a plain generated picture, see WebRoutes). */
    static String img(String base, String name) {
        return base + "img/" + name + ".png";
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The app sends md5("dreampwd" + password) (LoginActivity, CalendarTopView). */
    static String hashPassword(String plain) {
        return md5("dreampwd" + plain);
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
