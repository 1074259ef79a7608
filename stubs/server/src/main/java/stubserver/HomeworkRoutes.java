/*
 * Keeps submissions as sent and re-marks them on every read through grade(). grade() expands the
 * lesson's questions with units(), uses the last given answer whose exam_resource_id matches each
 * unit, marks it with mark(), and divides the points by the count of markable units. For example,
 * one right single-choice unit, one wrong one and an answered free-answer unit give score
 * round(100 / 2) = 50 and correct_rate 50. ranked() grades every submission for the lesson and
 * sorts them by score, highest first, then by elapsed time, lowest first. rank() gives a 1-based
 * position, or 0 when absent. The PUT keeps one submission per student and lesson and overwrites
 * its answers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * questionUrl: QuestionServer (homework), and endpointLive: the class test review (exam detail, practices,
 * statistic). A lesson's "homework" and "exam" list question ids; submissions keep the answers as sent and are
 * marked against each question's correctAnswer whenever read, the way the exercise library compares them:
 * single and judge (101, 103) the first correct answer ignoring case; multiple (102) the letters; fill-blank (201)
 * each blank without whitespace, ignoring case; free answer (203) is not marked (status 0); spoken questions by
 * the score sent with them. A big or reading question (role 1) is marked by its relationData children.
 * correct_status: 1 right, 2 wrong, 0 not marked, -1 not answered; range (spoken): 1 to 4 from best to worst.
 * Score: the mean over the markable questions (100 right, 0 otherwise; a spoken question its score).
 */
final class HomeworkRoutes {
    static final String HOMEWORK = "homework_answers";
    static final String EXAM = "exam_answers";
    /** The in-class exercise (InteractionRoutes): the lesson's "exercise" questions. */
    static final String EXERCISE = "exercise_answers";

    private HomeworkRoutes() {
    }

    static void register(Router r, final Store s) {
        r.get("v1/homeworks/students/brief", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            if (l == null || !l.has("homework")) return Reply.teaching(Store.NOT_FOUND, "本节课没有作业");
            String lid = Store.str(l, "id");
            List<JsonObject> all = s.list(HOMEWORK);
            int n = 0, time = 0, score = 0;
            float rate = 0;
            for (JsonObject sub : all) {
                if (!lid.equals(Store.str(sub, "lesson"))) continue;
                JsonObject g = grade(s, l, HOMEWORK, sub);
                n++;
                time += Store.integer(sub, "elapsed_time");
                score += Store.integer(g, "score");
                rate += g.get("correct_rate").getAsFloat();
            }
            boolean writing = false;
            for (JsonObject u : units(s, l, HOMEWORK)) writing |= Store.integer(u, "type") == 203;
            boolean submitted = submission(s, HOMEWORK, q.param("student_id"), lid) != null;
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("lesson_title", Store.str(l, "name"));
            out.addProperty("avg_elapsed_time", n == 0 ? 0 : time / n);
            out.addProperty("avg_score", n == 0 ? 0 : score / n);
            out.addProperty("is_submitted", submitted);
            out.addProperty("is_writing", writing ? 1 : 0);
            out.addProperty("submitted_status", submitted ? 1 : 0);
            out.addProperty("submitted_student_num", n);
            out.addProperty("exam_correct_rate", n == 0 ? 0f : rate / n);
            out.addProperty("exam_keypoints_mastered_comment", n == 0 ? "" : comment(score / n));
            return out;
        });

