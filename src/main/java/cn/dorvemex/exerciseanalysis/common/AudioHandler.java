/*
 * Wraps one shared MediaRecorder and one shared MediaPlayer in a lazily created singleton and
 * hands out three controllers: a recorder, a player that prepares and starts on the calling
 * thread, and a player that prepares asynchronously and starts when ready. Every start, and every
 * duration query on the plain player, first releases both the recorder and the player, so starting
 * either one stops the other. Completion, error and stop all go through releasePlayer, which nulls
 * mPlayer, so isPlaying then reports false.
 */
package cn.dorvemex.exerciseanalysis.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * MediaRecorder/MediaPlayer 管理
 */

public final class AudioHandler {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AudioHandler INSTANCE = null;
	private DefaultRecorderController mRController;
	private DefaultPlayerController mPController;
	private DefaultSyncPlayerController mSPController;

	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	public static AudioHandler getInstance() {
		if (INSTANCE == null) {
			synchronized (AudioHandler.class) {
				if (INSTANCE == null) {
					INSTANCE = new AudioHandler();
				}
			}
		}
		return INSTANCE;
	}

	private AudioHandler() {
	}
	/**
	 * MediaRecorder needs the source, then the output format, then the encoder, in this order;
	 * setRecorderFile sets the path next, and prepare runs last in startRecorder.
	 */
	private void initRecorder() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	}

	private void setRecorderFile(String path) throws IOException {
		mRecorder.setOutputFile(path);
	}

	private void startRecorder() throws IOException {
		mRecorder.prepare();
		mRecorder.start();
	}

	/**
	 * stop throws RuntimeException when no valid audio was captured, for example when it is called
	 * right after start; catching it lets release and the nulling still run.
	 */
	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void initPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 主要针对Music音乐文件
	}

	private void setPlayerFile(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	private void startPlayer() throws IOException {
		mPlayer.prepare();
		mPlayer.start();
	}

	/**
	 * stop throws IllegalStateException in states such as idle or error; catching it lets reset
	 * and release still free the native player.
	 */
	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Created once and reused; the controller keeps no state of its own and acts on the shared
	 * mRecorder field.
	 */
	public IController recorder() {
		if (mRController == null) {
			mRController = new DefaultRecorderController();
		}
		return mRController;
	}

	public IPlayer player() {
		if (mPController == null) {
			mPController = new DefaultPlayerController();
		}
		return mPController;
	}

	public IPlayer syncPlayer(){
		if(mSPController == null){
			mSPController = new DefaultSyncPlayerController();
		}
		return mSPController;
	}

	/**
	 * Frees both media objects and drops the recorder and plain player controllers so that later
	 * calls create new ones; mSPController and its listener are left as they are.
	 */
	public void release() {
		releaseRecorder();
		releasePlayer();
		mRController = null;
		mPController = null;
	}

	private class DefaultRecorderController implements IController {

		@Override
		public void start(String path) throws IOException {
			// Releasing the player first makes a recording cut off any playback, and releasing the
			// old recorder means a repeated start never leaves two recorders.
			releasePlayer();
			releaseRecorder();
			initRecorder();
			setRecorderFile(path);
			startRecorder();
		}

		@Override
		public void stop() {
			releaseRecorder();
		}
	}

	private class DefaultPlayerController implements IPlayer {
		PlayerListener mListener;

		@Override
		public void start(String path) throws IOException {
			releaseRecorder();
			releasePlayer();
			initPlayer();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mListener != null) {
						mListener.onPrepared();
					}
				}
			});
			// The listener runs first and the player is released after it, so isPlaying returns
			// false from then on.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mListener != null) {
						mListener.onCompleted();
					}
					releasePlayer();
				}
			});
			// prepare blocks the calling thread until the source is ready; an IOException from a
			// bad path goes to the caller.
			setPlayerFile(path);
			startPlayer();
		}

		@Override
		public void stop() {
			releasePlayer();
		}

		@Override
		public void setPlayerListener(PlayerListener mListener) {
			this.mListener = mListener;
		}

		/**
		 * Builds a throwaway player to read the length in milliseconds without starting it, and so
		 * also stops any current playback or recording. Returns 0 when the file can't be opened;
		 * finally releases the player on both paths.
		 */
		@Override
		public int getDurationButNotPlay(String path) {
			releaseRecorder();
			releasePlayer();
			initPlayer();
			try {
				setPlayerFile(path);
				mPlayer.prepare();
				return mPlayer.getDuration();
			} catch (IOException e) {
                e.printStackTrace();
			} finally {
				releasePlayer();
			}
			return 0;
		}

		@Override
		public boolean isPlaying() {
			if (mPlayer != null) {
				return mPlayer.isPlaying();
			}
			return false;
		}
	}

    private class DefaultSyncPlayerController implements IPlayer{
        PlayerListener mListener;
        /**
         * Set only in onPrepared, so it is 0 until the first async prepare finishes and then holds
         * the most recently prepared file's length.
         */
        int duration = 0;
        @Override
        public void start(String path) throws IOException {
            releaseRecorder();
            releasePlayer();
            initPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts here, not in start, because prepareAsync returns before the
                    // source is ready.
                    duration = mPlayer.getDuration();
                    mPlayer.start();
                    if (mListener != null) {
                        mListener.onPrepared();
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onCompleted();
                    }
                    releasePlayer();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mListener != null) {
                        mListener.onError();
                    }
                    releasePlayer();
                    return false;
                }
            });
            setPlayerFile(path);
            // Returns at once; playback begins in onPrepared, and a failure while preparing
            // reaches onError.
            mPlayer.prepareAsync();
        }

        @Override
        public void stop() {
            releasePlayer();
        }

        @Override
        public void setPlayerListener(PlayerListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public int getDurationButNotPlay(String path) {
			// The path argument is ignored; this returns whatever duration the last onPrepared
			// stored.
			return duration;
        }

        @Override
        public boolean isPlaying() {
            if(mPlayer != null){
                return mPlayer.isPlaying();
            }
            return false;
        }
    }

	/**
	 * start may throw IOException from setting the file or preparing; stop serves both recording
	 * and playback.
	 */
	public static interface IController {
		public void start(String path) throws IOException;

		public void stop();
	}

	public static interface IPlayer extends IController {
		void setPlayerListener(PlayerListener listener);

		int getDurationButNotPlay(String path);

		boolean isPlaying();
	}

	public static interface PlayerListener {
		public void onPrepared();

		public void onCompleted();

        public void onError();
	}
}
