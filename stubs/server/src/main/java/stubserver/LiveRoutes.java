package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The live room: endpointLive (LiveServer, LiveServerV2: course, state, stream, watch time, on-screen info, notice;
 * FaceServer), interactiveRoomLiveV2 (viewer statistics), learningStatisticUrl (AssessServer), and the teacher's
 * side: POST teacher/live/{lid}/cmd (form or query: cmd, ext, options) changes the lesson's live state the way
 * that command does and answers the LiveCmd JSON to publish to the exchange (routing key in X-Routing-Key).
 * The live id is the lesson id. Until a stage command, the stage follows the lesson's time window (before: count 0;
 * during: pushing; after: count 2, closed). Credits earned in the room go to the ledger with ref "live:lid:...".
 */
final class LiveRoutes {
    static final int NO_STREAM = 10320;

    private LiveRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v1/live/liveAPI/course/live", q -> {
            JsonObject l = s.byId("lessons", q.param("courseid")), u = s.user(q.param("ucid"));
            if (l == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject c = s.byId("courses", Store.str(l, "course"));
            JsonArray badges = FindRoutes.medals(s, u, q.base, true);
            JsonObject out = new JsonObject();
            out.add("F_course", liveCourse(s, l, c, q.base));
            out.addProperty("F_badge_name", badges.size() == 0 ? "" : Store.str(badges.get(0).getAsJsonObject(), "name"));
            out.addProperty("F_student_display_name", Store.str(u, "name"));
            out.add("F_presenters", Views.presenters(s, c.get("teacher"), q.base));
            out.add("F_assistant", Views.presenters(s, c.get("assistants"), q.base));
            out.add("F_foreigner", new JsonArray());
            return Reply.v1(out);
        });

        r.get("v2/api/live/living/state", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid"));
            if (l == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject live = Store.live(l), st = stage(s, l);
            int elapsed = elapsed(s, l);
            JsonObject out = new JsonObject();
            out.addProperty("long", elapsed);
            out.addProperty("pushLong", elapsed);
            out.addProperty("clock_in", Store.integer(live, "clock_in"));
            for (String k : new String[]{"count", "isPush", "isExamBegin"}) out.add(k, st.get(k));
            out.addProperty("isSilence", Store.flag(live, "isSilence"));
            out.addProperty("isLiveClosed", s.liveStatus(l) == 2);
            out.addProperty("isHandUpBegin", Store.flag(live, "isHandUpBegin"));
            out.addProperty("responderState", Store.integer(live, "responderState"));
            out.addProperty("noStreamLive", Store.integer(l, "no_stream"));
            out.addProperty("responderID", live.has("responderID") ? Store.str(live, "responderID") : "");
            out.addProperty("responderExamState", Store.integer(live, "responderExamState"));
            out.addProperty("live_id", Store.str(l, "id"));
            return Reply.v2(out);
        });

        r.get("v1/live/liveAPI/stream/rtmp", q -> {
            JsonObject l = s.byId("lessons", q.param("courseid"));
            if (l == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            if (Store.integer(l, "no_stream") != 0 || !stage(s, l).get("isPush").getAsBoolean()) {
                return Reply.v1Fail(NO_STREAM, "直播流不存在");
            }
            String url = q.base + "stream/live-" + Store.str(l, "id");
            JsonObject o = new JsonObject();
            o.addProperty("RtmpLiveUrls", url);
            o.addProperty("SmoothRtmpLiveUrls", url + "-smooth");
            o.addProperty("SdRtmpLiveUrls", url + "-sd");
            o.addProperty("HlsLiveUrls", url + ".m3u8");
            o.addProperty("SmoothHlsLiveUrls", url + "-smooth.m3u8");
            o.addProperty("SdHlsLiveUrls", url + "-sd.m3u8");
            o.addProperty("Count", 1);
            o.addProperty("IsPush", 1);
            return Reply.v1(o);
        });

        // The lesson's live stream in any quality (live-{lid}[-smooth|-sd][@720p|@480p][.m3u8]) while it is pushed: a
        // live playlist (a 2 s segment each 2 s, no #EXT-X-ENDLIST); 404 once the teacher stops pushing.
        r.get("stream/{name}", q -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("live-([^-@.]+).*").matcher(q.param("name"));
            JsonObject l = m.matches() ? s.byId("lessons", m.group(1)) : null;
            if (l == null || Store.integer(l, "no_stream") != 0 || !stage(s, l).get("isPush").getAsBoolean()) {
                return new Reply.Raw("text/plain", "直播流不存在".getBytes(StandardCharsets.UTF_8)).status(404);
            }
            int first = elapsed(s, l) / 2;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (int i = first; i < first + 3; i++) b.append("#EXTINF:2.0,\nlive-").append(m.group(1)).append('-').append(i).append(".ts\n");
            return new Reply.Raw("application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        });

        // watch_long in ms; each upload is kept (watch_logs).
        r.post("v1/live/liveAPI/chatroom/long", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid"));
            if (l == null || s.user(q.param("ucid")) == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject w = new JsonObject();
            w.addProperty("uid", q.param("ucid"));
            w.addProperty("lesson", Store.str(l, "id"));
            w.addProperty("watch_long", Long.parseLong(q.param("watch_long", "0")));
            w.addProperty("timestamp", Store.now());
            s.add("watch_logs", w);
            return Reply.v1(new JsonObject());
        });

        r.get("v2/api/live/onscreen", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid")), u = s.user(q.param("ucid"));
            if (l == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject c = s.byId("courses", Store.str(l, "course")), st = stage(s, l);
            int count = st.get("count").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("subject", Store.integer(c, "subject"));
            o.addProperty("grade", Integer.parseInt(Store.str(u, "grade")));
            o.addProperty("className", Store.str(u, "class_name"));
            o.addProperty("studentName", Store.str(u, "name"));
            o.addProperty("liveState", st.get("isPush").getAsBoolean() ? "上课中" : count == 0 ? "未开始" : count == 1 ? "课间休息" : "已下课");
            return Reply.v2(o);
        });

        r.get("v2/api/live/onscreen/score", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("score", credits(s, q.param("ucid", ""), q.param("lessonid", ""), "add_credit"));
            return Reply.v2(o);
        });

        // The newest suspended lesson of the student's courses; empty texts when none.
        r.get("v2/api/student/notice", q -> {
            JsonObject u = s.user(q.param("student_id"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject o = new JsonObject();
            o.addProperty("title", "");
            o.addProperty("content", "");
            long latest = -1;
            for (JsonObject l : s.lessonsOf(u)) {
                JsonObject live = l.has("live") ? l.getAsJsonObject("live") : new JsonObject();
                if (!Store.flag(live, "suspended") || live.get("suspended_at").getAsLong() < latest) continue;
                latest = live.get("suspended_at").getAsLong();
                JsonObject c = s.byId("courses", Store.str(l, "course"));
                o.addProperty("title", "停课通知");
                o.addProperty("content", "《" + Store.str(c, "title") + "》" + Store.str(l, "name") + "（原定 "
                        + Store.dateTime(s.start(l)) + "）暂停上课，补课时间另行通知。");
            }
            return Reply.v2(o);
        });

        r.get("v1/live/{lid}/viewer/{uid}", q -> {
            JsonObject l = s.byId("lessons", q.param("lid")), u = s.user(q.param("uid"));
            if (l == null || u == null) return Reply.teaching(Store.NOT_FOUND, "直播不存在");
            String lid = Store.str(l, "id"), uid = Store.str(u, "uid");
            JsonObject group = ImRoutes.chosenGroup(s, lid, uid);
            JsonObject v = new JsonObject();
            v.addProperty("student_id", uid);
            v.addProperty("student_name", Store.str(u, "name"));
            v.addProperty("chat_group", ImRoutes.group(lid));
            v.addProperty("group_id", group == null ? "" : Store.str(group, "group"));
            v.addProperty("online_state", "online");
            v.addProperty("score_increased", credits(s, uid, lid, "add_credit"));
            v.addProperty("experience_increased", credits(s, uid, lid, "exp"));
            v.addProperty("last_enter", (int) Store.now());
            v.addProperty("activity_baseline", baseline(l));
            v.addProperty("activity", activity(s, uid, lid));
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("live_id", lid);
            out.addProperty("long", elapsed(s, l));
            out.add("viewer_info", v);
            out.add("pk_info", PkRoutes.pkInfo(s, l, u));
            return out;
        });

        // TrackerFocus: {lesson_id, focus, begin_time, finish_time, duration, uid, type}, kept in focus_logs.
        r.patch("v2/api/focus/{sid}", q -> {
            JsonObject f;
            try {
                f = JsonParser.parseString(q.body).getAsJsonObject();
            } catch (RuntimeException e) {
                return Reply.v1Fail(PunchRoutes.PARAM, "参数错误");
            }
            f.addProperty("sid", q.param("sid"));
            f.addProperty("timestamp", Store.now());
            s.add("focus_logs", f);
            return Reply.v1(new JsonObject());
        });

        r.get("v1/review", q -> assess(s, q.param("live_id", ""), q.param("student_id", ""), 0, 0));

        // Skipping earns the smaller credit once (unless already reviewed).
        r.put("v1/review/skip", q -> {
            String lid = q.param("live_id", ""), uid = q.param("student_id", "");
            JsonObject l = s.byId("lessons", lid);
            if (l == null || s.user(uid) == null) return Reply.teaching(Store.NOT_FOUND, "直播不存在");
            boolean first = s.credits(uid, "live:" + lid + ":review").isEmpty();
            if (first) s.addCredit(uid, 2, 1, "跳过课堂评价：" + Store.str(l, "name"), "live:" + lid + ":review");
            return assess(s, lid, uid, first ? 2 : 0, first ? 1 : 0);
        });

        // A JSON AssessReview: rating 1-3, aspect_ratings, comment; once per student and live.
        r.put("v1/review", q -> {
            JsonObject review;
            try {
                review = JsonParser.parseString(q.body).getAsJsonObject();
            } catch (RuntimeException e) {
                return Reply.teaching(PunchRoutes.PARAM, "参数错误");
            }
            String lid = Store.str(review, "live_id"), uid = Store.str(review, "student_id");
            JsonObject l = s.byId("lessons", lid);
            if (l == null || s.user(uid) == null) return Reply.teaching(Store.NOT_FOUND, "直播不存在");
            int rating = Store.integer(review, "rating");
            if (rating < 1 || rating > 3) return Reply.teaching(PunchRoutes.PARAM, "请选择对本节课的评价");
            if (review(s, lid, uid) != null) return Reply.teaching(PunchRoutes.ACTION, "你已经评价过本节课了");
            review.addProperty("timestamp", Store.now());
            s.add("reviews", review);
            boolean first = s.credits(uid, "live:" + lid + ":review").isEmpty();
            if (first) s.addCredit(uid, 5, 2, "课堂评价：" + Store.str(l, "name"), "live:" + lid + ":review");
            return assess(s, lid, uid, first ? 5 : 0, first ? 2 : 0);
        });

        // SmsServer: the lesson reminder switch (users[].sms, on by default).
        r.get("v1/live/liveAPI/sms", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject o = new JsonObject();
            o.addProperty("F_enable_sms", !u.has("sms") || Store.flag(u, "sms") ? 1 : 0);
            return Reply.v1(o);
        });

        r.post("v1/live/liveAPI/sms", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            u.addProperty("sms", !"0".equals(q.param("enable_sms_notify", "1")));
            return Reply.v1(new JsonObject());
        });

        // CachedUserServer: the login kept for the room's other clients (cached_logins).
        r.put("v1/user/baseInfo2", q -> {
            if (s.user(q.param("F_user_id")) == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"F_user_id", "F_user_access_token", "F_user_access_token_expire_datetime"}) c.addProperty(k, q.param(k, ""));
            c.addProperty("timestamp", Store.now());
            s.add("cached_logins", c);
            return Reply.v1(new JsonObject());
        });

        r.post("teacher/live/{lid}/cmd", q -> teacherCommand(s, q));
    }

    // --- the teacher's commands ---

    private static Object teacherCommand(Store s, Router.Request q) {
        JsonObject l = s.byId("lessons", q.param("lid"));
        String cmd = q.param("cmd", "");
        if (l == null || cmd.isEmpty()) return Reply.v1Fail(Store.NOT_FOUND, "课程或命令不存在");
        String lid = Store.str(l, "id"), ext = q.param("ext", "");
        JsonObject live = Store.live(l);
        String routingKey = lid;
        switch (cmd) {
            case "1st_start": setStage(live, 1, true, false); break;
            case "2nd_start": setStage(live, 2, true, false); break;
            case "1st_end": setStage(live, 1, false, false); break;
            case "exam_start": setStage(live, 1, false, true); break;
            case "2nd_end":
            case "close":
                setStage(live, 2, false, false);
                live.addProperty("closed", true);
                live.addProperty("responderExamState", 0);
                break;
            case "silence":
            case "noise":
                live.addProperty("isSilence", cmd.equals("silence"));
                ImRoutes.setSilenced(s, ImRoutes.group(lid), cmd.equals("silence"));
                break;
            case "hand_up_start": live.addProperty("isHandUpBegin", true); break;
            case "hand_up_end": live.addProperty("isHandUpBegin", false); break;
            case "responder_open": {
                JsonObject question = InteractionRoutes.openResponder(s, l, q.param("question"));
                if (question == null) return Reply.v1Fail(Store.NOT_FOUND, "没有可用的题目");
                if ("1".equals(q.param("inline"))) ext = question.toString();
                break;
            }
            case "responder_close": live.addProperty("responderState", 0); break;
            case "responder_statistic": live.addProperty("responderState", 2); break;
            case "responder_exam_open": live.addProperty("responderExamState", 1); break;
            case "responder_exam_statistic": live.addProperty("responderExamState", 2); break;
            case "responder_exam_close": live.addProperty("responderExamState", 0); break;
            case "live_praise": {
                JsonObject p = json(ext);
                JsonObject u = p == null ? null : s.user(Store.str(p, "student_id"));
                if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "学生不存在");
                if (!p.has("student_name")) p.addProperty("student_name", Store.str(u, "name"));
                if (!p.has("praise_reason")) p.addProperty("praise_reason", "");
                if (!p.has("reward_score")) p.addProperty("reward_score", 5);
                int score = Store.integer(p, "reward_score");
                s.addCredit(Store.str(u, "uid"), score, score, "课堂表扬：" + Store.str(l, "name"), "live:" + lid + ":praise:" + s.newId("P"));
                ext = p.toString();
                break;
            }
            case "activity_baseline": live.addProperty("activity_baseline", Integer.parseInt(ext.trim())); break;
            case "redpacket": {
                JsonObject p = json(ext);
                if (p == null || !p.has("redpacket_id")) return Reply.v1Fail(PunchRoutes.PARAM, "ext 需要 redpacket_id 和 state");
                InteractionRoutes.setRedPacket(s, lid, Store.str(p, "redpacket_id"), Store.integer(p, "state") == 1,
                        Integer.parseInt(q.param("score", "5")), Integer.parseInt(q.param("count", "10")));
                break;
            }
            case "rtn_apply": {
                JsonObject p = json(ext);
                if (p == null || !p.has("apply_id")) return Reply.v1Fail(PunchRoutes.PARAM, "ext 需要 apply_id 和 apply_state");
                InteractionRoutes.setApply(s, lid, Store.str(p, "apply_id"), Store.str(p, "apply_state"));
                break;
            }
            case "online_num":
                if (ext.isEmpty()) ext = String.valueOf(Views.orderedNum(s, Store.str(l, "course")));
                break;
            case "clock_in_open": {
                int duration = Integer.parseInt(q.param("duration", "300"));
                live.addProperty("clock_in", 1);
                live.addProperty("clock_in_until", Store.now() + duration);
                if (ext.isEmpty()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("clock_in_id", lid);
                    p.addProperty("count_down", duration);
                    ext = p.toString();
                }
                break;
            }
            case "clock_in_progress":
                if (ext.isEmpty()) ext = PunchRoutes.punchedStatistics(s, lid).toString();
                break;
            case "lesson_suspend_changed":
                live.addProperty("suspended", !"0".equals(q.param("suspended", "1")));
                live.addProperty("suspended_at", Store.now());
                routingKey = "course_state";
                break;
            default:
        }
        JsonObject c = new JsonObject();
        c.addProperty("cid", Store.str(l, "course"));
        c.addProperty("lid", lid);
        c.addProperty("cmd", cmd);
        c.addProperty("time", System.currentTimeMillis());
        c.addProperty("sid", Store.str(s.byId("courses", Store.str(l, "course")), "teacher"));
        c.addProperty("ext", ext);
        return new Reply.Raw("application/json; charset=utf-8", c.toString().getBytes(StandardCharsets.UTF_8))
                .header("X-Routing-Key", routingKey);
    }

    private static void setStage(JsonObject live, int count, boolean push, boolean exam) {
        live.addProperty("count", count);
        live.addProperty("isPush", push);
        live.addProperty("isExamBegin", exam);
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // --- shared ---

    /** {count, isPush, isExamBegin}: as the teacher set it, else from the time window. */
    static JsonObject stage(Store s, JsonObject l) {
        JsonObject live = Store.live(l), o = new JsonObject();
        if (live.has("count")) {
            for (String k : new String[]{"count", "isPush", "isExamBegin"}) o.add(k, live.get(k));
            return o;
        }
        int status = s.liveStatus(l);
        o.addProperty("count", status == 0 ? 0 : status == 1 ? 1 : 2);
        o.addProperty("isPush", status == 1);
        o.addProperty("isExamBegin", false);
        return o;
    }

    /** Seconds since the lesson started, within its length. */
    static int elapsed(Store s, JsonObject l) {
        long e = Math.min(Store.now(), s.end(l)) - s.start(l);
        return (int) Math.max(0, e);
    }

    static int liveModel(Store s, JsonObject l) {
        return l.has("live_model") ? Store.integer(l, "live_model") : Store.integer(s.byId("courses", Store.str(l, "course")), "live_model");
    }

    static int baseline(JsonObject l) {
        JsonObject live = Store.live(l);
        return live.has("activity_baseline") ? Store.integer(live, "activity_baseline") : 60;
    }

    /** Sum of a field (add_credit or exp) of the student's ledger entries earned in the lesson's room. */
    static int credits(Store s, String uid, String lid, String field) {
        int sum = 0;
        for (JsonObject c : s.credits(uid, "live:" + lid + ":")) sum += Store.integer(c, field);
        return sum;
    }

    /** Activity in the room: 10 per credit earned there, 5 per chat message sent. */
    static int activity(Store s, String uid, String lid) {
        int messages = 0;
        for (JsonObject m : s.list("im_messages")) {
            if (ImRoutes.group(lid).equals(Store.str(m, "group")) && uid.equals(Store.str(m, "sender"))) messages++;
        }
        return credits(s, uid, lid, "add_credit") * 10 + messages * 5;
    }

    /** LiveCourseBean. */
    private static JsonObject liveCourse(Store s, JsonObject l, JsonObject c, String base) {
        JsonObject t = s.byId("teachers", Store.str(c, "teacher"));
        String tid = Store.str(t, "id"), name = Store.str(l, "name");
        List<JsonObject> lessons = s.lessonsOfCourse(Store.str(c, "id"));
        StringBuilder target = new StringBuilder();
        for (JsonElement e : c.getAsJsonArray("target")) target.append(target.length() == 0 ? "" : "；").append(e.getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("F_id", Store.str(l, "id"));
        o.addProperty("F_name", name);
        o.addProperty("F_teacher", tid);
        o.addProperty("F_tname", Store.str(t, "name"));
        o.addProperty("F_avatar", Store.img(base, "teacher-" + tid));
        o.addProperty("F_intro", Store.str(t, "intro"));
        o.addProperty("F_target", target.toString());
        o.addProperty("F_suitable", Store.str(c, "applied"));
        o.addProperty("F_cover", Store.img(base, "course-" + Store.str(c, "id")));
        o.addProperty("F_before_text", "《" + name + "》即将开始，请稍候");
        o.addProperty("F_middle_text", "课间休息，稍后继续上课");
        o.addProperty("F_end_text", "本节课已结束，感谢你的参与");
        for (String k : new String[]{"before", "middle", "end"}) o.addProperty("F_" + k + "_music", base + "media/music-" + k + ".mp3");
        o.addProperty("F_link", "");
        o.addProperty("F_subject", Store.integer(c, "subject"));
        o.addProperty("F_grade", Store.integer(c, "grade"));
        o.addProperty("F_vote", 0);
        o.addProperty("F_up", 0);
        o.addProperty("F_order", lessons.indexOf(l) + 1);
        o.addProperty("F_online", 0);
        o.addProperty("F_livestart", Store.dateTime(s.start(l)));
        o.addProperty("F_liveend", Store.dateTime(s.end(l)));
        o.addProperty("F_isvote", "0");
        o.addProperty("F_status", s.liveStatus(l));
        o.addProperty("F_mark", 0f);
        o.addProperty("F_chapter", name);
        o.addProperty("F_exception", 0);
        o.addProperty("F_live_model", liveModel(s, l));
        o.addProperty("F_qrcode", "");
        o.addProperty("F_key", "");
        o.addProperty("F_upload_token", "");
        o.addProperty("F_is_upload", 0);
        return o;
    }

    private static JsonObject review(Store s, String lid, String uid) {
        for (JsonObject r : s.list("reviews")) {
            if (lid.equals(Store.str(r, "live_id")) && uid.equals(Store.str(r, "student_id"))) return r;
        }
        return null;
    }

    /** AssessBean: the student's review (an empty one, rating 0, before any), the tags, the credit just earned. */
    private static JsonObject assess(Store s, String lid, String uid, int credit, int exp) {
        JsonObject review = review(s, lid, uid);
        if (review == null) {
            review = new JsonObject();
            review.addProperty("live_id", lid);
            review.addProperty("student_id", uid);
            review.addProperty("rating", 0);
            review.add("aspect_ratings", new JsonArray());
            review.addProperty("comment", "");
            review.addProperty("anonymous", false);
        }
        JsonObject out = Reply.teaching(Reply.OK, "success");
        out.add("review", review);
        out.add("tags", s.data.get("assess_tags"));
        out.addProperty("add_credit", credit);
        out.addProperty("add_exp", exp);
        return out;
    }
}
