/*
 * Holds a start position, an end position and a fill-blank flag in public mutable fields set by
 * the constructor.
 */
package cn.dorvemex.exerciseanalysis.mark;

/**
 * 空格事实对象
 */

public class Space {

    public int start;
    public int end;
    public boolean isFillBlank;

    public Space(int start, int end, boolean isFillBlank) {
        this.start = start;
        this.end = end;
        this.isFillBlank = isFillBlank;
    }

    @Override
    public String toString() {
        // Prints isFillBlank under the label isUnderLine, and start and end as startNum and
        // endNum.
        return "Space{" +
                "startNum=" + start +
                ", endNum=" + end +
                ", isUnderLine=" + isFillBlank +
                '}';
    }
}
