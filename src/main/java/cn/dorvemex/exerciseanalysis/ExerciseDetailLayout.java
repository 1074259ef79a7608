/*
 * Vertical LinearLayout that shows the decoded analysis of one question. setData runs Decoder2 on
 * an RxJava io thread to turn the question and answer text into views. It then switches to the
 * main thread to replace the children and notify the OnLoadingListener. The answer-control
 * listener is read inside that background job, so it should be set before setData; the load
 * listener is read when the result arrives. setViewVisibility and getViewContent find children by
 * String tag, and release frees the decoder under the same lock the decode uses.
 */
package cn.dorvemex.exerciseanalysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.decoder2.DecodeListener;
import cn.dorvemex.exerciseanalysis.decoder2.Decoder2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 题的详细试题解析UI
 **/
public class ExerciseDetailLayout extends LinearLayout {

    private final String TAG = "ExerciseDetailLayout";

    /**
     * One decoder serves every setData call and is also the lock, so the init, listener setup and
     * view building of overlapping calls never interleave, and release waits for a running decode.
     */
    private Decoder2 mDecoder;

    private OnLoadingListener mLoadListener;

    public ExerciseDetailLayout(Context context) {
        this(context, null);
    }

    public ExerciseDetailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExerciseDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        mDecoder = new Decoder2();
    }

    public void setOnLoadingListener(OnLoadingListener loadListener) {
        this.mLoadListener = loadListener;
    }

    private DecodeListener.OnAnswerControlListener mAnswerCtrlListener;

    public void setAnswerCtrlListener(DecodeListener.OnAnswerControlListener answerCtrlListener) {
        this.mAnswerCtrlListener = answerCtrlListener;
    }

    /**
     * Each call starts its own background job, so two quick calls each rebuild the children when
     * they finish, and the one that finishes last decides what is shown.
     */
    public void setData(final String question, final String answer) {
        Observable.create(new ObservableOnSubscribe<View[]>() {

            @Override
            public void subscribe(ObservableEmitter<View[]> e) throws Exception {
                View[] views;
                synchronized (mDecoder) {
                    mDecoder.init(question, answer);
                    mDecoder.setOnAnswerControlListener(mAnswerCtrlListener);
                    // The views are built with the layout's context off the main thread and are
                    // only attached later, in onNext on the main thread.
                    views = mDecoder.getDecodeView(ExerciseDetailLayout.this.getContext());
                }
                e.onNext(views);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<View[]>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown in subscribe, including one from the decoder,
                        // reaches this method on the main thread.
                        e.printStackTrace();
                        if (mLoadListener != null) {
                            mLoadListener.OnError();
                        }
                    }

                    @Override
                    public void onNext(View[] value) {
                        // OnCompleted fires only after the new views are attached, so the listener
                        // can already query them by tag.
                        ExerciseDetailLayout.this.addDecodeView(value);
                        if (mLoadListener != null) {
                            mLoadListener.OnCompleted();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                });
    }

    public void release() {
        if (mDecoder != null) {
            synchronized (mDecoder) {
                // Taking the lock means the decoder is released only after any decode currently
                // using it on the io thread has finished.
                mDecoder.release();
            }
        }
    }

    /**
     * 添加控件
     */
    private void addDecodeView(View[] views) {
        // Removing the previous result first means each call shows only the latest views; null
        // entries in the array are skipped.
        this.removeAllViews();

        int size = views.length;

        for (int i = 0; i < size; i++) {
            View childView = views[i];
            if (childView != null) {
                this.addView(childView);
            }
        }
    }

    /**
     * Only the first child whose String tag equals tag changes; a null or empty tag, or no match,
     * does nothing.
     */
    public void setViewVisibility(int Visibility, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null && child.getTag() != null && child.getTag() instanceof String) {
                String strTag = String.valueOf(child.getTag());
                if (tag.equals(strTag)) {
                    child.setVisibility(Visibility);
                    break;
                }
            }
        }
    }

    /**
     * Returns the text of the first child whose String tag matches, and null for an empty tag, no
     * match, or empty text; that child is cast to TextView.
     */
    public String getViewContent(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        String strContent = null;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null && child.getTag() != null && child.getTag() instanceof String) {
                String strTag = String.valueOf(child.getTag());
                if (tag.equals(strTag)) {
                    TextView tv = (TextView) child;
                    if (!TextUtils.isEmpty(tv.getText())) {
                        strContent = tv.getText().toString();
                    }
                    return strContent;
                }
            }
        }

        return null;
    }

    /**
     * Both callbacks run on the main thread, after a setData job either succeeds or fails.
     */
    public interface OnLoadingListener {
        void OnCompleted();

        void OnError();
    }

}
