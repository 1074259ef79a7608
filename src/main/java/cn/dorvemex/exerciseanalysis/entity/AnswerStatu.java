/*
 * Maps each answer outcome to a fixed integer code, read back through getStatu.
 */
package cn.dorvemex.exerciseanalysis.entity;

/**
 * 正误状态枚举
 */

public enum  AnswerStatu {
    RIGHT(1),
    WRONG(2),
    UNCERTAINTY(0);
    private int mStatu;
    AnswerStatu(int statu){
        mStatu=statu;
    }

    public int getStatu(){
        return mStatu;
    }
}
