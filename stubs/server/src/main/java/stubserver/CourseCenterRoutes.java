package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** endpointLive: CourseCenterRequest (banners, categories, course centre), the course recommendation, student type. */
final class CourseCenterRoutes {
    private CourseCenterRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v2/api/banner", q -> {
            JsonArray ads = new JsonArray();
            for (JsonObject b : s.list("banners")) {
                JsonObject o = new JsonObject();
                o.addProperty("F_link", q.base + "web/course?id=" + Store.str(b, "course"));
                o.addProperty("F_pic", Store.img(q.base, "banner-" + Store.str(b, "course")));
                o.addProperty("F_order", Store.integer(b, "order"));
                o.addProperty("F_title", Store.str(b, "title"));
                ads.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("F_ad_list", ads);
            return Reply.v2(out);
        });

        r.get("v2/api/student/{uid}/course/catagories", q -> {
            JsonObject out = new JsonObject();
            for (String k : new String[]{"grades", "labels", "subjects"}) out.add(k, s.data.get(k));
            return Reply.v2(out);
        });

        // grade, subject and label 0 mean any; course_set 1 lists the courses that are over, 0 the others.
        r.get("v2/api/student/{uid}/course/center", q -> {
            JsonObject u = s.user(q.param("uid"));
            int grade = Integer.parseInt(q.param("grade", "0")), subject = Integer.parseInt(q.param("subject", "0"));
            int label = Integer.parseInt(q.param("label", "0"));
            boolean past = "1".equals(q.param("course_set"));
            JsonArray list = new JsonArray();
            for (JsonObject c : s.list("courses")) {
                if (grade != 0 && Store.integer(c, "grade") != grade) continue;
                if (subject != 0 && Store.integer(c, "subject") != subject) continue;
                if (label != 0 && Store.integer(c, "label") != label) continue;
                if (Views.over(s, c) != past) continue;
                list.add(Views.courseTerm(s, u, c, q.base));
            }
            JsonObject out = new JsonObject();
            out.add("course_list", list);
            return Reply.v2(out);
        });

        // Free courses of the student's grade still to come that the student has not taken.
        r.get("v2/api/student/{id}/course/recommend", q -> {
            JsonObject u = s.user(q.param("id"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonArray list = new JsonArray();
            for (JsonObject c : s.list("courses")) {
                if (free(c) && !Views.over(s, c) && !s.enrolled(u, Store.str(c, "id"))
                        && String.valueOf(Store.integer(c, "grade")).equals(Store.str(u, "grade"))) {
                    list.add(Views.courseTerm(s, u, c, q.base));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("recommend_flag", list.size() > 0 ? 1 : 0);
            out.add("recommend_courses", list);
            return Reply.v2(out);
        });

        r.post("v2/api/student/{id}/course/recommend", q -> {
            JsonObject u = s.user(q.param("id"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonArray ordered = new JsonArray();
            for (String id : q.param("course_ids", "").split(",")) {
                JsonObject c = s.byId("courses", id.trim());
                if (c == null || !free(c) || Views.over(s, c)) continue;
                OrderRoutes.freeOrder(s, u, c);
                JsonObject next = Views.nextLesson(s, id.trim());
                JsonObject o = new JsonObject();
                o.addProperty("course_id", Store.str(c, "id"));
                o.addProperty("course_name", Store.str(c, "title"));
                o.addProperty("lesson_id", next == null ? "" : Store.str(next, "id"));
                o.addProperty("start_time", next == null ? 0 : s.start(next));
                o.addProperty("is_living", next != null && s.liveStatus(next) == 1);
                ordered.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("ordered_courses", ordered);
            return Reply.v2(out);
        });

        r.get("v1/live/liveAPI/student/read", q -> {
            JsonObject u = s.user(q.param("ucid"));
            if (u == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            JsonObject out = new JsonObject();
            out.addProperty("F_name", Store.str(u, "name"));
            out.addProperty("F_city_name", Store.str(u, "city"));
            out.addProperty("F_gender", 1);
            out.addProperty("F_test", 0);
            return Reply.v1(out);
        });
    }

    static boolean free(JsonObject c) {
        return Store.integer(c, "price") == 0 && Store.integer(c, "credit") == 0;
    }
}
