package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signing up and paying: AlipayServer (endpointLive) and CourseServer's credit exchange and un-enrolment.
 * The server decides access by the course's price (money), credit, or neither (free).
 * Orders: status 1 awaiting payment (for PAY_WINDOW seconds, then -1), 2 paid, -1 cancelled or expired.
 * Billing stand-in: no payment service exists, so nothing here ever sets an order paid; a test may
 * (ReplacementServer.Handle.data(), orders[].status = 2), and the student is then enrolled (Store.settleOrders).
 */
final class OrderRoutes {
    static final long PAY_WINDOW = 30 * 60;
    static final int FREE = 0, MONEY = 1, CREDIT = 2;

    private OrderRoutes() {
    }

    static void register(Router r, final Store s) {
        r.post("v1/live/liveAPI/order", q -> {
            JsonObject u = s.user(q.param("ucid")), c = s.byId("courses", q.param("courseid"));
            if (u == null || c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            String id = Store.str(c, "id");
            if (s.enrolled(u, id)) return Reply.v1Fail(PunchRoutes.ACTION, "已报名该课程");
            if (Views.over(s, c)) return Reply.v1Fail(PunchRoutes.ACTION, "课程已结束");
            int type = type(c);
            if (type == FREE) freeOrder(s, u, c);
            if (type == MONEY && paidOrder(s, u, id) != null) s.enrol(u, id);
            JsonObject out = new JsonObject();
            out.addProperty("F_confirm_order", type);
            out.addProperty("F_price", (float) (type == CREDIT ? Store.integer(c, "credit") : Store.integer(c, "price")));
            return Reply.v1(out);
        });

        r.get("v1/live/liveAPI/course/lesson/next", q -> {
            JsonObject c = s.byId("courses", q.param("courseid"));
            if (c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject next = Views.nextLesson(s, Store.str(c, "id"));
            JsonObject out = new JsonObject();
            out.addProperty("F_next_lesson", next == null ? "" : Store.dateTime(s.start(next)));
            out.addProperty("qr_code", Store.img(q.base, "qr-" + Store.str(c, "id")));
            return Reply.v1(out);
        });

        r.post("v2/api/student/{uid}/course/{cid}", q -> {
            JsonObject u = s.user(q.param("uid")), c = s.byId("courses", q.param("cid"));
            if (u == null || c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            String uid = Store.str(u, "uid"), id = Store.str(c, "id");
            int cost = Store.integer(c, "credit");
            if (type(c) != CREDIT) return Reply.v1Fail(PunchRoutes.ACTION, "该课程不支持学分兑换");
            if (s.enrolled(u, id)) return Reply.v1Fail(PunchRoutes.ACTION, "已报名该课程");
            if (s.credits(uid, "course:" + id).isEmpty()) {
                if (s.credit(uid) < cost) return Reply.v1Fail(PunchRoutes.CREDIT, "学分不足，还差" + (cost - s.credit(uid)) + "学分");
                s.addCredit(uid, -cost, 0, "兑换课程：" + Store.str(c, "title"), "course:" + id);
            }
            s.enrol(u, id);
            return Reply.v1Fail(Reply.OK, "兑换成功");
        });

        r.delete("v2/api/student/{uid}/course/{cid}", q -> {
            JsonObject u = s.user(q.param("uid"));
            if (u == null || !s.enrolled(u, q.param("cid"))) return Reply.v1Fail(PunchRoutes.ACTION, "未报名该课程");
            s.unenrol(u, q.param("cid"));
            return Reply.v1Fail(Reply.OK, "已取消报名");
        });

        r.post("v1/live/liveAPI/order/pay", q -> {
            JsonObject u = s.user(q.param("ucid")), c = s.byId("courses", q.param("courseid"));
            if (u == null || c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            if (type(c) != MONEY) return Reply.v1Fail(PunchRoutes.ACTION, "该课程无需支付");
            if (s.enrolled(u, Store.str(c, "id"))) return Reply.v1Fail(PunchRoutes.ACTION, "已报名该课程");
            JsonObject order = null;
            for (JsonObject o : orders(s, Store.str(u, "uid"), Store.str(c, "id"))) if (status(o) == 1) order = o;
            if (order == null) order = newOrder(s, u, c, 1);
            order.addProperty("method", q.param("method", ""));
            JsonObject out = new JsonObject();
            out.addProperty("F_order_id", Store.str(order, "id"));
            out.addProperty("F_price", (float) Store.integer(order, "price"));
            out.addProperty("F_qr_code", "education://pay?order_id=" + Store.str(order, "id") + "&method="
                    + Store.str(order, "method") + "&amount=" + Store.integer(order, "price"));
            return Reply.v1(out);
        });

        r.get("v1/live/liveAPI/order/status", q -> {
            JsonObject o = s.byId("orders", q.param("order_id"));
            if (o == null) return Reply.v1Fail(Store.NOT_FOUND, "订单不存在");
            JsonObject out = new JsonObject();
            out.addProperty("F_status", status(o));
            return Reply.v1(out);
        });

        r.post("v1/live/liveAPI/order/cancel", q -> {
            JsonObject o = s.byId("orders", q.param("order_id"));
            if (o == null) return Reply.v1Fail(Store.NOT_FOUND, "订单不存在");
            if (status(o) != 1) return Reply.v1Fail(PunchRoutes.ACTION, "订单无法取消");
            o.addProperty("status", -1);
            return Reply.v1(new JsonObject());
        });

        r.get("v1/live/liveAPI/orders", q -> {
            List<JsonObject> list = orders(s, q.param("ucid"), null);
            Collections.reverse(list);
            JsonArray items = new JsonArray();
            for (JsonObject o : list) {
                JsonObject c = s.byId("courses", Store.str(o, "course"));
                List<JsonObject> lessons = s.lessonsOfCourse(Store.str(c, "id"));
                JsonObject i = new JsonObject();
                i.addProperty("F_course_id", Store.str(c, "id"));
                i.addProperty("F_title", Store.str(c, "title"));
                i.addProperty("F_order_id", Store.str(o, "id"));
                i.addProperty("F_order_time", Store.dateTime(o.get("timestamp").getAsLong()));
                i.addProperty("F_start_time", lessons.isEmpty() ? "" : Store.dateTime(s.start(lessons.get(0))));
                i.addProperty("F_end_time", lessons.isEmpty() ? "" : Store.dateTime(s.end(lessons.get(lessons.size() - 1))));
                i.addProperty("F_interval", lessons.isEmpty() ? "" : Store.str(lessons.get(0), "start") + "-" + Store.str(lessons.get(0), "end"));
                i.addProperty("F_price", (float) Store.integer(o, "price"));
                i.addProperty("F_status", status(o));
                i.addProperty("F_payment_method", Store.str(o, "method"));
                i.addProperty("F_remaining_time", String.valueOf(remaining(o)));
                items.add(i);
            }
            JsonObject out = new JsonObject();
            out.add("F_order_list", items);
            return Reply.v1(out);
        });

        // One order by id; without an id, the student's latest order for the course (status 0: none yet).
        r.get("v1/live/liveAPI/order", q -> {
            String uid = q.param("ucid"), orderId = q.param("order_id", "");
            JsonObject o = orderId.isEmpty() ? null : s.byId("orders", orderId);
            if (!orderId.isEmpty() && (o == null || !uid.equals(Store.str(o, "uid")))) {
                return Reply.v1Fail(Store.NOT_FOUND, "订单不存在");
            }
            if (o == null) {
                List<JsonObject> list = orders(s, uid, q.param("courseid"));
                if (!list.isEmpty()) o = list.get(list.size() - 1);
            }
            JsonObject c = s.byId("courses", o != null ? Store.str(o, "course") : q.param("courseid"));
            if (c == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            List<JsonObject> lessons = s.lessonsOfCourse(Store.str(c, "id"));
            JsonObject out = new JsonObject();
            out.addProperty("F_title", Store.str(c, "title"));
            out.addProperty("F_price", (float) (o != null ? Store.integer(o, "price") : Store.integer(c, "price")));
            out.addProperty("F_status", o == null ? 0 : status(o));
            out.addProperty("F_expiry_date", Store.dateTime(Views.expiry(s, c)));
            out.addProperty("F_livestart", lessons.isEmpty() ? "" : Store.dateTime(s.start(lessons.get(0))));
            out.addProperty("F_payment_method", o == null ? "" : Store.str(o, "method"));
            out.addProperty("F_remaining_time", String.valueOf(o == null ? 0 : remaining(o)));
            out.addProperty("F_payment_time", o != null && o.has("paid") ? Store.dateTime(o.get("paid").getAsLong()) : "");
            return Reply.v1(out);
        });
    }

    static int type(JsonObject c) {
        return Store.integer(c, "price") > 0 ? MONEY : Store.integer(c, "credit") > 0 ? CREDIT : FREE;
    }

    /** Enrols in a free course, recorded as a paid order of price 0 (kept once per course). */
    static void freeOrder(Store s, JsonObject u, JsonObject c) {
        if (paidOrder(s, u, Store.str(c, "id")) == null) {
            JsonObject o = newOrder(s, u, c, 2);
            o.addProperty("paid", Store.now());
        }
        s.enrol(u, Store.str(c, "id"));
    }

    private static JsonObject paidOrder(Store s, JsonObject u, String courseId) {
        for (JsonObject o : orders(s, Store.str(u, "uid"), courseId)) if (status(o) == 2) return o;
        return null;
    }

    private static JsonObject newOrder(Store s, JsonObject u, JsonObject c, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.newId("O"));
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("course", Store.str(c, "id"));
        o.addProperty("method", "");
        o.addProperty("price", status == 2 ? 0 : Store.integer(c, "price"));
        o.addProperty("status", status);
        o.addProperty("timestamp", Store.now());
        o.addProperty("settled", status == 2);
        return s.add("orders", o);
    }

    /** A student's orders (for one course, or all when courseId is null), oldest first. */
    private static List<JsonObject> orders(Store s, String uid, String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.list("orders")) {
            if (Store.str(o, "uid").equals(uid) && (courseId == null || courseId.equals(Store.str(o, "course")))) out.add(o);
        }
        return out;
    }

    static int status(JsonObject o) {
        int st = Store.integer(o, "status");
        return st == 1 && remaining(o) == 0 ? -1 : st;
    }

    private static long remaining(JsonObject o) {
        if (Store.integer(o, "status") != 1) return 0;
        return Math.max(0, o.get("timestamp").getAsLong() + PAY_WINDOW - Store.now());
    }
}
