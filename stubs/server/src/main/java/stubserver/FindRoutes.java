/*
 * Registers the Find tab's handlers on the Router, all reading and writing the shared Store. A
 * newcomer PATCH adds newcomer_credit at most once, because newcomer() turns false as soon as a
 * credit tagged newcomer exists for the student. A granted sign-in appends today's offset to
 * sign_days before the reply is built, so streak, sign_day and person_sign all include it.
 * Claiming a medal needs it unclaimed and its metric to pass reached(); wearing one more is
 * refused once MAX_WORN are worn. Credit history keeps the last 90 days, newest first, and a page
 * starts just after the entry whose id equals max_id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Find tab: UserServer (profile, modules, store), credit history (creditUrl), ranking and medals
 * (achievementUrl), newcomer reward (teachingUrl), attendance sign-in (endpointLive), PK brief (activitiesUrl).
 * Credits are the student's ledger; experience is the seed value plus the ledger's; level is 100 experience each.
 */
final class FindRoutes {
    static final int MAX_WORN = 4;

    private FindRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v2/api/student/{id}/profile", q -> {
            JsonObject u = s.user(q.param("id"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject out = new JsonObject();
            out.addProperty("nickname", Store.str(u, "name"));
            out.addProperty("avatar", Store.img(q.base, "avatar-" + Store.str(u, "uid")));
            out.addProperty("credit", s.credit(Store.str(u, "uid")));
            out.add("current_season_segment", segment(u));
            out.add("level", level(s.exp(u)));
            out.add("membership", vip(u));
            out.add("wearing_medals", medals(s, u, q.base, true));
            return Reply.v2(out);
        });

