/*
 * Renders a sorting question and grades the order the user builds. getDecodeViews reads the
 * options from the question data and calls initAnswerList, which shuffles them in a fixed way
 * derived from the question id; the shuffled options become a lower list of numbered rows.
 * Clicking a lower row copies it into the first empty slot of an upper list, and clicking an upper
 * row sends it back and closes the gap, so the visible upper rows always form a prefix in the
 * user's chosen order. Each upper row carries the number label of the lower row it came from, and
 * grading, the saved answer and the displayed right answer all map those labels back to the
 * original option order. init must run before getDecodeViews, and getDecodeViews before any click,
 * grading or showResult.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.common.OptionUtil;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序题
 * 
 */
public class SortingQuestionDecoder extends BaseDecoder implements DecoderInterface,View.OnClickListener {

	private static final String TAG = "SortingQuestionDecoder";
	private ImageView iv_result;
	private TextView tv_result;
	private ViewStub viewStub;
	private TeacherAnswerView tav;
	private DecodeListener.OnResultShowListener mResultLoadListener;
	/**
	 * The original option order is also the correct order. getDecodeViews replaces this reference
	 * with the options list from the question data rather than clearing it.
	 */
	private List<String> sortAnswer = new ArrayList<String>();// 题目数据中的原始选项
	/**
	 * The shuffled order shown in the lower list; a lower row's label number minus one is its
	 * index here.
	 */
	private ArrayList<String> questionList = new ArrayList<String>();// 排序题的问题结果集合
	/**
	 * For each original option i, holds that option's index in questionList, appended as decimal
	 * text, for example "3210".
	 */
	private StringBuffer rightAnswer = new StringBuffer();// 存储正确答案的序列
	/**
	 * Offset for the sorting_text_id tag. Upper rows get 100 to 100+n-1 and lower rows 100+n to
	 * 100+2n-1, so onClick can tell the two lists apart by the value alone.
	 */
	private static final int TAG_TEXT_VIEW_ID = 100;
	/**
	 * Upper slots are GONE while empty; onClick keeps the visible ones as a contiguous prefix.
	 */
	private ArrayList<ExerciseTextView> lineUpList;// 上题目组成的集合
	private ArrayList<ExerciseTextView> lineDownList;// 下题目组成的集合
	/**
	 * Set only when a click is accepted, so a burst of rapid taps is measured from the last
	 * accepted one.
	 */
	private long lastClickTime;// 最后点击时间
	private TextView mTipTextView;
	private EBagQuestion question;

	@Override
	public void init(EBagQuestion question, String item){
        this.question = question;
        lineUpList = new ArrayList<ExerciseTextView>();
        lineDownList= new ArrayList<ExerciseTextView>();
    }
	
	 /**
     * 获取试题实体类
     * @return
     */
	@Override
    public EBagQuestion getEBagQuestion(){
    	return question;
    }

