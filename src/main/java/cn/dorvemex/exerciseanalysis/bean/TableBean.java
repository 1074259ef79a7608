package cn.dorvemex.exerciseanalysis.bean;

/**
 * Original row and column of a matching option; equal when both match.
 */
public class TableBean {

    private final int row;
    private final int column;

    public TableBean(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableBean that = (TableBean) o;
        return row == that.row && column == that.column;
    }

    @Override
    public int hashCode() {
        return 31 * row + column;
    }

    @Override
    public String toString() {
        return "TableBean{row=" + row + ", column=" + column + '}';
    }
}
