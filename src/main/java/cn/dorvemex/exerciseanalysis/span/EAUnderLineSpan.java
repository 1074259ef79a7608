package cn.dorvemex.exerciseanalysis.span;

/**
 * Marks text that ExerciseTextView underlines character by character.
 */
public class EAUnderLineSpan {
}
