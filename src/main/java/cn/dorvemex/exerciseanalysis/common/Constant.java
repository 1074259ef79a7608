/*
 * Holds shared static values: string tags for the screens an exercise is opened from, integer
 * question-type codes, role codes, file extensions for photos and audio, and local server
 * settings. The final values are compile-time constants copied into callers at build time, while
 * hasLocalServer, localServerIp and localServerPort are plain mutable static fields shared across
 * the process.
 */
package cn.dorvemex.exerciseanalysis.common;

public class Constant {
	public static final String FROM_EXERCISEACTIVITY = "ExerciseActivity";
	public static final String FROM_ERROREXERCISEACTIVITY = "ErrorExerciseActivity";
	public static final String FROM_EXERCISEFRAGMENT="ExerciseFragment";

	public static final int QUESTION_LARGE = 1;           //大题
	public static final int QUESTION_SINGLE_CHOICE = 101;   //单选题
	public static final int QUESTION_MULTIPLE_CHOICE = 102; //多选题
	public static final int QUESTION_JUDGE = 103;           //判断题
	public static final int QUESTION_CLOZE=104;				 //完形填空
	public static final int QUESTION_SELECT_SENTENCE = 105; //选词填空
	public static final int QUESTION_READING=106;			//阅读
	public static final int QUESTION_LISTEN_SINGLE_CHOICE = 107;    //听力单选题

	public static final int QUESTION_LISTEN_FILL_BLANK = 107;    //听力填空题
	public static final int QUESTION_LISTEN_JUDGE = 108;         //听力判断题

	public static final int QUESTION_READ_THINK = 28;		 //看图回答问题  ---- 读后感
	public static final int QUESTION_COMPOSITION = 67;       //语文题目：作文类型
	public static final int QUESTION_FILL_BLANK = 201;        //填空题（填词）
	public static final int QUESTION_LONG_ANSWER = 202;       //问答题
	public static final int QUESTION_UNABLE_ANSWER = 203;     //不可作答题（听力+朗读）
	public static final int QUESTION_LISTEN = 59;          //听力题

	public static final int QUESTION_MATCHING = 302;     //连线题
	public static final int QUESTION_SORTING = 301;   //排序

	public static final int ROLE_NORMAL=0;
	public static final int ROLE_BIG=1;
	public static final int ROLE_SMALL=2;

	public static final String FORMAT_PHOTO = ".png";
	public static final String FORMAT_AUDIO = ".mp3";

	/**
	 * setLocalServerInfo leaves this flag unchanged, so it stays false until it is assigned
	 * directly.
	 */
	public static boolean hasLocalServer=false;
	public static String localServerIp="";
	public static int localServerPort;

	/**
	 * Stores ip and port as given, with no validation; the port is 0 until this is called.
	 */
	public static void setLocalServerInfo(String ip,int port){
		localServerIp=ip;
		localServerPort=port;
	}

	public static final String IMAGE_BASE_URL="http://content.example";

}
