package cn.dorvemex.exerciseanalysis.draw;

/**
 * A text box edit on the board: state (0 add, 1 move/resize, 2 remove), its child index and
 * bounds.
 */
public class EditViewBean {

    private final int state;
    private final int index;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public EditViewBean(int state, int index, int left, int top, int right, int bottom) {
        this.state = state;
        this.index = index;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getState() {
        return state;
    }

    public int getIndex() {
        return index;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
