package cn.dorvemex.exerciseanalysis.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 题目实体类, parsed by Gson from the question JSON.
 */
public class EBagQuestion {

    private int id;
    private String exam_resource_id;
    private int type;
    private int role;
    private int category;
    private int isSpoken;
    private int subject;
    private int difficulty;
    private String content;
    private String answer;
    @SerializedName(value = "solution", alternate = {"analysis"})
    private String solution;
    private List<String> correctAnswer;
    private List<AccessoryBean> accessory;
    private EBagQuestion myRelationData;
    /**
     * Child questions of a big question, keyed by child id.
     */
    private Map<String, EBagQuestion> relationData;

    public int getId() {
        return id;
    }

    public String getExam_resource_id() {
        return exam_resource_id;
    }

    public int getType() {
        return type;
    }

    public int getRole() {
        return role;
    }

    public int getCategory() {
        return category;
    }

    public int getIsSpoken() {
        return isSpoken;
    }

    public int getSubject() {
        return subject;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getContent() {
        return content;
    }

    public String getAnswer() {
        return answer;
    }

    public String getSolution() {
        return solution;
    }

    public List<String> getCorrectAnswer() {
        return correctAnswer;
    }

    public List<AccessoryBean> getAccessory() {
        return accessory;
    }

    public EBagQuestion getMyRelationData() {
        return myRelationData;
    }

    public void setMyRelationData(EBagQuestion myRelationData) {
        this.myRelationData = myRelationData;
    }

    public Map<String, EBagQuestion> getRelationData() {
        return relationData;
    }

    public static class AccessoryBean {
        private int type;
        private List<String> options;
        private List<String> speechs;

        public int getType() {
            return type;
        }

        public List<String> getOptions() {
            return options;
        }

        public List<String> getSpeechs() {
            return speechs;
        }
    }
}
