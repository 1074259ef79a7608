package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The web pages AppConf and the data name (plain pages; their buttons call the app's JS bridge "subjectdetail"),
 * generated pictures and handout PDFs, the lesson live state for deep links, reading credits (addscore),
 * and uploads: the upload token and a Qiniu-style form upload (POST / with token, key, file) kept in memory and
 * served back under uploads/.
 */
final class WebRoutes {
    static final String UPLOAD_SCOPE = "uploads";

    private WebRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("web/studyreport", q -> studyReport(s, q));

        r.get("web/creditrank", q -> {
            StringBuilder b = new StringBuilder("<ol>");
            for (JsonObject u : FindRoutes.ranking(s)) {
                b.append("<li>").append(Reply.esc(Store.str(u, "name"))).append(" · 经验 ").append(s.exp(u))
                        .append(Store.str(u, "uid").equals(q.param("uid")) ? " （我）" : "").append("</li>");
            }
            b.append("</ol>").append(button("学分商城", "toCreditStore()")).append(button("返回", "finishView()"));
            return Reply.page("学分排行", b.toString());
        });

        r.get("web/store", q -> {
            JsonObject u = s.user(q.param("uid"));
            return Reply.page("学分商城", "<p>我的学分：" + (u == null ? 0 : s.credit(Store.str(u, "uid"))) + "</p>"
                    + "<p>用学分可以兑换课程（课程详情页“学分兑换”）。</p>" + button("返回", "finishView()"));
        });

        r.get("web/course", q -> {
            JsonObject c = s.byId("courses", q.param("id"));
            if (c == null) return Reply.page("课程不存在", "").status(404);
            StringBuilder b = new StringBuilder();
            for (JsonElement line : c.getAsJsonArray("intro")) b.append("<p>").append(Reply.esc(line.getAsString())).append("</p>");
            b.append("<p>").append(Reply.esc(Views.courseTime(s, c))).append("</p>");
            b.append(button("查看课程", "toSubjectDetail('" + Store.str(c, "id") + "')"));
            if (OrderRoutes.type(c) == OrderRoutes.MONEY) {
                b.append("<p><a href=\"education://teacher-app.example/order/course/pay?course_id=").append(Store.str(c, "id"))
                        .append("\">立即购买 ¥").append(Store.integer(c, "price")).append("</a></p>");
            }
            return Reply.page(Store.str(c, "title"), b.toString());
        });

        r.get("web/expert", q -> Reply.page(Store.str(s.data.getAsJsonObject("expert"), "title"),
                "<p>课后有疑问？在课程的直播互动中向老师提问，或在课后作业中拍照提交。</p>" + button("返回", "finishView()")));
        r.get("web/functionintro", q -> Reply.page("功能介绍",
                "<ul><li>课程表：查看每天的直播课</li><li>选课中心：报名课程</li><li>作业：课后练习与解析</li>"
                        + "<li>打卡：用学分报名，课上打卡瓜分学分</li><li>发现：勋章、学分、排行</li></ul>"));
        r.get("web/strategy", q -> {
            StringBuilder b = new StringBuilder("<ul>");
            JsonObject rules = s.data.getAsJsonObject("credit_rules");
            for (String atype : rules.keySet()) {
                JsonObject rule = rules.getAsJsonObject(atype);
                b.append("<li>").append(Reply.esc(Store.str(rule, "name"))).append("：学分 +").append(Store.integer(rule, "credit"))
                        .append("，经验 +").append(Store.integer(rule, "exp")).append("，每天最多 ").append(Store.integer(rule, "limit"))
                        .append(" 次</li>");
            }
            return Reply.page("学分攻略", b.append("</ul>").append(button("学分排行", "toCreditRankView()")).toString());
        });
        // The student's lessons of this week, by day.
        r.get("web/timetable", q -> {
            JsonObject u = s.user(q.param("sid"));
            if (u == null) return Reply.page("课程表", "<p>没有找到这位同学。</p>").status(404);
            java.time.LocalDate monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY);
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject l : s.lessonsOf(u)) {
                java.time.LocalDate d = s.date(l);
                if (d.isBefore(monday) || !d.isBefore(monday.plusDays(7))) continue;
                JsonObject c = s.byId("courses", Store.str(l, "course"));
                b.append("<li>").append(d).append(" ").append(Reply.esc(Store.dateTime(s.start(l)).substring(11, 16)))
                        .append(" ").append(Reply.esc(Store.str(c, "title"))).append(" · ").append(Reply.esc(Store.str(l, "name")))
                        .append(button("课程详情", "toSubjectDetail('" + Store.str(c, "id") + "')")).append("</li>");
            }
            return Reply.page("课程表", b.append("</ul>").toString());
        });
        r.get("web/protocol", q -> Reply.page("用户协议", "<p>使用本应用即表示同意遵守课堂纪律与平台规则。</p>"));
        r.get("web/privacy", q -> Reply.page("隐私政策",
                "<p>本应用收集学号、姓名与学习记录，仅用于提供课程服务，不向第三方提供。</p>"));

        r.get("v2/api/course/student/expert", q -> {
            JsonObject e = s.data.getAsJsonObject("expert");
            JsonObject out = new JsonObject();
            out.addProperty("link", q.base + Store.str(e, "link"));
            out.addProperty("title", Store.str(e, "title"));
            return Reply.v2(out);
        });

        r.get("img/{name}", q -> new Reply.Raw("image/png", png(q.param("name"))));

        r.get("files/{name}", q -> {
            String name = q.param("name");
            JsonObject l = name.startsWith("handout-") && name.endsWith(".pdf")
                    ? s.byId("lessons", name.substring(8, name.length() - 4)) : null;
            if (l == null || !"pdf".equals(Store.str(l, "handout"))) return Reply.v1Fail(Store.NOT_FOUND, "链接不存在");
            return new Reply.Raw("application/pdf", pdf(Store.str(l, "id"), Store.integer(l, "handout_pages")));
        });

        r.get("v2/api/student/{uid}/lesson/{lid}/live", q -> {
            JsonObject l = s.byId("lessons", q.param("lid"));
            if (l == null) return Reply.v1Fail(Store.NOT_FOUND, "课程不存在");
            JsonObject out = new JsonObject();
            out.addProperty("living", s.liveStatus(l) == 1);
            out.addProperty("has_replay", s.liveStatus(l) == 2 && Store.flag(l, "replay"));
            return Reply.v2(out);
        });

        // atype 2 handout, 3 study report, 4 homework, 5 replay: credits once per lesson, a daily number each.
        r.get("v2/api/student/addscore", q -> {
            if (s.user(q.param("ucid")) == null) return Reply.v1Fail(Store.NOT_FOUND, "用户不存在");
            return Reply.v2(readingCredit(s, q.param("ucid"), q.param("atype", ""), q.param("lessonid", "")));
        });

        r.get("v2/webapi/lesson/uploadtoken", q -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", UPLOAD_SCOPE);
            policy.addProperty("deadline", Store.now() + 3600);
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject out = new JsonObject();
            // The token here is a fixed first part, then an MD5 digest of the encoded policy, then
            // the policy. Qiniu instead puts the account's access key first and signs the policy
            // with HMAC-SHA1 under its secret key, so this token carries no key.
            out.addProperty("uploadToken", "replacement:" + Store.md5(encoded) + ":" + encoded);
            out.addProperty("domain", q.base + "uploads");
            return Reply.v2(out);
        });

        // Qiniu form upload (the SDK posts to its up host's root): token, key, file.
        r.post("", q -> {
            String key = q.param("key");
            Router.Part file = q.file();
            if (!validToken(q.param("token", "")) || key == null || file == null) {
                JsonObject err = new JsonObject();
                err.addProperty("error", "invalid token or missing file");
                return new Reply.Raw("application/json", err.toString().getBytes(StandardCharsets.UTF_8)).status(401)
                        .header("X-Reqid", s.newId("R"));
            }
            s.files.put(key, file.bytes);
            JsonObject kept = new JsonObject();
            kept.addProperty("key", key);
            kept.addProperty("filename", file.filename);
            kept.addProperty("size", file.bytes.length);
            kept.addProperty("timestamp", Store.now());
            s.add("uploads", kept);
            JsonObject out = new JsonObject();
            out.addProperty("key", key);
            // This "hash" is a plain MD5 of the uploaded bytes. Qiniu answers with its own etag of
            // the file, a SHA-1 based value, so the two never match for the same file.
            out.addProperty("hash", Store.md5(file.bytes));
            return new Reply.Raw("application/json", out.toString().getBytes(StandardCharsets.UTF_8))
                    .header("X-Reqid", s.newId("R"));
        });

        r.get("uploads/{key}", q -> {
            byte[] b = s.files.get(q.param("key"));
            if (b == null) return Reply.v1Fail(Store.NOT_FOUND, "文件不存在");
            boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            boolean jpeg = b.length > 1 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
            return new Reply.Raw(png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", b);
        });
    }

    /** AddScoreResp: the credit rule of atype (data "credit_rules"), once per lesson, at most `limit` a day. */
    static JsonObject readingCredit(Store s, String uid, String atype, String lessonId) {
        JsonObject rule = s.data.getAsJsonObject("credit_rules").getAsJsonObject(atype);
        JsonObject out = new JsonObject();
        int count = 0, limit = rule == null ? 0 : Store.integer(rule, "limit");
        for (JsonObject c : s.credits(uid, "read:" + atype + ":")) if (s.isToday(c)) count++;
        boolean recorded = rule != null && !lessonId.isEmpty() && count < limit
                && s.credits(uid, "read:" + atype + ":" + lessonId).isEmpty();
        if (recorded) {
            JsonObject l = s.byId("lessons", lessonId);
            s.addCredit(uid, Store.integer(rule, "credit"), Store.integer(rule, "exp"),
                    Store.str(rule, "name") + (l == null ? "" : "：" + Store.str(l, "name")), "read:" + atype + ":" + lessonId);
            count++;
        }
        out.addProperty("recorded", recorded);
        out.addProperty("add_experience", recorded ? Store.integer(rule, "exp") : 0);
        out.addProperty("add_score", recorded ? Store.integer(rule, "credit") : 0);
        out.addProperty("add_num", count);
        out.addProperty("add_limit", limit);
        return out;
    }

    private static Reply.Raw studyReport(Store s, Router.Request q) {
        JsonObject u = s.user(q.param("ucid")), l = s.byId("lessons", q.param("lessonid"));
        if (u == null || l == null) return Reply.page("学习报告", "<p>没有找到这节课的学习报告。</p>").status(404);
        String uid = Store.str(u, "uid"), lid = Store.str(l, "id");
        JsonObject c = s.byId("courses", Store.str(l, "course"));
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(Reply.esc(Store.str(u, "name"))).append(" · ").append(Reply.esc(Store.str(c, "title")))
                .append(" · ").append(Reply.esc(Store.str(l, "name"))).append("</p>");
        if (l.has("exam")) {
            JsonObject g = HomeworkRoutes.exam(s, l, uid);
            b.append("<p>课堂测试：").append(Store.integer(g, "score")).append(" 分，答对 ").append(Store.integer(g, "right"))
                    .append(" 题，答错 ").append(Store.integer(g, "wrong")).append(" 题，未答 ").append(Store.integer(g, "blank"))
                    .append(" 题</p>").append(button("查看课堂测试", "toClassCase('" + lid + "')"));
        }
        if (l.has("homework")) {
            JsonObject sub = HomeworkRoutes.submission(s, HomeworkRoutes.HOMEWORK, uid, lid);
            b.append("<p>课后作业：").append(sub == null ? "未提交"
                    : HomeworkRoutes.grade(s, l, HomeworkRoutes.HOMEWORK, sub).get("score").getAsInt() + " 分").append("</p>");
        }
        b.append(button("课程详情", "toSubjectDetail('" + Store.str(c, "id") + "')"))
                .append(button("上传作品照片", "getImageType(false,'report-" + lid + "')"))
                .append("<p><img id=\"upload\" alt=\"\" style=\"max-width:100%\"></p>")
                .append(button("返回", "finishView()"))
                .append("<script>function setImgWithUpload(url,name){var i=document.getElementById('upload');"
                        + "i.src=url;i.alt=name;}</script>");
        return Reply.page("学习报告", b.toString());
    }

    private static String button(String text, String call) {
        return "<p><button onclick=\"window.subjectdetail&&subjectdetail." + Reply.esc(call) + "\">" + Reply.esc(text)
                + "</button></p>";
    }

    private static boolean validToken(String token) {
        String[] parts = token.split(":");
        // A token passes when its middle part equals the MD5 of its policy part. No secret key is
        // checked, unlike Qiniu, which verifies an HMAC-SHA1 signature made with the account's
        // secret key.
        if (parts.length != 3 || !Store.md5(parts[2]).equals(parts[1])) return false;
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return UPLOAD_SCOPE.equals(Store.str(policy, "scope")) && policy.get("deadline").getAsLong() > Store.now();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A plain picture: a square of one colour picked from the name. */
    static byte[] png(String name) {
        int size = 96, rgb = (name.hashCode() & 0x7F7F7F) + 0x606060;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) z.write(row);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** A handout PDF of blank A4 pages, each titled with the lesson id and page number. */
    static byte[] pdf(String lessonId, int pages) {
        List<String> objects = new java.util.ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 760 Td (Lesson " + lessonId + " - page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                    + "/Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
