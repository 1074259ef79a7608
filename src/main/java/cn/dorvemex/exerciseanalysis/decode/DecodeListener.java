/*
 * Groups the callback interfaces that decoders and their host pass between each other: upload
 * start, cancel and finish, result loading, audio or photo answers, photo and recording controls,
 * setting an answer, and moving on to the next question.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.graphics.Bitmap;

public interface DecodeListener {
    public interface OnUploadFinishListener {
        void OnUploadFinish(String localPath);

        void OnUploadError(String localPath);
    }
    public interface OnResultShowListener {
        void OnResultLoadStarted();
        void OnResultLoadCompleted();
    }
    /**
     * setUploadFinishListener lets the uploader report OnUploadFinish or OnUploadError back for
     * the same local path.
     */
    public interface OnUploadListener {
        void OnUploadStart(String localPath);
        void OnUploadCancel(String localPath);

        void setUploadFinishListener(OnUploadFinishListener finishListener);
    }
    public interface OnSetOtherAnswerListener{
        void OnSetAudio(String fileUrl, String fileName);
        void OnSetPhoto(Bitmap bitmap,String url, String fileName);
    }
    public interface OnAnswerControlListener{
        void OnTakePhotoClick(boolean isHasPhoto);
        void OnDrawPhotoClick(boolean isHasPhoto);
        void OnRemove(String path);

        void OnPhotoClick(String answer);

        void OnRecordClick(boolean isHasPhoto);
    }

    public interface OnsetAnswerListener{
        void setAnswer(String answer);
    }
    public interface OnChangeToNextDecodeListener{
        void onChanged();
    }
}
