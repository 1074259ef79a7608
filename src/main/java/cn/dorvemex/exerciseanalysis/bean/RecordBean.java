/*
 * Records a link between two DrawPointBean ends, left and right. Equality compares both ends in
 * order through DrawPointBean.equals, so it rests on each end's tableBean and ignores the points,
 * and a pair with its ends swapped is not equal.
 */
package cn.dorvemex.exerciseanalysis.bean;

public class RecordBean {
    DrawPointBean leftBean;
    DrawPointBean rightBean;

    public RecordBean(DrawPointBean leftBean, DrawPointBean rightBean) {
        this.leftBean = leftBean;
        this.rightBean = rightBean;
    }

    public DrawPointBean getLeftBean() {
        return leftBean;
    }

    public void setLeftBean(DrawPointBean leftBean) {
        this.leftBean = leftBean;
    }

    public DrawPointBean getRightBean() {
        return rightBean;
    }

    public void setRightBean(DrawPointBean rightBean) {
        this.rightBean = rightBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordBean that = (RecordBean) o;

        // Null-safe test: a null end matches only a null end.
        if (leftBean != null ? !leftBean.equals(that.leftBean) : that.leftBean != null)
            return false;
        return rightBean != null ? rightBean.equals(that.rightBean) : that.rightBean == null;

    }

    @Override
    public int hashCode() {
        // Order-sensitive 31-multiplier hash, so (A, B) and (B, A) usually hash apart, just as
        // equals treats them as different.
        int result = leftBean != null ? leftBean.hashCode() : 0;
        result = 31 * result + (rightBean != null ? rightBean.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RecordBean{" +
                "leftBean=" + leftBean +
                ", rightBean=" + rightBean +
                '}';
    }
}
