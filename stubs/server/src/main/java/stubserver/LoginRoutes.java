package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

/** teachingUrl: LoginServer (login, modifypwd, timerange). */
final class LoginRoutes {
    static final int BAD_LOGIN = 40001;
    static final int BAD_PASSWORD = 40002;
    static final int NO_USER = 40004;

    private LoginRoutes() {
    }

    static void register(Router r, final Store s) {
        r.post("v1/airschool/login", q -> {
            JsonObject u = s.find("users", "username", q.param("username"));
            if (u == null || !Store.str(u, "password_md5").equals(q.param("password"))) {
                return Reply.teaching(BAD_LOGIN, "用户名或密码错误");
            }
            JsonObject out = Reply.teaching(Reply.OK, "登录成功");
            for (String k : new String[]{"uid", "username", "name", "class_name", "school_name", "grade"}) {
                out.addProperty(k, Store.str(u, k));
            }
            return out;
        });

        r.post("v1/airschool/modifypwd", q -> {
            JsonObject u = s.user(q.param("sid"));
            if (u == null) return Reply.teaching(NO_USER, "用户不存在");
            String newHash = q.param("new_password");
            if (!Store.str(u, "password_md5").equals(q.param("password")) || newHash == null || newHash.isEmpty()) {
                return Reply.teaching(BAD_PASSWORD, "原密码错误");
            }
            u.addProperty("password_md5", newHash);
            return Reply.teaching(Reply.OK, "修改成功");
        });

        r.get("v1/airschool/timerange", q -> {
            JsonObject u = s.user(q.param("sid"));
            if (u == null) return Reply.teaching(NO_USER, "用户不存在");
            long start = 0, end = 0;
            List<JsonObject> lessons = s.lessonsOf(u);
            for (JsonObject l : lessons) {
                long ls = s.epochSeconds(l, "start"), le = s.epochSeconds(l, "end");
                start = start == 0 ? ls : Math.min(start, ls);
                end = Math.max(end, le);
            }
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("range_start", start);
            out.addProperty("range_end", end);
            return out;
        });
    }
}
