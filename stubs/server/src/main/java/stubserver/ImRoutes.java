package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * The live room's chat and what hangs on it: the IM access (InterativeServer), the group choice, the banned-word
 * list and its bsdiff patches (WordFilterServer; data "banned_words" by version), gifts (PunchServer), and the
 * message relay the Tencent IM stand-in delivers group messages through (a lesson's chat group is "live-" + lesson id):
 * <pre>
 * POST im/groups/{gid}/messages  JSON {"sender": uid, "elems": [...], "to": [uid...]?, ...}  → {"code":0,"message":{...}}
 *      stored as sent plus "id" (increasing over all groups), "group", "time" (seconds); a student banned in the group
 *      (or the group silenced) gets {"code":10017,"desc":...} instead
 * GET  im/groups/{gid}/messages?after=ID&amp;user=UID → {"code":0,"messages":[...],"last":ID}: the group's messages with
 *      id &gt; after, not sent by UID, and ("to" absent or containing UID); without "after", none (just "last")
 * POST im/groups/{gid}/system[?to=UID]  body: the userData JSON → relays {"sender":"@TIM#SYSTEM","elems":[{"type":
 *      "GroupSystem","subtype":"TIM_GROUP_SYSTEM_CUSTOM_INFO","groupId":gid,"userData":"&lt;the JSON text&gt;"}]};
 *      message_type 1 (a ban, to its student_info.student_id unless "to" is given) bans for content.duration seconds,
 *      100 / 101 silence / unsilence the group
 * </pre>
 * The relay keeps "elems" as given; the server itself only writes GroupSystem elements (system posts and gifts).
 */
final class ImRoutes {
    static final int BANNED = 10017;

    private ImRoutes() {
    }

    static String group(String lessonId) {
        return "live-" + lessonId;
    }

    static void register(Router r, final Store s) {
        r.get("v1/im/group/live/{lid}/user/{uid}/access", q -> {
            JsonObject l = s.byId("lessons", q.param("lid")), u = s.user(q.param("uid"));
            if (l == null || u == null) return Reply.teaching(Store.NOT_FOUND, "直播不存在");
            String uid = Store.str(u, "uid"), gid = group(Store.str(l, "id"));
            JsonObject block = new JsonObject();
            block.addProperty("c2cNoSpeakingTime", 0);
            block.addProperty("groupNoSpeakingTime", banLeft(s, gid, uid));
            JsonObject membership = new JsonObject();
            JsonObject vip = u.has("vip") ? u.getAsJsonObject("vip") : new JsonObject();
            for (String k : new String[]{"membership_status", "expire_at", "created_time"}) membership.addProperty(k, Store.integer(vip, k));
            JsonObject out = Reply.teaching(Reply.OK, "success");
            // This stub builds user_sig from the uid and an MD5 of "im" plus the uid, with no
            // secret key and no expiry. Tencent IM's UserSig is instead an HMAC-SHA256 signature
            // made with the app's secret key and carries an expiry time.
            out.addProperty("user_sig", "sig:" + uid + ":" + Store.md5("im" + uid));
            out.addProperty("chatroom_id", gid);
            out.addProperty("realname", Store.str(u, "name"));
            out.addProperty("nickname", Store.str(u, "name"));
            out.addProperty("send_message_interval", 10);
            out.add("imblock_status", block);
            out.add("level", FindRoutes.level(s.exp(u)));
            out.add("membership", membership);
            return out;
        });

        r.post("im/groups/{gid}/messages", q -> {
            JsonObject m;
            try {
                m = JsonParser.parseString(q.body).getAsJsonObject();
            } catch (RuntimeException e) {
                return code(400, "body must be a JSON object");
            }
            if (!m.has("sender") || !m.has("elems")) return code(400, "sender and elems required");
            return relay(s, q.param("gid"), m);
        });

        r.get("im/groups/{gid}/messages", q -> {
            String gid = q.param("gid"), user = q.param("user", "");
            JsonArray out = new JsonArray();
            if (q.param("after") != null) {
                long after = Long.parseLong(q.param("after"));
                for (JsonObject m : s.list("im_messages")) {
                    if (!gid.equals(Store.str(m, "group")) || m.get("id").getAsLong() <= after || user.equals(Store.str(m, "sender"))) continue;
                    if (m.has("to") && !user.isEmpty() && !Store.contains(m.getAsJsonArray("to"), user)) continue;
                    if (m.has("to") && user.isEmpty()) continue;
                    out.add(m);
                }
            }
            JsonObject o = code(0, "");
            o.add("messages", out);
            o.addProperty("last", s.list("im_messages").size());
            return o;
        });

        r.post("im/groups/{gid}/system", q -> {
            JsonObject data;
            try {
                data = JsonParser.parseString(q.body).getAsJsonObject();
            } catch (RuntimeException e) {
                return code(400, "body must be the userData JSON object");
            }
            JsonObject m = systemMessage(q.param("gid"), data);
            String to = q.param("to");
            if (to == null && Store.integer(data, "message_type") == 1 && data.has("student_info")) {
                to = Store.str(data.getAsJsonObject("student_info"), "student_id");
            }
            if (to != null) {
                JsonArray a = new JsonArray();
                a.add(to);
                m.add("to", a);
            }
            return relay(s, q.param("gid"), m);
        });

        // --- group choice ---

        r.get("v1/live/{lid}/groups", q -> {
            String lid = q.param("lid");
            JsonArray out = new JsonArray();
            for (JsonObject g : s.list("live_groups")) {
                JsonObject o = new JsonObject();
                o.addProperty("group_id", Store.str(g, "id"));
                o.addProperty("group_name", Store.str(g, "name"));
                o.addProperty("group_order", out.size() + 1);
                o.addProperty("group_icon", Store.img(q.base, "group-" + Store.str(g, "id")));
                o.addProperty("group_member_num", members(s, lid, Store.str(g, "id")));
                o.addProperty("group_limit_num", Store.integer(g, "limit"));
                out.add(o);
            }
            return Reply.v1(out);
        });

        r.get("v1/live/{lid}/user/{uid}/group", q -> Reply.v1(groupDetail(s, q.param("lid"), chosenGroup(s, q.param("lid"), q.param("uid")))));

        r.post("v1/live/{lid}/user/{uid}/group/{gid}", q -> {
            String lid = q.param("lid"), uid = q.param("uid");
            JsonObject g = s.byId("live_groups", q.param("gid"));
            if (g == null || s.user(uid) == null) return Reply.v1Fail(Store.NOT_FOUND, "小组不存在");
            if (chosenGroup(s, lid, uid) != null) return Reply.v1Fail(PunchRoutes.ACTION, "你已经选择过小组了");
            if (members(s, lid, Store.str(g, "id")) >= Store.integer(g, "limit")) return Reply.v1Fail(PunchRoutes.ACTION, "小组人数已满");
            JsonObject c = new JsonObject();
            c.addProperty("lesson", lid);
            c.addProperty("uid", uid);
            c.addProperty("group", Store.str(g, "id"));
            s.add("group_choices", c);
            return Reply.v1(groupDetail(s, lid, c));
        });

        // --- banned words: the newest list, or a bsdiff patch from the client's version ---

        r.get("v1/banned", q -> {
            String latest = latestWords(s), version = q.param("version", "-1");
            boolean patch = !version.equals(latest) && s.data.getAsJsonObject("banned_words").has(version);
            String name = patch ? "patch_" + version + "_" + latest + ".patch" : "banned_v" + latest + ".txt";
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("patchIsExist", patch);
            out.addProperty("fileLink", q.base + "banned/" + name);
            out.addProperty("fileMd5", Store.md5(wordFile(s, name)));
            return out;
        });

        r.get("banned/{name}", q -> {
            byte[] b = wordFile(s, q.param("name"));
            return b == null ? Reply.v1Fail(Store.NOT_FOUND, "文件不存在") : new Reply.Raw("application/octet-stream", b);
        });

        // --- gifts ---

        r.get("v1/gift", q -> {
            JsonArray gifts = new JsonArray();
            for (JsonObject g : s.list("gifts")) {
                JsonObject o = g.deepCopy();
                o.addProperty("gift_image", Store.img(q.base, "gift-" + Store.str(g, "gift_type")));
                gifts.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("gifts", gifts);
            return Reply.v1(out);
        });

        // A gift costs gift_score credits each; it is counted (gift_logs) and shown in the room (system message 9999).
        r.patch("v1/gift/live/{lid}/presenter/{tid}", q -> {
            JsonObject l = s.byId("lessons", q.param("lid")), u = s.user(q.param("student_id"));
            JsonObject gift = s.find("gifts", "gift_type", q.param("gift_type", ""));
            if (l == null || u == null || gift == null) return Reply.v1Fail(Store.NOT_FOUND, "礼物或直播不存在");
            String uid = Store.str(u, "uid"), lid = Store.str(l, "id");
            int count = Math.max(1, Integer.parseInt(q.param("gift_count", "1"))), cost = Store.integer(gift, "gift_score") * count;
            if (cost > 0 && s.credit(uid) < cost) return Reply.v1Fail(PunchRoutes.CREDIT, "学分不足");
            if (cost > 0) s.addCredit(uid, -cost, 0, "赠送礼物：" + Store.str(gift, "gift_name"), "gift:" + lid);
            JsonObject log = new JsonObject();
            log.addProperty("lesson", lid);
            log.addProperty("uid", uid);
            log.addProperty("presenter", q.param("tid"));
            log.addProperty("gift_type", Store.str(gift, "gift_type"));
            log.addProperty("gift_count", count);
            log.addProperty("timestamp", Store.now());
            s.add("gift_logs", log);
            String name = q.param("student_name", Store.str(u, "name"));
            JsonObject data = new JsonObject(), content = new JsonObject(), info = new JsonObject();
            data.addProperty("message_type", 9999);
            content.addProperty("description", name + " 送给老师" + count + "份" + Store.str(gift, "gift_name"));
            data.add("message_content", content);
            info.addProperty("student_name", name);
            info.addProperty("student_avatar", q.param("student_avatar", ""));
            info.addProperty("student_id", uid);
            data.add("student_info", info);
            relay(s, group(lid), systemMessage(group(lid), data));
            return Reply.v1(new JsonObject());
        });
    }

    // --- relay ---

    private static JsonObject code(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (!desc.isEmpty()) o.addProperty("desc", desc);
        return o;
    }

    private static JsonObject systemMessage(String gid, JsonObject userData) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "GroupSystem");
        e.addProperty("subtype", "TIM_GROUP_SYSTEM_CUSTOM_INFO");
        e.addProperty("groupId", gid);
        e.addProperty("userData", userData.toString());
        JsonArray elems = new JsonArray();
        elems.add(e);
        JsonObject m = new JsonObject();
        m.addProperty("sender", "@TIM#SYSTEM");
        m.add("elems", elems);
        return m;
    }

    private static JsonObject relay(Store s, String gid, JsonObject m) {
        String sender = Store.str(m, "sender");
        if (s.user(sender) != null && (banLeft(s, gid, sender) > 0 || Store.contains(Store.array(s.data, "im_silenced"), gid))) {
            return code(BANNED, "你已经被禁言");
        }
        m.addProperty("id", s.list("im_messages").size() + 1);
        m.addProperty("group", gid);
        m.addProperty("time", Store.now());
        s.add("im_messages", m);
        for (JsonElement e : m.getAsJsonArray("elems")) {
            JsonObject el = e.getAsJsonObject();
            if (!"GroupSystem".equals(Store.str(el, "type"))) continue;
            JsonObject data;
            try {
                data = JsonParser.parseString(Store.str(el, "userData")).getAsJsonObject();
            } catch (RuntimeException ex) {
                continue;
            }
            int type = Store.integer(data, "message_type");
            if (type == 100 || type == 101) setSilenced(s, gid, type == 100);
            if (type == 1 && m.has("to")) {
                long duration = data.has("content") ? Store.integer(data.getAsJsonObject("content"), "duration") : 0;
                for (JsonElement to : m.getAsJsonArray("to")) {
                    JsonObject ban = new JsonObject();
                    ban.addProperty("group", gid);
                    ban.addProperty("uid", to.getAsString());
                    ban.addProperty("until", Store.now() + duration);
                    s.add("im_bans", ban);
                }
            }
        }
        JsonObject o = code(0, "");
        o.add("message", m);
        return o;
    }

    static void setSilenced(Store s, String gid, boolean silenced) {
        JsonArray a = Store.array(s.data, "im_silenced");
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(gid)) a.remove(i);
        if (silenced) a.add(gid);
    }

    /** Seconds left of the student's latest ban in the group. */
    private static int banLeft(Store s, String gid, String uid) {
        long left = 0;
        for (JsonObject b : s.list("im_bans")) {
            if (gid.equals(Store.str(b, "group")) && uid.equals(Store.str(b, "uid"))) left = b.get("until").getAsLong() - Store.now();
        }
        return (int) Math.max(0, left);
    }

    // --- groups ---

    static JsonObject chosenGroup(Store s, String lid, String uid) {
        for (JsonObject c : s.list("group_choices")) {
            if (lid.equals(Store.str(c, "lesson")) && uid.equals(Store.str(c, "uid"))) return c;
        }
        return null;
    }

    private static int members(Store s, String lid, String gid) {
        int n = 0;
        for (JsonObject c : s.list("group_choices")) if (lid.equals(Store.str(c, "lesson")) && gid.equals(Store.str(c, "group"))) n++;
        return n;
    }

    private static JsonObject groupDetail(Store s, String lid, JsonObject choice) {
        if (choice == null) return null;
        JsonObject g = s.byId("live_groups", Store.str(choice, "group"));
        JsonObject o = new JsonObject();
        o.addProperty("group_id", Store.str(g, "id"));
        o.addProperty("group_name", Store.str(g, "name"));
        o.addProperty("chat_room", group(lid) + "-" + Store.str(g, "id"));
        return o;
    }

    // --- banned words ---

    private static String latestWords(Store s) {
        TreeSet<Integer> versions = new TreeSet<>();
        for (String k : s.data.getAsJsonObject("banned_words").keySet()) versions.add(Integer.parseInt(k));
        return String.valueOf(versions.last());
    }

    private static byte[] words(Store s, String version) {
        JsonObject all = s.data.getAsJsonObject("banned_words");
        if (!all.has(version)) return null;
        StringBuilder b = new StringBuilder();
        for (JsonElement w : all.getAsJsonArray(version)) b.append(w.getAsString()).append('\n');
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** "banned_vN.txt" (a list, one word a line) or "patch_A_B.patch" (bsdiff from list A to B). */
    private static byte[] wordFile(Store s, String name) throws Exception {
        if (name.startsWith("banned_v") && name.endsWith(".txt")) return words(s, name.substring(8, name.length() - 4));
        if (name.startsWith("patch_") && name.endsWith(".patch")) {
            String[] v = name.substring(6, name.length() - 6).split("_");
            byte[] from = v.length == 2 ? words(s, v[0]) : null, to = v.length == 2 ? words(s, v[1]) : null;
            if (from == null || to == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Diff.diff(from, to, out);
            return out.toByteArray();
        }
        return null;
    }
}
