package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * activitiesUrl: PunchServer, the daily check-in. A clock-in belongs to a lesson (its id is the lesson id):
 * students stake credits on it before the lesson starts; the stakes form its pool. In the room the teacher opens a
 * window (clock_in_open, LiveRoutes) in which those who staked punch; the pool is split by stake among them.
 */
final class PunchRoutes {
    static final int PARAM = 10002;
    static final int ACTION = 10900;
    static final int CREDIT = 10905;

    private PunchRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v1/clock_in/user/{uid}/status", q -> {
            String uid = q.param("uid");
            JsonObject u = s.user(uid);
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject map = new JsonObject();
            for (String lid : q.queryAll("punch_list")) {
                JsonObject l = s.byId("lessons", lid);
                if (l == null) continue;
                JsonObject join = join(s, uid, lid);
                boolean punched = join != null && Store.flag(join, "punched");
                JsonObject st = new JsonObject();
                st.addProperty("punch_id", lid);
                st.addProperty("join_state", join == null ? 0 : punched ? 2 : 1);
                st.addProperty("is_joined", join != null);
                st.addProperty("punched", punched);
                st.addProperty("can_join", join == null && open(s, l) && s.enrolled(u, Store.str(l, "course")));
                st.addProperty("count_down", Math.max(0, s.start(l) - Store.now()));
                map.add(lid, st);
            }
            JsonObject out = new JsonObject();
            out.add("punch_status", map);
            return Reply.v1(out);
        });

        r.get("v1/clock_in", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonArray out = new JsonArray();
            for (JsonObject l : s.lessonsOf(u)) if (open(s, l)) out.add(punchCourse(s, Store.str(u, "uid"), l));
            return Reply.v1(out);
        });

        r.get("v1/clock_in/group/{gid}", q -> {
            JsonObject c = s.byId("courses", q.param("gid"));
            if (c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject next = null;
            for (JsonObject l : s.lessonsOfCourse(Store.str(c, "id"))) {
                if (open(s, l)) {
                    next = l;
                    break;
                }
            }
            JsonObject punch = new JsonObject();
            punch.addProperty("clock_in_id", next == null ? "" : Store.str(next, "id"));
            punch.addProperty("clock_in_name", next == null ? "" : Store.str(next, "name"));
            punch.addProperty("clock_in_description", Store.str(c, "title"));
            punch.addProperty("subject", Store.integer(c, "subject"));
            punch.addProperty("start_time", next == null ? "" : Store.dateTime(s.start(next)));
            punch.addProperty("is_joined", 0);
            punch.addProperty("join_deadline", next == null ? "" : Store.dateTime(s.start(next)));
            punch.addProperty("count_down", next == null ? 0 : s.start(next) - Store.now());
            punch.addProperty("num_joined", next == null ? 0 : joins(s, Store.str(next, "id")).size());
            punch.addProperty("score_total", next == null ? 0 : pool(s, Store.str(next, "id")));
            punch.add("score_option", s.data.get("punch_options"));
            JsonObject data = new JsonObject();
            data.addProperty("next_clock_in", next == null ? "" : Store.str(next, "id"));
            data.addProperty("next_start_time", punch.get("start_time").getAsString());
            data.add("punch", punch);
            return Reply.v1(data);
        });

        r.post("v1/clock_in/{cid}/user/{uid}", q -> {
            String uid = q.param("uid"), lid = q.param("cid");
            JsonObject u = s.user(uid), l = s.byId("lessons", lid);
            int stake = Integer.parseInt(q.param("score_invested", "10"));
            if (u == null || l == null || stake <= 0) return Reply.v1Fail(PARAM, "参数错误");
            if (!s.enrolled(u, Store.str(l, "course"))) return Reply.v1Fail(ACTION, "未报名该课程");
            if (!open(s, l)) return Reply.v1Fail(ACTION, "打卡报名已截止");
            if (join(s, uid, lid) != null) return Reply.v1Fail(ACTION, "已报名本次打卡");
            if (s.credit(uid) < stake) return Reply.v1Fail(CREDIT, "学分不足");
            s.addCredit(uid, -stake, 0, "报名打卡：" + Store.str(l, "name"), "punch:" + lid);
            JsonObject j = new JsonObject();
            j.addProperty("uid", uid);
            j.addProperty("lesson", lid);
            j.addProperty("score_invested", stake);
            j.addProperty("punched", false);
            s.add("punch_joins", j);
            JsonObject out = new JsonObject();
            out.addProperty("num_joined", joins(s, lid).size());
            out.addProperty("score_total", pool(s, lid));
            return Reply.v1(out);
        });

        r.get("v1/clock_in/{cid}/user/{uid}", q -> {
            JsonObject l = s.byId("lessons", q.param("cid"));
            if (l == null || s.user(q.param("uid")) == null) return Reply.v1Fail(Store.NOT_FOUND, "打卡不存在");
            return Reply.v1(punchInfo(s, l, q.param("uid")));
        });

        // Punching in the room: while the window the teacher opened (clock_in_open) lasts, once, by a student who staked.
        r.patch("v1/clock_in/{cid}/user/{uid}", q -> {
            JsonObject l = s.byId("lessons", q.param("cid"));
            String uid = q.param("uid");
            if (l == null || s.user(uid) == null) return Reply.v1Fail(Store.NOT_FOUND, "打卡不存在");
            JsonObject j = join(s, uid, Store.str(l, "id"));
            if (j == null) return Reply.v1Fail(ACTION, "你没有报名本次打卡");
            if (Store.flag(j, "punched")) return Reply.v1Fail(ACTION, "你已经打过卡了");
            long countDown = countDown(l);
            if (countDown <= 0) return Reply.v1Fail(ACTION, countDown < 0 ? "打卡还没有开始" : "打卡已经结束");
            j.addProperty("punched", true);
            j.addProperty("punched_at", Store.now());
            j.addProperty("rank", punchedStatistics(s, Store.str(l, "id")).get("num_punched").getAsInt());
            return Reply.v1(punchInfo(s, l, uid));
        });

        r.get("v1/user/{uid}/stat", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject out = stats(s, q.param("uid"));
            boolean praise = false;
            for (JsonObject c : s.credits(q.param("uid"), "punch_reward:")) {
                praise |= c.get("timestamp").getAsLong() >= Store.now() - 86400;
            }
            out.addProperty("need_praise", praise);
            return Reply.v1(out);
        });

        r.get("v1/user/{uid}/punch", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            return Reply.v1(bonus(s, u));
        });
    }

    /** PunchBonus: the pools open now (all, and those of the student's courses) and the student's record. */
    static JsonObject bonus(Store s, JsonObject u) {
        int total = 0, reachable = 0;
        for (JsonObject l : s.list("lessons")) {
            if (!open(s, l)) continue;
            total += pool(s, Store.str(l, "id"));
            if (s.enrolled(u, Store.str(l, "course"))) reachable += pool(s, Store.str(l, "id"));
        }
        JsonObject out = stats(s, Store.str(u, "uid"));
        out.addProperty("score_total", total);
        out.addProperty("score_reward", reachable);
        return out;
    }

    private static JsonObject stats(Store s, String uid) {
        int joined = 0, punched = 0, failed = 0, invested = 0, increased = 0;
        for (JsonObject j : s.list("punch_joins")) {
            if (!uid.equals(Store.str(j, "uid"))) continue;
            joined++;
            invested += Store.integer(j, "score_invested");
            JsonObject l = s.byId("lessons", Store.str(j, "lesson"));
            if (Store.flag(j, "punched")) punched++;
            else if (l != null && s.liveStatus(l) == 2) failed++;
        }
        for (JsonObject c : s.credits(uid, "punch_reward:")) increased += Store.integer(c, "add_credit");
        JsonObject o = new JsonObject();
        o.addProperty("num_joined", joined);
        o.addProperty("num_punched", punched);
        o.addProperty("num_failed", failed);
        o.addProperty("score_invested", invested);
        o.addProperty("score_increased", increased);
        return o;
    }

    /** Seconds left of the room's check-in window: -1 not opened yet, 0 over. */
    static long countDown(JsonObject l) {
        JsonObject live = Store.live(l);
        if (Store.integer(live, "clock_in") != 1) return -1;
        return Math.max(0, live.get("clock_in_until").getAsLong() - Store.now());
    }

    /** PunchedStatistics of a lesson: how many punched and the stakes they put in. */
    static JsonObject punchedStatistics(Store s, String lessonId) {
        int n = 0, score = 0;
        for (JsonObject j : joins(s, lessonId)) {
            if (Store.flag(j, "punched")) {
                n++;
                score += Store.integer(j, "score_invested");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("num_punched", n);
        o.addProperty("score_punched", score);
        return o;
    }

    /** PunchInfoBean: the student's check-in of the lesson, the pool split among those punched, the next one. */
    static JsonObject punchInfo(Store s, JsonObject l, String uid) {
        String lid = Store.str(l, "id");
        JsonObject j = join(s, uid, lid), st = punchedStatistics(s, lid), live = Store.live(l);
        boolean punched = j != null && Store.flag(j, "punched");
        int invested = j == null ? 0 : Store.integer(j, "score_invested"), pool = pool(s, lid);
        int scorePunched = Store.integer(st, "score_punched");
        JsonObject next = null;
        for (JsonObject other : s.lessonsOfCourse(Store.str(l, "course"))) {
            if (open(s, other)) {
                next = other;
                break;
            }
        }
        int continuous = 0;
        for (JsonObject other : s.list("punch_joins")) if (uid.equals(Store.str(other, "uid")) && Store.flag(other, "punched")) continuous++;
        long until = live.has("clock_in_until") ? live.get("clock_in_until").getAsLong() : 0;
        JsonObject o = new JsonObject();
        o.addProperty("clock_in_id", lid);
        o.addProperty("clock_in", punched);
        o.addProperty("clock_in_time", punched ? j.get("punched_at").getAsInt() : 0);
        o.addProperty("clock_in_rank", punched ? Store.integer(j, "rank") : 0);
        o.addProperty("num_joined", joins(s, lid).size());
        o.addProperty("score_total", pool);
        o.add("num_punched", st.get("num_punched"));
        o.addProperty("score_invested", invested);
        o.addProperty("score_deserved", punched && scorePunched > 0 ? invested * pool / scorePunched : 0);
        o.addProperty("count_down", countDown(l));
        o.addProperty("end_time", until == 0 ? "" : Store.dateTime(until));
        o.addProperty("end_time_unix", until * 1000);
        o.addProperty("next_joined", next != null && join(s, uid, Store.str(next, "id")) != null ? 1 : 0);
        o.addProperty("next_time", next == null ? "" : Store.dateTime(s.start(next)));
        o.addProperty("next_id", next == null ? "" : Store.str(next, "id"));
        o.addProperty("continuous_punch_num", continuous);
        JsonArray rewards = new JsonArray();
        for (int[] rw : new int[][]{{3, 5}, {7, 10}, {14, 20}}) {
            JsonObject x = new JsonObject();
            x.addProperty("punch_num", rw[0]);
            x.addProperty("punch_reward", rw[1]);
            rewards.add(x);
        }
        o.add("continuous_punch_rewards", rewards);
        return o;
    }

    /** Open for staking until the lesson starts. */
    static boolean open(Store s, JsonObject lesson) {
        return s.liveStatus(lesson) == 0;
    }

    static List<JsonObject> joins(Store s, String lessonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : s.list("punch_joins")) if (lessonId.equals(Store.str(j, "lesson"))) out.add(j);
        return out;
    }

    static JsonObject join(Store s, String uid, String lessonId) {
        for (JsonObject j : joins(s, lessonId)) if (uid.equals(Store.str(j, "uid"))) return j;
        return null;
    }

    static int pool(Store s, String lessonId) {
        int sum = 0;
        for (JsonObject j : joins(s, lessonId)) sum += Store.integer(j, "score_invested");
        return sum;
    }

    /** PunchCourse. */
    private static JsonObject punchCourse(Store s, String uid, JsonObject l) {
        JsonObject c = s.byId("courses", Store.str(l, "course"));
        String lid = Store.str(l, "id");
        JsonObject o = new JsonObject();
        o.addProperty("count_down", s.start(l) - Store.now());
        o.addProperty("num_joined", joins(s, lid).size());
        o.addProperty("score_total", pool(s, lid));
        o.addProperty("is_joined", join(s, uid, lid) == null ? 0 : 1);
        o.addProperty("subject", Store.integer(c, "subject"));
        o.addProperty("clock_in_name", Store.str(l, "name"));
        o.addProperty("clock_in_id", lid);
        o.addProperty("clock_in_description", Store.str(c, "title"));
        o.addProperty("start_time", Store.dateTime(s.start(l)));
        return o;
    }
}
