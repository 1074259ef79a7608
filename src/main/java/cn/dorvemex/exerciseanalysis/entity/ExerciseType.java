package cn.dorvemex.exerciseanalysis.entity;

/**
 * 作业类型
 */

public enum  ExerciseType {
    /**
     * 讲前
     */
    BEFORE,
    /**
     * 讲中
     */
    MIDDLE,
    /**
     * 讲后
     */
    AFTER,
    /**
     * 错题本
     */
    WRONGNOTE,
    /**
     * 直接显示答案
     */
    SHOWANSWER;

    /**
     * EBagData parcels this enum by ordinal, so the order of the constants must stay fixed.
     */
    ExerciseType() {
    }
}
