/*
 * Shows a user's uploaded answer images and audio clips as one six-column RecyclerView grid, with
 * images first and audio after. OtherAnswerView owns the RecyclerView and its adapter.
 * setAnswerData copies the lists and attaches the adapter, getData maps a grid position back to
 * its URL, and release stops playback from attached audio rows. The adapter keeps a load state per
 * URL (loading, finished or error), and that state decides what a tap does: reload or open a
 * photo, retry, play or stop a clip. Every audio row drives the single player from
 * AudioHandler.getInstance().syncPlayer(), so a row re-installs its own listener right before it
 * plays.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.common.AudioHandler;
import cn.dorvemex.exerciseanalysis.common.RoundCornerTransform;
import cn.dorvemex.exerciseanalysis.widget.recycler.CustomGridLayoutManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片和音频
 */
final class OtherAnswerView {

    private RecyclerView rv;
    private OtherAnswerAdapter mAdapter;

    public OtherAnswerView(Context context) {
        rv = new RecyclerView(context);
        // Six columns per row.
        rv.setLayoutManager(new CustomGridLayoutManager(context, 6));
        // Adds 20 px (raw pixels, not dp) to the right of every item and nothing on the other
        // sides.
        rv.addItemDecoration(new SpaceItemDecoration(0, 0, 20, 0));
        mAdapter = new OtherAnswerAdapter(context);
    }

    public View getView() {
        return rv;
    }

    public void setAnswerData(List<String> photoList, List<String> audioList) {
        // Lists are stored before the adapter is attached, so the first layout pass already sees
        // both of them.
        mAdapter.setData(photoList, audioList);
        rv.setAdapter(mAdapter);
    }

    public String getData(int position) {
        return mAdapter.getItemData(position);
    }

