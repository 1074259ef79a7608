/*
 * Builds a self-contained answer-editing panel: a text box capped at 1500 characters plus a
 * six-column grid of attached photo and audio file paths, each shown with its upload state.
 * EditAnswerView inflates the layout and forwards clicks, additions and removals to its nested
 * AnswerAdapter, which keeps the ordered path list and a path-to-state map that drive every
 * rebind. Upload progress flows in through DecodeListener.OnUploadListener: add starts an upload,
 * remove cancels one, and the finish/error callbacks registered in setOnUploadListener update the
 * grid by path. Audio items play through the shared AudioHandler player, and release stops
 * playback from any attached audio row.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.common.AudioHandler;
import cn.dorvemex.exerciseanalysis.common.RoundCornerTransform;
import cn.dorvemex.exerciseanalysis.widget.recycler.CustomGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EditAnswerView {

    public EditText editText;
    /**
     * Maximum number of characters kept in editText; longer input is cut back to this length in
     * onTextChanged.
     */
    private final int MAX_LEN = 1500;
    /**
     * Created once and reused, so repeated overflow attempts re-show the same toast instead of
     * queuing new ones.
     */
    private Toast mToast;

    private View v_root;
    private View v_takePhoto;
    private View v_drawPhoto;
    private View v_record;
    private RecyclerView rv_photo;


    private AnswerAdapter mAdapter;
    private DecodeListener.OnUploadListener mOnUploadListener;

    /**
     * Inflates with a null parent, so the caller must attach getView() to its own container; the
     * grid uses six columns with a 20 px right gap per item.
     */
    public EditAnswerView(final Context context) {

        v_root = LayoutInflater.from(context).inflate(R.layout.layout_noanswer_editarea, null, false);
        editText = v_root.findViewById(R.id.noanswer_editarea_et);
        v_takePhoto = v_root.findViewById(R.id.noanswer_photoarea_takephoto_ll);
        v_drawPhoto = v_root.findViewById(R.id.noanswer_photoarea_drawphoto_ll);
        v_record = v_root.findViewById(R.id.noanswer_photoarea_record_ll);


        rv_photo = v_root.findViewById(R.id.noanswer_photoarea_show_rv);
        rv_photo.setLayoutManager(new CustomGridLayoutManager(context, 6));
        rv_photo.addItemDecoration(new SpaceItemDecoration(0, 0, 20, 0));
        mAdapter = new AnswerAdapter(context, this);
        rv_photo.setAdapter(mAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the live editable rather than s, so the length check and truncation work
                // on the same object that setText replaces below.
                Editable editable = editText.getText();
                int len = editable.length();
                // Truncation re-enters onTextChanged through setText, but the new length is
                // exactly MAX_LEN, so the outer check fails and the recursion stops after one
                // pass.
                if (len > MAX_LEN) {
                    if (len >= MAX_LEN) {
                        if (mToast == null) {
                            mToast = Toast.makeText(context, "已经达到最大输入字数", Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                    }
                    // The cursor position is saved before setText resets it; for example, a paste
                    // leaving 1510 characters with the cursor at 1505 keeps the first 1500 and
                    // clamps the cursor to 1500.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, MAX_LEN);
                    editText.setText(newStr);
                    editable = editText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The listener receives photo taps and long presses only; audio rows handle their own clicks
     * inside the adapter.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * One listener serves all three buttons; the caller can tell them apart by comparing v.getId()
     * with takePhotoViewID, drawPhotoViewID and recordViewID.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        v_takePhoto.setOnClickListener(listener);
        v_drawPhoto.setOnClickListener(listener);
        v_record.setOnClickListener(listener);
    }

    /**
     * getChildAt only covers rows currently attached to the RecyclerView, so indices beyond the
     * attached children yield null and are skipped; since all holders share one AudioHandler
     * player, stopping any audio row stops whatever is playing.
     */
    public void release() {
        for (int i = 0; i < mAdapter.getItemCount(); ++i) {
            View child = rv_photo.getChildAt(i);
            if (child == null) {
                continue;
            }
            RecyclerView.ViewHolder vh = rv_photo.getChildViewHolder(child);
            if (vh != null && vh instanceof AudioHolder) {
                ((AudioHolder) vh).stop();
            }
        }
    }

    /**
     * Returns the adapter's live path list, not a copy, so changes made through it bypass the
     * adapter's notifications and upload state map.
     */
    public List<String> getData() {
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.getData();
    }


    /**
     * The path is always appended; the upload start state and the OnUploadStart call happen only
     * when an upload listener has been set, and only the page type "ExerciseActivity" actually
     * starts an upload, while the other recognised page types are marked finished at once.
     */
    public void add(String path, String page_type) {
        mAdapter.add(path, page_type);
        if (mOnUploadListener != null) {
            mAdapter.setUploadStartUI(path, rv_photo, page_type);
            if (!TextUtils.isEmpty(page_type) && page_type.equals("ExerciseActivity")) {
                mOnUploadListener.OnUploadStart(path);
            }
        }
    }

    /**
     * The cancel notification is sent before removal because getItemData needs the position to
     * still point at the removed path.
     */
    public void remove(int position) {
        if (mOnUploadListener != null) {
            mOnUploadListener.OnUploadCancel(mAdapter.getItemData(position));
        }
        mAdapter.remove(position);
    }

    public View getView() {
        return v_root;
    }

    public int takePhotoViewID() {
        return R.id.noanswer_photoarea_takephoto_ll;
    }

    public int drawPhotoViewID() {
        return R.id.noanswer_photoarea_drawphoto_ll;
    }

    public int recordViewID() {
        return R.id.noanswer_photoarea_record_ll;
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public String getData(int position) {
        return mAdapter.getItemData(position);
    }

    /**
     * 获取当前显示的图片数量
     */
    public int getPhotoCount() {
        // Counts every non-.mp3 path as a photo.
        return mAdapter.getPhotoCount();
    }

    public int getAudioCount() {
        return mAdapter.getAudioCount();
    }

    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    /**
     * 是否全部上传完成
     */
    public boolean isUploadComplete() {
        // With no adapter there is nothing pending, so the answer defaults to true.
        boolean isUploadComplete = true;
        if (mAdapter != null) {
            isUploadComplete = mAdapter.isUploadComplete();
        }
        return isUploadComplete;
    }

    /**
     * 设置上传按钮布局是否可见
     */
    public void setButtonVisible(int visible) {
        // The visibility argument applies to the three buttons and the title; setItemGone runs
        // regardless of it, banning audio long-press removal and dropping every item whose upload
        // has not finished.
        v_takePhoto.setVisibility(visible);
        v_drawPhoto.setVisibility(visible);
        v_record.setVisibility(visible);
        View textView = v_root.findViewById(R.id.noanswer_photoarea_title_tv);
        textView.setVisibility(visible);
        mAdapter.setItemGone(mOnUploadListener);
    }

    /**
     * 设置录音按钮布局是否可见
     */
    public void setAudioBtnVisible(int visible) {
        if (v_record != null) {
            v_record.setVisibility(visible);
        }
    }

    /**
     * 设置作答完成的情况
     */
    public void setViewCommitAnswer(boolean isCommitAnswer) {
        // The argument controls only whether the text can still be edited; the buttons are hidden,
        // the hint cleared and the adapter marked committed unconditionally.
        editText.setEnabled(isCommitAnswer);
        editText.setHint("");
        setButtonVisible(View.GONE);
        mAdapter.setAnswerCommit(true);
        // A full refresh is needed so every bound row re-reads isAnswerCommit and hides its tip
        // text.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置照片，音频上传监听
     */
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {
        // The listener must be non-null, since it is dereferenced right away to register the
        // finish/error callback.
        mOnUploadListener = listener;
        // Results come back keyed by file path, and the adapter maps each path to its current row;
        // paths no longer in the list are ignored there.
        mOnUploadListener.setUploadFinishListener(new DecodeListener.OnUploadFinishListener() {
            @Override
            public void OnUploadFinish(String imgPath) {
                mAdapter.setUploadFinishUI(imgPath, rv_photo);
            }

            @Override
            public void OnUploadError(String imgPath) {
                mAdapter.setUploadErrorUI(imgPath, rv_photo);
            }
        });
    }

    /*-----------------------------辅助类------------------------------*/

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Applies the same fixed offsets to every item, whatever its position.
         */
        private final Rect mRect;

        public SpaceItemDecoration(int left, int top, int right, int bottom) {
            mRect = new Rect(left, top, right, bottom);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(mRect);
        }

    }

    /**
     * Keeps two parallel structures: mPathList gives row order and item type by file extension,
     * and mUploadStateMap gives each path's upload state; rows bind only correctly while every
     * listed path has a state entry.
     */
    public static class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ITEMTYPE_PHOTO = 1;
        private static final int ITEMTYPE_AUDIO = 2;

        private static final int UPLOADSTATE_UPLOADING = 1;
        private static final int UPLOADSTATE_FINISH = 2;
        private static final int UPLOADSTATE_ERROR = -1;

        /**
         * Held weakly so the adapter does not keep the context alive; onBindViewHolder skips
         * binding once it has been cleared.
         */
        private final WeakReference<Context> mContextRef;
        /**
         * A CopyOnWriteArrayList, so setItemGone can remove entries while iterating over a
         * snapshot of the list.
         */
        private List<String> mPathList;
        /**
         * Keyed by path, so duplicate paths in the list share one state entry and indexOf-based
         * lookups always resolve to the first occurrence.
         */
        private HashMap<String, Integer> mUploadStateMap;
        private final String mAudioDir;
        private RoundCornerTransform mRCTransform;


        private OnItemClickListener mListener;
        private final EditAnswerView eav;

        /**
         * Set by setItemGone; once true, long presses on audio rows no longer remove them.
         */
        private boolean isBanLongClicked = false;
        /**
         * When true, every bound row hides its tip text.
         */
        private boolean isAnswerCommit = false;

        public AnswerAdapter(Context context, EditAnswerView eav) {
            mContextRef = new WeakReference<>(context);
            mPathList = new CopyOnWriteArrayList<>();
            mUploadStateMap = new HashMap<>();
            mRCTransform = new RoundCornerTransform(context, context.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_corner), 0);
            // Creates an audio folder under the app's external cache directory if it is not
            // already a directory.
            mAudioDir = context.getExternalCacheDir() + "/audio/";
            File file = new File(mAudioDir);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            this.eav = eav;
        }

        /**
         * 设置是否已经作答
         */
        public void setAnswerCommit(boolean isAnswerCommit) {
            this.isAnswerCommit = isAnswerCommit;
        }

        public List<String> getData() {
            return mPathList;
        }

        /**
         * Replaces the state map wholesale; any path in mPathList missing from the new map will
         * have no state when bound.
         */
        public void setUploadStateMap(HashMap<String, Integer> map) {
            mUploadStateMap = map;
        }

        public HashMap<String, Integer> getUploadStateMap() {
            return mUploadStateMap;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only the two declared item types are produced, which getItemViewType guarantees
            // since it returns nothing else.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case ITEMTYPE_PHOTO:
                    holder = new PhotoHolder(LayoutInflater.from(mContextRef.get()).inflate(R.layout.item_exercise_noanswer_photo, parent, false));
                    break;
                case ITEMTYPE_AUDIO:
                    holder = new AudioHolder(LayoutInflater.from(mContextRef.get()).inflate(R.layout.item_exercise_noanswer_audio, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Context context = mContextRef.get();
            if (context == null) {
                return;
            }
            String path = mPathList.get(position);
            if (holder instanceof PhotoHolder) {
                handlePhoto(context, (PhotoHolder) holder, position, path);
            } else if (holder instanceof AudioHolder) {
                handleAudio(context, (AudioHolder) holder, position, path);
            }
        }

        @Override
        public int getItemCount() {
            return mPathList == null ? 0 : mPathList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type is decided by file extension: ".mp3" becomes an audio row and every other path,
            // including ".png", becomes a photo row.
            if (mPathList == null) {
                return ITEMTYPE_PHOTO;
            }
            int type;
            String path = mPathList.get(position);
            if (path.endsWith(".png")) {
                type = ITEMTYPE_PHOTO;
            } else if (path.endsWith(".mp3")) {
                type = ITEMTYPE_AUDIO;
            } else {
                type = ITEMTYPE_PHOTO;
            }
            return type;
        }

        /**
         * 获取当前显示的音频数量
         */
        public int getAudioCount() {
            // Counts by ".mp3" suffix, matching the rule used in getItemViewType.
            if (mPathList == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < mPathList.size(); ++i) {
                if (mPathList.get(i).endsWith(".mp3")) {
                    ++count;
                }
            }
            return count;
        }

        /**
         * 获取当前显示的图片数量
         */

        public int getPhotoCount() {
            int audioCount = getAudioCount();
            int count = getItemCount() - audioCount;
            return count;
        }

        /**
         * 是否全部上传完成
         */
        public boolean isUploadComplete() {
            boolean isUploadComplete = true;
            // An empty map or list counts as complete; otherwise only a listed path still in the
            // uploading state makes the result false, so failed uploads count as complete.
            if (mUploadStateMap != null && mUploadStateMap.size() != 0 && mPathList != null && mPathList.size() != 0) {

                for (int i = 0; i < mPathList.size(); i++) {
                    if (mUploadStateMap.containsKey(mPathList.get(i))) {
                        if (mUploadStateMap.get(mPathList.get(i)) == UPLOADSTATE_UPLOADING) {
                            isUploadComplete = false;
                            break;
                        }
                    }
                }
            }
            return isUploadComplete;
        }

        /**
         * 根据position获取对应的路径
         */
        public String getItemData(int position) {
            // Only the upper bound is checked, so positions at or past the end give null.
            if (mPathList == null || position >= mPathList.size()) {
                return null;
            }
            return mPathList.get(position);
        }

        public void add(String path, String pageType) {
            if (mPathList == null) {
                return;
            }
            // The size before appending is the new row's index, for example 3 when three items
            // already exist.
            int position = mPathList.size();
            mPathList.add(path);
            // Every new path starts as uploading; pages of type "ExerciseFragment" or
            // "ErrorExerciseActivity" are marked finished immediately because no upload is started
            // for them.
            mUploadStateMap.put(path, UPLOADSTATE_UPLOADING);
            if (!TextUtils.isEmpty(pageType)) {
                if (pageType.equals("ExerciseFragment")
                        || pageType.equals("ErrorExerciseActivity")) {
                    mUploadStateMap.put(path, UPLOADSTATE_FINISH);
                }
            }
            notifyItemInserted(position);
        }

        public void remove(int position) {
            if (mPathList == null) {
                return;
            }
            // The state entry is dropped with the path, so a removed item no longer affects
            // isUploadComplete.
            String removedPath = mPathList.remove(position);
            mUploadStateMap.remove(removedPath);
            int range = mPathList.size();
            notifyItemRemoved(position);
            // Rows after the removed one must rebind because click handlers capture their position
            // at bind time; removing index 1 from four items leaves three and rebinds positions 1
            // and 2.
            notifyItemRangeChanged(position, range - position);
        }

        /**
         * 禁止长按删除，并移除未上传完成的Item
         */
        public void setItemGone(DecodeListener.OnUploadListener listener) {
            isBanLongClicked = true;
            // Iterates a snapshot, so calling remove inside the loop is allowed, and indexOf finds
            // each path's current position after earlier removals; paths with no state entry are
            // left in place.
            for (String path : mPathList) {
                Integer integer = mUploadStateMap.get(path);
                if (integer != null && integer != UPLOADSTATE_FINISH) {
                    if (listener != null) {
                        listener.OnUploadCancel(path);
                    }
                    remove(mPathList.indexOf(path));
                }
            }
        }

        public void setUploadStartUI(String path, RecyclerView rv, String page_type) {
            // Ignores paths that are not in the list or have no state entry, so late callbacks for
            // removed items do nothing.
            int position = getPositionByData(path);
            if (position == -1 || !mUploadStateMap.containsKey(path)) {
                return;
            }
            // Same page-type rule as add: the two listed page types skip straight to finished.
            mUploadStateMap.put(path, UPLOADSTATE_UPLOADING);
            if (!TextUtils.isEmpty(page_type)) {
                if (page_type.equals("ExerciseFragment")
                        || page_type.equals("ErrorExerciseActivity")) {
                    mUploadStateMap.put(path, UPLOADSTATE_FINISH);
                }
            }
            notifyItemChanged(position);
        }


        /**
         * Marks the path finished and rebinds only its row, which hides the spinner and shows the
         * long-press tip.
         */
        public void setUploadFinishUI(String path, RecyclerView rv) {
            int position = getPositionByData(path);
            if (position == -1 || !mUploadStateMap.containsKey(path)) {
                return;
            }
            mUploadStateMap.put(path, UPLOADSTATE_FINISH);
            notifyItemChanged(position);
        }

        /**
         * Marks the path failed; the rebind shows the error image, and a later tap on the row
         * retries the upload.
         */
        public void setUploadErrorUI(String path, RecyclerView rv) {
            int position = getPositionByData(path);
            if (position == -1 || !mUploadStateMap.containsKey(path)) {
                return;
            }
            mUploadStateMap.put(path, UPLOADSTATE_ERROR);
            notifyItemChanged(position);
        }

        public int getPositionByData(String data) {
            if (mPathList == null) {
                return -1;
            }
            return mPathList.indexOf(data);
        }


        /**
         * Handlers are attached only when a listener is set; the captured position is the one at
         * bind time, which remove keeps current through notifyItemRangeChanged.
         */
        private void handlePhoto(final Context context, final PhotoHolder holder, final int position, final String path) {
            if (mListener != null) {
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a failed photo retries the upload instead of opening it,
                        // resetting the state to uploading before calling OnUploadStart on the
                        // owning view's listener.
                        Integer uploadImgState = mUploadStateMap.get(path);
                        if (uploadImgState != null && uploadImgState == UPLOADSTATE_ERROR) {
                            mUploadStateMap.put(path, UPLOADSTATE_UPLOADING);
                            notifyItemChanged(position);
                            eav.mOnUploadListener.OnUploadStart(path);
                        } else {
                            mListener.onItemClick(v, position);
                        }
                    }
                });
                holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Photo long presses always go to the outside listener, whose return value
                        // decides whether the event is consumed; isBanLongClicked is not checked
                        // here.
                        return mListener.onItemLongClick(v, position);
                    }
                });
            }

            // Auto-unboxing requires a state entry for the path; add always creates one before the
            // row is bound.
            int uploadImgState = mUploadStateMap.get(path);
            switch (uploadImgState) {
                case UPLOADSTATE_UPLOADING:
                    holder.pb_loading.setVisibility(View.VISIBLE);
                    holder.tv_state.setText("上传中...");
                    holder.tv_tip.setVisibility(View.INVISIBLE);
                    holder.iv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.with(context).load(path).resize(holder.imageWidth, holder.imageHeight)
                            .transform(mRCTransform).into(holder.iv_photo);
                    break;
                case UPLOADSTATE_FINISH:
                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setText("已上传");
                    holder.tv_tip.setText("长按图片可删除");
                    holder.tv_tip.setVisibility(View.VISIBLE);

                    holder.iv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.with(context).load(path).resize(holder.imageWidth, holder.imageHeight)
                            .transform(mRCTransform).into(holder.iv_photo);
                    break;
                case UPLOADSTATE_ERROR:
                    // The failed state shows a placeholder drawable centered on a background
                    // instead of the photo itself.
                    holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER);
                    holder.iv_photo.setBackgroundResource(R.drawable.exerciseanalysis_photoarea_item_bg);
                    Picasso.with(context).load(R.mipmap.exerciseanalysis_item_photo_upload_error).into(holder.iv_photo);
                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setText("上传失败");
                    holder.tv_tip.setText("点击再次上传");
                    holder.tv_tip.setVisibility(View.VISIBLE);
                    break;
            }
            // Applied after the switch so it overrides any tip visibility the state set.
            if (isAnswerCommit) {
                holder.tv_tip.setVisibility(View.INVISIBLE);
            }
        }


        private void handleAudio(final Context context, final AudioHolder holder, final int position, final String path) {

            // Tap order: a failed audio retries its upload first; otherwise the tap toggles
            // playback through the shared player.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer uploadAudioState = mUploadStateMap.get(path);
                    if (uploadAudioState != null && uploadAudioState == UPLOADSTATE_ERROR) {
                        mUploadStateMap.put(path, UPLOADSTATE_UPLOADING);
                        notifyItemChanged(position);
                        eav.mOnUploadListener.OnUploadStart(path);
                    } else if (holder.isPlaying()) {
                        holder.stop();
                    } else {
                        holder.play(path);
                    }
                }
            });
            // Removal goes through the owning view's remove so the upload listener is told of the
            // cancel; the event is consumed even when removal is banned.
            holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isBanLongClicked) {
                        holder.stop();
                        eav.remove(position);
                    }
                    return true;
                }
            });
            // Same state-to-label mapping as photos, but without image loading since the row only
            // shows an icon.
            int uploadAudioState = mUploadStateMap.get(path);
            switch (uploadAudioState) {
                case UPLOADSTATE_UPLOADING:
                    holder.pb_loading.setVisibility(View.VISIBLE);
                    holder.tv_state.setText("上传中...");
                    holder.tv_tip.setVisibility(View.INVISIBLE);
                    break;
                case UPLOADSTATE_FINISH:
                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setText("已上传");
                    holder.tv_tip.setText("长按图标可删除");
                    holder.tv_tip.setVisibility(View.VISIBLE);
                    break;
                case UPLOADSTATE_ERROR:
                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setText("上传失败");
                    holder.tv_tip.setText("点击再次上传");
                    holder.tv_tip.setVisibility(View.VISIBLE);
                    break;
            }
            // The duration is read again from the file on every bind.
            holder.setTime(path);
            if (isAnswerCommit) {
                holder.tv_tip.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        public ImageView iv_photo;
        public ProgressBar pb_loading;
        public TextView tv_state;
        public TextView tv_tip;
        public int imageWidth;
        public int imageHeight;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.item_exercise_noanswer_photo_iv);
            tv_state = itemView.findViewById(R.id.item_exercise_noanswer_photo_tv_state);
            tv_tip = itemView.findViewById(R.id.item_exercise_noanswer_photo_tv_tip);
            pb_loading = itemView.findViewById(R.id.item_exercise_noanswer_pb_loading);
            imageWidth = itemView.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_width);
            imageHeight = itemView.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_height);
        }
    }

    private static class AudioHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public TextView tv_time;
        public TextView tv_state;
        public TextView tv_tip;
        public View rl;
        public ProgressBar pb_loading;
        /**
         * Shared by all plays of this row; passed to the player on each play so this row receives
         * the prepare and completion callbacks.
         */
        private AudioHandler.PlayerListener mPlayerListener;
        public int mDuration;
        private StringBuilder mTimeStringBuilder;

        public AudioHolder(View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.item_exercise_noanswer_audio_rl);
            iv = itemView.findViewById(R.id.item_exercise_noanswer_audio_iv);
            tv_time = itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_time);
            tv_state = itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_state);
            tv_tip = itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_tip);
            pb_loading = itemView.findViewById(R.id.item_exercise_noanswer_audio_pb_loading);
            mPlayerListener = new AudioHandler.PlayerListener() {
                @Override
                public void onPrepared() {
                    // Swaps in an animated drawable and starts it while audio plays; onCompleted
                    // restores the static icon.
                    iv.setImageResource(R.drawable.exerciseanalysis_anim_item_play);
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onCompleted() {
                    iv.setImageResource(R.mipmap.exerciseanalysis_item_audio);
                }

                @Override
                public void onError() {

                }
            };
        }

        public void play(String path) {
            try {
                // The player is a single shared instance, so the listener is set just before
                // starting and only the row that played last gets callbacks.
                AudioHandler.getInstance().player().setPlayerListener(mPlayerListener);
                AudioHandler.getInstance().player().start(path);
            } catch (IOException e) {
                // A failure to start is only printed; the row keeps its static icon because
                // onPrepared never fires.
                e.printStackTrace();
            }
        }

        /**
         * Resets the icon here because onCompleted is not guaranteed after a manual stop.
         */
        public void stop() {
            AudioHandler.getInstance().player().stop();
            iv.setImageResource(R.mipmap.exerciseanalysis_item_audio);
        }

        public boolean isPlaying() {
            return AudioHandler.getInstance().player().isPlaying();
        }

        public void setTime(String path) {
            mDuration = AudioHandler.getInstance().player().getDurationButNotPlay(path);
            tv_time.setText(buildTimeString(mDuration));
        }

        /**
         * Rounds milliseconds up to whole seconds, then splits into minutes and seconds; for
         * example 65400 ms becomes 66 s, giving 1 minute and 6 seconds, formatted as "01:06".
         */
        private String buildTimeString(int mDuration) {
            int min;
            int sec;
            double duration = mDuration;
            duration /= 1000;
            duration = Math.ceil(duration);
            min = (int) (duration / 60);
            sec = (int) (duration % 60);

            if (mTimeStringBuilder == null) {
                mTimeStringBuilder = new StringBuilder();
            } else {
                mTimeStringBuilder.setLength(0);
            }

            // Minutes from 0 to 9 get a leading zero and exactly 10 is written as is; seconds
            // below 10 are zero-padded.
            if (min == 10) {
                mTimeStringBuilder.append(10);
            } else {
                mTimeStringBuilder.append(0).append(min);
            }
            mTimeStringBuilder.append(":");
            if (sec >= 10) {
                mTimeStringBuilder.append(sec);
            } else {
                mTimeStringBuilder.append(0).append(sec);
            }
            return mTimeStringBuilder.toString();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        /**
         * The return value is used as the long-click result, so true consumes the event.
         */
        boolean onItemLongClick(View v, int position);
    }
}
