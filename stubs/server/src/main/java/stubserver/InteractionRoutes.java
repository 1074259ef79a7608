package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The room's interactions (endpointLive LiveServerV2 / LiveServer, endpointRtn RtnServer):
 * the answer card (a choice question of the lesson's "responders", opened by the teacher's responder_open; answers
 * marked against its correctAnswer, ordered by arrival, ranked among the right ones by time; refused once the card
 * is closed), red packets (one per student, while open and not all handed out), the in-class exercise of a replay
 * (the lesson's "exercise" questions, responder id "E" + lesson id; kept in exercise_answers) and co-streaming
 * (an application the teacher opens with rtn_apply; the first student to accept wins the seat).
 */
final class InteractionRoutes {
    static final int OUTDATED = 11201;
    static final int NO_SEAT = 11202;

    private InteractionRoutes() {
    }

    static void register(Router r, final Store s) {
        // --- answer card ---

        r.get("v2/webapi/responder/student/question", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            JsonObject live = l == null ? null : Store.live(l);
            if (live == null || Store.integer(live, "responderState") == 0 || !live.has("responderID")) {
                return Reply.v1Fail(Store.NOT_FOUND, "当前没有答题");
            }
            return Reply.v2(responderQuestion(s, l, Store.str(live, "responderID"), q.param("student_id", "")));
        });

        r.post("v2/webapi/responder/student/submit", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id")), u = s.user(q.param("student_id"));
            if (l == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject live = Store.live(l);
            String qid = q.param("exam_resource_id", ""), uid = Store.str(u, "uid"), lid = Store.str(l, "id");
            JsonObject sub = responderAnswer(s, lid, qid, uid);
            if (sub == null) {
                if (Store.integer(live, "responderState") == 0 || !qid.equals(Store.str(live, "responderID"))) {
                    JsonObject out = Reply.v1Fail(PunchRoutes.ACTION, "答题已结束");
                    out.addProperty("answer", q.param("answer", ""));
                    out.addProperty("order", 0);
                    out.addProperty("elapsed_time", "");
                    out.addProperty("correct_status", 0);
                    return out;
                }
                JsonObject question = s.find("questions", "exam_resource_id", qid);
                sub = new JsonObject();
                sub.addProperty("uid", uid);
                sub.addProperty("lesson", lid);
                sub.addProperty("exam_resource_id", qid);
                sub.addProperty("answer", q.param("answer", ""));
                sub.addProperty("elapsed_time", Long.parseLong(q.param("elapsed_time", "0")));
                sub.addProperty("correct", letters(q.param("answer", "")).equals(letters(correctAnswer(question))));
                sub.addProperty("order", responderAnswers(s, lid, qid).size() + 1);
                sub.addProperty("timestamp", Store.now());
                s.add("responder_answers", sub);
            }
            JsonObject out = new JsonObject();
            out.add("answer", sub.get("answer"));
            out.add("order", sub.get("order"));
            out.addProperty("elapsed_time", String.valueOf(sub.get("elapsed_time").getAsLong()));
            out.addProperty("correct_status", Store.flag(sub, "correct") ? 1 : 2);
            return Reply.v2(out);
        });

        // The latest card's result for the student; the reward is credited once.
        r.get("v2/webapi/responder/student/statistic", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id")), u = s.user(q.param("student_id"));
            if (l == null || u == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject live = Store.live(l);
            if (!live.has("responderID")) return Reply.v1Fail(Store.NOT_FOUND, "本节课还没有答题");
            String lid = Store.str(l, "id"), qid = Store.str(live, "responderID"), uid = Store.str(u, "uid");
            List<JsonObject> subs = responderAnswers(s, lid, qid), right = new ArrayList<>();
            for (JsonObject sub : subs) if (Store.flag(sub, "correct")) right.add(sub);
            Collections.sort(right, (a, b) -> Long.compare(a.get("elapsed_time").getAsLong(), b.get("elapsed_time").getAsLong()));
            JsonObject mine = responderAnswer(s, lid, qid, uid);
            int ranking = mine == null ? 0 : right.indexOf(mine) + 1;
            boolean correct = mine != null && Store.flag(mine, "correct");
            String ref = "live:" + lid + ":responder:" + qid;
            List<JsonObject> got = s.credits(uid, ref);
            if (got.isEmpty() && mine != null) {
                got = Collections.singletonList(s.addCredit(uid, correct ? Math.max(1, 6 - ranking) : 1, correct ? 2 : 1,
                        "课堂答题：" + Store.str(l, "name"), ref));
            }
            JsonObject out = new JsonObject();
            out.addProperty("answer", mine == null ? "" : Store.str(mine, "answer"));
            out.addProperty("comment", mine == null ? "本题未作答" : correct ? "回答正确，真棒！" : "回答错误，再接再厉");
            out.addProperty("correct_answer", correctAnswer(s.find("questions", "exam_resource_id", qid)));
            out.addProperty("correct_status", mine == null ? 0 : correct ? 1 : 2);
            out.addProperty("elapsed_time", mine == null ? "" : String.valueOf(mine.get("elapsed_time").getAsLong()));
            out.add("classes", classRanks(s, lid, subs));
            out.addProperty("add_experience", got.isEmpty() ? 0 : Store.integer(got.get(0), "exp"));
            out.addProperty("add_score", got.isEmpty() ? 0 : Store.integer(got.get(0), "add_credit"));
            out.addProperty("ranking", ranking);
            return Reply.v2(out);
        });

        // --- red packets ---

        r.post("v2/api/live/redpacket/grad", q -> {
            JsonObject u = s.user(q.param("student_id"));
            String lid = q.param("lesson_id", ""), rid = q.param("redpacket_id", "");
            JsonObject p = redPacket(s, lid, rid);
            if (u == null || p == null) return packet(Store.NOT_FOUND, "红包不存在", 0);
            String uid = Store.str(u, "uid");
            if (Store.contains(Store.array(p, "receivers"), uid)) return packet(PunchRoutes.ACTION, "你已经领过这个红包了", 0);
            if (!Store.flag(p, "open")) return packet(PunchRoutes.ACTION, "红包已经结束了", 0);
            if (Store.array(p, "receivers").size() >= Store.integer(p, "count")) return packet(PunchRoutes.ACTION, "红包已经被抢完了", 0);
            Store.array(p, "receivers").add(uid);
            JsonObject l = s.byId("lessons", lid);
            s.addCredit(uid, Store.integer(p, "score"), 0, "课堂红包：" + (l == null ? lid : Store.str(l, "name")),
                    "live:" + lid + ":redpacket:" + rid);
            return packet(Reply.OK, "success", Store.integer(p, "score"));
        });

        // --- the in-class exercise (replay markers) ---

        r.get("v2/webapi/responder/student/questions", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            if (l == null || !l.has("exercise")) return Reply.v1Fail(Store.NOT_FOUND, "本节课没有随堂练习");
            return Reply.v2(exercise(s, l, q.param("student_id", "")));
        });

        r.get("v2/api/live/responder/detail", q -> {
            String id = q.param("responder_id", "");
            JsonObject l = id.startsWith("E") ? s.byId("lessons", id.substring(1)) : null;
            if (l == null || !l.has("exercise")) return Reply.v1Fail(Store.NOT_FOUND, "练习不存在");
            return Reply.v2(exercise(s, l, ""));
        });

        // answers: a JSON array of {exam_resource_id, answer, word_scores?, integrity?, pron?, fluency?, total_score?}; once.
        r.post("v2/webapi/responder/student/upload", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id")), u = s.user(q.param("student_id"));
            if (l == null || u == null || !l.has("exercise")) return Reply.v1Fail(Store.NOT_FOUND, "练习不存在");
            String uid = Store.str(u, "uid"), lid = Store.str(l, "id");
            JsonObject sub = HomeworkRoutes.submission(s, HomeworkRoutes.EXERCISE, uid, lid);
            if (sub == null) {
                JsonArray given;
                try {
                    given = JsonParser.parseString(q.param("answers", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return Reply.v1Fail(PunchRoutes.PARAM, "答案格式错误");
                }
                sub = new JsonObject();
                sub.addProperty("uid", uid);
                sub.addProperty("lesson", lid);
                sub.addProperty("elapsed_time", Integer.parseInt(q.param("elapsed_time", "0")));
                sub.addProperty("timestamp", Store.now());
                sub.add("answers", given);
                s.add(HomeworkRoutes.EXERCISE, sub);
                int score = Store.integer(HomeworkRoutes.grade(s, l, HomeworkRoutes.EXERCISE, sub), "score");
                s.addCredit(uid, 2 + score / 25, 2, "随堂练习：" + Store.str(l, "name"), "live:" + lid + ":exercise");
            }
            JsonObject out = new JsonObject();
            out.add("answer", HomeworkRoutes.grade(s, l, HomeworkRoutes.EXERCISE, sub).get("answers"));
            out.addProperty("order", order(s, lid, sub));
            out.add("elapsed_time", sub.get("elapsed_time"));
            return Reply.v2(out);
        });

        r.get("v2/webapi/responder/student/statboard", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            if (l == null || !l.has("exercise")) return Reply.v1Fail(Store.NOT_FOUND, "练习不存在");
            return Reply.v2(statboard(s, l, q.param("student_id", "")));
        });

        // --- co-streaming (roomName is the lesson id) ---

        r.patch("v1/rtn/rooms/{room}/users/{uid}/response", q -> {
            JsonObject a = apply(s, q.param("room"), q.param("apply_id", "")), u = s.user(q.param("uid"));
            if (a == null || u == null) return Reply.teaching(Store.NOT_FOUND, "连麦申请不存在");
            if (!"OPENED".equals(Store.str(a, "apply_state"))) return Reply.teaching(OUTDATED, "连麦已经结束");
            String uid = Store.str(u, "uid"), state = q.param("response_state", "");
            if (!"ACCEPTED".equals(state) && !"DENIED".equals(state)) return Reply.teaching(PunchRoutes.PARAM, "参数错误");
            JsonObject resp = new JsonObject();
            resp.addProperty("state", state);
            resp.addProperty("at", Store.now());
            if (!a.has("responses")) a.add("responses", new JsonObject());
            a.getAsJsonObject("responses").add(uid, resp);
            if ("ACCEPTED".equals(state) && Store.str(a, "win_user").isEmpty()) {
                a.addProperty("win_user", uid);
                s.addCredit(uid, 4, 4, "课堂连麦", "live:" + q.param("room") + ":rtn:" + Store.str(a, "apply_id"));
            }
            a.addProperty("updated_time", Store.now());
            return applyResponse(a, uid);
        });

        r.get("v1/rtn/rooms/{room}/users/{uid}/response", q -> {
            JsonObject a = apply(s, q.param("room"), q.param("apply_id", ""));
            if (a == null) return Reply.teaching(Store.NOT_FOUND, "连麦申请不存在");
            return applyResponse(a, q.param("uid"));
        });

        // A user's token only for the winner of an open application; the admin (teacher) always.
        r.get("v1/rtn/rooms/{room}/users/{uid}/token", q -> {
            String room = q.param("room"), uid = q.param("uid"), permission = q.param("permission", "user");
            boolean seat = "admin".equals(permission);
            for (JsonObject a : s.list("rtn_applies")) {
                seat |= room.equals(Store.str(a, "lesson")) && "OPENED".equals(Store.str(a, "apply_state")) && uid.equals(Store.str(a, "win_user"));
            }
            if (!seat) return Reply.teaching(NO_SEAT, "没有连麦权限");
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("room_token", "rtn:" + room + ":" + uid + ":" + permission + ":" + Store.md5(room + uid + permission));
            out.addProperty("expired_at", String.valueOf(Store.now() + 3600));
            return out;
        });
    }

    // --- answer card ---

    /** Opens the card for a question (the given one, else the lesson's next "responders" entry); null if none fits. */
    static JsonObject openResponder(Store s, JsonObject l, String qid) {
        JsonObject live = Store.live(l);
        JsonArray asked = Store.array(live, "asked");
        if (qid == null) {
            for (JsonElement e : l.has("responders") ? l.getAsJsonArray("responders") : new JsonArray()) {
                if (qid == null || Store.contains(asked, qid)) qid = e.getAsString();
            }
        }
        JsonObject question = qid == null ? null : s.find("questions", "exam_resource_id", qid);
        if (question == null || options(question) == 0) return null;
        if (!Store.contains(asked, qid)) asked.add(qid);
        live.addProperty("responderState", 1);
        live.addProperty("responderID", qid);
        return responderQuestion(s, l, qid, "");
    }

    /** ExamResponderQuestion, with the student's answer when given. */
    private static JsonObject responderQuestion(Store s, JsonObject l, String qid, String uid) {
        JsonObject question = s.find("questions", "exam_resource_id", qid);
        StringBuilder sel = new StringBuilder();
        for (int i = 0; i < options(question); i++) sel.append(i == 0 ? "" : ",").append((char) ('A' + i));
        JsonObject mine = responderAnswer(s, Store.str(l, "id"), qid, uid);
        JsonObject o = new JsonObject();
        o.addProperty("exam_resource_id", qid);
        o.addProperty("selections", sel.toString());
        o.addProperty("type", Store.integer(question, "type") == 101 ? 1 : 2);
        o.addProperty("answer_status", mine == null ? 0 : 1);
        o.addProperty("answer", mine == null ? "" : Store.str(mine, "answer"));
        o.addProperty("order", mine == null ? 0 : Store.integer(mine, "order"));
        o.addProperty("elapsed_time", mine == null ? "" : String.valueOf(mine.get("elapsed_time").getAsLong()));
        return o;
    }

    private static int options(JsonObject question) {
        int type = question == null ? 0 : Store.integer(question, "type");
        if ((type != 101 && type != 102) || !question.has("accessory") || question.getAsJsonArray("accessory").size() == 0) return 0;
        return question.getAsJsonArray("accessory").get(0).getAsJsonObject().getAsJsonArray("options").size();
    }

    /** "A,D" from correctAnswer. */
    private static String correctAnswer(JsonObject question) {
        List<String> out = new ArrayList<>();
        if (question != null && question.has("correctAnswer")) {
            for (JsonElement e : question.getAsJsonArray("correctAnswer")) out.add(e.getAsString());
        }
        return String.join(",", out);
    }

    private static String letters(String answer) {
        char[] c = answer.replaceAll("[\\s,]", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static List<JsonObject> responderAnswers(Store s, String lid, String qid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : s.list("responder_answers")) {
            if (lid.equals(Store.str(a, "lesson")) && qid.equals(Store.str(a, "exam_resource_id"))) out.add(a);
        }
        return out;
    }

    private static JsonObject responderAnswer(Store s, String lid, String qid, String uid) {
        for (JsonObject a : responderAnswers(s, lid, qid)) if (uid.equals(Store.str(a, "uid"))) return a;
        return null;
    }

    /** ExamClassRank list: each class's share of right answers (percent), best first. */
    private static JsonArray classRanks(Store s, String lid, List<JsonObject> subs) {
        Map<String, int[]> byClass = new TreeMap<>();
        for (JsonObject sub : subs) {
            JsonObject u = s.user(Store.str(sub, "uid"));
            int[] n = byClass.computeIfAbsent(Store.str(u, "class_name"), k -> new int[2]);
            n[0]++;
            if (Store.flag(sub, "correct")) n[1]++;
        }
        List<Map.Entry<String, int[]>> list = new ArrayList<>(byClass.entrySet());
        Collections.sort(list, (a, b) -> Integer.compare(b.getValue()[1] * 100 / b.getValue()[0], a.getValue()[1] * 100 / a.getValue()[0]));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("class_id", e.getKey());
            o.addProperty("class_name", e.getKey());
            o.addProperty("correct_rate", String.valueOf(e.getValue()[1] * 100 / e.getValue()[0]));
            o.addProperty("lesson_id", lid);
            o.addProperty("order", out.size() + 1);
            o.addProperty("student_id", "");
            out.add(o);
        }
        return out;
    }

    // --- red packets ---

    static void setRedPacket(Store s, String lid, String rid, boolean open, int score, int count) {
        JsonObject p = redPacket(s, lid, rid);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("lesson", lid);
            p.addProperty("id", rid);
            p.addProperty("score", score);
            p.addProperty("count", count);
            p.add("receivers", new JsonArray());
            s.add("redpackets", p);
        }
        p.addProperty("open", open);
    }

    private static JsonObject redPacket(Store s, String lid, String rid) {
        for (JsonObject p : s.list("redpackets")) if (lid.equals(Store.str(p, "lesson")) && rid.equals(Store.str(p, "id"))) return p;
        return null;
    }

    private static JsonObject packet(int code, String msg, int score) {
        JsonObject o = Reply.v1Fail(code, msg);
        o.addProperty("received", score > 0 ? 1 : 0);
        o.addProperty("received_score", score);
        return o;
    }

    // --- in-class exercise ---

    private static int type(Store s, JsonObject l) {
        JsonArray qs = HomeworkRoutes.questions(s, l, HomeworkRoutes.EXERCISE);
        return qs.size() > 0 && Store.integer(qs.get(0).getAsJsonObject(), "isSpoken") > 0 ? 101 : 1;
    }

    /** NewQuestions: the questions, and the student's marked answers once submitted. */
    private static JsonObject exercise(Store s, JsonObject l, String uid) {
        String lid = Store.str(l, "id");
        JsonObject sub = HomeworkRoutes.submission(s, HomeworkRoutes.EXERCISE, uid, lid);
        JsonObject o = new JsonObject();
        o.addProperty("type", type(s, l));
        o.add("question_preset", HomeworkRoutes.questions(s, l, HomeworkRoutes.EXERCISE));
        o.add("questions_realtime", new JsonArray());
        o.add("answer", sub == null ? new JsonArray() : HomeworkRoutes.grade(s, l, HomeworkRoutes.EXERCISE, sub).get("answers"));
        o.addProperty("answer_status", sub == null ? 0 : 1);
        o.addProperty("elapsed_time", sub == null ? "" : String.valueOf(Store.integer(sub, "elapsed_time")));
        o.addProperty("responder_id", "E" + lid);
        o.addProperty("order", sub == null ? 0 : order(s, lid, sub));
        return o;
    }

    /** Place of a submission by time among the lesson's. */
    private static int order(Store s, String lid, JsonObject sub) {
        int n = 1;
        for (JsonObject other : s.list(HomeworkRoutes.EXERCISE)) {
            if (lid.equals(Store.str(other, "lesson")) && other.get("timestamp").getAsLong() < sub.get("timestamp").getAsLong()) n++;
        }
        return n;
    }

    /** LiveResponderRankStat. */
    private static JsonObject statboard(Store s, JsonObject l, String uid) {
        String lid = Store.str(l, "id");
        List<JsonObject> ranked = HomeworkRoutes.ranked(s, l, HomeworkRoutes.EXERCISE);
        JsonObject me = s.user(uid);
        String myClass = me == null ? "" : Store.str(me, "class_name");
        JsonObject mine = null;
        JsonArray students = new JsonArray();
        Map<String, float[]> byClass = new TreeMap<>();
        for (JsonObject g : ranked) {
            JsonObject u = s.user(Store.str(g, "uid"));
            boolean self = uid.equals(Store.str(g, "uid"));
            if (self) mine = g;
            JsonObject o = new JsonObject();
            o.addProperty("order", students.size() + 1);
            o.addProperty("name", Store.str(u, "name"));
            o.addProperty("student_id", Store.str(u, "uid"));
            o.addProperty("is_myself", self ? "1" : "0");
            o.addProperty("correct_rate", String.valueOf(Math.round(g.get("correct_rate").getAsFloat())));
            o.addProperty("elapsed_time", String.valueOf(Store.integer(g, "elapsed_time")));
            o.addProperty("class_name", Store.str(u, "class_name"));
            o.addProperty("score", Store.integer(g, "score"));
            students.add(o);
            float[] c = byClass.computeIfAbsent(Store.str(u, "class_name"), k -> new float[3]);
            c[0]++;
            c[1] += g.get("correct_rate").getAsFloat();
            c[2] += Store.integer(g, "score");
        }
        List<Map.Entry<String, float[]>> list = new ArrayList<>(byClass.entrySet());
        Collections.sort(list, (a, b) -> Float.compare(b.getValue()[1] / b.getValue()[0], a.getValue()[1] / a.getValue()[0]));
        JsonArray classes = new JsonArray();
        for (Map.Entry<String, float[]> e : list) {
            float[] c = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("class_id", e.getKey());
            o.addProperty("class_name", e.getKey());
            o.addProperty("correct_rate", String.valueOf(Math.round(c[1] / c[0])));
            o.addProperty("order", classes.size() + 1);
            o.addProperty("is_user_class", e.getKey().equals(myClass) ? 1 : 0);
            o.addProperty("answer_count", (int) c[0]);
            o.addProperty("class_icon", "");
            o.addProperty("student_num", (int) c[0]);
            o.addProperty("avg_score", Math.round(c[2] / c[0]));
            classes.add(o);
        }
        JsonObject st = new JsonObject();
        st.addProperty("class_id", myClass);
        st.addProperty("class_name", myClass);
        st.addProperty("correct_rate", mine == null ? "0" : String.valueOf(Math.round(mine.get("correct_rate").getAsFloat())));
        st.addProperty("elapsed_time", mine == null ? 0 : Store.integer(mine, "elapsed_time"));
        st.addProperty("range_order", mine == null ? 0 : HomeworkRoutes.rank(ranked, uid));
        st.addProperty("student_id", uid);
        st.addProperty("avg_score", mine == null ? 0 : Store.integer(mine, "score"));
        List<JsonObject> reward = s.credits(uid, "live:" + lid + ":exercise");
        JsonObject o = new JsonObject();
        o.add("class_leaderboard", classes);
        o.add("user_answers", mine == null ? new JsonArray() : mine.get("answers"));
        o.addProperty("correct_rate", mine == null ? 0f : mine.get("correct_rate").getAsFloat() / 100f);
        o.add("user_answer_statistic", st);
        o.add("student_leaderboard", students);
        o.addProperty("add_score", reward.isEmpty() ? 0 : Store.integer(reward.get(0), "add_credit"));
        o.addProperty("use_group", 0);
        o.addProperty("type", type(s, l));
        o.addProperty("responder_id", "E" + lid);
        return o;
    }

    // --- co-streaming ---

    static void setApply(Store s, String lid, String applyId, String state) {
        JsonObject a = apply(s, lid, applyId);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("lesson", lid);
            a.addProperty("apply_id", applyId);
            a.addProperty("win_user", "");
            a.addProperty("created_time", Store.now());
            s.add("rtn_applies", a);
        }
        a.addProperty("apply_state", "CLOSED".equals(state) ? "CLOSED" : "OPENED");
        a.addProperty("updated_time", Store.now());
    }

    private static JsonObject apply(Store s, String lid, String applyId) {
        for (JsonObject a : s.list("rtn_applies")) {
            if (lid.equals(Store.str(a, "lesson")) && applyId.equals(Store.str(a, "apply_id"))) return a;
        }
        return null;
    }

    /** ApplyResponseBean for a user. */
    private static JsonObject applyResponse(JsonObject a, String uid) {
        JsonObject resp = a.has("responses") && a.getAsJsonObject("responses").has(uid)
                ? a.getAsJsonObject("responses").getAsJsonObject(uid) : null;
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("role_permission", "user");
        user.addProperty("response_state", resp == null ? "" : Store.str(resp, "state"));
        user.addProperty("response_at", resp == null ? 0 : Store.integer(resp, "at"));
        user.addProperty("win", uid.equals(Store.str(a, "win_user")));
        JsonObject apply = new JsonObject();
        for (String k : new String[]{"apply_id", "win_user", "apply_state", "created_time", "updated_time"}) apply.add(k, a.get(k));
        JsonObject out = Reply.teaching(Reply.OK, "success");
        out.add("user", user);
        out.add("apply", apply);
        return out;
    }
}