        r.get("v2/api/student/{id}/modules", q -> {
            JsonObject u = s.user(q.param("id"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject rank = new JsonObject();
            rank.addProperty("user_rank", ranking(s).indexOf(u) + 1);
            JsonObject out = new JsonObject();
            out.add("credit", store(s, q.base));
            out.add("experience_ranking", rank);
            out.add("pk", pkBrief(s, u));
            out.add("punch", PunchRoutes.bonus(s, u));
            return Reply.v2(out);
        });

        r.get("v2/api/credit/market", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject out = store(s, q.base);
            out.addProperty("user_credit", s.credit(q.param("uid")));
            return Reply.v2(out);
        });

        // Newest first, the last 90 days, `limit` a page; max_id is the last id of the page before.
        r.get("v1/user/{uid}/credit/history/format", q -> {
            String uid = q.param("uid"), after = q.param("max_id", "");
            int limit = Integer.parseInt(q.param("limit", "20"));
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject c : s.list("credits")) {
                if (uid.equals(Store.str(c, "uid")) && c.get("timestamp").getAsLong() >= Store.now() - 90 * 86400L) {
                    entries.add(c);
                }
            }
            Collections.sort(entries, (a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
            int from = 0;
            for (int i = 0; i < entries.size() && !after.isEmpty(); i++) {
                if (after.equals(Store.str(entries.get(i), "id"))) from = i + 1;
            }
            JsonArray items = new JsonArray();
            for (JsonObject c : entries.subList(Math.min(from, entries.size()), Math.min(from + limit, entries.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("history_id", Store.str(c, "id"));
                o.add("timestamp", c.get("timestamp"));
                o.addProperty("history", Store.str(c, "history"));
                o.addProperty("add_credit", Store.integer(c, "add_credit"));
                o.addProperty("credit_type", Store.integer(c, "add_credit") < 0 ? 0 : 1);
                items.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("items", items);
            return Reply.v2(out);
        });

        r.get("v1/ranking/period", q -> {
            List<JsonObject> ranking = ranking(s);
            int page = Integer.parseInt(q.param("page", "1")), per = Integer.parseInt(q.param("per_page", "3"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * per; i < Math.min(page * per, ranking.size()); i++) {
                list.add(userBean(s, ranking.get(i), i + 1, q.base));
            }
            JsonObject u = s.user(q.param("uid"));
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("ranking", list);
            if (u != null) out.add("user", userBean(s, u, ranking.indexOf(u) + 1, q.base));
            return out;
        });

        r.get("v1/students/{sid}/newcomer", q -> {
            JsonObject u = s.user(q.param("sid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("is_newcomer", newcomer(s, u));
            return out;
        });

        r.patch("v1/students/{sid}/newcomer", q -> {
            JsonObject u = s.user(q.param("sid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            boolean granted = newcomer(s, u);
            if (granted) s.addCredit(q.param("sid"), Store.integer(s.data, "newcomer_credit"), 10, "新人奖励", "newcomer");
            JsonObject out = Reply.teaching(Reply.OK, granted ? "领取成功" : "新人奖励已领取");
            out.addProperty("is_newcomer", granted);
            return out;
        });

        r.get("v2/api/sign/state", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            return Reply.v2(sign(s, u, false));
        });

        r.post("v2/api/sign", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            return Reply.v2(sign(s, u, true));
        });

        r.get("v1/user/{uid}/pk/brief", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            return pkBrief(s, u);
        });

        // Medals still to earn, with the student's progress on each.
        r.get("v1/users/{uid}/processing_medals", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            JsonArray list = new JsonArray();
            for (JsonObject m : s.list("medals")) {
                if (received(s, u, Store.str(m, "id")) == null) list.add(medal(s, u, m, null, q.base));
            }
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("medals", list);
            return out;
        });

        r.get("v1/users/{uid}/medals", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("medals", medals(s, u, q.base, false));
            return out;
        });

        r.put("v1/users/{uid}/medals/wearing", q -> {
            JsonObject u = s.user(q.param("uid"));
            JsonObject got = u == null ? null : received(s, u, q.param("mid"));
            if (got == null) return Reply.teaching(PunchRoutes.ACTION, "尚未获得该勋章");
            boolean wear = "1".equals(q.param("wearing_state"));
            if (wear && !Store.flag(got, "wearing") && medals(s, u, q.base, true).size() >= MAX_WORN) {
                return Reply.teaching(PunchRoutes.ACTION, "最多佩戴" + MAX_WORN + "枚勋章");
            }
            got.addProperty("wearing", wear);
            return Reply.teaching(Reply.OK, wear ? "佩戴成功" : "已取下");
        });

        r.put("v1/users/{uid}/medals/{mid}", q -> {
            JsonObject u = s.user(q.param("uid")), m = s.byId("medals", q.param("mid"));
            if (u == null || m == null) return Reply.teaching(Store.NOT_FOUND, "勋章不存在");
            if (received(s, u, q.param("mid")) != null) return Reply.teaching(PunchRoutes.ACTION, "已领取该勋章");
            if (!reached(metric(s, u, Store.str(m, "metric")), m)) return Reply.teaching(PunchRoutes.ACTION, "尚未达成");
            JsonObject got = new JsonObject();
            got.addProperty("uid", Store.str(u, "uid"));
            got.addProperty("medal", Store.str(m, "id"));
            got.addProperty("timestamp", Store.now());
            got.addProperty("wearing", false);
            s.add("user_medals", got);
            return Reply.teaching(Reply.OK, "领取成功");
        });
    }

    private static boolean newcomer(Store s, JsonObject u) {
        return Store.flag(u, "newcomer") && s.credits(Store.str(u, "uid"), "newcomer").isEmpty();
    }

    /** Students by experience, highest first. */
    static List<JsonObject> ranking(Store s) {
        List<JsonObject> users = s.list("users");
        Collections.sort(users, (a, b) -> Integer.compare(s.exp(b), s.exp(a)));
        return users;
    }

    static JsonObject level(int exp) {
        int level = exp / 100 + 1;
        JsonObject o = new JsonObject();
        o.addProperty("level", level);
        o.addProperty("range_start", (level - 1) * 100);
        o.addProperty("range_end", level * 100);
        o.addProperty("current", exp);
        return o;
    }

    private static JsonObject userBean(Store s, JsonObject u, int rank, String base) {
        int exp = s.exp(u), level = exp / 100 + 1;
        JsonObject badge = new JsonObject();
        badge.addProperty("id", level);
        badge.addProperty("name", "Lv." + level);
        badge.addProperty("img_url", Store.img(base, "badge-" + level));
        badge.addProperty("level", level);
        badge.addProperty("min", (level - 1) * 100);
        badge.addProperty("max", level * 100);
        JsonObject o = new JsonObject();
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("avatar", Store.img(base, "avatar-" + Store.str(u, "uid")));
        o.addProperty("account", Store.str(u, "username"));
        o.addProperty("nickname", Store.str(u, "name"));
        o.addProperty("realname", Store.str(u, "name"));
        o.addProperty("province_name", "");
        o.addProperty("city_name", Store.str(u, "city"));
        o.addProperty("district", "");
        o.addProperty("exp", exp);
        o.addProperty("ranking", rank);
        o.add("wearing_medals", medals(s, u, base, true));
        o.add("badge", badge);
        return o;
    }

    private static JsonObject vip(JsonObject u) {
        if (u.has("vip")) return u.getAsJsonObject("vip");
        JsonObject v = new JsonObject();
        v.addProperty("created_time", 0);
        v.addProperty("expire_at", 0);
        v.addProperty("membership_status", 0);
        return v;
    }

    private static JsonObject store(Store s, String base) {
        JsonObject st = s.data.getAsJsonObject("store");
        JsonObject o = new JsonObject();
        o.addProperty("activity_title", Store.str(st, "activity_title"));
        o.addProperty("activity_url", base + Store.str(st, "activity_url"));
        o.addProperty("native_app", Store.flag(st, "native_app"));
        return o;
    }

    /**
     * StudentSignBean. Consecutive days run in weeks: days 3 and 7 of a week give 6 and 7 credits, the others 2.
     * A sign-in that would pass the daily credit limit is refused (beyond_max_score 1).
     */
    private static JsonObject sign(Store s, JsonObject u, boolean signNow) {
        String uid = Store.str(u, "uid");
        int today = s.todayOffset();
        JsonArray days = Store.array(u, "sign_days");
        boolean signed = contains(days, today);
        int beyond = 0;
        if (signNow && !signed) {
            int reward = reward(streak(days, today - 1) % 7 + 1);
            int earned = 0;
            for (JsonObject c : s.list("credits")) {
                if (uid.equals(Store.str(c, "uid")) && s.isToday(c) && Store.integer(c, "add_credit") > 0) {
                    earned += Store.integer(c, "add_credit");
                }
            }
            if (earned + reward > Store.integer(s.data, "daily_credit_limit")) {
                beyond = 1;
            } else {
                days.add(today);
                s.addCredit(uid, reward, reward, "每日签到", "sign:" + today);
                signed = true;
            }
        }
        int streak = streak(days, signed ? today : today - 1);
        int day = streak == 0 ? 0 : (streak - 1) % 7 + 1;
        JsonArray rewards = new JsonArray();
        for (int d = 1; d <= day; d++) rewards.add(reward(d));
        int persons = 0;
        for (JsonObject other : s.list("users")) if (contains(Store.array(other, "sign_days"), today)) persons++;
        JsonObject o = new JsonObject();
        o.addProperty("add_experience", signed ? reward(day) : 0);
        o.addProperty("beyond_max_score", beyond);
        o.addProperty("is_sign", signed);
        o.addProperty("reward_today", signed ? reward(day) : 0);
        o.add("rewards", rewards);
        o.addProperty("score", s.credit(uid));
        o.addProperty("sign_day", day);
        o.addProperty("person_sign", persons);
        return o;
    }

    private static int reward(int dayOfWeek) {
        return dayOfWeek == 3 ? 6 : dayOfWeek == 7 ? 7 : 2;
    }

    /** Consecutive signed days ending at day `last`. */
    private static int streak(JsonArray days, int last) {
        int n = 0;
        while (contains(days, last - n)) n++;
        return n;
    }

    private static boolean contains(JsonArray days, int day) {
        for (JsonElement e : days) if (e.getAsInt() == day) return true;
        return false;
    }

    static JsonObject segment(JsonObject u) {
        if (u.has("pk_segment")) return u.getAsJsonObject("pk_segment");
        JsonObject o = new JsonObject();
        o.addProperty("name", "");
        o.addProperty("stars_num", 0);
        o.addProperty("max_stars_num", 3);
        return o;
    }

    /** PKBrief: the season running today (if any) and the last one over, with the student's segment. */
    static JsonObject pkBrief(Store s, JsonObject u) {
        int today = s.todayOffset();
        JsonObject current = null, last = null;
        for (JsonObject season : s.list("pk_seasons")) {
            int start = Store.integer(season, "start_day"), end = Store.integer(season, "end_day");
            if (start <= today && today <= end) current = season;
            else if (end < today && (last == null || end > Store.integer(last, "end_day"))) last = season;
        }
        JsonObject out = Reply.teaching(Reply.OK, "success");
        out.add("season", season(s, current));
        out.add("season_segment", segment(u));
        out.add("last_season", season(s, last));
        out.add("last_season_segment", segment(u));
        out.addProperty("last_season_reward_received", Store.integer(u, "pk_reward_received"));
        return out;
    }

    static JsonElement season(Store s, JsonObject season) {
        if (season == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("sid", Store.str(season, "sid"));
        o.addProperty("name", Store.str(season, "name"));
        o.addProperty("start_time", s.dayStart(Store.integer(season, "start_day")));
        o.addProperty("end_time", s.dayStart(Store.integer(season, "end_day") + 1) - 1);
        return o;
    }

    // --- medals ---

    static JsonObject received(Store s, JsonObject u, String medalId) {
        for (JsonObject g : s.list("user_medals")) {
            if (Store.str(u, "uid").equals(Store.str(g, "uid")) && String.valueOf(medalId).equals(Store.str(g, "medal"))) {
                return g;
            }
        }
        return null;
    }

    /** The student's medals (only those worn, when wornOnly). */
    static JsonArray medals(Store s, JsonObject u, String base, boolean wornOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject m : s.list("medals")) {
            JsonObject got = received(s, u, Store.str(m, "id"));
            if (got != null && (!wornOnly || Store.flag(got, "wearing"))) out.add(medal(s, u, m, got, base));
        }
        return out;
    }

    /** The student's value of a medal's metric. */
    static int metric(Store s, JsonObject u, String metric) {
        String uid = Store.str(u, "uid");
        int n = 0;
        if ("homework".equals(metric)) {
            for (JsonObject a : s.list("homework_answers")) if (uid.equals(Store.str(a, "uid"))) n++;
        } else if ("punched".equals(metric)) {
            for (JsonObject j : s.list("punch_joins")) if (uid.equals(Store.str(j, "uid")) && Store.flag(j, "punched")) n++;
        } else if ("signs".equals(metric)) {
            n = Store.array(u, "sign_days").size();
        } else if ("courses".equals(metric)) {
            n = Store.array(u, "courses").size();
        }
        return n;
    }

    static boolean reached(float actual, JsonObject m) {
        float expect = Store.integer(m, "expect");
        switch (Store.str(m, "operator")) {
            case ">": return actual > expect;
            case ">=": return actual >= expect;
            case "<": return actual < expect;
            case "<=": return actual <= expect;
            case "=": case "==": return actual == expect;
            default: return false;
        }
    }

    /** MedalBean. */
    private static JsonObject medal(Store s, JsonObject u, JsonObject m, JsonObject got, String base) {
        String id = Store.str(m, "id");
        JsonObject o = new JsonObject();
        o.addProperty("medal_id", id);
        o.addProperty("name", Store.str(m, "name"));
        o.addProperty("description", Store.str(m, "description"));
        o.addProperty("icon_url", Store.img(base, "medal-" + id));
        o.addProperty("thumbnail_url", Store.img(base, "medal-" + id + "-small"));
        o.addProperty("catagory", Store.str(m, "category"));
        o.addProperty("level", Store.integer(m, "level"));
        o.addProperty("difficulty", Store.integer(m, "difficulty"));
        o.addProperty("operator", Store.str(m, "operator"));
        o.addProperty("hidden", Store.flag(m, "hidden"));
        o.addProperty("expect_value", (float) Store.integer(m, "expect"));
        o.addProperty("actual_value", (float) metric(s, u, Store.str(m, "metric")));
        o.addProperty("created_time", 0);
        o.addProperty("updated_time", Store.now());
        o.addProperty("received_time", got == null ? 0 : got.get("timestamp").getAsLong());
        o.addProperty("wearing", got != null && Store.flag(got, "wearing"));
        return o;
    }
}
