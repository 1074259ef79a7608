package cn.dorvemex.exerciseanalysis.bean;

/**
 * A matching option: its text and its original cell.
 */
public class OptionBean {

    private String content;
    private TableBean tableBean;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TableBean getTableBean() {
        return tableBean;
    }

    public void setTableBean(TableBean tableBean) {
        this.tableBean = tableBean;
    }
}
