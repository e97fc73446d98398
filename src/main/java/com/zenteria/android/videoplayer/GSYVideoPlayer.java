package com.zenteria.android.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteria.android.videoplayer.listener.StandardVideoAllCallBack;
import com.zenteria.android.videoplayer.utils.GSYVideoType;

import java.io.File;
import java.util.Map;

/**
 * Player view on Android's MediaPlayer: setUp keeps a stream, startPlayLogic plays it on a
 * TextureView put into the layout's surface container, and the callback hears what happens.
 */
public abstract class GSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    protected TextureView mTextureView;
    protected ViewGroup mTextureViewContainer;
    protected ImageView mCoverImageView, mFullscreenButton, mBackButton;
    protected TextView mTitleTextView;
    protected int mRotate;
    protected boolean mCache;
    protected File mCachePath;
    protected Object[] mObjects;
    protected String mUrl;
    protected Map<String, String> mMapHeadData;
    protected StandardVideoAllCallBack mStandardVideoAllCallBack;
    protected boolean mIfCurrentIsFullscreen, mRotateViewAuto, mLockLand, mShowFullAnimation;
    protected int mVideoWidth, mVideoHeight;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = (ViewGroup) findViewById(R.id.surface_container);
        mCoverImageView = (ImageView) findViewById(R.id.thumb);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mFullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        mBackButton = (ImageView) findViewById(R.id.back);
    }

    /**
     * Keeps the stream to play and returns whether its URL can be played.
     */
    public boolean setUp(String url, boolean cache, File cachePath, Map<String, String> mapHeadData, Object... objects) {
        mUrl = url;
        mCache = cache;
        mCachePath = cachePath;
        mMapHeadData = mapHeadData;
        mObjects = objects;
        return !TextUtils.isEmpty(url);
    }

    /**
     * Releases the current MediaPlayer and prepares a new one on the kept URL and headers. It
     * starts once prepared; the picture goes to the TextureView's surface when that is available.
     */
    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.releaseMediaPlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        manager.mediaPlayer = mediaPlayer;
        mTextureViewContainer.removeAllViews();
        mTextureView = new ScaledTextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mMapHeadData);
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Log.e("GSYVideoPlayer", ex.toString());
            if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onPlayError(mUrl, mObjects);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onPrepared(mUrl, mObjects);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onAutoComplete(mUrl, mObjects);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mStandardVideoAllCallBack != null) mStandardVideoAllCallBack.onPlayError(mUrl, mObjects);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mTextureView != null) mTextureView.requestLayout();
    }

    public void onVideoPause() {
        MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public static void releaseAllVideos() {
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
        mStandardVideoAllCallBack = standardVideoAllCallBack;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public boolean isRotateViewAuto() {
        return mRotateViewAuto;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public boolean isLockLand() {
        return mLockLand;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
        if (mediaPlayer != null) mediaPlayer.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        MediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Measures itself to the show type of GSYVideoType within the space it is given.
     */
    private class ScaledTextureView extends TextureView {
        ScaledTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float aspect = 0;
            switch (GSYVideoType.getShowType()) {
                case GSYVideoType.SCREEN_TYPE_16_9:
                    aspect = 16f / 9;
                    break;
                case GSYVideoType.SCREEN_TYPE_4_3:
                    aspect = 4f / 3;
                    break;
                case GSYVideoType.SCREEN_TYPE_DEFAULT:
                    if (mVideoWidth > 0 && mVideoHeight > 0) aspect = (float) mVideoWidth / mVideoHeight;
                    break;
            }
            if (aspect > 0 && width > 0 && height > 0) {
                if (width / aspect > height) width = (int) (height * aspect);
                else height = (int) (width / aspect);
            }
            setMeasuredDimension(width, height);
        }
    }
}
