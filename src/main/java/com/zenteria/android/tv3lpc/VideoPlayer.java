/*
 * Activity that receives a list of stream items and a channel title through its intent, configures
 * a BaseVideoPlayer, and steps through the list when a stream ends or fails. Auto-advance is
 * capped: autoPlayCount rises on each automatic step and resets only when a stream is prepared, so
 * after two steps without success the episode chooser opens instead. An AdMob interstitial shows
 * when playback is stopped, with a Facebook interstitial as the fallback when AdMob fails to load.
 * The fullscreen button, the lock button and rotation keep the player's fullscreen flag, its icon
 * and OrientationUtils in step, while lifecycle callbacks pause or release the shared player.
 */
package com.zenteria.android.tv3lpc;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteria.android.tv3lpc.Player.BaseVideoPlayer;
import com.zenteria.android.tv3lpc.callbacks.PlayerCallback;
import com.zenteria.android.tv3lpc.streams.StreamItem;
import com.zenteria.android.videoplayer.GSYVideoManager;
import com.zenteria.android.videoplayer.GSYVideoPlayer;
import com.zenteria.android.videoplayer.listener.LockClickListener;
import com.zenteria.android.videoplayer.utils.CommonUtil;
import com.zenteria.android.videoplayer.utils.OrientationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends AppCompatActivity {

    List<StreamItem> videoList;
    BaseVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;
    String channelTitle;
    /**
     * Automatic advances since the last successful prepare; playNextEpisode compares it with 2.
     */
    int autoPlayCount = 0;
    InterstitialAd adMobInterstitial;
    com.facebook.ads.InterstitialAd facebookInterstitial;

    private void loadAdMobAd() {
        // Load failures are only logged, so a bad ad request never ends the activity.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
        } catch (Exception ex) {
            Log.e("VideoPlayer", ex.toString());
        }
    }

    /**
     * The index is set before playList because playList reads it, and the title is passed as the
     * extra object. This only sets up the stream, so callers must call startPlayLogic themselves.
     * A null or empty list does nothing.
     */
    private void playEpisode(int position) {
        if ((videoList != null) && (!videoList.isEmpty())) {
            videoPlayer.setPosition(position);
            if (videoList.get(position).getUserAgent() != null) {
                Map<String, String> header = new HashMap<>();
                header.put("User-Agent", videoList.get(position).getUserAgent());
                videoPlayer.playList(videoList, false, null, header, channelTitle);
            } else videoPlayer.playList(videoList, false, null, null, channelTitle);

        }
    }

    private void hideSystemUi() {
        CommonUtil.hideSupportActionBar(this, true, true);
        CommonUtil.hideNavKey(this);
    }

    private void setupPlayer() {
        // Always starts at the first item; startPlayLogic at the end of this method begins
        // playback once all listeners are attached.
        playEpisode(0);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(channelTitle);

        //Toggle fullscreen Mode
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
                orientationUtils.resolveByClick();
            }
        });

        //Back Button
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Player Listeners
        videoPlayer.setStandardVideoAllCallBack(new PlayerCallback() {
            // Both a finished stream and a playback error advance to the next item. onPrepared
            // resets the counter, so only a run of steps that never prepares reaches the cap.
            @Override
            public void onAutoComplete(String url, Object... objects) {
                playNextEpisode();
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
                hideSystemUi();
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                // When an AdMob interstitial is ready, stopping playback shows it; otherwise
                // nothing happens.
                if (adMobInterstitial.isLoaded()) adMobInterstitial.show();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                playNextEpisode();
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                autoPlayCount = 0;
            }
        });

        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking turns off automatic rotation and unlocking turns it back on.
                if (orientationUtils != null) {
                    // Works with onConfigurationChanged below
                    orientationUtils.setEnable(!lock);
                }
            }
        });


        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setIsTouchWigetFull(true);

        // Full-screen behaviour
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);


        // Start playback
        videoPlayer.startPlayLogic();
    }

    /**
     * Only flips the player's fullscreen flag and swaps the icon between shrink and enlarge; the
     * screen orientation itself is handled by OrientationUtils and onConfigurationChanged.
     */
    private void toggleFullscreen() {
        if (!videoPlayer.isIfCurrentIsFullscreen()) {
            videoPlayer.setIfCurrentIsFullscreen(true);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_shrink);
        } else {
            videoPlayer.setIfCurrentIsFullscreen(false);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_enlarge);
        }
    }

    private void playNextEpisode() {
        // Example: item 0 fails, so the count becomes 1 and item 1 plays. Item 1 fails too, so the
        // count becomes 2. The next failure opens the chooser instead of trying item 2.
        if (autoPlayCount >= 2) {
            videoPlayer.showEpisodeChooser();
            return;
        }

        int pos = videoPlayer.getPosition() + 1;
        // With 3 items and the current index at 2, pos is 3, so playback wraps to 0. A single-item
        // list has nowhere to go and opens the chooser.
        if (videoList.size() > pos) {
            autoPlayCount++;
            playEpisode(pos);
            videoPlayer.startPlayLogic();
        } else if (videoList.size() > 1) {
            autoPlayCount++;
            playEpisode(0);
            videoPlayer.startPlayLogic();
        } else {
            videoPlayer.showEpisodeChooser();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The callback is cleared before release, so none of this activity's listeners act on
            // the player during teardown; errors are only logged and the back action still
            // proceeds.
            videoPlayer.setStandardVideoAllCallBack(null);
            GSYVideoPlayer.releaseAllVideos();
        } catch (Exception ex) {
            Log.e("VideoPlayer", ex.toString());
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape forces fullscreen on and any other orientation forces it off, so the flag
        // follows the device. Leaving landscape also re-enables OrientationUtils, which the lock
        // button may have turned off.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
        } else {
            if (videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
            if (orientationUtils != null) orientationUtils.setEnable(true);
        }

        hideSystemUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoPlayer = (BaseVideoPlayer) findViewById(R.id.video_player);

        //hide toolbar/statusbar
        hideSystemUi();

        //Ads
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(MainActivity.initAdUnit);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdMobAd();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                Log.i("VideoPlayer", "AdMob FailedToLoad, Showing Facebook Ad");
                facebookInterstitial.show();
            }
        });
        loadAdMobAd();

        //Facebook Ad
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_ad_unit));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.i("VideoPlayer", "Facebook Ad: InterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.i("VideoPlayer", "Facebook Ad: InterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("VideoPlayer", "Facebook AD Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.i("VideoPlayer", "Facebook Ad: AdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.i("VideoPlayer", "Facebook Ad: AdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.i("VideoPlayer", "Facebook Ad: LoggingImpression");
            }
        });
        facebookInterstitial.loadAd();

        //Get Video Data
        if (!getIntent().getExtras().containsKey("data") || !getIntent().getExtras().containsKey("ChTitle")) return;
        if ((getIntent().getSerializableExtra("data") != null) && (!TextUtils.isEmpty(getIntent().getExtras().getString("ChTitle")))) {
            // Unchecked cast, so the "data" extra must hold a serialized List of StreamItem.
            videoList = (List<StreamItem>) getIntent().getSerializableExtra("data");
            channelTitle = getIntent().getExtras().getString("ChTitle");
            setupPlayer();
        }
    }


    @Override
    @TargetApi(19)
    protected void onDestroy() {
        super.onDestroy();
        // All release steps share one try, so an exception skips the remaining steps and is only
        // logged. The Facebook ad is destroyed outside the try and so is destroyed even then.
        try {
            if (orientationUtils != null) orientationUtils.releaseListener();
            GSYVideoPlayer.releaseAllVideos();
            GSYVideoManager.clearAllDefaultCache(this);
        } catch (Exception ex) {
            Log.e("VideoPlayer", ex.toString());
        }
        if (facebookInterstitial != null) facebookInterstitial.destroy();
    }


    /**
     * Shows the controls when a D-pad or enter key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. The event always goes on to super afterwards,
        // so these keys still reach the normal handling.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hideSystemUi();
                    videoPlayer.showUI();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //Pause the video on player paused
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pause errors are logged rather than thrown so the activity can still finish pausing.
            videoPlayer.onVideoPause();
        } catch (Exception ex) {
            Log.e("VideoPlayer", ex.toString());
        }
    }
}
