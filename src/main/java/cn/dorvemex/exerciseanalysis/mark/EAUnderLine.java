/*
 * Declares an empty public class with no fields or methods.
 */
package cn.dorvemex.exerciseanalysis.mark;

public class EAUnderLine {

}
