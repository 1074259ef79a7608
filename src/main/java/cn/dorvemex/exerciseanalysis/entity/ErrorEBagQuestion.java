/*
 * Receives a server response whose keys F_data, F_responseMsg and F_responseNo fill the question
 * list, message and number through Gson's SerializedName mapping.
 */
package cn.dorvemex.exerciseanalysis.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 错误练习题实体类
 */

public class ErrorEBagQuestion {

    public ErrorEBagQuestion(){
    }

    /**
     * True when the question list was absent or came back with no entries.
     */
    public boolean isEmpty(){
        return mErrorQuestionList==null || mErrorQuestionList.size()==0;
    }

    public List<EBagQuestion> getErrorQuestionList() {
        return mErrorQuestionList;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public int getResponseNo() {
        return responseNo;
    }

    @SerializedName("F_data")
    List<EBagQuestion> mErrorQuestionList;
    @SerializedName("F_responseMsg")
    String responseMsg;
    @SerializedName("F_responseNo")
    int responseNo;
}
