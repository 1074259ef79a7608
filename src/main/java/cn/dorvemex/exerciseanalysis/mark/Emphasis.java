package cn.dorvemex.exerciseanalysis.mark;

/**
 *
 * 重点符号
 *
 */

public class Emphasis {

}
