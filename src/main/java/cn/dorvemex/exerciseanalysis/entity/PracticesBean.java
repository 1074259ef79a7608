/*
 * Pairs a list of answer records with a list of questions, and its field and accessor names keep
 * the underscore keys as they stand. Nothing is checked or defaulted, so either list stays null
 * until it is set.
 */
package cn.dorvemex.exerciseanalysis.entity;

import java.util.List;

public class PracticesBean {

    private List<FAnswerListBean> F_answer_list;
    private List<EBagQuestion> F_practice_list;

    public List<FAnswerListBean> getF_answer_list() {
        return F_answer_list;
    }

    public void setF_answer_list(List<FAnswerListBean> F_answer_list) {
        this.F_answer_list = F_answer_list;
    }

    public List<EBagQuestion> getF_practice_list() {
        return F_practice_list;
    }

    public void setF_practice_list(List<EBagQuestion> F_practice_list) {
        this.F_practice_list = F_practice_list;
    }

    /**
     * One answer record, holding a resource id, an integer order and the answer text, each stored
     * as given with no checks.
     */
    public static class FAnswerListBean {

        private String F_resource_id;
        private int F_order;
        private String F_answer;

        public String getF_resource_id() {
            return F_resource_id;
        }

        public void setF_resource_id(String F_resource_id) {
            this.F_resource_id = F_resource_id;
        }

        public int getF_order() {
            return F_order;
        }

        public void setF_order(int F_order) {
            this.F_order = F_order;
        }

        public String getF_answer() {
            return F_answer;
        }

        public void setF_answer(String F_answer) {
            this.F_answer = F_answer;
        }
    }
}
