/*
 * Holds one answer to an exam resource for Gson; every @SerializedName key equals its field name,
 * so the JSON uses keys such as exam_resource_id and total_score. Each constructor fills a
 * different subset: a text answer, a text answer with a correctness status, a timed list of
 * answers, or a text answer with word_scores and integrity, pron, fluency and total scores. Fields
 * a constructor skips keep Java defaults: 0 for ints, null for answer, word_scores and answers.
 */
package cn.dorvemex.exerciseanalysis.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AnswerBean {

    @SerializedName("exam_resource_id")
    private String exam_resource_id;

    @SerializedName("answer")
    private String answer;

    /**
     * Plain int with no range checked here; the second, third and fifth constructors or
     * setCorrect_status set it, otherwise it is 0.
     */
    @SerializedName("correct_status")
    private int correct_status;

    public int getCorrect_status() {
        return correct_status;
    }

    public void setCorrect_status(int correct_status) {
        this.correct_status = correct_status;
    }

    /**
     * The list is stored by reference with no copy, so later changes the caller makes to it show
     * through this bean.
     */
    @SerializedName("word_scores")
    private List<Words> word_scores;

    @SerializedName("integrity")
    private int integrity;
    @SerializedName("pron")
    private int pron;
    @SerializedName("fluency")
    private int fluency;
    @SerializedName("total_score")
    private int total_score;

    @SerializedName("elapsed_time")
    private int elapsed_time;

    /**
     * Only the third constructor and setAnswesr fill this, so getAnswers returns null for beans
     * built any other way.
     */
    @SerializedName("answers")
    private ArrayList<String> answers;

    /**
     * Text-only form: correct_status, elapsed_time and every score stay 0, and both lists stay
     * null.
     */
    public AnswerBean(String exam_resource_id, String answer) {
        this.exam_resource_id = exam_resource_id;
        this.answer = answer;
    }

    public AnswerBean(String exam_resource_id, int correct_status, String answer) {
        this.correct_status = correct_status;
        this.exam_resource_id = exam_resource_id;
        this.answer = answer;
    }

    /**
     * Multi-part form: answer stays null and the parts go into answers, next to correct_status and
     * elapsed_time.
     */
    public AnswerBean(String exam_resource_id, int correct_status, int elapsed_time, ArrayList<String> answers) {
        this.correct_status = correct_status;
        this.exam_resource_id = exam_resource_id;
        this.answers = answers;
        this.elapsed_time = elapsed_time;

    }

    /**
     * Same as the next constructor but without correct_status, which stays 0.
     */
    public AnswerBean(String exam_resource_id, String answer, List<Words> word_scores, int integrity, int pron, int fluency, int total_score) {
        this.exam_resource_id = exam_resource_id;
        this.answer = answer;
        this.word_scores = word_scores;
        this.integrity = integrity;
        this.pron = pron;
        this.fluency = fluency;
        this.total_score = total_score;
    }

    /**
     * correct_status sits between word_scores and integrity here, so positional int arguments must
     * follow this order or scores land in the wrong fields.
     */
    public AnswerBean(String exam_resource_id, String answer, List<Words> word_scores, int correct_status, int integrity, int pron, int fluency, int total_score) {
        this.exam_resource_id = exam_resource_id;
        this.correct_status = correct_status;
        this.answer = answer;
        this.word_scores = word_scores;
        this.integrity = integrity;
        this.pron = pron;
        this.fluency = fluency;
        this.total_score = total_score;
    }

    /**
     * No constructor sets range; it stays 0 until setRange is called or Gson fills it from a
     * "range" key.
     */
    @SerializedName("range")
    private int range;


    public int getFluency() {
        return fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getPron() {
        return pron;
    }

    public int getRange() {
        return range;
    }


    /**
     * Camel-case accessor over elapsed_time, which is still serialised under the key elapsed_time.
     */
    public int getElapsedTime() {
        return elapsed_time;
    }

    public int getTotal_score() {
        return total_score;
    }

    public List<Words> getWord_scores() {
        return word_scores;
    }

    public String getAnswer() {
        return answer;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public String getExam_resource_id() {
        return exam_resource_id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Replaces the answers list reference only; the single answer string is left as it was.
     */
    public void setAnswesr(ArrayList<String> answers) {
        this.answers = answers;

    }

    public void setExam_resource_id(String exam_resource_id) {
        this.exam_resource_id = exam_resource_id;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setElapsedTime(int elapsed_time) {
        this.elapsed_time = elapsed_time;
    }


    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public void setWord_scores(List<Words> word_scores) {
        this.word_scores = word_scores;
    }


}
