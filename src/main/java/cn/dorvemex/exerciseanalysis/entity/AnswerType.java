/*
 * Lists answer formats, each with a fixed integer code: choice and judgment use 1xx, written
 * answers 2xx, sorting and matching 3xx, and the composite question 0.
 */
package cn.dorvemex.exerciseanalysis.entity;

/**
 * 答案格式类型
 */

public enum AnswerType {
    /**
     * 单选
     */
    SINGLE_CHOICE(101),
    /**
     * 多选
     */
    MULTIPLE_CHOICE(102),
    /**
     * 判断
     */
    JUDGMENT(103),
    /**
     * 填空题
     */
    FILL_BLANK(201),
    /**
     * 论述题
     */
    LONG_ANSWER(202),
    /**
     * 计算题、证明题、思考题等
     */
    UNABLE_ANSWER(203),
    /**
     * 大题
     */
    BIG(0),
    /**
     * 排序题
     */
    SORT_ANSWER(301),
    /**
     * 连线题
     */
    MATCHING_ANSWER(302);

    private int mType;
    AnswerType(int type){
        mType=type;
    }

    /**
     * Returns the fixed code, which is not the ordinal that EBagDataResult writes when parcelling.
     */
    public int getTypeInt(){
       return mType;
    }
}
