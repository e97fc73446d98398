package com.zenteria.android.videoplayer.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteria.android.videoplayer.GSYVideoManager;
import com.zenteria.android.videoplayer.GSYVideoPlayer;
import com.zenteria.android.videoplayer.R;
import com.zenteria.android.videoplayer.listener.LockClickListener;

/**
 * The player with the controls of its layout: start/pause, the full-screen lock, the playing time,
 * and swipes on the picture that seek (horizontal) or change the volume (vertical).
 */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer implements View.OnClickListener, View.OnTouchListener {

    protected ImageView mStartButton, mLockScreen;
    protected ViewGroup mTopContainer, mBottomContainer;
    protected TextView mCurrentTimeTextView;
    protected boolean mNeedLockFull, mLockCurScreen, mIsTouchWiget, mIsTouchWigetFull;
    protected LockClickListener mLockClickListener;
    private float mDownX, mDownY;

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            hideAllWidget();
        }
    };

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int seconds = mediaPlayer.getCurrentPosition() / 1000;
                mCurrentTimeTextView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                postDelayed(this, 1000);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = (ImageView) findViewById(R.id.start);
        mLockScreen = (ImageView) findViewById(R.id.lock_screen);
        mTopContainer = (ViewGroup) findViewById(R.id.layout_top);
        mBottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        mCurrentTimeTextView = (TextView) findViewById(R.id.current);
        mStartButton.setOnClickListener(this);
        mLockScreen.setOnClickListener(this);
        mTextureViewContainer.setOnTouchListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        mStartButton.setImageResource(R.drawable.video_pause);
        startProgressTimer();
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
            if (mediaPlayer == null) return;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                cancelProgressTimer();
                mStartButton.setImageResource(R.drawable.video_play);
                if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onClickStop(mUrl, mObjects);
            } else {
                mediaPlayer.start();
                mStartButton.setImageResource(R.drawable.video_pause);
                startProgressTimer();
            }
        } else if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setImageResource(mLockCurScreen ? R.drawable.video_lock : R.drawable.video_unlock);
            if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onClickBlank(mUrl, mObjects);
                if (mBottomContainer.getVisibility() == VISIBLE) hideAllWidget();
                else showUI();
            } else if (mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget) {
                if (Math.abs(dx) > Math.abs(dy)) seekBy(dx / Math.max(1, v.getWidth()));
                else changeVolume(-dy / Math.max(1, v.getHeight()));
            }
        }
        return true;
    }

    private void seekBy(float fraction) {
        MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int duration = mediaPlayer.getDuration();
            int target = mediaPlayer.getCurrentPosition() + (int) (fraction * duration);
            mediaPlayer.seekTo(Math.max(0, Math.min(duration, target)));
        }
    }

    private void changeVolume(float fraction) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(fraction * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    public void showUI() {
        mTopContainer.setVisibility(VISIBLE);
        mBottomContainer.setVisibility(VISIBLE);
        mLockScreen.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    public void hideAllWidget() {
        mTopContainer.setVisibility(INVISIBLE);
        mBottomContainer.setVisibility(INVISIBLE);
        mLockScreen.setVisibility(GONE);
    }

    public void startDismissControlViewTimer() {
        removeCallbacks(mDismissTask);
        postDelayed(mDismissTask, 2500);
    }

    protected void startProgressTimer() {
        removeCallbacks(mProgressTask);
        post(mProgressTask);
    }

    public void cancelProgressTimer() {
        removeCallbacks(mProgressTask);
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }
}
