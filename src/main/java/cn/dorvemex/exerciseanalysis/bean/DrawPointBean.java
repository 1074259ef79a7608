/*
 * Pairs a screen point with the option it marks, as the field comments say. Equality and hashing
 * use tableBean alone, so two instances at different points but with equal options count as equal,
 * and a HashSet keeps only one of them.
 */
package cn.dorvemex.exerciseanalysis.bean;

import android.graphics.PointF;

public class DrawPointBean {
    PointF point;   //实际点
    TableBean tableBean;    //选项

    public DrawPointBean(PointF point, TableBean tableBean) {
        this.point = point;
        this.tableBean = tableBean;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public TableBean getTableBean() {
        return tableBean;
    }

    public void setTableBean(TableBean tableBean) {
        this.tableBean = tableBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrawPointBean that = (DrawPointBean) o;

        // The point is ignored; hashCode also uses only tableBean, which keeps the equals and
        // hashCode contract.
        return tableBean != null ? tableBean.equals(that.tableBean) : that.tableBean == null;

    }

    @Override
    public int hashCode() {
        return tableBean != null ? tableBean.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DrawPointBean{" +
                "point=" + point +
                ", tableBean=" + tableBean +
                '}';
    }
}
