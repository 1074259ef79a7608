package cn.dorvemex.exerciseanalysis.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One scored word of a spoken evaluation result ("details" item).
 */
public class Words {

    private String word;
    @SerializedName("char")
    private String charX;
    private String chn_char;
    private int score;

    public Words(String word, int score) {
        this.word = word;
        this.score = score;
    }

    public String getWord() {
        return word;
    }

    public String getCharX() {
        return charX;
    }

    public String getChn_char() {
        return chn_char;
    }

    public int getScore() {
        return score;
    }
}
