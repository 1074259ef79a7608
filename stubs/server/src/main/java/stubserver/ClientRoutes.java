package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * What the app reports and what other apps read through its content provider: the error report upload
 * (getLogsUrl), usage statistics (learningStatisticUrl), today's schedule (endpointLive) and the preview
 * videos (endpointRoom). Reports are kept in the state lists "client_logs" and "metrics".
 */
final class ClientRoutes {
    private ClientRoutes() {
    }

    static void register(Router r, final Store s) {
        r.post("v1/clientLog/upload", q -> {
            Router.Part file = q.file();
            if (file == null) return Reply.v1Fail(PunchRoutes.PARAM, "缺少日志文件");
            JsonObject log = new JsonObject();
            for (String k : new String[]{"F_user_id", "F_user_name", "F_program_version", "F_program_name", "F_log_type",
                    "F_env", "F_client_type"}) {
                log.addProperty(k, q.param(k, ""));
            }
            log.addProperty("filename", file.filename);
            log.addProperty("size", file.bytes.length);
            log.addProperty("text", new String(file.bytes, StandardCharsets.UTF_8));
            log.addProperty("timestamp", Store.now());
            s.add("client_logs", log);
            return Reply.v1Fail(Reply.OK, "上传成功");
        });

        // The body is one JSON array of page and event records.
        r.post("v1/metrics/app", q -> {
            JsonArray rows;
            try {
                rows = JsonParser.parseString(q.body).getAsJsonArray();
            } catch (RuntimeException e) {
                return Reply.teaching(PunchRoutes.PARAM, "数据格式错误");
            }
            for (JsonElement row : rows) Store.array(s.data, "metrics").add(row);
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("count", rows.size());
            return out;
        });

        // Today's lessons of the student's courses (ordered) and of the other courses of the student's grade.
        r.get("v2/api/student/{uid}/today_schedule", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonArray list = new JsonArray();
            for (JsonObject l : s.list("lessons")) {
                JsonObject c = s.byId("courses", Store.str(l, "course"));
                boolean ordered = s.enrolled(u, Store.str(c, "id"));
                if (!s.date(l).equals(java.time.LocalDate.now())) continue;
                if (!ordered && !String.valueOf(Store.integer(c, "grade")).equals(Store.str(u, "grade"))) continue;
                JsonObject o = lessonRow(s, l, c);
                o.addProperty("grade", Store.integer(c, "grade"));
                o.addProperty("ordered", ordered);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("timetable", list);
            return Reply.v2(out);
        });

        // Lessons to come with a preview, of courses for the grade; links are relative to AppConf.liveDomain.
        r.get("v1/live/preview/videos", q -> {
            int grade = Integer.parseInt(q.param("grade", "0"));
            JsonArray list = new JsonArray();
            for (JsonObject l : s.list("lessons")) {
                JsonObject c = s.byId("courses", Store.str(l, "course"));
                if (!Store.flag(l, "preview") || s.liveStatus(l) == 2 || Store.integer(c, "grade") != grade) continue;
                JsonObject o = lessonRow(s, l, c);
                o.add("grade", Views.ints(grade));
                o.addProperty("preview_link", "media/preview-" + Store.str(l, "id") + ".mp4");
                o.addProperty("preview_md5", "");
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("preview_list", list);
            return Reply.v2(out);
        });
    }

    private static JsonObject lessonRow(Store s, JsonObject l, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("lesson_id", Store.str(l, "id"));
        o.addProperty("lesson_name", Store.str(l, "name"));
        o.addProperty("subject", Store.integer(c, "subject"));
        o.addProperty("live_start", s.start(l));
        o.addProperty("live_end", s.end(l));
        o.addProperty("course_id", Store.str(c, "id"));
        o.addProperty("course_title", Store.str(c, "title"));
        return o;
    }
}
