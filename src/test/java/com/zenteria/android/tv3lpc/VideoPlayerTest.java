/*
 * Tests the video player activity with two registered streams, using the intent ChannelsActivity
 * would send. It checks the first stream's title and user-agent header, moving to the next stream
 * and finally to a chooser dialog on errors, full screen from the button and from device rotation,
 * the scale, rotate and key controls, and release of the shared media player. The MediaPlayer in
 * use comes from the GSYVideoManager singleton; errors are injected through its shadow.
 */
package com.zenteria.android.tv3lpc;

import static com.zenteria.android.tv3lpc.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenteria.android.tv3lpc.Player.BaseVideoPlayer;
import com.zenteria.android.tv3lpc.streams.StreamItem;
import com.zenteria.android.videoplayer.GSYVideoManager;
import com.zenteria.android.videoplayer.utils.GSYVideoType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String FIRST = "http://streams.example/1", SECOND = "http://streams.example/2";
    private ActivityController<VideoPlayer> controller;
    private VideoPlayer activity;
    private BaseVideoPlayer player;

    @Before
    public void setUp() {
        // The shadow media player rejects data sources with no registered info. Each stream gets a
        // 60000 ms duration and no preparation delay.
        for (String url : new String[]{FIRST, SECOND}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The intent as ChannelsActivity builds it.
        Bundle extras = new Bundle();
        extras.putSerializable("data", new ArrayList<>(Arrays.asList(
                new StreamItem("Server 1", FIRST, "Agent/1"), new StreamItem("Server 2", SECOND, null))));
        extras.putString("ChTitle", "News One");
        // setup creates, starts and resumes the activity with both streams and the channel title.
        controller = Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtras(extras)).setup();
        activity = controller.get();
        player = activity.videoPlayer;
        // Idling runs the posted work that starts playback.
        idle();
    }

    private static MediaPlayer current() {
        // This is null once the player has been released.
        return GSYVideoManager.instance().getMediaPlayer();
    }

    private static String playing() {
        // With only two registered streams, any source other than FIRST is reported as SECOND.
        return shadowOf(current()).getDataSource().equals(DataSource.toDataSource(FIRST)) ? FIRST : SECOND;
    }

    private static void fail() {
        shadowOf(current()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    private static int icon(View button) {
        // Returns the resource id the button's drawable was created from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void itPlaysTheFirstStreamWithItsUserAgentAndTheTitle() {
        assertEquals("News One", player.getTitleTextView().getText().toString());
        assertEquals(FIRST, playing());
        assertTrue(current().isPlaying());
        // The first stream's agent is sent as a User-Agent header through mMapHeadData.
        assertEquals(Collections.singletonMap("User-Agent", "Agent/1"), ReflectionHelpers.getField(player, "mMapHeadData"));
    }

    @Test
    public void errorsMoveOnUntilTwoInARowOpenTheChooser() {
        // The second stream has no agent, so moving to it clears the header map.
        fail();
        assertEquals(SECOND, playing());
        assertNull(ReflectionHelpers.getField(player, "mMapHeadData"));
        idle();
        fail();
        assertEquals(FIRST, playing());
        fail();
        assertEquals(SECOND, playing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // In this sequence the first three errors each move to the next stream, wrapping from
        // SECOND back to FIRST. The fourth opens the chooser instead.
        fail();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());

        // Picking item 0 closes the dialog. After 500 ms of main-looper time, FIRST plays again
        // from position 0.
        shadowOf(chooser).clickOnItem(0);
        assertFalse(chooser.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FIRST, playing());
        assertEquals(0, player.getPosition());
    }

    @Test
    public void fullScreenFollowsItsButtonAndTheDevice() {
        // Each click toggles full screen. Entering it swaps the icon to shrink and requests
        // landscape; leaving restores the enlarge icon.
        player.getFullscreenButton().performClick();
        assertTrue(player.isIfCurrentIsFullscreen());
        assertEquals(R.drawable.video_shrink, icon(player.getFullscreenButton()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        player.getFullscreenButton().performClick();
        assertFalse(player.isIfCurrentIsFullscreen());
        assertEquals(R.drawable.video_enlarge, icon(player.getFullscreenButton()));

        // The configuration is copied before changing it, and a landscape or portrait change alone
        // switches full screen on or off.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertTrue(player.isIfCurrentIsFullscreen());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertFalse(player.isIfCurrentIsFullscreen());
    }

    @Test
    public void theScaleRotateAndKeyControlsAct() {
        View scale = player.findViewById(R.id.moreScale);
        // Four clicks step the show type through 1, 2, 4 and back to 0, each with its own icon.
        int[] types = {1, 2, 4, 0};
        int[] icons = {R.drawable.ic_surface_16_9, R.drawable.ic_surface_4_3, R.drawable.ic_surface_fill, R.drawable.ic_surface_best};
        for (int i = 0; i < 4; i++) {
            scale.performClick();
            assertEquals(types[i], GSYVideoType.getShowType());
            assertEquals(icons[i], icon(scale));
        }

        View picture = ((ViewGroup) player.findViewById(R.id.surface_container)).getChildAt(0);
        // Each click adds 90 degrees to the picture view, wrapping from 270 back to 0.
        for (float rotation : new float[]{90, 180, 270, 0}) {
            player.findViewById(R.id.change_rotate).performClick();
            assertEquals(rotation, picture.getRotation(), 0);
        }

        View controls = player.findViewById(R.id.layout_bottom);
        player.hideAllWidget();
        // After all controls are hidden, D-pad up shows the bottom bar again. The lock button
        // stays hidden outside full screen.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lock_screen).getVisibility());
        player.setIfCurrentIsFullscreen(true);
        // In full screen, showing the UI also shows the lock button.
        player.showUI();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lock_screen).getVisibility());
    }

    @Test
    public void leavingPausesAndBackReleasesThePlayer() {
        controller.pause();
        assertFalse(current().isPlaying());
        // Back releases the shared media player, clears the callback field and finishes the
        // activity.
        activity.onBackPressed();
        assertNull(current());
        assertNull(ReflectionHelpers.getField(player, "mStandardVideoAllCallBack"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWithoutBackReleasesThePlayer() {
        // Going through pause, stop and destroy without pressing back also releases the player.
        controller.pause().stop().destroy();
        assertNull(current());
    }
}