        r.get("v1/homeworks/students/questions", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            if (l == null || !l.has("homework")) return Reply.teaching(Store.NOT_FOUND, "本节课没有作业");
            JsonObject sub = submission(s, HOMEWORK, q.param("student_id"), Store.str(l, "id"));
            JsonArray answers = sub == null ? new JsonArray() : grade(s, l, HOMEWORK, sub).getAsJsonArray("answers");
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.add("answers", answers);
            out.add("questions", questions(s, l, HOMEWORK));
            return out;
        });

        // answers: a JSON array of {exam_resource_id, answer | answers[], elapsed_time?, total_score?, ...}.
        r.put("v1/homeworks/students/answers", q -> {
            JsonObject u = s.user(q.param("student_id")), l = s.byId("lessons", q.param("lesson_id"));
            if (u == null) return Reply.teaching(Store.NOT_FOUND, "用户不存在");
            if (l == null || !l.has("homework")) return Reply.teaching(Store.NOT_FOUND, "本节课没有作业");
            JsonArray given;
            try {
                given = JsonParser.parseString(q.param("answers", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return Reply.teaching(PunchRoutes.PARAM, "答案格式错误");
            }
            String uid = Store.str(u, "uid"), lid = Store.str(l, "id");
            JsonObject sub = submission(s, HOMEWORK, uid, lid);
            if (sub == null) {
                sub = s.add(HOMEWORK, new JsonObject());
                sub.addProperty("uid", uid);
                sub.addProperty("lesson", lid);
            }
            sub.addProperty("elapsed_time", Integer.parseInt(q.param("elapsed_time", "0")));
            sub.addProperty("timestamp", Store.now());
            sub.add("answers", given);
            JsonObject reward = WebRoutes.readingCredit(s, uid, "4", lid);
            JsonArray marked = new JsonArray();
            for (JsonElement e : grade(s, l, HOMEWORK, sub).getAsJsonArray("answers")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.remove("answer");
                marked.add(m);
            }
            JsonObject out = Reply.teaching(Reply.OK, "提交成功");
            out.add("answers", marked);
            out.add("elapsed_time", sub.get("elapsed_time"));
            out.add("add_credit", reward.get("add_score"));
            for (String k : new String[]{"add_experience", "add_num", "add_limit"}) out.add(k, reward.get(k));
            return out;
        });

        r.get("v1/homeworks/students/statistic", q -> {
            JsonObject l = s.byId("lessons", q.param("lesson_id"));
            if (l == null || !l.has("homework")) return Reply.teaching(Store.NOT_FOUND, "本节课没有作业");
            List<JsonObject> ranked = ranked(s, l, HOMEWORK);
            JsonObject sub = submission(s, HOMEWORK, q.param("student_id"), Store.str(l, "id"));
            int n = ranked.size(), score = 0, time = 0;
            float rate = 0;
            for (JsonObject g : ranked) {
                score += Store.integer(g, "score");
                rate += g.get("correct_rate").getAsFloat();
                time += Store.integer(g, "elapsed_time");
            }
            JsonObject mine = sub == null ? null : grade(s, l, HOMEWORK, sub);
            int submittedRank = 1;
            for (JsonObject other : s.list(HOMEWORK)) {
                if (sub != null && Store.str(l, "id").equals(Store.str(other, "lesson"))
                        && other.get("timestamp").getAsLong() < sub.get("timestamp").getAsLong()) submittedRank++;
            }
            JsonObject student = new JsonObject();
            student.addProperty("score", mine == null ? 0 : Store.integer(mine, "score"));
            student.addProperty("correct_rate", mine == null ? 0f : mine.get("correct_rate").getAsFloat());
            student.addProperty("comment", mine == null ? "" : comment(Store.integer(mine, "score")));
            student.addProperty("elapsed_time", mine == null ? 0 : Store.integer(mine, "elapsed_time"));
            student.addProperty("rank", mine == null ? 0 : rank(ranked, q.param("student_id")));
            student.addProperty("submitted_rank", mine == null ? 0 : submittedRank);
            JsonObject avg = new JsonObject();
            avg.addProperty("score", n == 0 ? 0 : score / n);
            avg.addProperty("correct_rate", n == 0 ? 0f : rate / n);
            avg.addProperty("elapsed_time", n == 0 ? 0 : time / n);
            avg.addProperty("submitted_student_num", n);
            JsonObject out = Reply.teaching(Reply.OK, "success");
            out.addProperty("lesson_title", Store.str(l, "name"));
            out.addProperty("is_submitted", mine != null);
            out.add("student", student);
            out.add("avg", avg);
            return out;
        });

        r.get("v1/live/liveAPI/course/exam/practices", q -> {
            JsonObject l = s.byId("lessons", q.param("courseid"));
            if (l == null || !l.has("exam")) return Reply.v1Fail(Store.NOT_FOUND, "本节课没有课堂测试");
            JsonObject out = new JsonObject();
            out.addProperty("F_is_submitted", submission(s, EXAM, q.param("ucid"), Store.str(l, "id")) == null ? 0 : 1);
            out.addProperty("F_is_writing", false);
            out.add("F_practice_list", questions(s, l, EXAM));
            return Reply.v1(out);
        });

        r.get("v1/live/liveAPI/course/exam/statistic", q -> {
            JsonObject l = s.byId("lessons", q.param("courseid"));
            if (l == null || !l.has("exam")) return Reply.v1Fail(Store.NOT_FOUND, "本节课没有课堂测试");
            JsonObject g = exam(s, l, q.param("ucid"));
            JsonArray answers = g.getAsJsonArray("answers");
            JsonArray userAnswers = new JsonArray();
            int order = 0;
            for (JsonElement e : answers) {
                JsonObject m = e.getAsJsonObject();
                JsonObject a = new JsonObject();
                a.add("F_resource_id", m.get("exam_resource_id"));
                a.add("F_answer", m.get("answer"));
                a.addProperty("F_order", String.valueOf(++order));
                a.add("F_correct_status", m.get("correct_status"));
                a.add("F_range", m.get("range"));
                userAnswers.add(a);
            }
            JsonObject out = new JsonObject();
            out.add("answer", answers);
            out.add("F_correct_num", g.get("right"));
            out.addProperty("F_finish_num", ranked(s, l, EXAM).size());
            out.add("F_rank", g.get("rank"));
            out.add("F_answer", userAnswers);
            out.addProperty("F_finish_duration", duration(Store.integer(g, "elapsed_time")));
            out.add("F_score", g.get("score"));
            return Reply.v1(out);
        });

        r.get("v1/live/liveAPI/course/exam/detail", q -> {
            JsonObject l = s.byId("lessons", q.param("lessonid"));
            if (l == null || !l.has("exam")) return Reply.v1Fail(Store.NOT_FOUND, "本节课没有课堂测试");
            JsonObject g = exam(s, l, q.param("ucid"));
            JsonArray list = new JsonArray();
            int order = 0;
            for (JsonElement e : g.getAsJsonArray("answers")) {
                JsonObject a = new JsonObject();
                a.add("F_range", e.getAsJsonObject().get("range"));
                a.addProperty("F_order_num", ++order);
                a.add("F_correct_status", e.getAsJsonObject().get("correct_status"));
                list.add(a);
            }
            JsonObject out = new JsonObject();
            out.add("F_score", g.get("score"));
            out.add("F_duration", g.get("elapsed_time"));
            out.addProperty("F_correct_rate", Math.round(g.get("correct_rate").getAsFloat()) + "%");
            out.add("F_correct_count", g.get("right"));
            out.add("F_wrong_count", g.get("wrong"));
            out.add("F_blank_count", g.get("blank"));
            out.add("F_answer_list", list);
            return Reply.v1(out);
        });
    }

    /** The student's marked class test (all blank when the student took none), with rank. */
    static JsonObject exam(Store s, JsonObject l, String uid) {
        JsonObject sub = submission(s, EXAM, uid, Store.str(l, "id"));
        JsonObject g = grade(s, l, EXAM, sub != null ? sub : new JsonObject());
        g.addProperty("rank", sub == null ? 0 : rank(ranked(s, l, EXAM), uid));
        return g;
    }

    static JsonObject submission(Store s, String list, String uid, String lessonId) {
        for (JsonObject sub : s.list(list)) {
            if (Store.str(sub, "uid").equals(uid) && Store.str(sub, "lesson").equals(lessonId)) return sub;
        }
        return null;
    }

    static JsonArray questions(Store s, JsonObject l, String list) {
        JsonArray out = new JsonArray();
        String key = HOMEWORK.equals(list) ? "homework" : EXERCISE.equals(list) ? "exercise" : "exam";
        for (JsonElement id : l.has(key) ? l.getAsJsonArray(key) : new JsonArray()) {
            JsonObject q = s.find("questions", "exam_resource_id", id.getAsString());
            if (q != null) out.add(q);
        }
        return out;
    }

    /** The markable questions: each question, or a big/reading question's children. */
    static List<JsonObject> units(Store s, JsonObject l, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : questions(s, l, list)) {
            JsonObject q = e.getAsJsonObject();
            if (q.has("relationData") && q.getAsJsonObject("relationData").size() > 0) {
                for (String k : q.getAsJsonObject("relationData").keySet()) {
                    out.add(q.getAsJsonObject("relationData").getAsJsonObject(k));
                }
            } else {
                out.add(q);
            }
        }
        return out;
    }

    /** Marks a submission: answers (one per question unit), score, correct_rate, right/wrong/blank, elapsed_time. */
    static JsonObject grade(Store s, JsonObject l, String list, JsonObject sub) {
        JsonArray given = sub.has("answers") ? sub.getAsJsonArray("answers") : new JsonArray();
        JsonArray answers = new JsonArray();
        int right = 0, wrong = 0, blank = 0, marked = 0, points = 0;
        for (JsonObject unit : units(s, l, list)) {
            JsonObject a = null;
            for (JsonElement e : given) {
                if (Store.str(unit, "exam_resource_id").equals(Store.str(e.getAsJsonObject(), "exam_resource_id"))) {
                    a = e.getAsJsonObject();
                }
            }
            JsonObject m = mark(unit, a == null ? new JsonObject() : a);
            int status = Store.integer(m, "correct_status"), type = Store.integer(unit, "type");
            if (Store.integer(unit, "isSpoken") > 0 || type == 101 || type == 102 || type == 103 || type == 201) marked++;
            if (status == 1) right++;
            if (status == 2) wrong++;
            if (status == -1) blank++;
            points += Store.integer(unit, "isSpoken") > 0 ? Store.integer(m, "total_score") : status == 1 ? 100 : 0;
            answers.add(m);
        }
        JsonObject g = new JsonObject();
        g.add("answers", answers);
        g.addProperty("score", marked == 0 ? 0 : Math.round(points / (float) marked));
        g.addProperty("correct_rate", marked == 0 ? 0f : right * 100f / marked);
        g.addProperty("right", right);
        g.addProperty("wrong", wrong);
        g.addProperty("blank", blank);
        g.addProperty("elapsed_time", Store.integer(sub, "elapsed_time"));
        g.addProperty("uid", Store.str(sub, "uid"));
        return g;
    }

    /** One question unit marked: the exercise library's AnswerBean JSON. */
    static JsonObject mark(JsonObject unit, JsonObject a) {
        List<String> blanks = new ArrayList<>();
        if (a.has("answers") && a.get("answers").isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray("answers")) blanks.add(e.isJsonNull() ? "" : e.getAsString());
        } else if (a.has("answer") && !a.get("answer").isJsonNull()) {
            String text = a.get("answer").getAsString();
            if (!text.isEmpty()) blanks.addAll(Store.integer(unit, "type") == 201 ? Arrays.asList(text.split(",", -1)) : Collections.singletonList(text));
        }
        String joined = String.join(Store.integer(unit, "type") == 201 ? "," : "", blanks);
        List<String> correct = new ArrayList<>();
        if (unit.has("correctAnswer")) for (JsonElement e : unit.getAsJsonArray("correctAnswer")) correct.add(e.getAsString());
        boolean answered = !joined.replace(",", "").trim().isEmpty();
        int status, range = 0, score = Store.integer(a, "total_score");
        if (!answered && !(Store.integer(unit, "isSpoken") > 0 && score > 0)) {
            status = -1;
        } else if (Store.integer(unit, "isSpoken") > 0) {
            status = score >= 60 ? 1 : 2;
            range = score >= 80 ? 1 : score >= 60 ? 2 : score >= 30 ? 3 : 4;
        } else {
            switch (Store.integer(unit, "type")) {
                case 101:
                case 103:
                    status = !correct.isEmpty() && joined.trim().equalsIgnoreCase(correct.get(0)) ? 1 : 2;
                    break;
                case 102:
                    status = letters(joined).equals(letters(String.join("", correct))) ? 1 : 2;
                    break;
                case 201:
                    status = blanks.size() == correct.size() ? 1 : 2;
                    for (int i = 0; status == 1 && i < correct.size(); i++) {
                        if (!squeeze(blanks.get(i)).equalsIgnoreCase(squeeze(correct.get(i)))) status = 2;
                    }
                    break;
                default:
                    status = 0;
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("exam_resource_id", Store.str(unit, "exam_resource_id"));
        m.addProperty("answer", joined);
        JsonArray list = new JsonArray();
        for (String b : blanks) list.add(b);
        m.add("answers", list);
        m.addProperty("correct_status", status);
        m.addProperty("range", range);
        m.addProperty("elapsed_time", Store.integer(a, "elapsed_time"));
        for (String k : new String[]{"integrity", "pron", "fluency", "total_score"}) m.addProperty(k, Store.integer(a, k));
        m.add("word_scores", a.has("word_scores") ? a.get("word_scores") : new JsonArray());
        return m;
    }

    private static String letters(String s) {
        char[] c = squeeze(s).replace(",", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static String squeeze(String s) {
        return s.replaceAll("\\s", "");
    }

    /** The lesson's marked submissions, best first (score, then time). */
    static List<JsonObject> ranked(Store s, JsonObject l, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sub : s.list(list)) {
            if (Store.str(l, "id").equals(Store.str(sub, "lesson"))) out.add(grade(s, l, list, sub));
        }
        Collections.sort(out, (a, b) -> Store.integer(a, "score") != Store.integer(b, "score")
                ? Store.integer(b, "score") - Store.integer(a, "score")
                : Store.integer(a, "elapsed_time") - Store.integer(b, "elapsed_time"));
        return out;
    }

    static int rank(List<JsonObject> ranked, String uid) {
        for (int i = 0; i < ranked.size(); i++) if (uid.equals(Store.str(ranked.get(i), "uid"))) return i + 1;
        return 0;
    }

    static String comment(int score) {
        return score >= 90 ? "掌握得很好，继续保持！" : score >= 75 ? "掌握良好，注意细节。"
                : score >= 60 ? "基本掌握，建议订正错题。" : "还需加强练习，建议回看本节课。";
    }

    private static String duration(int seconds) {
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }
}