    public void release() {
        // Loops up to the item count, but only attached rows exist as children, so getChildAt
        // returns null past them and those indexes are skipped. stop acts on the shared player, so
        // any attached audio row stops whatever clip is playing.
        for (int i = 0, l = mAdapter.getItemCount(); i < l; i++) {
            View child = rv.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder vh = rv.getChildViewHolder(child);
                if (vh != null) {
                    if (vh instanceof AudioHolder)
                        ((AudioHolder) vh).stop();
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mAdapter.setOnItemClickListener(l);
    }

    private static final class OtherAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Held weakly; binding does nothing once the context has been cleared.
         */
        private final WeakReference<Context> mContextRef;

        private static final int LOADSTATE_ERROR = -1;
        private static final int LOADSTATE_LOADING = 1;
        private static final int LOADSTATE_FINISH = 2;

        /**
         * Load state keyed by URL, so rows with the same URL share one entry. Tap handlers unbox
         * the stored value, which relies on bind having put one before the row can be tapped.
         */
        private Map<String, Integer> mLoadFailedState;

        private static final int ITEMTYPE_PHOTO = 1;
        private static final int ITEMTYPE_AUDIO = 2;

        private List<String> mPhotoList;
        private List<String> mAudioList;

        private OnItemClickListener mListener;

        private RoundCornerTransform mRCTransform;

        public OtherAnswerAdapter(Context context) {
            mContextRef = new WeakReference<>(context);
            mLoadFailedState = new HashMap<>();
            mRCTransform = new RoundCornerTransform(context, context.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_corner), 0);
        }

        public void setData(List<String> photoList, List<String> audioList) {
            if (photoList != null && photoList.size() > 0) {
                // A list holding a single empty entry counts as no items. A null or empty argument
                // leaves the previous list as it was. The lists kept here are therefore null or
                // non-empty copies.
                if (photoList.size() == 1 && TextUtils.isEmpty(photoList.get(0)))
                    mPhotoList = null;
                else
                    mPhotoList = new ArrayList<>(photoList);
            }

            if (audioList != null && audioList.size() > 0) {
                if (audioList.size() == 1 && TextUtils.isEmpty(audioList.get(0)))
                    mAudioList = null;
                else
                    mAudioList = new ArrayList<>(audioList);
            }
        }

        public void setOnItemClickListener(OnItemClickListener l) {
            this.mListener = l;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            View itemView;
            switch (viewType) {
                case ITEMTYPE_PHOTO:
                    itemView = LayoutInflater.from(mContextRef.get()).inflate(R.layout.item_exercise_noanswer_photo, parent, false);
                    holder = new PhotoHolder(itemView);
                    break;

                case ITEMTYPE_AUDIO:
                    itemView = LayoutInflater.from(mContextRef.get()).inflate(R.layout.item_exercise_noanswer_audio, parent, false);
                    holder = new AudioHolder(itemView);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Context context = mContextRef.get();
            if (context != null) {
                final String path = getItemData(position);

                if (holder instanceof PhotoHolder) {
                    handlePhoto(context, (PhotoHolder) holder, position, path);
                } else if (holder instanceof AudioHolder) {
                    handleAudio(context, (AudioHolder) holder, position, path);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Total is photos plus audio; for example 2 images and 3 clips give 5 items.
            int mPhotoCnt = mPhotoList == null ? 0 : mPhotoList.size();
            int mAudioCnt = mAudioList == null ? 0 : mAudioList.size();

            return mPhotoCnt + mAudioCnt;
        }

        @Override
        public int getItemViewType(int position) {
            // Because the stored lists are null or non-empty, the branches reduce to three cases.
            // Photos only gives PHOTO, audio only gives AUDIO, and with both, positions below the
            // photo count are PHOTO. So 2 photos and 3 clips give positions 0–1 as photos and 2–4
            // as audio.
            if ((mPhotoList != null && mPhotoList.size() != 0) || mAudioList == null) {
                if ((mAudioList != null && mAudioList.size() != 0) || mPhotoList == null) {
                    if (position < mPhotoList.size())
                        return ITEMTYPE_PHOTO;
                    else
                        return ITEMTYPE_AUDIO;
                } else
                    return ITEMTYPE_PHOTO;
            } else
                return ITEMTYPE_AUDIO;
        }

        public String getItemData(int position) {
            if (getItemViewType(position) == ITEMTYPE_PHOTO)
                return mPhotoList.get(position);
            else {
                // Audio positions are offset by the photo count, so position 3 with 2 photos reads
                // audio index 1.
                int mPhotoCnt = mPhotoList == null ? 0 : mPhotoList.size();

                return mAudioList.get(position - mPhotoCnt);
            }
        }

        /**
         * 处理答案图片
         */
        private void handlePhoto(Context context, final PhotoHolder holder, final int position, final String path) {
            // The tap handler is installed only when a listener is present.
            if (mListener != null) {
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while the state is LOADING matches no case and does nothing. ERROR
                        // re-binds the row, which starts a new load. FINISH hands the tap to the
                        // listener.
                        switch (mLoadFailedState.get(path)) {
                            case LOADSTATE_ERROR:
                                notifyItemChanged(position);
                                break;

                            case LOADSTATE_FINISH:
                                mListener.onItemClick(v, position);
                                break;
                        }
                    }
                });
            }

            // Marked LOADING before the request so taps during the load are ignored. Picasso's
            // callback later sets FINISH or ERROR.
            mLoadFailedState.put(path, LOADSTATE_LOADING);

            // Scaled to the holder's dimension-resource size and rounded by the shared corner
            // transform.
            Picasso.with(context).load(path)
                    .transform(mRCTransform)
                    .resize(holder.imageWidth, holder.imageHeight)
                    .into(holder.iv_photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            mLoadFailedState.put(path, LOADSTATE_FINISH);
                        }

                        @Override
                        public void onError() {
                            mLoadFailedState.put(path, LOADSTATE_ERROR);
                        }
                    });
        }

        /**
         * 处理音频播放
         */
        private void handleAudio(final Context context, final AudioHolder holder, final int position, final String path) {
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a failure the state is put back to FINISH, the spinner and loading
                    // text show, and playback is tried again. onPrepared or onError then updates
                    // the row.
                    switch (mLoadFailedState.get(path)) {
                        case LOADSTATE_ERROR:
                            mLoadFailedState.put(path, LOADSTATE_FINISH);

                            holder.pb_loading.setVisibility(View.VISIBLE);
                            holder.tv_state.setVisibility(View.VISIBLE);
                            holder.tv_state.setText("加载中");
                            holder.play(path);
                            break;

                        case LOADSTATE_FINISH:
                            // In FINISH, a tap toggles the clip: it stops a playing clip, or
                            // starts one and shows the loading views until onPrepared hides them.
                            if (holder.isPlaying())
                                holder.stop();
                            else {
                                holder.play(path);
                                holder.pb_loading.setVisibility(View.VISIBLE);
                                holder.tv_state.setVisibility(View.VISIBLE);
                                holder.tv_state.setText("加载中");
                            }
                            break;
                    }
                }
            });

            // Audio rows start in FINISH with the state views hidden, so nothing loads until the
            // first tap.
            mLoadFailedState.put(path, LOADSTATE_FINISH);
            holder.tv_state.setVisibility(View.GONE);
            holder.pb_loading.setVisibility(View.GONE);

            // Installs this row's listener on the shared player at bind time. The most recently
            // bound row therefore receives callbacks until some row calls play, which re-installs
            // its own listener.
            holder.setOnPlayerListener(new AudioHandler.PlayerListener() {
                @Override
                public void onPrepared() {
                    mLoadFailedState.put(path, LOADSTATE_FINISH);

                    // Shows the duration, swaps in the animated playing icon and starts it, then
                    // hides the loading views.
                    holder.setTime(null);
                    holder.iv.setImageResource(R.drawable.exerciseanalysis_anim_item_play);
                    AnimationDrawable playAnim = (AnimationDrawable) holder.iv.getDrawable();
                    playAnim.start();
                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setVisibility(View.GONE);

                    // When the grid has at most one item, the row is re-bound, which runs
                    // handleAudio for it again.
                    if (getItemCount() <= 1)
                        notifyItemChanged(position);
                }

                @Override
                public void onCompleted() {
                    mLoadFailedState.put(path, LOADSTATE_FINISH);

                    // Playback ended, so the static audio icon replaces the animation.
                    holder.iv.setImageResource(R.mipmap.exerciseanalysis_item_audio);

                    if (getItemCount() <= 1)
                        notifyItemChanged(position);
                }

                @Override
                public void onError() {
                    // The retry text shows and the state is set to ERROR, so the next tap takes
                    // the retry branch.
                    mLoadFailedState.put(path, LOADSTATE_ERROR);

                    holder.pb_loading.setVisibility(View.GONE);
                    holder.tv_state.setVisibility(View.VISIBLE);
                    holder.tv_state.setText("点击重新加载");

                    if (getItemCount() <= 1)
                        notifyItemChanged(position);
                }
            });
        }
    }

    private static class AudioHolder extends RecyclerView.ViewHolder {

        public View rl;
        public ImageView iv;
        public TextView tv_time, tv_state;
        public ProgressBar pb_loading;
        /**
         * Clip length in milliseconds, fetched once and reused while it is non-zero.
         */
        public int mDuration;
        private StringBuilder mTimeStringBuilder;
        private AudioHandler.PlayerListener mPlayerListener;

        public AudioHolder(View itemView) {
            super(itemView);

            rl = itemView.findViewById(R.id.item_exercise_noanswer_audio_rl);
            iv = (ImageView) itemView.findViewById(R.id.item_exercise_noanswer_audio_iv);
            tv_time = (TextView) itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_time);
            tv_state = (TextView) itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_state);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.item_exercise_noanswer_audio_pb_loading);
            itemView.findViewById(R.id.item_exercise_noanswer_audio_tv_tip).setVisibility(View.GONE);
        }

        public void setOnPlayerListener(AudioHandler.PlayerListener listener) {
            mPlayerListener = listener;
            AudioHandler.getInstance().syncPlayer().setPlayerListener(listener);
        }

        public void play(String url) {
            try {
                // The player is shared and binding another row replaces its listener, so this
                // row's listener is set again before starting.
                AudioHandler.getInstance().syncPlayer().setPlayerListener(mPlayerListener);
                AudioHandler.getInstance().syncPlayer().start(url);
            } catch (IOException e) {
                e.printStackTrace();
                // A start failure is reported through onError, so the row shows the retry text.
                if (mPlayerListener != null)
                    mPlayerListener.onError();
            }
        }

        public void stop() {
            // Stops the shared player, whichever clip it holds, and resets this row's icon.
            AudioHandler.getInstance().syncPlayer().stop();
            iv.setImageResource(R.mipmap.exerciseanalysis_item_audio);
        }

        public boolean isPlaying() {
            return AudioHandler.getInstance().syncPlayer().isPlaying();
        }

        public void setTime(String url) {
            if (mDuration == 0)
                mDuration = AudioHandler.getInstance().syncPlayer().getDurationButNotPlay(url);

            tv_time.setText(buildTimeString(mDuration));
        }

        private String buildTimeString(int millisecond) {
            // Rounds to whole seconds, then formats as mm:ss with zero padding. 65,400 ms rounds
            // to 65 s and gives "01:05", 0 gives "00:00", and minutes of 100 or more print all
            // their digits.
            float seconds = Math.round(millisecond / 1000.0F);

            int minute = (int) (seconds / 60);
            int second = (int) (seconds % 60);

            // One builder per holder is cleared and reused on each call.
            if (mTimeStringBuilder == null)
                mTimeStringBuilder = new StringBuilder();
            else
                mTimeStringBuilder.setLength(0);

            if (minute >= 10)
                mTimeStringBuilder.append(minute);
            else
                mTimeStringBuilder.append(0).append(minute);

            mTimeStringBuilder.append(":");

            if (second >= 10)
                mTimeStringBuilder.append(second);
            else
                mTimeStringBuilder.append(0).append(second);

            return mTimeStringBuilder.toString();
        }

    }

    private static final class PhotoHolder extends RecyclerView.ViewHolder {

        public ImageView iv_photo;
        public TextView tv_state;
        public ProgressBar pb_loading;
        public int imageWidth, imageHeight;

        public PhotoHolder(View itemView) {
            super(itemView);

            iv_photo = (ImageView) itemView.findViewById(R.id.item_exercise_noanswer_photo_iv);
            tv_state = (TextView) itemView.findViewById(R.id.item_exercise_noanswer_photo_tv_state);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.item_exercise_noanswer_pb_loading);
            itemView.findViewById(R.id.item_exercise_noanswer_photo_tv_tip).setVisibility(View.GONE);

            // Pixel sizes from dimension resources, used as the Picasso resize target.
            imageWidth = itemView.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_width);
            imageHeight = itemView.getResources().getDimensionPixelOffset(R.dimen.exercise_analysis_photoarea_image_height);
        }
    }

    private static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final Rect mRect;

        public SpaceItemDecoration(int left, int top, int right, int bottom) {
            mRect = new Rect(left, top, right, bottom);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Every item gets the same offsets regardless of its position.
            outRect.set(mRect);
        }
    }

    public interface OnItemClickListener {
        /**
         * position indexes the combined list of photos followed by audio.
         */
        void onItemClick(View itemView, int position);
    }
}
