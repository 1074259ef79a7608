/*
 * Turns a multiple-choice question into views: a title parsed from the question content, one row
 * per option lettered from 'A', and, in the cached layout path, a row of letter check boxes that
 * record the pick. Each check change rebuilds mUserAnswer from all checked boxes in option order
 * and writes the same letters into the last blank of the title. That answer is compared
 * case-insensitively with the correct letters joined without spaces, and getUserAnswer packs it
 * into an EBagDataResult. init must run before any getDecodeViews call, and showResult and
 * showTeacherAnswer need the stubs that the two-argument getDecodeViews creates. The playback,
 * upload and listener hooks have empty bodies.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.mark.Space;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseCheckBox;
import cn.dorvemex.exerciseanalysis.widget.ExerciseRadioButton;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles two kinds of input: ExerciseCheckBox option rows through OnChecked and plain CheckBox
 * letter boxes through onCheckedChanged, and both write the same mUserAnswer and blank.
 */
class MultipleChoiceDecoder extends BaseDecoder
		implements DecoderInterface, ExerciseCheckBox.OnCheckedListener, CompoundButton.OnCheckedChangeListener {
	// 用户答案
	private String mUserAnswer;
	/**
	 * Letter boxes from the three-argument getDecodeViews, one per option, with index 0 for 'A'.
	 */
	private CheckBox[] mCheckBox;
	/**
	 * Option rows from the two-argument getDecodeViews; OnChecked and setEnableAnswer walk this
	 * array.
	 */
	private ExerciseCheckBox[] array_ecb;
	private DecodeListener.OnResultShowListener mResultShowListener;
	private ViewStub viewStub;
	private TextView tv_result;
	private ImageView iv_result;
	/**
	 * Last blank in the title; start and end bound the letters written there, and end is moved
	 * after each rewrite so that the next replace covers exactly the earlier text.
	 */
	private Space answerSpace;
	private TeacherAnswerView tav;
	private View view;
	private LinearLayout newAnsView;
	private int bgAns=-1,bgChoise=-1;
	/**
	 * The answer given to init, used only to pre-check letter boxes; mUserAnswer is filled by the
	 * check handlers instead.
	 */
	private String useranswer;

	@Override
	public void init(EBagQuestion question, String userAnswer) {
		this.question = question;
		this.useranswer=userAnswer;
	}
	
	@Override
	public EBagQuestion getEBagQuestion() {
		return question;
	}
	
	@Override
	public View[] getDecodeViews(Context context, String type) {
		tv_title = new ExerciseTextView(context);
		Util.setDefaultTitle(tv_title);
		Parser.parse(tv_title, question.getContent());
		tv_title.setTextColor(Color.BLACK);
		try {
			// If this call fails, the catch leaves answerSpace unchanged, and while it is null
			// selections skip writing into the title.
			answerSpace = tv_title.getSpace().getLast();
		} catch (Exception e) {
			e.printStackTrace();
		}

		EBagQuestion.AccessoryBean accessory = question.getAccessory().get(0);
		List<String> options = accessory.getOptions();
		accessory.getType();
		int len = options.size();
		// Slots are the title at 0, the options at 1 to len, the result stub at len+1 and the
		// teacher stub at len+2, so four options give seven views.
		View[] views = new View[len + 3];
		int index = 0;
		// The letter labels each row and also serves as its id, so option 'A' gets id 65.
		char ch = 'A';
		int i = 1;

		views[index] = tv_title;


		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Util.dp2px(context, 36);
		lp.leftMargin = 5;

		array_ecb = new ExerciseCheckBox[len];
		ExerciseCheckBox ecb;
		for (String stt : options) {
			ecb = new ExerciseCheckBox(context);
			ecb.setText(ch, stt);
			ecb.setTextColor(Color.BLACK);
			ecb.setId(ch);
			ecb.setOnCheckedListener(this);
			ecb.getView().setLayoutParams(lp);
			// i starts at 1 because slot 0 holds the title, so the array index is one less.
			array_ecb[i - 1] = ecb;
			views[i] = ecb.getView();
			i++;
			ch++;
		}
		viewStub = Util.getResultView(context);
		views[views.length - 2] = viewStub;
		// 老师答案回答布局
		tav = new TeacherAnswerView(context);
		views[views.length - 1] = tav.getViewStub();

		return views;
	}
	@SuppressLint("ResourceType")
	
@Override
public View getDecodeViews(Context context, String type,int textColor) {
	// Built once, so later calls return the cached layout and ignore a new textColor.
	if(decodeLayout!=null){
		return decodeLayout;
	}
	initView(context, R.layout.layout_decode_view);
	Util.setDefaultTitle(tv_title);
	Parser.parse(tv_title, question.getContent());
	tv_title.setTextColor(textColor);
	view=LayoutInflater.from(context).inflate(R.layout.answer_decode_view, null, false);
	newAnsView = (LinearLayout) view.findViewById(R.id.decode_answer_view);

	
	// Guarded here, unlike the try in the other builder, so a title without blanks leaves
	// answerSpace as it was.
	if (tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
		answerSpace = tv_title.getSpace().getLast();
	}

	EBagQuestion.AccessoryBean accessory = question.getAccessory().get(0);
	List<String> options = accessory.getOptions();
	mCheckBox = new CheckBox[options.size()];
	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	lp1.bottomMargin = Util.dp2px(context, 36);
	lp1.leftMargin = Util.dp2px(context, 5);
	ExerciseRadioButton ecb;

	int index = 0;
	char cs='A';
	for (String stt : options) {

		// These rows have no listener, so in this layout the answer comes only from the letter
		// boxes below.
		ecb = new ExerciseRadioButton(context);
		ecb.setRadioImage(R.drawable.exerciseanalysis_single_choice_selector);
		ecb.setText(cs, stt, Color.BLACK);
		ecb.setTextColor(textColor);
		ecb.setId(cs);
		ecb.getView().setLayoutParams(lp1);
		decode_content.addView(ecb.getView());

		CheckBox cb = new CheckBox(context);

		// Weight 1 spreads the letter boxes evenly across the row, each 48dp tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Util.dp2px(context, 48), 1);
		lp.setMarginStart(Util.dp2px(context, 5));
		lp.setMarginEnd(Util.dp2px(context, 5));
		cb.setLayoutParams(lp);
		cb.setGravity(Gravity.CENTER);
		cb.setId(cs);
		cb.setText(String.valueOf(cs));
		cb.setOnCheckedChangeListener(this);
        cb.setBackgroundResource(R.drawable.homeword_anwers_select);
        cb.setTextColor(context.getResources().getColorStateList(R.drawable.homework_anwers_txt_select));
		// The transparent button drawable hides the default check mark, so only the background
		// selector shows the state.
		Drawable btnDrawable = new ColorDrawable(0x00000000);//透明的drawable
		cb.setButtonDrawable(btnDrawable);
		mCheckBox[index] = cb;

		// The listener is already attached, so this pre-check runs onCheckedChanged and fills
		// mUserAnswer and the blank. Matching uses contains: an init answer of "AC" starts boxes A
		// and C checked.
		if(this.useranswer!=null && this.useranswer.contains(String.valueOf(cs))){
		cb.setChecked(true);
		}
		newAnsView.addView(cb);
		 index++;
		 cs++;
	}
	decode_ans.addView(newAnsView);

	return decodeLayout;
}
@Override
public View getDecodeAnswerView(Context context, String type) {
	if(decodeLayout==null){
		// Builds the layout first so that newAnsView and decode_ans exist.
		getDecodeViews(context, type,Color.BLACK);
		
	}
	// Hides the answer row inside the decode layout and returns the row of letter boxes, detached from it.
	decode_ans.setVisibility(View.GONE);
	decode_ans.removeView(newAnsView);
	return newAnsView;

	
	
}

	@Override
	public void showParseViews(boolean showParse,boolean hideAnswer) {
		if (parseDatasView == null) {
			return;
		}
		if (decode_ans == null) {
			return;
		}
		// showParse swaps the parse panel for the answer row, and hideAnswer then hides the answer
		// row in either case.
		if (showParse) {
			parseDatasView.setVisibility(View.VISIBLE);
			decode_ans.setVisibility(View.GONE);
		} else {
			parseDatasView.setVisibility(View.GONE);
			decode_ans.setVisibility(View.VISIBLE);
		}
		if(hideAnswer){
			decode_ans.setVisibility(View.GONE);
		}
	}
	@Override
	public void setParseDatas(String video, String sb_answer, String parse) {
		if (parseDatasView != null) {
			parseDatasView.setDatas(video, sb_answer, parse);
		}
		
	}
	@Override
	public void connectPlay() {
		
		
	}
	@Override
	public void stopPlay() {
		
		
	}
	@Override
	public void destoryPlay() {
		
		
	}
	@Override
	public void pausePlay() {
		
		
	}
	@Override
	public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {
		
		
	}
	@Override
	public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener mSpokenClickListener) {
		
		
	}
	@Override
	public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener l) {
		
		
	}

	@Override
	public boolean isUserAnswerRight() {
		// An unanswered question, or one with no correct answer, counts as wrong. Otherwise the
		// order matters: "AC" matches ["A","C"], and the handlers always list letters in option
		// order.
		if (mUserAnswer == null) {
			return false;
		}
		if (question.getCorrectAnswer() == null) {
			return false;
		}
		String correctAnswer = getRightAnswer();
		if (mUserAnswer.equalsIgnoreCase(correctAnswer)) {
			return true;
		}
		return false;
	}

	@Override
	public EditWindow.OnEnterListener getEnterListener() {
		return null;
	}

	@Override
	public boolean isHaveReply() {
		return mUserAnswer != null;
	}

	@Override
	public String getSpokenInputValues() {
		return "";
	}

	@Override
	public void setOnSpokenStateChanged(int state) {
	}

	@Override
	public String getRightAnswer() {
		// Joins the letters with no separator, so ["A","C"] gives "AC", the same form that
		// mUserAnswer takes.
		StringBuffer buffer = new StringBuffer();
		if (question.getCorrectAnswer() != null) {
			for (int i = 0; i < question.getCorrectAnswer().size(); i++) {
				buffer.append(question.getCorrectAnswer().get(i));
			}
		}
		return buffer.toString();

	}

	@Override
	public EBagDataResult getUserAnswer() {

		EBagDataResult result = new EBagDataResult();
		result.setId(String.valueOf(question.getId()));
		result.setAnswerType(AnswerType.MULTIPLE_CHOICE);
		ArrayList<String> values = new ArrayList<String>();
		// An unanswered question still stores one null entry.
		values.add(0, mUserAnswer);
		result.setAnswers(values);

		return result;
	}

	@Override
	public void loadResult(boolean canShowAnswer) {
		// Only notifies the listener; nothing is loaded here.
		if (mResultShowListener != null) {
			mResultShowListener.OnResultLoadCompleted();
		}

	}

	@Override
	public void showResult() {
		// Inflates the result stub on the first call only; later calls reuse the views found then.
		if (tv_result == null && iv_result == null) {
			View view = viewStub.inflate();
			iv_result = Util.initResultImage(view);
			tv_result = Util.initResultText(view);

		}

		// Shows the question's own answer text unless, once whitespace is removed, it is empty or
		// just "<p></p>"; in that case it shows the correct letters joined with spaces.
		if(!TextUtils.isEmpty(question.getAnswer())&&!TextUtils.isEmpty(question.getAnswer().replaceAll("\\s*", ""))&&!question.getAnswer().replaceAll("\\s*", "").equals("<p></p>")){
			Util.showResult2(isUserAnswerRight(), iv_result, tv_result,
					question.getAnswer());
		}else{
				Util.showResult2(isUserAnswerRight(), iv_result,
						tv_result, getCorrectAnswer());
		}
		

	}

	@Override
	public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
		mResultShowListener = listener;

	}

	@Override
	public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

	}

	@Override
	public boolean isUploadComplete() {
		return true;
	}

	@Override
	public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
	}

	@Override
	public void clear() {
		// Only logs; no state is reset.
		Log.d("MultipleChoiceDecoder", "---clear---");
	}

	@Override
	public void setEnableAnswer(boolean enable) {
		// Walks the option rows that only the two-argument getDecodeViews fills.
		for (ExerciseCheckBox ecb : array_ecb) {
			ecb.setEnabled(enable);
		}
	}

	@Override
	public void showTeacherAnswer() {
		// Inflates the teacher stub and then picks the text with the same fallback as showResult.
		tav.inflate();
		if(!TextUtils.isEmpty(question.getAnswer())&&!TextUtils.isEmpty(question.getAnswer().replaceAll("\\s*", ""))&&!question.getAnswer().replaceAll("\\s*", "").equals("<p></p>")){
			tav.setAnswerTextByParser(question.getAnswer());
		}else{
			tav.setAnswerTextByParser(getCorrectAnswer());
		}
	}

	public void showUserAnswer(String res) {
		if (TextUtils.isEmpty(res)) {
			return;
		}

		for (int i = 0; i < res.length(); i++) {
			// Each letter goes through OnChecked, which rebuilds the answer from the checked boxes;
			// the letters themselves do not check any box.
			OnChecked(true, res.charAt(i));
		}
	}

	@Override
	public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
		return null;
	}
	
	@Override
	public void setChoiceStyle(int ans, int choise) {
		// Only stores the values; the field defaults of -1 mean none was given.
		this.bgAns=ans;
		this.bgChoise=choise;
	}
	private void handleChoice(View view, boolean isChecked) {
		Character ch = (Character) view.getTag();
		if (answerSpace != null) {
			// An empty builder gives an empty string, so the blank is cleared and end moves back
			// to start.
			String answer = new StringBuilder().toString();
			Editable editable = tv_title.getEditableText();
			editable.replace(answerSpace.start, answerSpace.end, answer);
			answerSpace.end = answerSpace.start + answer.length();
			tv_title.setText(editable, TextView.BufferType.EDITABLE);
		}
	}
	
	//点击后触发
	@Override
	public void OnChecked(boolean isChecked, int id) {
		// Collects the checked letters in option order into mUserAnswer and the blank, as
		// onCheckedChange does for the letter boxes.
		StringBuilder sb = new StringBuilder();
		for (ExerciseCheckBox ecb : array_ecb) {
			if (ecb.isChecked()) {
				// getId returns the char given to setId, cast back to a letter: id 65 gives 'A'.
				sb.append((char) ecb.getId());
			}
		}
		String answer = sb.toString();
		// An empty selection stores null, so isHaveReply turns false and isUserAnswerRight returns
		// false.
		mUserAnswer = TextUtils.isEmpty(answer) ? null : answer;
		if (answerSpace != null) {
			Editable editable = tv_title.getEditableText();
			editable.replace(answerSpace.start, answerSpace.end, answer);
			// Moving end keeps the bounds on the new letters: with start 10, writing "AC" sets end
			// to 12, so the next replace overwrites both.
			answerSpace.end = answerSpace.start + answer.length();
			tv_title.setText(editable, TextView.BufferType.EDITABLE);
		}
	}

	@Override
	public void showDialog(boolean isShow) {
		
	}

	@Override
	public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {
		
	}

	@Override
	public void toggleComposition(boolean isComposition) {
		
	}

	@Override
	public void setUserSpokenSocre(String socreStr,
			ArrayList<Words> listWordMoreImfo, boolean bTypeTxt,
			int nTotalWordCount) {
		
	}
	
	
	/**
	 * Joins the letters with spaces, so ["A","C"] gives "A C". A missing or empty list gives an
	 * empty string.
	 */
	private String getCorrectAnswer(){
		 StringBuilder sb=new StringBuilder();
		 if(question.getCorrectAnswer()==null){
			 return "";
		 }
		 for(String  answer:question.getCorrectAnswer()){
			 sb.append(answer);
			 sb.append(" ");
		 }
		 if(sb.length()>0){
			 // Removes the trailing space left after the last letter.
			 sb.deleteCharAt(sb.length()-1);
		 }
		 return sb.toString();
	}
	
	/**
	 * Collects the checked letters in option order, so checking C and then A still gives "AC". An
	 * empty selection clears mUserAnswer and the blank text.
	 */
	private void onCheckedChange() {
		StringBuilder sb = new StringBuilder();
		for (CheckBox cb : mCheckBox) {
			if (cb == null) {
				continue;
			}
			if (cb.isChecked()) {
				// The text is the single letter set when the box was built.
				sb.append(cb.getText());
			}
		}

		String answer = sb.toString();
		mUserAnswer = TextUtils.isEmpty(answer) ? null : answer;
		if (answerSpace != null) {
			Editable editable = tv_title.getEditableText();
			editable.replace(answerSpace.start, answerSpace.end, answer);
			answerSpace.end = answerSpace.start + answer.length();
			tv_title.setText(editable, TextView.BufferType.EDITABLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box change rescans every box, not only the one that changed.
		onCheckedChange();
	}

}
