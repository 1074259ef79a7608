/*
 * Registers GET handlers on the Router that build course replies from the shared Store: the
 * student's running or finished course lists, a course's info, its lesson outline and detail, and
 * a teacher profile. Each handler fails with a not-found reply when the course, teacher or user it
 * needs is missing. The info reply still answers when the user is unknown, with ordered_state 0.
 * myCourses keeps a course only when the student is enrolled in it and Views.over matches the
 * requested past flag; a grade or subject of 0 lets every value through. Video and image links are
 * built from the request's base address and the record id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** endpointLive: my courses (the @Url learning/outdated lists) and CourseServer's course detail. */
final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v1/live/liveAPI/course/learning", q -> myCourses(s, q, false));
        r.get("v1/live/liveAPI/course/outdated", q -> myCourses(s, q, true));

        r.get("v2/api/student/{uid}/course/{cid}/info", q -> {
            JsonObject c = s.byId("courses", q.param("cid"));
            if (c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject u = s.user(q.param("uid"));
            String id = Store.str(c, "id");
            boolean ordered = u != null && s.enrolled(u, id);
            JsonObject term = Views.courseTerm(s, u, c, q.base);
            JsonObject info = new JsonObject();
            for (String k : new String[]{"course_id", "course_title", "subject", "grades", "course_time", "expire_date",
                    "course_kind", "presenters", "assistants", "foreign_teachers", "course_price", "ordered_num"}) {
                info.add(k, term.get(k));
            }
            info.addProperty("lesson_num", s.lessonsOfCourse(id).size());
            info.addProperty("live_model", String.valueOf(Store.integer(c, "live_model")));
            info.addProperty("tag", Store.str(c, "tag"));
            info.add("services", c.get("services"));
            JsonObject out = new JsonObject();
            out.addProperty("ordered_state", ordered ? 1 : u != null && Store.contains(Store.array(u, "cancelled"), id) ? 2 : 0);
            out.addProperty("is_ordered", ordered);
            out.add("course_info", info);
            return Reply.v2(out);
        });

        r.get("v2/api/student/{uid}/course/{cid}/outline", q -> {
            JsonObject c = s.byId("courses", q.param("cid"));
            JsonObject u = s.user(q.param("uid"));
            if (c == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonArray outline = new JsonArray();
            for (JsonObject l : s.lessonsOfCourse(Store.str(c, "id"))) {
                int status = s.liveStatus(l);
                JsonObject o = new JsonObject();
                o.addProperty("lesson_id", Store.str(l, "id"));
                o.addProperty("lesson_name", Store.str(l, "name"));
                o.addProperty("lesson_type", lessonType(status));
                o.addProperty("live_start", Store.dateTime(s.start(l)));
                o.addProperty("live_end", Store.dateTime(s.end(l)));
                o.add("lesson_services", Views.services(s, u, l, q.base));
                o.addProperty("living", status == 1);
                outline.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("outline", outline);
            return Reply.v2(out);
        });

        r.get("v2/api/course/{cid}/detail", q -> {
            JsonObject c = s.byId("courses", q.param("cid"));
            if (c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            String id = Store.str(c, "id");
            JsonArray features = new JsonArray();
            features.add(feature(id + "-video", "video", q.base + "media/course-" + id + ".mp4"));
            features.add(feature(id + "-image", "image", Store.img(q.base, "course-" + id)));
            JsonObject detail = new JsonObject();
            detail.add("course_intro", c.get("intro"));
            detail.add("course_target", c.get("target"));
            detail.addProperty("applied_student", Store.str(c, "applied"));
            detail.add("feature", features);
            JsonObject out = new JsonObject();
            out.add("course_detail", detail);
            return Reply.v2(out);
        });

        r.get("v2/api/course/teacher/{tid}", q -> {
            JsonObject t = s.byId("teachers", q.param("tid"));
            if (t == null) return Reply.v1Fail(Store.NOT_FOUND, "老师不存在");
            String id = Store.str(t, "id");
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("name", Store.str(t, "name"));
            info.addProperty("avatar", Store.img(q.base, "teacher-" + id));
            info.addProperty("video_link", q.base + "media/teacher-" + id + ".mp4");
            info.addProperty("avatar_rect", Store.img(q.base, "teacher-" + id + "-rect"));
            info.addProperty("teaching_time", Store.integer(t, "teaching_time"));
            info.addProperty("introduction", Store.str(t, "intro"));
            info.addProperty("subject", Store.integer(t, "subject"));
            info.addProperty("grade", Store.integer(t, "grade"));
            for (String k : new String[]{"prizes", "feature", "achievement"}) info.addProperty(k, Store.str(t, k));
            info.addProperty("certificate_no", "T" + id);
            JsonObject out = new JsonObject();
            out.add("teacher_info", info);
            return Reply.v2(out);
        });
    }

    /** Outline and timetable lesson_type: 1 live now, 4 not started, 0 over. */
    static int lessonType(int liveStatus) {
        return liveStatus == 1 ? 1 : liveStatus == 0 ? 4 : 0;
    }

    /** The student's courses still running (or, past, those over), for a grade and subject (0 any). */
    private static Object myCourses(Store s, Router.Request q, boolean past) {
        JsonObject u = s.user(q.param("ucid"));
        if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
        int grade = Integer.parseInt(q.param("grade", "0")), subject = Integer.parseInt(q.param("subject", "0"));
        JsonArray list = new JsonArray();
        for (JsonObject c : s.list("courses")) {
            if (!s.enrolled(u, Store.str(c, "id")) || Views.over(s, c) != past) continue;
            if (grade != 0 && Store.integer(c, "grade") != grade) continue;
            if (subject != 0 && Store.integer(c, "subject") != subject) continue;
            list.add(courseBean(s, c, q.base));
        }
        JsonObject out = new JsonObject();
        out.add("F_course_list", list);
        return Reply.v1(out);
    }

    /** CourseBean (with CourseBaseBean's fields). */
    private static JsonObject courseBean(Store s, JsonObject c, String base) {
        String id = Store.str(c, "id");
        List<JsonObject> lessons = s.lessonsOfCourse(id);
        JsonObject next = Views.nextLesson(s, id), living = Views.livingLesson(s, id);
        JsonObject teacher = new JsonObject();
        teacher.addProperty("F_name", Views.teacherName(s, c));
        teacher.addProperty("F_avatar", Store.img(base, "teacher-" + Store.str(c, "teacher")));
        JsonObject o = new JsonObject();
        o.addProperty("F_id", id);
        o.addProperty("F_title", Store.str(c, "title"));
        o.addProperty("F_interval", lessons.isEmpty() ? "" : Store.str(lessons.get(0), "start") + "-" + Store.str(lessons.get(0), "end"));
        o.addProperty("F_expiry_date", Store.dateTime(Views.expiry(s, c)));
        o.addProperty("F_start_time", lessons.isEmpty() ? "" : Store.dateTime(s.start(lessons.get(0))));
        o.addProperty("F_end_time", lessons.isEmpty() ? "" : Store.dateTime(s.end(lessons.get(lessons.size() - 1))));
        o.addProperty("F_term_model", Store.integer(c, "live_model"));
        o.add("F_teacher_info", teacher);
        o.addProperty("F_subject", Store.integer(c, "subject"));
        o.addProperty("F_lesson_num", lessons.size());
        o.addProperty("F_next_lesson_order", next == null ? lessons.size() : lessons.indexOf(next) + 1);
        o.addProperty("F_next_lesson_date", next == null ? "" : Store.dateTime(s.start(next)));
        o.addProperty("F_is_outdated", Store.now() > Views.expiry(s, c) ? 1 : 0);
        o.addProperty("F_live_status", living == null ? 0 : 1);
        if (living != null) o.addProperty("F_live_lesson", Store.str(living, "id"));
        o.addProperty("F_term_kind", Store.str(c, "kind"));
        return o;
    }

    private static JsonObject feature(String id, String type, String content) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("type", type);
        f.addProperty("content", content);
        return f;
    }
}
