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
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's state: the seed data (data.json, or the file named by -Deducation.server.data) held and changed
 * in memory. Lesson dates in the data are day offsets from the day the server started.
 */
final class Store {
    final JsonObject data;
    final LocalDate today = LocalDate.now();

    Store(JsonObject data) {
        this.data = data;
        for (JsonObject u : list("users")) u.addProperty("password_md5", hashPassword(str(u, "password")));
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
        JsonArray a = data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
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
        return date(lesson).atTime(LocalTime.parse(str(lesson, timeKey))).atZone(ZoneId.systemDefault()).toEpochSecond();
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
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
