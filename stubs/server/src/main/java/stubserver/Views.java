package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/** JSON shapes computed from the seed data that several areas answer with (courses, teachers, lesson services). */
final class Views {
    private Views() {
    }

    static boolean over(Store s, JsonObject course) {
        List<JsonObject> lessons = s.lessonsOfCourse(Store.str(course, "id"));
        return !lessons.isEmpty() && s.end(lessons.get(lessons.size() - 1)) < Store.now();
    }

    /** Seconds of the course's expiry: its last lesson's day plus valid_days, at 23:59:59. */
    static long expiry(Store s, JsonObject course) {
        List<JsonObject> lessons = s.lessonsOfCourse(Store.str(course, "id"));
        int last = lessons.isEmpty() ? 0 : lessons.get(lessons.size() - 1).get("day").getAsInt();
        return s.dayStart(last + Store.integer(course, "valid_days") + 1) - 1;
    }

    /** "MM月dd日-MM月dd日 HH:mm-HH:mm" from the first and last lesson (the app splits it at the space). */
    static String courseTime(Store s, JsonObject course) {
        List<JsonObject> lessons = s.lessonsOfCourse(Store.str(course, "id"));
        if (lessons.isEmpty()) return " ";
        JsonObject first = lessons.get(0), last = lessons.get(lessons.size() - 1);
        return s.date(first).getMonthValue() + "月" + s.date(first).getDayOfMonth() + "日-"
                + s.date(last).getMonthValue() + "月" + s.date(last).getDayOfMonth() + "日 "
                + Store.str(first, "start") + "-" + Store.str(first, "end");
    }

    /** The first lesson not yet over, or null. */
    static JsonObject nextLesson(Store s, String courseId) {
        for (JsonObject l : s.lessonsOfCourse(courseId)) if (s.liveStatus(l) < 2) return l;
        return null;
    }

    static JsonObject livingLesson(Store s, String courseId) {
        for (JsonObject l : s.lessonsOfCourse(courseId)) if (s.liveStatus(l) == 1) return l;
        return null;
    }

    static int orderedNum(Store s, String courseId) {
        int n = 0;
        for (JsonObject u : s.list("users")) if (s.enrolled(u, courseId)) n++;
        return n;
    }

    /** CoursePrice: money courses in ¥, credit courses in 学分, free courses with empty tag and price. */
    static JsonObject price(JsonObject course) {
        int money = Store.integer(course, "price"), credit = Store.integer(course, "credit");
        JsonObject p = new JsonObject();
        p.addProperty("origin_price_tag", "¥");
        p.addProperty("origin_price", String.valueOf(Store.integer(course, "origin_price")));
        p.addProperty("price_tag", money > 0 ? "¥" : credit > 0 ? "学分" : "");
        p.addProperty("price", money > 0 ? String.valueOf(money) : credit > 0 ? String.valueOf(credit) : "");
        return p;
    }

