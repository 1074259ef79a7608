/*
 * Declares the callback that reports a photo click along with its url.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

public interface DecodeListener {

    /**
     * 答案解析中的一些操作回调
     */
    interface OnAnswerControlListener {


        /**
         * 图片点击回调
         */
        void OnPhotoClick(String url);
    }
}
