/*
 * Shows a learner's answer, the correct answer and a solution in a scrolling layout. setDatas
 * looks up the text views and then normalises each answer. It trims the answer, drops one trailing
 * comma, maps "0" and "1" to the labels for right and wrong, and maps anything containing "null"
 * to a placeholder. The solution goes through Parser.parse1 unless it is null or empty.
 * setNoAnswer uses views that only setDatas looks up, so it must run after setDatas.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.parser.Parser;

import java.util.Objects;

public class ParseDatasView extends ScrollView {

    private TextView mySelect,okSelect,parseTipsTv,solutionTv;


    public ParseDatasView(Context context) {
        this(context, null);
    }

    public ParseDatasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ParseDatasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.parse_data_view,this);
    }


    private void initView() {
        mySelect = (TextView) findViewById(R.id.my_select);
        okSelect = (TextView) findViewById(R.id.ok_select);
        solutionTv = (TextView) findViewById(R.id.solution);
        parseTipsTv = (TextView) findViewById(R.id.parse_tips);
        mySelect.setText("");
        okSelect.setText("");

    }


    public void setNoAnswer(){
        mySelect.setText("");
    }


    @SuppressLint("SetTextI18n")
    public void setDatas(String mySelectData, String okSelectData, String solutionData) {
        initView();

        // TextUtils.isEmpty is true for null and for "", and both show the not-answered label. For
        // example, "1," is trimmed, loses its comma and becomes the wrong label.
        if (!TextUtils.isEmpty(mySelectData)) {
            String myS = mySelectData.trim();
            if (myS.endsWith(",")) {
                myS = myS.substring(0, myS.length() - 1);
            }
            // Exact matches only, so "0,1" or "A" are shown as they are after trimming.
            if (myS.equals("0")) {
                myS = "对";
            } else if (myS.equals("1")) {
                myS = "错";
            } else if (myS.contains("null")) {
                myS = "未作答";
            }
            mySelect.setText(myS);
        } else {
            mySelect.setText("未作答");
        }

        // The same rules apply here, except that empty or "null" values show the none label
        // instead of not-answered.
        if (!TextUtils.isEmpty(okSelectData)) {
            String oS = okSelectData.trim();
            if (oS.endsWith(",")) {
                oS = oS.substring(0, oS.length() - 1);
            }
            if (oS.equals("0")) {
                oS = "对";
            } else if (oS.equals("1")) {
                oS = "错";
            } else if (oS.contains("null")) {
                oS = "无";
            }
            okSelect.setText(oS);
        } else {
            okSelect.setText("无");
        }
        // Only null or "" show the omitted label. A solution made only of whitespace is still
        // passed to the parser.
        if (solutionData == null || Objects.equals(solutionData, "")) {
            solutionTv.setText("略");
        }
        else{
            Parser.parse1(solutionTv,solutionData);
        }
    }


}
