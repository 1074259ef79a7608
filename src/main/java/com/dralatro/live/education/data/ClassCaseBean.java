/*
 * Mutable holder for a score summary (score, duration, correctness rate and three answer counts)
 * plus a list of nested per-answer records. Each field has a plain getter and setter, and nothing
 * checks the values against each other, so the counts need not add up to the size of the answer
 * list.
 */
package com.dralatro.live.education.data;

import java.util.List;

/**
 * 课堂评测信息
 */

public class ClassCaseBean {

    /**
     * F_score : 10
     * F_duration : 50
     * F_correct_rate : 50%
     * F_correct_count : 5
     * F_wrong_count : 5
     * F_blank_count : 2
     * F_answer_list : []
     */

    private int F_score;
    private int F_duration;
    /**
     * Kept as text, not a number, so a percent sign or other formatting stays in the value. Any
     * arithmetic on it needs the caller to parse it first.
     */
    private String F_correct_rate;
    private int F_correct_count;
    private int F_wrong_count;
    private int F_blank_count;
    /**
     * The list reference is stored and returned as is. It is null until set, and changes made
     * through the returned list show up in this bean.
     */
    private List<FAnswerListBean> F_answer_list;

    public int getF_score() {
        return F_score;
    }

    public void setF_score(int F_score) {
        this.F_score = F_score;
    }

    public int getF_duration() {
        return F_duration;
    }

    public void setF_duration(int F_duration) {
        this.F_duration = F_duration;
    }

    public String getF_correct_rate() {
        return F_correct_rate;
    }

    public void setF_correct_rate(String F_correct_rate) {
        this.F_correct_rate = F_correct_rate;
    }

    public int getF_correct_count() {
        return F_correct_count;
    }

    public void setF_correct_count(int F_correct_count) {
        this.F_correct_count = F_correct_count;
    }

    public int getF_wrong_count() {
        return F_wrong_count;
    }

    public void setF_wrong_count(int F_wrong_count) {
        this.F_wrong_count = F_wrong_count;
    }

    public int getF_blank_count() {
        return F_blank_count;
    }

    public void setF_blank_count(int F_blank_count) {
        this.F_blank_count = F_blank_count;
    }

    public List<FAnswerListBean> getF_answer_list() {
        return F_answer_list;
    }

    public void setF_answer_list(List<FAnswerListBean> F_answer_list) {
        this.F_answer_list = F_answer_list;
    }

    /**
     * One entry of the answer list: three int fields that read 0 until set. This class attaches no
     * meaning to their values.
     */
    public static class FAnswerListBean {
        /**
         * F_range : 5
         * F_order_num : 2
         * F_correct_status : 1
         */

        private int F_range;
        private int F_order_num;
        private int F_correct_status;

        public int getF_range() {
            return F_range;
        }

        public void setF_range(int F_range) {
            this.F_range = F_range;
        }

        public int getF_order_num() {
            return F_order_num;
        }

        public void setF_order_num(int F_order_num) {
            this.F_order_num = F_order_num;
        }

        public int getF_correct_status() {
            return F_correct_status;
        }

        public void setF_correct_status(int F_correct_status) {
            this.F_correct_status = F_correct_status;
        }
    }
}
