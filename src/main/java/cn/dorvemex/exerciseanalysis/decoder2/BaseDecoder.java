/*
 * Holds the question and the title view that each question decoder sets in init and fills in
 * getDecodeView.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

class BaseDecoder {

    protected EBagQuestion question;

    protected ExerciseTextView tv_title;

}
