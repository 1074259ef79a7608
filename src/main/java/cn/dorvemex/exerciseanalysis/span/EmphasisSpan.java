package cn.dorvemex.exerciseanalysis.span;

/**
 * Marks text that ExerciseTextView puts emphasis dots under.
 */
public class EmphasisSpan {
}