	@Override
	public View[] getDecodeViews(Context context, String item) {

		// The views can be rebuilt. Without these resets, questionList would grow on every call
		// and rightAnswer would get a second set of digits.
		lineUpList.clear();
		lineDownList.clear();
		questionList.clear();
		rightAnswer.setLength(0);
	
		tv_title = new ExerciseTextView(context);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams tvParming =titleTextParams;
		tv_title.setTextColor(Color.parseColor("#666666"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tv_title.setLineSpacing(0, 1.2f);
		tvParming.setMargins(0, 0, 20, 25);
		tv_title .setLayoutParams(tvParming);
		Parser.parse(tv_title ,question.getContent());
		tv_title.setText(OptionUtil.trim(new SpannableStringBuilder(tv_title.getText())));		

		// 获取accessory对象数据--原始数据
		List<EBagQuestion.AccessoryBean> accessory = question.getAccessory();
		// 将原始数据(原始排列)作为题目的答案
		for (int i = 0; i < accessory.size(); i++) {
			// Each pass overwrites sortAnswer, so only the last accessory's options are used; with
			// no accessories the previous list stays.
			EBagQuestion.AccessoryBean ab = accessory.get(i);
			sortAnswer = ab.getOptions();
		}

		// 生成题目的排列顺序和正确答案
		initAnswerList(question.getId());

		// Layout: [0] title, [1..n] upper rows, [n+1] tip, [n+2] divider, [n+3..2n+2] lower rows,
		// [2n+3] result stub, [2n+4] teacher-answer stub; five fixed slots plus two per option.
		View[] views=new View[questionList.size()*2+5];

		mTipTextView=new TextView(context);
		mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		mTipTextView.setTextColor(Color.LTGRAY);
		mTipTextView.setLineSpacing(0, 1.2f);
		mTipTextView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mTipTextView.setText("点击下面题目进行排序");
		mTipTextView.setVisibility(View.VISIBLE);
		
		View line = new View(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
		lineParams.setMargins(0, 5, 20, 8);
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(Color.parseColor("#ff8e32"));


		for (int i = 0; i < questionList.size(); i++) {
			// 横向视图
			LinearLayout ll_1 = new LinearLayout(context);
			ll_1.setOrientation(LinearLayout.HORIZONTAL);

			// 序号的设定
			TextView tv_number = new TextView(context);
			LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			numberParams.gravity = Gravity.CENTER;
			tv_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tv_number.setTextColor(Color.parseColor("#482601"));
			tv_number.setLineSpacing(0, 1.2f);
			tv_number.setLayoutParams(numberParams);
			// The upper number label stays hidden until onClick places an option in this slot and
			// writes its label.
			tv_number.setVisibility(View.GONE);
			// 内容的设定--上
			ExerciseTextView tv_content_up = new ExerciseTextView(context);
			LinearLayout.LayoutParams upTextViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			LayoutParams tv_up_parming =upTextViewParams;
			tv_up_parming.setMargins(5, 8, 20, 8);
			tv_content_up.setPadding(20, 20, 20, 20);
			tv_content_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tv_content_up.setTextColor(Color.BLACK);
			tv_content_up.setLineSpacing(0, 1.2f);
			tv_content_up.setLayoutParams(tv_up_parming);
			tv_content_up.setTag(R.id.sorting_text_id, i + TAG_TEXT_VIEW_ID);
			tv_content_up.setTag(R.id.sorting_num_id, tv_number);
			// Every upper slot starts empty (GONE), so nothing is answered until the user clicks
			// lower rows.
			tv_content_up.setVisibility(View.GONE);

			tv_content_up.setOnClickListener(this);

			tv_content_up.setTextColor(context.getResources().getColorStateList(R.color.sort_question_text_color));
			tv_content_up.setBackgroundResource(R.drawable.exercise_sorting_bg_select);
			
			ll_1.addView(tv_number);
			ll_1.addView(tv_content_up);
			views[i+1]=ll_1;
			lineUpList.add(tv_content_up);
		}

		for (int i = 0; i < questionList.size(); i++) {
			LinearLayout ll_2 = new LinearLayout(context);
			ll_2.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv_number = new TextView(context);
			LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			numberParams.gravity = Gravity.CENTER;
			tv_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tv_number.setTextColor(Color.parseColor("#482601"));
			tv_number.setLineSpacing(0, 1.2f);
			tv_number.setLayoutParams(numberParams);
			// This label, i + 1, is the only link back to questionList that an upper row carries
			// once filled.
			tv_number.setText(i + 1 + ".");

			ExerciseTextView tv_content = new ExerciseTextView(context);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentParams.setMargins(5, 8, 20, 8);
			tv_content.setPadding(20, 20, 20, 20);
			tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tv_content.setLineSpacing(0, 1.2f);
			tv_content.setLayoutParams(contentParams);
			
			Parser.parse(tv_content, questionList.get(i));
		
			// The processed text is applied only when it is non-empty; otherwise the parsed text
			// stays.
			SpannableStringBuilder builder=OptionUtil.handleOptionText(tv_content.getText(),400,270);
			if(!TextUtils.isEmpty(builder)){
				tv_content.setText(builder);
			}
					
			// The offset by questionList.size() puts lower-row tags above every upper-row tag.
			tv_content.setTag(R.id.sorting_text_id, i + TAG_TEXT_VIEW_ID+ questionList.size());
			tv_content.setTag(R.id.sorting_num_id, tv_number);
			tv_content.setOnClickListener(this);
			tv_content.setTextColor(context.getResources().getColorStateList(R.color.sort_question_text_color));
			tv_content.setBackgroundResource(R.drawable.exercise_sorting_bg);
			
			ll_2.addView(tv_number);
			ll_2.addView(tv_content);
			views[i+3+questionList.size()]=ll_2;
			lineDownList.add(tv_content);
		}		
		// Both stubs stay uninflated until showResult or showTeacherAnswer inflates them.
		viewStub=Util.getResultView(context);
		tav=new TeacherAnswerView(context);
		views[0]=tv_title;
		views[questionList.size()+1]=mTipTextView;
		views[questionList.size()+2]=line;
		views[2*questionList.size()+3]=viewStub;
		views[2*questionList.size()+4]=tav.getViewStub();
		return  views;
	}

	@Override
	public View getDecodeViews(Context context, String item,int index) {
		 tv_title =new ExerciseTextView(context);
		 Util.setDefaultTitle(tv_title);
		 Parser.parse(tv_title, "暂不支持该题型，请检查是否录入正确！！！");
		return tv_title;
	}

	public void showUserAnswer(String item) {

	}

	@Override
	public void showParseViews(boolean isShowAnalysis, boolean isShowRightAsnwer) {
		// parseDatasView and decode_ans are not declared in this class; if either is absent,
		// nothing is toggled.
		if (parseDatasView == null)
			return;
		if (decode_ans == null)
			return;
		if (isShowAnalysis) {// 解析
			parseDatasView.setVisibility(View.VISIBLE);
			decode_ans.setVisibility(View.GONE);
		} else {// 答案
			parseDatasView.setVisibility(View.GONE);
			decode_ans.setVisibility(View.VISIBLE);
		}
		// Applied after the analysis/answer switch, so it hides decode_ans even when
		// isShowAnalysis is false.
		if(isShowRightAsnwer){
			decode_ans.setVisibility(View.GONE);
		}
	}

	@Override
	public void setParseDatas(String ansText, String parseText,String userSelected) {
		if (parseDatasView != null)
			parseDatasView.setDatas(ansText, parseText, userSelected);
	}

	@Override
	public boolean isUserAnswerRight() {
		if (lineUpList == null)
			return false;
		// Every upper slot must be filled, and the slot count must match the option count.
		if (getAnswerCount() >= lineUpList.size()) {
			if (lineUpList.size()==sortAnswer.size()) {
				for(int i=0;i<lineUpList.size();i++){
					// The number before '.' in the row label, minus one, is the 0-based questionList
					// index. The answer is right only when up row i holds original option i.
					String label=((TextView)lineUpList.get(i).getTag(R.id.sorting_num_id)).getText().toString();
					int d=Integer.parseInt(label.substring(0,label.indexOf('.')))-1;
					// The right-hand side is the same index that initAnswerList stores as entry i
					// of rightAnswer.
					if(d!=questionList.indexOf(sortAnswer.get(i))){
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isHaveReply() {
		if (lineUpList == null) {
			return false;
		} else {
			// Counts as replied only when all upper slots are visible; a partial order returns
			// false.
			return getAnswerCount() >= lineUpList.size();
		}
	}

	@Override
	public EBagDataResult getUserAnswer() {

		EBagDataResult result=new EBagDataResult();
		result.setId(String.valueOf(question.getId()));
		result.setAnswerType(AnswerType.SORT_ANSWER);
		
		ArrayList<String> answers=new ArrayList<String>();
			
		if(lineUpList!=null){
			List<Integer> positions=new ArrayList<Integer>();
			for (int i = 0; i < lineUpList.size(); i++) {
				String str=null;
				TextView tv = lineUpList.get(i);
				// Only filled slots count, and they form the prefix, so positions keeps the user's
				// order.
				if (!TextUtils.isEmpty(tv.getText())&&tv.getVisibility()==View.VISIBLE) {
					str=((TextView)tv.getTag(R.id.sorting_num_id)).getText().toString();
					positions.add(Integer.parseInt(str.substring(0,str.indexOf('.')))-1);
				}
			}			
		
			for(int j=0;j<positions.size();j++){
				int num=positions.get(j);
				// Turns each picked row into its original option index. With questionList
				// [D,C,B,A] and picks labelled 2 then 4, positions is [1,3], giving C and A and so
				// answers ["2","0"]. Duplicate option texts resolve to the first match.
				for(int k=0;k<sortAnswer.size();k++){
					if(questionList.get(num).equals(sortAnswer.get(k))){
						answers.add(String.valueOf(k));
						break;
					}
				}
			}
		}
		result.setAnswers(answers);
		return result;
	}
	

	// 结果显示
	@Override
	public void loadResult(boolean scoreFlag) {
	    if(mResultLoadListener!=null) mResultLoadListener.OnResultLoadCompleted();
	}

	@Override
	public void showResult() {
		LinearLayout layoutErrorOrRight = null;
		RelativeLayout layoutError = null;// 错误布局
		TextView correctForExample = null;
		FrameLayout layoutForExampleTrue = null;
		// Only the first call inflates the stub. On later calls these locals stay null, so the
		// layout and answer-text tweaks below are skipped and only tv_result and iv_result are
		// updated.
		if (tv_result == null && iv_result == null) {
			View parseView = this.viewStub.inflate();
			iv_result = Util.initResultImage(parseView);
			tv_result = Util.initResultText(parseView);
			layoutErrorOrRight = Util.initResultLayout(parseView);
			layoutError = Util.initErrorLayout(parseView);
			layoutError.setVisibility(View.VISIBLE);
			
			correctForExample = Util.initCorrectText(parseView);
			layoutForExampleTrue = Util.initAnswerLayout(parseView);
		}
		StringBuffer sb=new StringBuffer();
		// Converts zero-based digits to one-based, comma-joined numbers. For example, "201"
		// becomes "3,1,2".
		for(int i=0;i<rightAnswer.length();i++){
			int count=Integer.parseInt(String.valueOf(rightAnswer.charAt(i)))+1;
			sb.append(String.valueOf(count));
			sb.append(",");
		}	
		// This local shadows the field for the rest of the method.
		String rightAnswer="";
		// An empty rightAnswer (no options) yields "" instead of failing on the trailing-comma
		// cut.
		if(sb.length()>=1){
			rightAnswer=sb.substring(0, sb.length()-1);
		}
		boolean isUserAnswerRight = isUserAnswerRight();
		Util.showResult2(isUserAnswerRight, iv_result, tv_result,rightAnswer);
		if (layoutErrorOrRight != null) {
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llParams.setMargins(10, 26, 10, 24);
			layoutErrorOrRight.setLayoutParams(llParams);
		}
		// The wrong-answer text is set after showResult2 and overrides whatever that call wrote
		// into tv_result.
		if (!isUserAnswerRight) {
			tv_result.setText("很遗憾，回答错误。");
			if (correctForExample != null) {
				correctForExample.setText("正确答案：" + rightAnswer);
			}
			if (layoutForExampleTrue != null) {
				layoutForExampleTrue.setVisibility(View.GONE);
			}
		} else {
		    if(layoutError!=null) layoutError.setVisibility(View.GONE);

		}
	}

	@Override
	public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {
		
	}

	
	@Override
	public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
		
	}

	@Override
	public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
		mResultLoadListener=listener;
	}

	@Override
	public void setChoiceStyle(int testId, int choiceStyle) {
		
	}

	@Override
	public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener spokenListener) {
		
	}

	@Override
	public void connectPlay() {
		
	}

	@Override
	public void stopPlay() {
		
	}

	@Override
	public void pausePlay() {
		
	}

	@Override
	public void destoryPlay() {
		
	}

	@Override
	public void toggleComposition(boolean show) {
		
	}
	
	@Override
	public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

	}

	@Override
	public String getRightAnswer() {
		return null;
	}



	@Override
	public void setEnableAnswer(boolean isEnable) {
		// Listeners and the enabled state are switched together, so disabled rows neither react
		// nor appear active.
		if(lineUpList==null||lineDownList==null)return;
		for(ExerciseTextView tv:lineDownList){
			if(isEnable){
				tv.setOnClickListener(this);
			}else{
				tv.setOnClickListener(null);
			}
			tv.setEnabled(isEnable);
		}
		for(ExerciseTextView tv:lineUpList){
			if(isEnable){
				tv.setOnClickListener(this);
			}else{
				tv.setOnClickListener(null);
			}
			tv.setEnabled(isEnable);
		}
	}

	@Override
	public void showTeacherAnswer() {
		if (tav == null)
			return;
		tav.inflate();
		// 正确答案序号以字符'1'起始
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<rightAnswer.length();i++){
			// Adding 49 (the char code of '1') to a digit gives its one-based character, so "201"
			// becomes "3,1,2", as in showResult.
			sb.append(String.valueOf((char) (Integer.parseInt(String.valueOf(rightAnswer.charAt(i))) + 49)));
			sb.append(",");
		}
		String answer = sb.length() >= 1 ? sb.substring(0, sb.length() - 1) : "";
		tav.setAnswerText(answer);
	}

	@Override
	public void setOnUploadListener(DecodeListener.OnUploadListener uploadListener) {
		
	}

	@Override
	public void setOnChangeToNextDecodeListener(
			DecodeListener.OnChangeToNextDecodeListener listener) {
	
	}

	@Override
	public void setOnSpokenStateChanged(int state) {
		
	}

	@Override
	public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
		return null;
	}

	@Override
	public View getDecodeAnswerView(Context context, String item) {
		return null;
	}


	@Override
	public void showDialog(boolean isShow) {
		
	}

	@Override
	public EditWindow.OnEnterListener getEnterListener() {
		return null;
	}

	@Override
	public boolean isUploadComplete() {
		// This class keeps no upload state, so it always reports complete.
		return true;
	}

	@Override
	public void setUserSpokenSocre(String score, ArrayList<Words> wordlist,
			boolean wordYesNo, int i) {

		
	}
	
	@Override
	public String getSpokenInputValues() {
		return "";
	}

	@Override
	public void clear() {
	
	}

	/**
	 * 初始化相应的以及排列顺序
	 * 
	 * @param questionId
	 */
	private void initAnswerList(int questionId) {
		// With no options, questionList and rightAnswer stay empty.
		if (sortAnswer == null)
			return;

		// 对题目的id去掉后三位
		String idStr = String.valueOf(questionId);
		// Drops the last three digits: for example, 123456 becomes "123". Ids of one to three
		// digits are used whole.
		if (idStr.length() >= 4) {
			idStr = idStr.substring(0, idStr.length() - 3);
		}

		int id = Integer.parseInt(idStr);
		int idSize = idStr.length();
		// 得到数据结构中元素的个数
		int answerSize = sortAnswer.size();

		// 通过算法迭代获取所有的序列集合
		StringBuffer answerNumber = new StringBuffer();
		if (idSize < answerSize) {
			// A one-digit id is seeded with two values, id+1 and then id (for example, 5 becomes
			// "65"), because the loop below reads two digits.
			if (idSize <= 1) {
				answerNumber.append(id + 1);
				answerNumber.append(id);
			} else {
				answerNumber.append(id);
			}
			List<Integer> listInt = new ArrayList<Integer>();
			for (int i = 0; i < answerNumber.length(); i++) {
				char temp = answerNumber.charAt(i);
				listInt.add(Integer.parseInt(String.valueOf(temp)));
			}
			// Each pass prepends (first digit + second digit) % 10. For id 123 with four options:
			// (1+2)%10 = 3, so "123" becomes "3123".
			while (answerNumber.length() < answerSize) {
				int num = (listInt.get(0) + listInt.get(1)) % 10;
				listInt.add(0, num);
				answerNumber.reverse().append(num).reverse();
			}
		} else {// 如果题目id的长度不小于集合元素个数,则取从后面算起长度相同的字段,赋值给answerNumber
			String s = String.valueOf(id);
			// Keeps the trailing digits: for example, id 12345 with three options gives "345".
			answerNumber.append(s.substring(s.length()-answerSize, s.length()));
		}
		// 根据序列,依次从答案列表中取得值
		// 最终保证进入题目的问题集合中的答案和List<String> sortAnswer顺序相同即可,同时保证questionList中的元素跟sortAnswer一致。
		List<String> tempList=new ArrayList<String>(sortAnswer);
		for (int i = 0; i < answerSize; i++) {
			String answer;
			// Reads answerNumber from its last digit backward. Each digit, modulo the remaining
			// count, picks an option. With "3123" and [A,B,C,D]: 3%4 picks D, 2%3 picks C, 1%2
			// picks B, 3%1 picks A, giving [D,C,B,A].
			answer = tempList.get(Integer.parseInt(String.valueOf(answerNumber.charAt(answerSize-i-1)))%tempList.size());

			questionList.add(answer);
			// remove(Object) drops the first equal element, so each picked option leaves the pool
			// exactly once.
			tempList.remove(answer);
		}
		
		//将答案的顺序与原始顺序比较,得到准确的顺序
		for(int i=0;i<sortAnswer.size();i++){
			for(int j=0;j<questionList.size();j++){
				if(questionList.get(j).equals(sortAnswer.get(i))){
					// For [D,C,B,A], option A sits at 3, B at 2, C at 1 and D at 0, so rightAnswer
					// becomes "3210".
					rightAnswer.append(j);
					break;
				}
			}
		}
	}

	/**
	 * 获得答案的个数
	 * 
	 * @return
	 */
	private int getAnswerCount() {
		int count = 0;
		for (ExerciseTextView et_view : lineUpList) {
			if (et_view.getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	// 点击事件
	@Override
	public void onClick(View v) {

		if (v == null)
			return;
		// Only rows built by getDecodeViews carry this tag; other views are ignored.
		if (v.getTag(R.id.sorting_text_id) == null)
			return;

		// Taps within 500 ms of the last accepted one are dropped before any row moves, and the
		// tip check below is skipped too.
		if (isFastClick()) {
			return;
		}

		if (v.getTag(R.id.sorting_text_id) instanceof Integer) {
			int tagId = (Integer) v.getTag(R.id.sorting_text_id);

			if(tagId>=questionList.size()+TAG_TEXT_VIEW_ID){ 	//上移数据,从下列表移至上列表
				tagId-=TAG_TEXT_VIEW_ID;
				// 要移动的文本id
				int move_text_id = tagId-questionList.size();
				// 放入上列表中第一个空位
				for (int i = 0; i < questionList.size(); i++) {
					ExerciseTextView up_tv = lineUpList.get(i);
					// Because filled slots form a prefix, the first GONE slot is the one right
					// after the user's current order.
					if (up_tv.getVisibility() == View.GONE) {
						TextView tv=(TextView)(up_tv.getTag(R.id.sorting_num_id));				
						String quesStr = questionList.get(move_text_id);						
						Parser.parse(up_tv, quesStr);	
									
						SpannableStringBuilder	builder=OptionUtil.handleOptionText(up_tv.getText(),400,270);
						if(!TextUtils.isEmpty(builder)){
							up_tv.setText(builder);
						}
						// The upper label copies the lower row's number, which grading and
						// getUserAnswer parse back.
						tv.setText(move_text_id + 1 + ".");
						tv.setVisibility(View.VISIBLE);
						up_tv.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
						((View)v.getTag(R.id.sorting_num_id)).setVisibility(View.GONE);
						break;
					}
				}
			}else{  //下移动数据,从上列表中移至下列表中
				// 要移动去的文本id
				int move_out_text_id=tagId-TAG_TEXT_VIEW_ID;
				boolean isLastMove=false;
				// The clicked slot counts as the last one either when it is the final slot or when
				// the slot after it is empty. Either way, hiding it alone keeps the prefix intact.
				if(move_out_text_id>=lineDownList.size()-1){  //如果不小于下列表的数据减一的长度,默认移动的为最后一个
					isLastMove=true;
				}else if(lineUpList.get(move_out_text_id+1).getVisibility()==View.GONE){ //如果移动的数据的下一个视图不可见,同样表示需要交换的为最后一个视图
					isLastMove=true;
				}
			
				String text=null;
				// The upper row is matched to its lower row by the displayed text, not by index;
				// with duplicate texts, the first matching lower row is restored.
				if(!TextUtils.isEmpty(lineUpList.get(move_out_text_id).getText())){
					text=lineUpList.get(move_out_text_id).getText().toString();
				}
				if (!TextUtils.isEmpty(text)) {
					for (int i = 0; i < questionList.size(); i++) {
						ExerciseTextView down_tv = lineDownList.get(i);
						String down_text = down_tv.getText().toString();
						if (down_text.equals(text)) {
							down_tv.setVisibility(View.VISIBLE);
							((View)(down_tv.getTag(R.id.sorting_num_id))).setVisibility(View.VISIBLE);
							if(isLastMove){
								v.setVisibility(View.GONE);
								((View)v.getTag(R.id.sorting_num_id)).setVisibility(View.GONE);
							}else{
								int j=0;
								// Shifts each later visible row back one slot, copying both text
								// and label. j ends at the last visible slot, which is then
								// hidden. For example, with slots 0 to 3 filled and slot 1
								// clicked: 1 takes 2, 2 takes 3, and 3 is hidden.
								for(int k=move_out_text_id + 1;k<lineUpList.size();k++){
									TextView next=lineUpList.get(k);							
									if(next.getVisibility()==View.VISIBLE){
										j=k;
										TextView last=lineUpList.get(k-1);
										last.setText(next.getText());		
										((TextView)last.getTag(R.id.sorting_num_id)).setText(((TextView)next.getTag(R.id.sorting_num_id)).getText());
									}
								}
								lineUpList.get(j).setVisibility(View.GONE);
								((View)lineUpList.get(j).getTag(R.id.sorting_num_id)).setVisibility(View.GONE);
							}
							break;
						}
					}
				}
			}
		}
		
		//根据上题目的信息适时的显示文字提示
		mTipTextView.setVisibility(View.VISIBLE);
		for(int i=0;i<lineUpList.size();i++){
			TextView tv=lineUpList.get(i);
			if(tv.getVisibility()==View.VISIBLE){
				mTipTextView.setVisibility(View.GONE);
				break;
			}
		}
		}

	/**
	 * 判断是否为连续点击
	 * @return
	 */
	private boolean isFastClick() {
		long clickTime = System.currentTimeMillis();
		long timeDifference = clickTime - lastClickTime;
		// A difference of zero or less (same millisecond or clock moved back) is not treated as
		// fast, and only accepted clicks update lastClickTime.
		if (0 < timeDifference && timeDifference < 500) {
			return true;
		}
		lastClickTime = clickTime;
		return false;
	}
}
