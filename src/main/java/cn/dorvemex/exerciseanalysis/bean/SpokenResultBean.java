/*
 * Plain holder for one scoring result: a total score, integrity, pron and fluency values, and a
 * list of Words entries. It has no serialisation annotations, validation or copying, and the
 * constructor and setters store values and the list reference exactly as given.
 */
package cn.dorvemex.exerciseanalysis.bean;

import java.util.ArrayList;

public class SpokenResultBean {
    private int score;
    private int integrity;
    private int pron;
    private int fluency;
    /**
     * getList returns this same ArrayList, so a caller that changes it changes the bean.
     */
    private ArrayList<Words> list;

    public SpokenResultBean(int score, int integrity, int pron, int fluency, ArrayList<Words> list) {
        this.score = score;
        this.integrity = integrity;
        this.pron = pron;
        this.fluency = fluency;
        this.list = list;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public ArrayList<Words> getList() {
        return list;
    }

    public void setList(ArrayList<Words> list) {
        this.list = list;
    }
}