    /** PresentersBean list for teacher ids. */
    static JsonArray presenters(Store s, JsonElement ids, String base) {
        JsonArray out = new JsonArray();
        if (ids == null) return out;
        for (JsonElement id : ids.isJsonArray() ? ids.getAsJsonArray() : single(ids)) {
            JsonObject t = s.byId("teachers", id.getAsString());
            if (t == null) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", Store.str(t, "id"));
            p.addProperty("name", Store.str(t, "name"));
            p.addProperty("avatar", Store.img(base, "teacher-" + Store.str(t, "id")));
            p.addProperty("video_link", base + "media/teacher-" + Store.str(t, "id") + ".mp4");
            out.add(p);
        }
        return out;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    /** CourseTermBeanV2 as the course centre and the recommendation list show a course to this student. */
    static JsonObject courseTerm(Store s, JsonObject user, JsonObject c, String base) {
        String id = Store.str(c, "id");
        List<JsonObject> lessons = s.lessonsOfCourse(id);
        JsonObject living = livingLesson(s, id);
        JsonObject o = new JsonObject();
        o.addProperty("course_id", id);
        o.addProperty("course_title", Store.str(c, "title"));
        o.addProperty("course_kind", Store.str(c, "kind"));
        o.addProperty("subject", Store.integer(c, "subject"));
        o.add("grades", ints(Store.integer(c, "grade")));
        o.addProperty("course_time", courseTime(s, c));
        o.addProperty("course_start_time", lessons.isEmpty() ? 0 : s.start(lessons.get(0)));
        o.addProperty("course_end_time", lessons.isEmpty() ? 0 : s.end(lessons.get(lessons.size() - 1)));
        o.addProperty("expire_date", Store.dateOf(expiry(s, c)));
        o.add("presenters", presenters(s, c.get("teacher"), base));
        o.add("assistants", presenters(s, c.get("assistants"), base));
        o.add("foreign_teachers", new JsonArray());
        o.addProperty("course_tag", Store.str(c, "tag"));
        o.add("course_price", price(c));
        o.addProperty("ordered_num", orderedNum(s, id));
        o.addProperty("is_ordered", user != null && s.enrolled(user, id));
        o.addProperty("living", living != null);
        o.addProperty("live_id", living == null ? "" : Store.str(living, "id"));
        return o;
    }

    /**
     * LessonServicesBean list of a lesson for a student: the handout once uploaded, and after the lesson its
     * replay, homework and study report; a preview before it. A student not in the course gets only the trial
     * (a "replay_preview", limited to ReplayRoutes.PREVIEW_LIMIT) of a lesson over with a replay.
     */
    static JsonArray services(Store s, JsonObject user, JsonObject lesson, String base) {
        JsonArray out = new JsonArray();
        String lid = Store.str(lesson, "id"), uid = Store.str(user, "uid");
        int status = s.liveStatus(lesson);
        if (!s.enrolled(user, Store.str(lesson, "course"))) {
            if (status == 2 && Store.flag(lesson, "replay")) out.add(service(lid, "replay_preview", "", false));
            return out;
        }
        if (lesson.has("handout")) {
            JsonObject h = service(lid, "hand_out", handoutLink(lesson, base), !s.credits(uid, "read:2:" + lid).isEmpty());
            h.add("links", handoutLinks(lesson, base));
            h.addProperty("resource_type", Store.str(lesson, "handout"));
            out.add(h);
        }
        if (status == 2) {
            if (Store.flag(lesson, "replay")) {
                out.add(service(lid, "replay", "", !s.credits(uid, "read:5:" + lid).isEmpty()));
            }
            if (lesson.has("homework")) {
                out.add(service(lid, "homework", "", HomeworkRoutes.submission(s, "homework_answers", uid, lid) != null));
            }
            out.add(service(lid, "report", studyReport(base, uid, user, lid), !s.credits(uid, "read:3:" + lid).isEmpty()));
        } else if (status == 0 && Store.flag(lesson, "preview")) {
            out.add(service(lid, "replay_preview", "", false));
        }
        return out;
    }

    private static JsonObject service(String lessonId, String type, String link, boolean completed) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lessonId + "-" + type);
        o.addProperty("type", type);
        o.addProperty("link", link);
        o.add("links", new JsonArray());
        o.addProperty("completed", completed);
        o.addProperty("resource_type", "");
        return o;
    }

    /** The PDF of a "pdf" handout; "" for a handout of page images. */
    static String handoutLink(JsonObject lesson, String base) {
        return "pdf".equals(Store.str(lesson, "handout")) ? base + "files/handout-" + Store.str(lesson, "id") + ".pdf" : "";
    }

    static JsonArray handoutLinks(JsonObject lesson, String base) {
        JsonArray links = new JsonArray();
        if ("images".equals(Store.str(lesson, "handout"))) {
            for (int i = 1; i <= Store.integer(lesson, "handout_pages"); i++) {
                links.add(Store.img(base, "handout-" + Store.str(lesson, "id") + "-" + i));
            }
        }
        return links;
    }

    static String studyReport(String base, String uid, JsonObject user, String lessonId) {
        try {
            return base + "web/studyreport?ucid=" + uid + "&lessonid=" + lessonId + "&stuname="
                    + URLEncoder.encode(Store.str(user, "name"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String subjectName(Store s, int subject) {
        JsonObject o = s.find("subjects", "id", String.valueOf(subject));
        return o == null ? "" : Store.str(o, "name");
    }

    static String teacherName(Store s, JsonObject course) {
        JsonObject t = s.byId("teachers", Store.str(course, "teacher"));
        return t == null ? "" : Store.str(t, "name");
    }
}
