/*
 * Extends the standard player view with a playlist and current index held in static fields that
 * every instance shares, plus one AdMob interstitial per instance and three control buttons bound
 * during init. playList stores the list and sets up the item at currentPosition, so setPosition
 * must be called first. showEpisodeChooser later swaps streams: it releases the shared media
 * player, shows the ad if one is ready, and sets up the chosen URL half a second later. The scale
 * button cycles a global show type, and the rotate button turns the video and cover views in
 * 90-degree steps.
 */
package com.zenteria.android.tv3lpc.Player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteria.android.tv3lpc.R;
import com.zenteria.android.tv3lpc.dialogs.EpisodeChooser;
import com.zenteria.android.tv3lpc.streams.StreamItem;
import com.zenteria.android.videoplayer.GSYVideoManager;
import com.zenteria.android.videoplayer.utils.GSYVideoType;
import com.zenteria.android.videoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseVideoPlayer extends StandardGSYVideoPlayer {

    InterstitialAd adMobInterstitial;
    /**
     * Static, so every BaseVideoPlayer instance reads and writes the same list and index, and both
     * outlive any single view.
     */
    static List<StreamItem> playlist = new ArrayList<>();
    static int currentPosition = 0;
    ImageView scaleButton, switchSizeButton, rotateButton;
    /**
     * Only the scale button's click handler changes this, always to the next value and wrapping
     * from 3 back to 0.
     */
    int scaleMode = 0; //0 = BEST, 1 = 16:9, 2 = 4:3, 3 = Fill

    /**
     * Also called from onAdClosed, so a new ad is requested after each one is dismissed.
     */
    private void loadAdMobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_player;
    }

    // Getting current episode position
    public int getPosition() {
        return currentPosition;
    }

    @Override
    protected void init(Context context) {
        // bindControlButtons runs after super.init because it looks up views by id in this
        // player's layout.
        super.init(context);

        // Each player has its own interstitial, so no ad keeps a closed screen's context.
        adMobInterstitial = new InterstitialAd(context);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdMobAd();
            }
        });
        loadAdMobAd();

        //Other buttons
        bindControlButtons();
    }

    /**
     * The casts expect the layout from getLayoutId to contain these three ImageViews; a missing id
     * yields null and the setOnClickListener call below fails.
     */
    private void bindControlButtons() {
        //Buttons
        scaleButton = (ImageView) findViewById(R.id.moreScale);
        switchSizeButton = (ImageView) findViewById(R.id.switchSize);
        rotateButton = (ImageView) findViewById(R.id.change_rotate);

        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances one step: best to 16:9 to 4:3 to fill and back to best. Every
                // step updates the icon and the show type, which is set through a static call and
                // so is not limited to this view. requestLayout makes the texture view measure
                // again with the new ratio.
                if (scaleMode == 0) {
                    scaleMode = 1;
                    scaleButton.setImageResource(R.drawable.ic_surface_16_9);
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
                    if (mTextureView != null) mTextureView.requestLayout();
                } else if (scaleMode == 1) {
                    scaleMode = 2;
                    scaleButton.setImageResource(R.drawable.ic_surface_4_3);
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3);
                    if (mTextureView != null) mTextureView.requestLayout();
                } else if (scaleMode == 2) {
                    scaleMode = 3;
                    scaleButton.setImageResource(R.drawable.ic_surface_fill);
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
                    if (mTextureView != null) mTextureView.requestLayout();
                } else if (scaleMode == 3) {
                    scaleMode = 0;
                    scaleButton.setImageResource(R.drawable.ic_surface_best);
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
                    if (mTextureView != null) mTextureView.requestLayout();
                }
            }
        });

        switchSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpisodeChooser();
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRotate is the base angle, and each tap adds 90 degrees until the view sits 270
                // past the base, then it snaps back. With mRotate 0 the sequence is 0, 90, 180,
                // 270, then 0 again. The cover image turns in step so it stays lined up with the
                // video.
                if (mTextureView.getRotation() - mRotate == 270) {
                    mTextureView.setRotation(mRotate);
                    mTextureView.requestLayout();

                    mCoverImageView.setRotation(mRotate);
                    mCoverImageView.requestLayout();

                } else {
                    mTextureView.setRotation(mTextureView.getRotation() + 90);
                    mTextureView.requestLayout();

                    mCoverImageView.setRotation(mCoverImageView.getRotation() + 90);
                    mCoverImageView.requestLayout();
                }
            }
        });
    }

    public void showEpisodeChooser() {
        EpisodeChooser episodeChooser = new EpisodeChooser(getContext());
        episodeChooser.setEpisodes(playlist, currentPosition, new EpisodeChooser.OnEpisodeSelectedListener() {
            // The choice only takes effect while the shared media player exists; otherwise it is
            // ignored and currentPosition keeps its old value.
            @Override
            public void onEpisodeSelected(final int position) {
                //Is player running?
                if (GSYVideoManager.instance().getMediaPlayer() != null) {
                    // URL and headers are read now for the delayed runnable; the map stays empty
                    // when the item has no User-Agent.
                    final String url = playlist.get(position).getUrl();
                    final Map<String, String> header = new HashMap<String, String>();
                    if (playlist.get(position).getUserAgent() != null)
                        header.put("User-Agent", playlist.get(position).getUserAgent());

                    onVideoPause();

                    // The old stream is released before the new one is set up, so the two never
                    // run in the manager at once.
                    GSYVideoManager.instance().releaseMediaPlayer();
                    cancelProgressTimer();
                    hideAllWidget();

                    //Should be playing ad right now
                    if (adMobInterstitial.isLoaded()) adMobInterstitial.show();

                    // ...wait, then play the selected stream
                    Handler handler = new Handler();
                    // Handler() binds to the calling thread's looper, which here is the UI thread.
                    // After 500 ms it sets up the new URL with this player's existing cache
                    // settings and objects, starts it, and hides the controls again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUp(url, mCache, mCachePath, header, mObjects);
                            startPlayLogic();
                            cancelProgressTimer();
                            hideAllWidget();
                        }
                    }, 500);

                    //Set position
                    currentPosition = position;
                }
            }
        });
        episodeChooser.show();
    }

    /**
     * Precondition: currentPosition must be a valid index into the new list, so callers set it
     * first. An empty list or an out-of-range index throws from get. The method returns whatever
     * setUp returns.
     */
    public boolean playList(List<StreamItem> playlist, boolean cache, File cachePath, Map<String, String> mapHeadData, Object... objects) {
        BaseVideoPlayer.playlist = playlist;
        return setUp(playlist.get(currentPosition).getUrl(), cache, cachePath, mapHeadData, objects);
    }

    public void setPosition(int pos) {
        currentPosition = pos;
    }

    @Override
    public void showUI() {
        super.showUI();

        Handler handler = new Handler();
        // Each call posts its own runnable, so the auto-hide countdown only begins 5 seconds after
        // the controls appear; repeated calls queue several of them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDismissControlViewTimer();
            }
        }, 5000);
    }


    public BaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public BaseVideoPlayer(Context context) {
        super(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }
}
