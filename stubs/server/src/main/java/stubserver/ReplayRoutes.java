package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * endpointLive: ReplayServer. A lesson over with "replay" has a replay (for its students); one to come with
 * "preview" a preview (for anyone); a pseudo-live lesson (live_model 3) plays its replay while live. A lesson with
 * "exercise" questions gets an EXERCISE marker (id "E" + lesson id); one with "chat" lines a chat log: a zip of
 * "lessonId/firstTimestamp" holding one TIM export message a line, MsgTimestamp = start + 8 + at (the app's lag).
 */
final class ReplayRoutes {
    static final int PREVIEW_LIMIT = 300;

    private ReplayRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v2/api/student/{sid}/course/{cid}/replay", q -> {
            JsonObject c = s.byId("courses", q.param("cid")), u = s.user(q.param("sid"));
            if (c == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            boolean enrolled = s.enrolled(u, Store.str(c, "id"));
            JsonArray replays = new JsonArray();
            for (JsonObject l : s.lessonsOfCourse(Store.str(c, "id"))) {
                boolean replay = enrolled && has(s, l, false), preview = has(s, l, true);
                if (!replay && !preview) continue;
                JsonObject o = new JsonObject();
                o.addProperty("lesson_id", Store.str(l, "id"));
                o.addProperty("lesson_name", Store.str(l, "name"));
                o.addProperty("live_start_time", s.start(l));
                o.addProperty("live_end_time", s.end(l));
                o.addProperty("replay_link", link(l, preview && !replay, q.base));
                o.addProperty("replay_name", Store.str(l, "name") + (replay ? "" : "（预习）"));
                o.add("interactive_records", replay ? markers(l) : new JsonArray());
                o.addProperty("chatlog_link", replay ? chatLink(l, q.base) : "");
                o.addProperty("assistant_chatlog_link", "");
                replays.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("is_outdated", Store.now() > Views.expiry(s, c) ? 1 : 0);
            out.add("replays", replays);
            return Reply.v2(out);
        });

        r.get("v2/api/replay", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid"));
            boolean preview = "1".equals(q.param("preview"));
            if (l == null || !has(s, l, preview)) return Reply.v1Fail(Store.NOT_FOUND, "暂无回放");
            JsonObject o = new JsonObject();
            o.addProperty("F_replay_id", "R" + Store.str(l, "id"));
            o.addProperty("F_replay_link", link(l, preview, q.base));
            o.addProperty("F_replay_name", Store.str(l, "name"));
            o.addProperty("F_chatlog_link", preview ? "" : chatLink(l, q.base));
            o.addProperty("F_chat_log_link", "");
            o.addProperty("F_assistant_chat_link", "");
            o.addProperty("F_live_start_time", s.start(l));
            o.addProperty("F_live_finish_time", s.end(l));
            o.add("F_interactive_record", preview ? new JsonArray() : markers(l));
            return Reply.v2(o);
        });

        r.get("v1/live/liveAPI/course/replay", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid"));
            if (l == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject c = s.byId("courses", Store.str(l, "course"));
            JsonObject o = new JsonObject();
            o.addProperty("F_id", Store.str(l, "id"));
            o.addProperty("F_name", Store.str(l, "name"));
            o.addProperty("F_course_id", Store.str(c, "id"));
            o.addProperty("F_course_name", Store.str(c, "title"));
            o.addProperty("F_teacher", Views.teacherName(s, c));
            o.addProperty("F_avatar", Store.img(q.base, "teacher-" + Store.str(c, "teacher")));
            o.addProperty("F_replay_model", LiveRoutes.liveModel(s, l));
            o.add("F_presenters", Views.presenters(s, c.get("teacher"), q.base));
            o.add("F_assistant", Views.presenters(s, c.get("assistants"), q.base));
            o.add("F_foreigner", new JsonArray());
            return Reply.v1(o);
        });

        // The replay's playlist: one segment as long as the lesson; a preview stops at PREVIEW_LIMIT seconds.
        r.get("media/{name}", q -> {
            String name = q.param("name");
            boolean preview = name.startsWith("preview-");
            JsonObject l = name.endsWith(".m3u8") && name.contains("-")
                    ? s.byId("lessons", name.substring(name.indexOf('-') + 1, name.length() - 5)) : null;
            if (l == null || !has(s, l, preview)) return Reply.v1Fail(Store.NOT_FOUND, "视频不存在");
            long seconds = preview ? PREVIEW_LIMIT : s.end(l) - s.start(l);
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds
                    + ".0,\n" + name.replace(".m3u8", "-0.ts") + "\n#EXT-X-ENDLIST\n";
            return new Reply.Raw("application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        });

        r.get("chatlogs/{name}", q -> {
            String name = q.param("name");
            JsonObject l = name.endsWith(".zip") ? s.byId("lessons", name.substring(0, name.length() - 4)) : null;
            if (l == null || !l.has("chat")) return Reply.v1Fail(Store.NOT_FOUND, "聊天记录不存在");
            return new Reply.Raw("application/zip", chatLog(s, l));
        });
    }

    /**
     * A replay (preview false: over, with "replay", or pseudo-live) or a preview (to come, with "preview"; or the
     * trial of a replay for students not in the course).
     */
    private static boolean has(Store s, JsonObject l, boolean preview) {
        int status = s.liveStatus(l);
        if (preview) return (status == 0 && Store.flag(l, "preview")) || (status == 2 && Store.flag(l, "replay"));
        return (status == 2 && Store.flag(l, "replay")) || LiveRoutes.liveModel(s, l) == 3;
    }

    private static String link(JsonObject l, boolean preview, String base) {
        return base + "media/" + (preview ? "preview-" : "replay-") + Store.str(l, "id") + ".m3u8";
    }

    private static String chatLink(JsonObject l, String base) {
        return l.has("chat") ? base + "chatlogs/" + Store.str(l, "id") + ".zip" : "";
    }

    private static JsonArray markers(JsonObject l) {
        JsonArray out = new JsonArray();
        if (l.has("exercise")) {
            JsonObject m = new JsonObject();
            m.addProperty("interactive_id", "E" + Store.str(l, "id"));
            m.addProperty("interactive_start", 30);
            m.addProperty("interactive_end", 30 + 120 * l.getAsJsonArray("exercise").size());
            m.addProperty("interactive_type", "EXERCISE");
            m.addProperty("interactive_ext", "");
            out.add(m);
        }
        return out;
    }

    private static byte[] chatLog(Store s, JsonObject l) throws Exception {
        long base = s.start(l) + 8;
        StringBuilder lines = new StringBuilder();
        int seq = 0;
        for (JsonElement e : l.getAsJsonArray("chat")) {
            JsonObject c = e.getAsJsonObject();
            String from = Store.str(c, "from");
            JsonObject u = s.user(from), t = s.byId("teachers", from);
            JsonArray body = new JsonArray();
            if (c.has("text")) body.add(elem("TIMTextElem", "Text", c.get("text")));
            if (c.has("face")) {
                JsonObject f = elem("TIMFaceElem", "Index", c.get("face"));
                f.getAsJsonObject("MsgContent").addProperty("Data", "");
                body.add(f);
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", u != null ? Store.str(u, "name") : t != null ? Store.str(t, "name") : from);
            data.addProperty("avatar", "");
            data.addProperty("level", u != null ? FindRoutes.level(s.exp(u)).get("level").getAsInt() : 0);
            data.addProperty("is_teacher", u == null ? 1 : 0);
            JsonObject custom = new JsonObject();
            custom.addProperty("Desc", "");
            custom.addProperty("Data", data.toString());
            JsonObject ce = new JsonObject();
            ce.addProperty("MsgType", "TIMCustomElem");
            ce.add("MsgContent", custom);
            body.add(ce);
            JsonObject m = new JsonObject();
            m.addProperty("MsgTimestamp", base + c.get("at").getAsLong());
            m.addProperty("MsgSeq", ++seq);
            m.addProperty("From_Account", from);
            m.add("MsgBody", body);
            lines.append(m).append('\n');
        }
        String lid = Store.str(l, "id");
        long first = base + l.getAsJsonArray("chat").get(0).getAsJsonObject().get("at").getAsLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(lid + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(lid + "/" + first));
            zip.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static JsonObject elem(String type, String key, JsonElement value) {
        JsonObject content = new JsonObject();
        content.add(key, value);
        JsonObject e = new JsonObject();
        e.addProperty("MsgType", type);
        e.add("MsgContent", content);
        return e;
    }
}
