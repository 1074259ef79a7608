package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * activitiesUrl: PKServer. A game is a lesson (game id = lesson id); a student is matched with another student of
 * the course who takes part in PK and is not matched yet. When the lesson is over the one with more activity in the
 * room (LiveRoutes.activity) wins: a star up (a segment up past its last star), a loss a star down; settled once.
 * Segments: 童生 (3 stars), 秀才 … 状元 (5 stars). Season rewards by segment, once, after the season.
 */
final class PkRoutes {
    static final int NO_OPPONENT = 10743;
    static final int NOT_OVER = 10744;
    static final List<String> SEGMENTS = Arrays.asList("童生", "秀才", "举人", "进士", "探花", "榜眼", "状元");

    private PkRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v1/pk/game/{gid}/user/{uid}", q -> {
            JsonObject l = s.byId("lessons", q.param("gid")), u = s.user(q.param("uid"));
            if (l == null || u == null) return Reply.teaching(Store.NOT_FOUND, "PK不存在");
            return opponentInfo(s, l, u, Reply.OK, "success");
        });

        r.put("v1/pk/game/{gid}/user/{uid}", q -> {
            JsonObject l = s.byId("lessons", q.param("gid")), u = s.user(q.param("uid"));
            if (l == null || u == null) return Reply.teaching(Store.NOT_FOUND, "PK不存在");
            String lid = Store.str(l, "id"), uid = Store.str(u, "uid");
            if (!enabled(u)) return Reply.teaching(PunchRoutes.ACTION, "你已关闭PK");
            if (game(s, lid, uid) == null) {
                for (JsonObject other : s.list("users")) {
                    String oid = Store.str(other, "uid");
                    if (oid.equals(uid) || !enabled(other) || !s.enrolled(other, Store.str(l, "course")) || game(s, lid, oid) != null) continue;
                    match(s, lid, uid, oid);
                    match(s, lid, oid, uid);
                    break;
                }
            }
            if (game(s, lid, uid) == null) return opponentInfo(s, l, u, NO_OPPONENT, "暂时没有找到对手");
            return opponentInfo(s, l, u, Reply.OK, "success");
        });

        r.get("v1/pk/game/{gid}/user/{uid}/result", q -> {
            JsonObject l = s.byId("lessons", q.param("gid")), u = s.user(q.param("uid"));
            JsonObject g = l == null || u == null ? null : game(s, Store.str(l, "id"), Store.str(u, "uid"));
            if (g == null) return Reply.teaching(Store.NOT_FOUND, "你没有参加本节课的PK");
            if (s.liveStatus(l) != 2) return Reply.teaching(NOT_OVER, "PK还没有结束");
            settle(s, l, g);
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("result", g.get("result"));
            JsonObject up = new JsonObject();
            up.add("old", g.get("segment_old"));
            up.add("new", g.get("segment_new"));
            out.add("segment_upgrade", up);
            out.add("user", pkUser(s, l, u));
            out.add("opponent", pkUser(s, l, s.user(Store.str(g, "opponent"))));
            return out;
        });

        r.get("v1/user/{uid}/pk/info", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            String uid = Store.str(u, "uid");
            int played = 0, won = 0;
            JsonObject latest = null;
            JsonArray rates = new JsonArray();
            int[][] bySubject = new int[10][2];
            for (JsonObject g : s.list("pk_games")) {
                if (!uid.equals(Store.str(g, "uid")) || !g.has("result")) continue;
                played++;
                JsonObject l = s.byId("lessons", Store.str(g, "lesson"));
                int subject = Store.integer(s.byId("courses", Store.str(l, "course")), "subject");
                bySubject[subject][0]++;
                if ("win".equals(Store.str(g, "result"))) {
                    won++;
                    bySubject[subject][1]++;
                }
                latest = new JsonObject();
                latest.addProperty("game_name", Store.str(l, "name"));
                latest.add("result", g.get("result"));
            }
            for (JsonObject sub : s.list("subjects")) {
                int[] n = bySubject[Store.integer(sub, "id")];
                JsonObject o = new JsonObject();
                o.add("subject", sub.get("id"));
                o.addProperty("win_rate", n[0] == 0 ? 0f : n[1] / (float) n[0]);
                rates.add(o);
            }
            JsonArray inherit = new JsonArray(), upgrade = new JsonArray();
            for (int i = 0; i < SEGMENTS.size(); i++) {
                JsonObject in = new JsonObject();
                in.addProperty("last_segment_name", SEGMENTS.get(i));
                in.addProperty("inherit_segment_name", SEGMENTS.get(Math.max(0, i - 1)));
                inherit.add(in);
                JsonObject upg = new JsonObject();
                upg.addProperty("segment_name", SEGMENTS.get(i));
                upg.addProperty("upgrade_condition", "集满" + maxStars(i) + "颗星");
                upg.addProperty("reward", "学分+" + reward(i)[0]);
                upgrade.add(upg);
            }
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("latest_game", latest);
            out.addProperty("pk_enabled", enabled(u) ? 1 : 0);
            out.add("season", FindRoutes.season(s, season(s, true) != null ? season(s, true) : season(s, false)));
            out.add("season_segment", FindRoutes.segment(u));
            out.add("segment_inherit_details", inherit);
            out.add("segment_upgrade_details", upgrade);
            out.addProperty("pk_num", played);
            out.addProperty("pk_winned_num", won);
            out.add("subject_win_rate", rates);
            return out;
        });

        r.get("v1/pk/seasons/{sid}/ranking", q -> {
            if (s.find("pk_seasons", "sid", q.param("sid")) == null) return Reply.teaching(Store.NOT_FOUND, "赛季不存在");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.list("users")) if (u.has("pk_segment")) users.add(u);
            Collections.sort(users, (a, b) -> Integer.compare(points(b), points(a)));
            int per = Integer.parseInt(q.param("per_page", "99")), page = Integer.parseInt(q.param("page", "1"));
            JsonArray ranking = new JsonArray();
            for (int i = (page - 1) * per; i < Math.min(users.size(), page * per); i++) ranking.add(rank(s, users.get(i), i + 1, q.base));
            JsonObject me = s.user(q.param("uid", ""));
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("ranking", ranking);
            out.add("user", me == null ? null : rank(s, me, users.contains(me) ? users.indexOf(me) + 1 : -1, q.base));
            return out;
        });

        r.get("v1/pk/seasons/{sid}/user/{uid}/reward", q -> seasonReward(s, q.param("sid"), s.user(q.param("uid")), false));
        r.post("v1/pk/seasons/{sid}/user/{uid}/reward", q -> seasonReward(s, q.param("sid"), s.user(q.param("uid")), true));

        r.put("v1/user/{uid}/pk/enabled", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            u.addProperty("pk_enabled", !"0".equals(q.param("enabled", "1")));
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("pk_enabled", enabled(u) ? 1 : 0);
            return out;
        });
    }

    /** LiveStatisticsBean.pk_info. */
    static JsonObject pkInfo(Store s, JsonObject l, JsonObject u) {
        String lid = Store.str(l, "id");
        JsonObject g = game(s, lid, Store.str(u, "uid"));
        JsonObject o = new JsonObject();
        o.add("opponent", g == null ? null : activityInfo(s, lid, s.user(Store.str(g, "opponent"))));
        o.add("user", activityInfo(s, lid, u));
        o.addProperty("pk_enabled", enabled(u));
        return o;
    }

    private static JsonObject activityInfo(Store s, String lid, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("activity", LiveRoutes.activity(s, Store.str(u, "uid"), lid));
        o.add("segment", FindRoutes.segment(u));
        o.addProperty("uid", Store.str(u, "uid"));
        return o;
    }

    private static boolean enabled(JsonObject u) {
        return !u.has("pk_enabled") || Store.flag(u, "pk_enabled");
    }

    private static JsonObject game(Store s, String lid, String uid) {
        for (JsonObject g : s.list("pk_games")) if (lid.equals(Store.str(g, "lesson")) && uid.equals(Store.str(g, "uid"))) return g;
        return null;
    }

    private static void match(Store s, String lid, String uid, String opponent) {
        JsonObject g = new JsonObject();
        g.addProperty("lesson", lid);
        g.addProperty("uid", uid);
        g.addProperty("opponent", opponent);
        s.add("pk_games", g);
    }

    /** Fixes the result and moves the student's segment, once. */
    private static void settle(Store s, JsonObject l, JsonObject g) {
        if (g.has("result")) return;
        String lid = Store.str(l, "id");
        JsonObject u = s.user(Store.str(g, "uid"));
        int mine = LiveRoutes.activity(s, Store.str(g, "uid"), lid), theirs = LiveRoutes.activity(s, Store.str(g, "opponent"), lid);
        String result = mine > theirs ? "win" : mine < theirs ? "lose" : "draw";
        JsonObject old = FindRoutes.segment(u).deepCopy();
        int i = Math.max(0, SEGMENTS.indexOf(Store.str(old, "name"))), stars = Store.integer(old, "stars_num");
        if (result.equals("win")) {
            stars++;
            if (stars > maxStars(i) && i < SEGMENTS.size() - 1) {
                i++;
                stars = 1;
            }
            stars = Math.min(stars, maxStars(i));
        } else if (result.equals("lose")) {
            stars = Math.max(0, stars - 1);
        }
        JsonObject now = new JsonObject();
        now.addProperty("name", SEGMENTS.get(i));
        now.addProperty("stars_num", stars);
        now.addProperty("max_stars_num", maxStars(i));
        u.add("pk_segment", now);
        g.addProperty("result", result);
        g.add("segment_old", old);
        g.add("segment_new", now);
    }

    private static int maxStars(int segment) {
        return segment == 0 ? 3 : 5;
    }

    /** {credit, exp} of a season's reward for a segment. */
    private static int[] reward(int segment) {
        return new int[]{10 * (segment + 1), 5 * (segment + 1)};
    }

    private static int points(JsonObject u) {
        JsonObject seg = FindRoutes.segment(u);
        return SEGMENTS.indexOf(Store.str(seg, "name")) * 10 + Store.integer(seg, "stars_num");
    }

    /** The season running today (current) or the last one over. */
    private static JsonObject season(Store s, boolean current) {
        int today = s.todayOffset();
        JsonObject found = null;
        for (JsonObject season : s.list("pk_seasons")) {
            int start = Store.integer(season, "start_day"), end = Store.integer(season, "end_day");
            if (current && start <= today && today <= end) found = season;
            if (!current && end < today && (found == null || end > Store.integer(found, "end_day"))) found = season;
        }
        return found;
    }

    private static JsonObject pkUser(Store s, JsonObject l, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("nickname", Store.str(u, "name"));
        o.add("segment", FindRoutes.segment(u));
        o.addProperty("activity", LiveRoutes.activity(s, Store.str(u, "uid"), Store.str(l, "id")));
        o.add("level", FindRoutes.level(s.exp(u)));
        o.addProperty("avatar", "");
        return o;
    }

    private static JsonObject opponentInfo(Store s, JsonObject l, JsonObject u, int code, String msg) {
        String lid = Store.str(l, "id");
        JsonObject g = game(s, lid, Store.str(u, "uid")), c = s.byId("courses", Store.str(l, "course"));
        JsonObject season = season(s, true);
        JsonObject game = new JsonObject();
        game.addProperty("id", lid);
        game.addProperty("game_name", Store.str(l, "name"));
        game.addProperty("season_id", season == null ? "" : Store.str(season, "sid"));
        game.addProperty("state", s.liveStatus(l) == 2 ? "finished" : "playing");
        game.addProperty("subject", Store.integer(c, "subject"));
        game.addProperty("grade", Store.integer(c, "grade"));
        JsonObject out = Reply.teaching(code, msg);
        out.add("user", pkUser(s, l, u));
        out.add("opponent", g == null ? null : pkUser(s, l, s.user(Store.str(g, "opponent"))));
        out.addProperty("result", g == null ? "nomatch" : g.has("result") ? Store.str(g, "result") : "matched");
        out.addProperty("searched_id", g == null ? "" : Store.str(g, "opponent"));
        out.addProperty("pk_enabled", enabled(u));
        out.add("game", game);
        return out;
    }

    private static JsonObject rank(Store s, JsonObject u, int rank, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("nickname", Store.str(u, "name"));
        o.addProperty("avatar", Store.img(base, "avatar-" + Store.str(u, "uid")));
        o.addProperty("city_name", Store.str(u, "city"));
        o.add("level", FindRoutes.level(s.exp(u)));
        o.add("segment", FindRoutes.segment(u));
        o.addProperty("rank", rank);
        return o;
    }

    private static boolean received(JsonObject u, String sid, JsonObject last) {
        return Store.contains(Store.array(u, "pk_rewards"), sid)
                || (last != null && sid.equals(Store.str(last, "sid")) && Store.integer(u, "pk_reward_received") == 1);
    }

    private static JsonObject seasonReward(Store s, String sid, JsonObject u, boolean receive) {
        JsonObject season = s.find("pk_seasons", "sid", sid);
        if (season == null || u == null) return Reply.teaching(Store.NOT_FOUND, "赛季不存在");
        JsonObject last = season(s, false), seg = FindRoutes.segment(u);
        int[] reward = reward(Math.max(0, SEGMENTS.indexOf(Store.str(seg, "name"))));
        boolean got = received(u, sid, last);
        if (receive) {
            if (Store.integer(season, "end_day") >= s.todayOffset()) return Reply.teaching(PunchRoutes.ACTION, "赛季还没有结束");
            if (got) return Reply.teaching(PunchRoutes.ACTION, "赛季奖励已经领取过了");
            s.addCredit(Store.str(u, "uid"), reward[0], reward[1], "PK赛季奖励：" + Store.str(season, "name"), "pk_season:" + sid);
            Store.array(u, "pk_rewards").add(sid);
            if (last != null && sid.equals(Store.str(last, "sid"))) u.addProperty("pk_reward_received", 1);
            got = true;
        }
        JsonObject out = Reply.teaching(Reply.OK, "success");
        out.addProperty("reward_credit", reward[0]);
        out.addProperty("reward_exp", reward[1]);
        out.addProperty("received", got);
        out.add("segment", seg);
        return out;
    }
}
