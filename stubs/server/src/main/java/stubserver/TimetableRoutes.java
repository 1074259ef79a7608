package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

/** endpointLive: HomepageService (timetable topics and day detail). */
final class TimetableRoutes {
    private TimetableRoutes() {
    }

    static void register(Router r, final Store s) {
        // A bare array: one entry per day of the month that has lessons of the student's courses.
        r.get("v2/api/timetable/topics", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            int year = Integer.parseInt(q.param("year")), month = Integer.parseInt(q.param("month"));
            Map<LocalDate, Integer> days = new TreeMap<>();
            for (JsonObject l : s.lessonsOf(u)) {
                LocalDate d = s.date(l);
                if (d.getYear() != year || d.getMonthValue() != month) continue;
                Integer before = days.get(d);
                days.put(d, Math.min(before == null ? 2 : before, dayStatus(s, u, l)));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<LocalDate, Integer> e : days.entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("F_date", e.getKey().toString());
                t.addProperty("F_date_status", e.getValue() == 0 ? 3 : e.getValue());
                out.add(t);
            }
            return out;
        });

        r.get("v2/api/timetable/detail", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            LocalDate day = LocalDate.of(Integer.parseInt(q.param("year")), Integer.parseInt(q.param("month")),
                    Integer.parseInt(q.param("day")));
            JsonArray lessons = new JsonArray();
            for (JsonObject l : s.lessonsOf(u)) if (s.date(l).equals(day)) lessons.add(scheduleLesson(s, u, l, q.base));
            JsonObject detail = new JsonObject();
            detail.addProperty("F_date", day.toString());
            detail.add("F_lesson_list", lessons);
            JsonObject out = new JsonObject();
            out.add("date_detail", detail);
            out.add("recommend_message", new JsonArray());
            return Reply.v2(out);
        });
    }

    /** 1 lessons to come, 2 over and done, 0 over with homework still to do (shown as 3). */
    private static int dayStatus(Store s, JsonObject u, JsonObject l) {
        if (s.liveStatus(l) < 2) return 1;
        boolean open = l.has("homework")
                && HomeworkRoutes.submission(s, "homework_answers", Store.str(u, "uid"), Store.str(l, "id")) == null;
        return open ? 0 : 2;
    }

    /** ClassScheduleLesson. */
    private static JsonObject scheduleLesson(Store s, JsonObject u, JsonObject l, String base) {
        JsonObject c = s.byId("courses", Store.str(l, "course"));
        int status = s.liveStatus(l);
        JsonObject o = new JsonObject();
        o.addProperty("F_id", Store.str(l, "id"));
        o.addProperty("F_name", Store.str(l, "name"));
        o.addProperty("F_teacher", Views.teacherName(s, c));
        o.addProperty("F_handout_link", Views.handoutLink(l, base));
        o.addProperty("F_homework_ready", status == 2 && l.has("homework") ? 1 : 0);
        o.addProperty("F_report_ready", status == 2 ? 1 : 0);
        o.addProperty("F_course_id", Store.str(c, "id"));
        o.addProperty("F_course_title", Store.str(c, "title"));
        o.addProperty("F_live_start", Store.dateTime(s.start(l)));
        o.addProperty("F_live_end", Store.dateTime(s.end(l)));
        o.addProperty("F_subject", Store.integer(c, "subject"));
        o.addProperty("F_live_model", LiveRoutes.liveModel(s, l));
        o.addProperty("F_live_status", status);
        o.addProperty("F_lesson_type", CourseRoutes.lessonType(status));
        o.add("learning_service", Views.services(s, u, l, base));
        o.addProperty("F_subject_name", Views.subjectName(s, Store.integer(c, "subject")));
        return o;
    }
}
