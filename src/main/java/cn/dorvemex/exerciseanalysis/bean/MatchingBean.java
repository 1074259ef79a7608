package cn.dorvemex.exerciseanalysis.bean;

/**
 * One matching answer: the original row chosen in each column, -1 where no line was drawn.
 */
public class MatchingBean {

    private int left = -1;
    private int right = -1;
    private int right1 = -1;
    private int right2 = -1;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getRight1() {
        return right1;
    }

    public void setRight1(int right1) {
        this.right1 = right1;
    }

    public int getRight2() {
        return right2;
    }

    public void setRight2(int right2) {
        this.right2 = right2;
    }
}
