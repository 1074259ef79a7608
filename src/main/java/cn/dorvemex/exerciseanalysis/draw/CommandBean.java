package cn.dorvemex.exerciseanalysis.draw;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;

/**
 * One same-screen command: a board state code, or (state 1) a touch point of a stroke with its
 * page index, pen colour, width and pen type.
 */
public class CommandBean {

    private int index;
    private int state;
    private int paintColor;
    private int action;
    private int paintWidth;
    private int penState;
    private float x;
    private float y;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void setPenState(int penState) {
        this.penState = penState;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String toJson() {
        return GsonUtil.toJson(this);
    }
}
