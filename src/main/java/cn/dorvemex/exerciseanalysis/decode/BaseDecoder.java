/*
 * Shared view holder for question decoders. Each init method inflates a layout, keeps its root in
 * decodeLayout and binds the child views that layout is expected to contain into fields. The
 * methods differ only in which ids they look up, so after one of them runs, any field it does not
 * touch keeps whatever value it had before. Subclasses call one of them before filling the title
 * and other views, then return decodeLayout as their view.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.widget.ButtonProgressBar;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;
import cn.dorvemex.exerciseanalysis.widget.MediaPlayerView;
import cn.dorvemex.exerciseanalysis.widget.ParseDatasView;

/**
 * Description 基础view
 */
class BaseDecoder<T extends LinearLayout> {

    /**
     * Root of the most recently inflated layout; every findViewById below searches only inside it,
     * so it has to be inflated first.
     */
    View decodeLayout;

    protected ExerciseTextView tv_title;
    protected FrameLayout decode_ans;
    protected LinearLayout decode_content;
    RelativeLayout guideView;
    RelativeLayout mMusicView;
    MediaPlayerView musicPlayer;
    protected ParseDatasView parseDatasView;

    FrameLayout answerView;
    LinearLayout questionsView;
    ButtonProgressBar mButtonProgress;
    ImageView mMusicTrunoff, mMusicTrunon;

    protected EBagQuestion question;

    /**
     * Binds the single-question layout: title, answer frame, content area, parse view, and the
     * music control row with its progress bar and on and off icons. Inflating with no parent
     * leaves the root unattached, so the caller adds decodeLayout wherever it needs it.
     */
    @SuppressLint("WrongViewCast")
    protected void initView(Context context, int layoutId) {
        decodeLayout = LayoutInflater.from(context).inflate(layoutId, null, false);
        tv_title = decodeLayout.findViewById(R.id.tv_title);
        decode_ans = decodeLayout.findViewById(R.id.decode_answer_view);
        decode_content = decodeLayout.findViewById(R.id.decode_content);
        parseDatasView = decodeLayout.findViewById(R.id.decode_parse);
        mMusicView = decodeLayout.findViewById(R.id.root_music_control);
        mButtonProgress = decodeLayout.findViewById(R.id.music_progress);
        mMusicTrunoff = decodeLayout.findViewById(R.id.music_control_trun_off);
        mMusicTrunon = decodeLayout.findViewById(R.id.music_control_trun_on);

    }

    /**
     * Binds the big-question layout, whose question list and answer frame a subclass fills with a
     * child decoder's views.
     */
    void initBigView(Context context, int layout) {
        decodeLayout = LayoutInflater.from(context).inflate(layout, null, false);
        tv_title = decodeLayout.findViewById(R.id.tv_title);
        questionsView = decodeLayout.findViewById(R.id.decode_big_ll);
        answerView = decodeLayout.findViewById(R.id.decode_big_answer_view);
    }

    void initComPositionView(Context context, int layout) {
        decodeLayout = LayoutInflater.from(context).inflate(layout, null, false);
        tv_title = decodeLayout.findViewById(R.id.tv_title);
        guideView = decodeLayout.findViewById(R.id.decode_guide);
    }

    /**
     * 初始化阅读理解view
     */
    void initReadComrehensition(Context context, int layout) {
        // Reading layouts use a differently named title id, so tv_title is looked up as
        // my_tv_title here.
        decodeLayout = LayoutInflater.from(context).inflate(layout, null, false);
        tv_title = decodeLayout.findViewById(R.id.my_tv_title);
        answerView = decodeLayout.findViewById(R.id.decode_big_answer_view);
    }


}
