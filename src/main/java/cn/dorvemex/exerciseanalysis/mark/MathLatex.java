/*
 * Wraps a single LaTeX source string in a public, mutable field, and toString quotes it for
 * logging.
 */
package cn.dorvemex.exerciseanalysis.mark;

/**
 * 教育APP使用的Latex
 */

public class MathLatex {
    /**
     * latex的语法内容
     */
    public String latex;

    public MathLatex(String latex) {
        this.latex = latex;
    }

    @Override
    public String toString() {
        return "MathLatex{" +
                "latex='" + latex + '\'' +
                '}';
    }
}
