/*
 * Shows a pinyin speaking exercise, sends its syllables to a recording listener and colours them
 * by the scores that come back. getDecodeViews must run first: it binds the views, loads a pinyin
 * display map and an initials map from assets, creates the player and splits the question content
 * into the segments held in WordsArray. Clicks go to the OnSpokenClickListener, and the start
 * click carries the text built by getSpokenInputValues. The host then drives the buttons through
 * setOnSpokenStateChanged and delivers results through setUserSpokenSocre. One MediaPlayer field
 * serves both the original-audio button and the feedback sounds, and isCanplay decides whether a
 * finished async prepare may start playback.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 口语评测拼音解析类
 */
@SuppressLint("ResourceType")
public class SpokenSpellDecoder extends BaseDecoder implements DecoderInterface,View.OnClickListener
		,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{
	//评测输入时每段拼音前面依次使用的汉字
	private static final String SPOKEN_WORD = "星河学苑在线讲堂";
	//语音题图片
	private ImageView mContentImg;
	//语音的控制布局
	private RelativeLayout control_layout;


	/**
	 * Answer text given to init or to the latest non-empty scoring result; getUserAnswer returns
	 * it and setUserSpokenSocre writes it into the answer blank.
	 */
	private String useranswer;
	//语音播放器
	private MediaPlayer mediaPlayer;
	private TextView replayImg;
	private ImageView stopImg;
	private ImageView stopBorderImg;
	private ImageView nextImg;
	private ImageView startImg;
	private TextView tipsControl;
	private View tips_divide;
	private LinearLayout mTipsLayout;
	private TextView tips_txt;
	private TextView mTipBtn;
	private LinearLayout replayVideo;
	private TextView nextTxt;

	/**
	 * Receives the start, stop, replay and next clicks; onClick does nothing until it is set.
	 */
	private SpokenTestDecoder.OnSpokenClickListener listener;
	//语音播放动画
	private AnimationDrawable animationDrawable;
	//停止布局
	private RelativeLayout stopVoice;
	//评测中布局
	private RelativeLayout loadLayout;
	//开始停止动画
	private Animation animation;
	private Context context;
	//录音状态
	private static final int STATE_SPOKEN_START = 0;
	private static final int STATE_SPOKEN_STOP = 1;
	private static final int STATE_SPOKEN_FINISH_START = 2;
	private static final int STATE_SPOKEN_FINISH_STOP = 3;
	private static final int STATE_SPOKEN_LOADDING = 4;
	//把用户评价的结果分解
	private List<Words> words = new ArrayList<>();

	/**
	 * Last blank registered on the title view when the views were built; when it is null, no
	 * answer text is written into the title.
	 */
	private Space answerSpace;


	//声母字典
	private Map<String,String> initials;
	/**
	 * 题目中得拼音和汉字
	 */
	private Map<String,String> wordsContent;
	/**
	 * Content split into syllable segments, with each "=" or "-" kept as its own item; built by
	 * getPinYinArrays and walked by both setUserSpokenSocre and dealwithPinYin.
	 */
	private List<String> WordsArray = new ArrayList<>();
	//语音得系统状态
	private int state = STATE_SPOKEN_START;
	/**
	 * 是否是点击状态
	 */
	private Boolean isStart = false;
	//播放用到得变量
	private boolean isCanplay = true;

	//是否点击录音过
	private boolean isRecorded = false;



	/**
	 * Only stores the question and the answer, but getContent and getUserAnswer read the question,
	 * so init has to run before getDecodeViews.
	 */
	@Override
	public void init(EBagQuestion question, String t) {
		this.question = question;
		this.useranswer = t;
	}

	@Override
	public void connectPlay() {

	}

	@Override
	public View[] getDecodeViews(Context context, String t) {

		return new View[0];
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View getDecodeViews(Context context, String t, int showType) {
		View v = View.inflate(context, R.layout.layout_decode_spoken, null);
		this.context = context;
		tv_title = (ExerciseTextView) v.findViewById(R.id.content_text);
		startImg = v.findViewById(R.id.start_voice_img);
		replayImg = v.findViewById(R.id.replay_video_img);
		mContentImg = v.findViewById(R.id.content_voice);
		nextImg = v.findViewById(R.id.next_video_img);
		stopVoice = v.findViewById(R.id.stop_voice);
		nextTxt = v.findViewById(R.id.next_video_txt);
		stopImg = v.findViewById(R.id.stop_voice_rotate_img);
		stopBorderImg = v.findViewById(R.id.stop_voice_img);
		tipsControl = v.findViewById(R.id.video_control_txt);
		replayVideo = v.findViewById(R.id.replay_video);
		tips_txt = v.findViewById(R.id.tips_txt);
		mTipsLayout = v.findViewById(R.id.tips_layout);
		tips_divide = v.findViewById(R.id.tips_divide);
		mTipBtn = v.findViewById(R.id.tips_view);
		control_layout = v.findViewById(R.id.control_layout);
		animation = AnimationUtils.loadAnimation(context, R.anim.exercise_spoken_ratate);

		loadLayout = v.findViewById(R.id.progress_layout);



		// The last Space is taken as the blank that receives the spoken answer text.
		if(tv_title.getSpace() != null && tv_title.getSpace().size() > 0){
			answerSpace = tv_title.getSpace().getLast();
		}

		mTipBtn.setOnClickListener(this);
		stopVoice.setOnClickListener(this);
		startImg.setOnClickListener(this);
		replayImg.setOnClickListener(this);
		nextImg.setOnClickListener(this);
		// Each map is read once per decoder and kept when the views are rebuilt; a failed read
		// leaves an empty map, so every segment then passes through unchanged.
		if(wordsContent == null){
			wordsContent = getAssertsFile(context,"sound/pinyin.json");
		}
		if(initials == null){
			initials = getAssertsFile(context,"sound/initials.json");
		}

		// Set before the setOnSpokenStateChanged call below so that call can touch the freshly
		// bound views; any earlier call only recorded the state.
		isStart = true;
		//初始化媒体播放器
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		// The original-audio image is shown only when the first accessory has a non-empty first
		// speech path, which onClick later appends to a fixed base address.
		if(question.getAccessory() == null || ! (question.getAccessory().size()>0 && question.getAccessory().get(0).getSpeechs() != null) || question.getAccessory().get(0).getSpeechs().size() <=0 || TextUtils.isEmpty(question.getAccessory().get(0).getSpeechs().get(0))){
			mContentImg.setVisibility(View.GONE);
		}else{
			mContentImg.setVisibility(View.VISIBLE);
			mContentImg.setOnClickListener(this);
		}

		setOnSpokenStateChanged(state);
		// The segments must exist before setText and the scoring call, since both walk WordsArray.
		WordsArray = getPinYinArrays();
		setText();
		// On a first build words is empty and this returns at once; on a rebuild after scoring it
		// recolours the text with the sound muted.
		setUserSpokenSocre(t, (ArrayList<Words>) words, true,0);
		return v;
	}

	@Override
	public View getDecodeAnswerView(Context mContext, String t) {
		View view = View.inflate(mContext, R.layout.layout_decode_spoken, null);

		return view;
	}

	@Override
	public void loadResult(boolean isOnly) {

	}

	@Override
	public boolean isHaveReply() {
		// True once setUserSpokenSocre has accepted a non-empty word list.
		return words != null && words.size() > 0;
	}

	@Override
	public boolean isUserAnswerRight() {
		return false;
	}

	@Override
	public EBagDataResult getUserAnswer() {
		// The answer is reported as a single fill-blank entry holding useranswer, keyed by the
		// question id as a string.
		EBagDataResult result = new EBagDataResult();
		result.setId(String.valueOf(question.getId()));
		result.setAnswerType(AnswerType.FILL_BLANK);
		ArrayList<String> list = new ArrayList<String>();
		list.add(0, useranswer);
		result.setAnswers(list);
		return result;
	}

	@Override
	public boolean isUploadComplete() {
		return false;
	}

	@Override
	public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

	}

	@Override
	public void setEnableAnswer(boolean enable) {

	}

	@Override
	public String getRightAnswer() {
		return null;
	}

	@Override
	public void showResult() {

	}

	@Override
	public void showTeacherAnswer() {

	}

	@Override
	public void showDialog(boolean isShow) {

	}

	@Override
	public void showParseViews(boolean isHide, boolean recommend) {
		// Before getDecodeViews these views are null and the call is ignored.
		if(tips_divide == null || tips_txt == null || control_layout == null){
			return;
		}
		if(isHide){
			tips_txt.setVisibility(View.GONE);
			tips_divide.setVisibility(View.GONE);
			control_layout.setVisibility(View.GONE);
		}else{
			tips_txt.setVisibility(View.VISIBLE);
			tips_divide.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setUserSpokenSocre(String t, ArrayList<Words> words, boolean isMute,int mResult) {
		// A null or empty result leaves the text, the answer and the stored words unchanged.
		if(words == null || words.size() <=0){
			return;
		}
		this.useranswer = t;
		this.words = words;
		if(tv_title == null){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<p>");
		//汉字和拼音的个数是不对应的，有一个汉字可能对应两个拼音，判断拼音的位数对应汉字的结果
		int count = 0;
		// Separators are copied as they are. Every other item, including an empty one, consumes
		// the next score and is shown through getPinYinValues in a colour band: 0 or no score,
		// below 30, below 60, below 80, or 80 and up. For example, with WordsArray [ni, -, hao, =,
		// ma] and scores [85, 0, 45], ni gets the top band, hao the zero band and ma the below-60
		// band.
		for(String s : WordsArray){
			if(Objects.equals(s, "=") || Objects.equals(s, "-")){
				sb.append(s);
			}else{
				int score = 0;
				if(words.size() > count){
					score = words.get(count).getScore();
				}
				if(score == 0){
					sb.append("<font color='#000000' style='word-break:break-word'>");
					sb.append(getPinYinValues(s));
					sb.append("</font>");
				}else if(score < 30){
					sb.append("<font color='#ff2e00' style='word-break:break-word'>");
					sb.append(getPinYinValues(s));
					sb.append("</font>");
				}else if(score < 60){
					sb.append("<font color='#ff6600' style='word-break:break-word'>");
					sb.append(getPinYinValues(s));
					sb.append("</font>");
				}else if(score < 80){
					sb.append("<font color='#ffcc00' style='word-break:break-word'>");
					sb.append(getPinYinValues(s));
					sb.append("</font>");
				}else{
					sb.append("<font color='#1acb06' style='word-break:break-word'>");
					sb.append(getPinYinValues(s));
					sb.append("</font>");
				}
				count++;
			}
		}
		sb.append("</p>");
		// The coloured HTML is parsed into the title view, replacing the plain text from setText.
		Parser.parse(tv_title,sb.toString());
		if(replayVideo != null){
			replayVideo.setVisibility(View.VISIBLE);
		}
		//直接替换speak
		if(answerSpace != null){
			// 把数据填入填空
			// 先利用space找到对应填空的位置
			Editable edittable = tv_title.getEditableText();
			// The blank range is overwritten with t and its end is moved to start plus t.length(),
			// so a later result replaces exactly this text instead of the old range.
			edittable.replace(answerSpace.start, answerSpace.end, t);
			answerSpace.end = answerSpace.start + t.length();
			tv_title.setText(edittable, TextView.BufferType.EDITABLE);
		}
		// mResult is the overall score used to pick the feedback sound.
		playSound(isMute,mResult);


	}

	@Override
	public void pausePlay() {
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		// Clearing isCanplay also keeps a prepare that is still in progress from starting playback
		// in onPrepared.
		isCanplay = false;
	}

	@Override
	public void stopPlay() {

	}

	@Override
	public void destoryPlay() {
		// After the release the field is nulled, so playSound and onClick return early until
		// getDecodeViews builds a new player.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isCanplay = false;
	}

	/**
	 * 设置题目内容部分
     */
	private void setText(){
		// The title is first parsed from the raw content, then overwritten with the plain display
		// text from dealwithPinYin.
		Parser.parse(tv_title, getContent());
		String pinyin = dealwithPinYin();
		tv_title.setText(pinyin);
	}


	/**
	 * Walks the parsed content one character at a time, closing the current segment at each "=" or
	 * "-" and adding the separator after it; the last segment is always added. For example,
	 * "ni-hao=ma" gives [ni, -, hao, =, ma], and a leading or doubled separator yields an empty
	 * segment.
	 */
	private List<String> getPinYinArrays() {
		String pinyin = getContent();
		pinyin = Parser.parse(pinyin).replaceAll("\n", "");
		List<String> list = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < pinyin.length(); i++){
			String a = String.valueOf(pinyin.charAt(i));
			if(Objects.equals(a, "=") || Objects.equals(a, "-")){
				list.add(sb.toString());
				list.add(a);
				sb = new StringBuilder();
			}else{
				sb.append(a);
			}
		}
		list.add(sb.toString());
		return list;
	}

	@Override
	public String getSpokenInputValues() {

		StringBuilder sb = new StringBuilder();
		String pinyin = getContent();
		pinyin = Parser.parse(pinyin).trim();
		// Parsed content that is empty yields an empty input string.
		if(!Objects.equals(pinyin, "")){
			// split drops the separators and any trailing empty pieces, while two separators in a
			// row still give an empty segment. Segment i is prefixed with character i of
			// SPOKEN_WORD, starting again from its first character after the eighth segment.
			String[] pinyins = pinyin.split("[-=]");

			for(int i = 0; i < pinyins.length; i++){
				sb.append(SPOKEN_WORD.charAt(i % SPOKEN_WORD.length()));
				sb.append("(");

				// A segment is replaced by its initials entry when one exists. For example,
				// "ni-hao" with no entries gives the first SPOKEN_WORD character followed by (ni),
				// then the second followed by (hao).
				sb.append(getWords(pinyins[i]));

				sb.append(")");
			}
		}

		return sb.toString();
	}

	/**
	 * Newlines are removed before the lookup so that a segment split across lines still matches a
	 * key.
	 */
	private String getWords(String pinyin2) {
		String pinyin = pinyin2.replaceAll("\n", "");
		if(initials.keySet().contains(pinyin)){
			return initials.get(pinyin);
		}
		return pinyin;
	}

	/**
	 * Prefers the result's charX when it is non-empty and falls back to its word.
	 */
	private String getWord(Words w){
		if(w.getCharX() != null && !Objects.equals(w.getCharX(),"")){
			return w.getCharX();
		}else{
			return w.getWord();
		}
	}
	@Override
	public void toggleComposition(boolean isOpen) {

	}

	/**
	 *
	 * @param score 总得分
     */
	private void playSound(boolean isMute, int score){
		// Muted calls, and calls made before getDecodeViews or after destoryPlay, play nothing.
		if(context == null || mediaPlayer == null || isMute){
			return;
		}
		// The overall score picks the clip: 80 and up, 70 to 79, 60 to 69, or 0 to 59, and only a
		// negative score keeps the default; for example, 75 selects good.
		int res = R.raw.hardwork;
		if(score >= 80){
			res = R.raw.perfect;
		}else if(score >= 70){
			res = R.raw.good;
		}else if(score >= 60){
			res = R.raw.notgood;
		}else if(score >= 0){
			res = R.raw.again;
		}
		// The shared player is released and replaced by one that is created already prepared, so
		// start can follow at once; later original-audio clicks reset and reuse this new player.
		mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context,res);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.start();
		isCanplay = true;
	}
	@Override
	public EditWindow.OnEnterListener getEnterListener() {
		return null;
	}

	@Override
	public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {

	}

	@Override
	public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
		return null;
	}

	@Override
	public EBagQuestion getEBagQuestion() {
		return null;
	}

	@Override
	public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

	}

	@Override
	public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnSpokenStateChanged(int state) {

		this.state = state;
		// Acts only once getDecodeViews has bound the views.
		if(isStart){
			if(state == STATE_SPOKEN_START){
				startImg.setVisibility(View.VISIBLE);
				stopVoice.setVisibility(View.GONE);
				tipsControl.setText("开始录音");
				stopBorderImg.clearAnimation();
				loadLayout.setVisibility(View.GONE);
				// Clearing isRecorded lets the original audio be played again until the next start
				// click.
				isRecorded = false;
			}else if(state == STATE_SPOKEN_STOP){
				startImg.setVisibility(View.GONE);
				stopVoice.setVisibility(View.VISIBLE);
				tipsControl.setText("结束录音");
				loadLayout.setVisibility(View.GONE);
				stopBorderImg.startAnimation(animation);
			}else if(state == STATE_SPOKEN_FINISH_START){
				startImg.setVisibility(View.VISIBLE);
				stopVoice.setVisibility(View.GONE);
				// The finishing start state turns the next button into the submit button.
				nextImg.setBackgroundResource(R.drawable.bg_voice_submit_select);
				stopBorderImg.clearAnimation();
				tipsControl.setText("开始录音");
				loadLayout.setVisibility(View.GONE);
				nextTxt.setText("完成提交");
				isRecorded = false;
			}else if(state == STATE_SPOKEN_FINISH_STOP){
				startImg.setVisibility(View.GONE);
				stopVoice.setVisibility(View.VISIBLE);
				tipsControl.setText("结束录音");
				stopBorderImg.startAnimation(animation);
				loadLayout.setVisibility(View.GONE);
				// Redrawing with setText drops the score colours while a new recording is in
				// progress.
				setText();
			}else if(state == STATE_SPOKEN_LOADDING){
				loadLayout.setVisibility(View.VISIBLE);
				startImg.setVisibility(View.GONE);
				stopVoice.setVisibility(View.GONE);
				tipsControl.setText("正在评测");
			}
		}
	}

	@Override
	public void setParseDatas(String answer, String parse, String recommend) {

	}

	/**
	 * 设置选择题的选择xml
	 * @param i
	 * @param resId
	 */
	@Override
	public void setChoiceStyle(int i, int resId) {

	}


	@Override
	public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

	}

	@Override
	public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// No click is handled until the listener is set and the views and player exist; any
		// handled click first pauses playback and stops its animation.
		if(listener == null || mediaPlayer == null || mTipsLayout == null){
			return;
		}
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}

		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		// The tips button only toggles the tips panel; any other click closes it.
		if(id == R.id.tips_view){
			if(mTipsLayout.getVisibility() == View.VISIBLE){
				mTipsLayout.setVisibility(View.GONE);
			}else {
				mTipsLayout.setVisibility(View.VISIBLE);
			}
			return;
		}else if(mTipsLayout.getVisibility() == View.VISIBLE){
			mTipsLayout.setVisibility(View.GONE);
		}
		if(id == R.id.start_voice_img){
			// The start click passes the spoken input text to the listener and marks a recording,
			// which blocks the original-audio button.
			listener.onStartClick(getSpokenInputValues());
			isCanplay = false;
			isRecorded = true;
		}else if(id == R.id.stop_voice){
			listener.onStopClick();
			// The stop click shows the progress layout until the host reports a new state.
			setOnSpokenStateChanged(STATE_SPOKEN_LOADDING);
			isCanplay = false;
		}else if(id == R.id.replay_video_img){
			listener.onReplayClick();
			isCanplay = false;
		}else if(id == R.id.next_video_img){
			listener.onNextClick();
			isCanplay = false;
		}else if(id == R.id.content_voice){
			//已经点击过录音开始，以后都不能听原音了
			if(isRecorded){
				return;
			}
			// isCanplay is set before prepareAsync so that onPrepared starts the audio; an
			// IOException from setDataSource is only printed, and the animation below still
			// starts.
			isCanplay = true;
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource("http://contres.example" + question.getAccessory().get(0).getSpeechs().get(0));
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The background becomes an animation list that loops until onCompletion or the next
			// click stops it.
			mContentImg.setBackgroundResource(R.anim.ani_recitation);
			animationDrawable = (AnimationDrawable) mContentImg.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}

	}

	//把拼音转换成题目显示的文字
	private String dealwithPinYin() {
		// WordsArray is rebuilt only when it is empty, so otherwise it must already hold the
		// current question's segments.
		if(WordsArray == null || WordsArray.size() <=0){
			WordsArray = getPinYinArrays();
		}
		StringBuilder sb = new StringBuilder();
		for(String s : WordsArray){
			if(Objects.equals(s, "=") || Objects.equals(s, "-")){
				sb.append(s);
			}else{
				sb.append(getPinYinValues(s));
			}
		}
		return sb.toString();
	}

	/**
	 * Segments missing from the pinyin map are shown as they are.
	 */
	private String getPinYinValues(String pinyin) {
		if(wordsContent.keySet().contains(pinyin)){
			return wordsContent.get(pinyin);
		}
		return pinyin;
	}

	/**
	 * Reads a UTF-8 JSON object from assets into a string map; on any exception the empty map
	 * created first is returned.
	 */
	private Map<String,String> getAssertsFile(Context context, String path) {
		Map<String,String> list = new HashMap<>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(context.getAssets().open(path), "UTF-8");
			br = new BufferedReader(isr);
			Gson gson = new Gson();
			list = gson.fromJson(br,
					new TypeToken<Map<String,String>>(){}.getType());
			br.close();
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	private String getContent(){
		// The "&nbsp;" entities are removed so they do not end up inside syllables.
		return question.getContent().replaceAll("&nbsp;","");
	}
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The player is reset after each clip, so any later playback has to set its source again,
		// as the original-audio click does; the image background returns to its static drawable.
		mediaPlayer.reset();
		mContentImg.setBackgroundResource(R.drawable.bg_voice_recitation_select);
		if(animationDrawable == null){
			return;
		}
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playback begins only if no click and no pausePlay cleared isCanplay while the player was
		// preparing.
		if(isCanplay) {
			mediaPlayer.start();
		}
	}
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		// Returning false lets MediaPlayer call onCompletion after an error, which resets the
		// player and the image.
		return false;
	}

	@Override
	public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

	}

	@Override
	public void clear() {

	}



}
