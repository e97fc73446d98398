/*
 * Tests MainActivity's start-up paths against the stub server. These are: asking for activation,
 * listing online groups, opening M3U and TV lists through the open-file screen, reporting load
 * failures, and opening a channel named in a notification intent. Each test points the app at the
 * stub server and runs AsyncTasks synchronously. Only the tests that call activate store the promo
 * code, so the activation tests start unactivated. Results are checked on the intents MainActivity
 * starts and on its static list fields.
 */
package com.zenteria.android.tv3lpc;

import static com.zenteria.android.tv3lpc.AppHost.activate;
import static com.zenteria.android.tv3lpc.AppHost.launch;
import static com.zenteria.android.tv3lpc.AppHost.openList;
import static com.zenteria.android.tv3lpc.AppHost.writeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Activation is left to each test, since the first test needs a fresh, unactivated start.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.host();
    }

    @Test
    public void aFreshStartAsksForActivationAndLeavesWithoutIt() {
        MainActivity main = launch(new Intent());
        // With no stored code, MainActivity starts the activation screen for a result and stays
        // open while waiting.
        Intent activation = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertFalse(main.isFinishing());
        // A cancelled activation makes MainActivity finish.
        shadowOf(main).receiveResult(activation, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterActivationTheGroupsAreListedAndAGroupOpensItsChannels() {
        activate();
        MainActivity main = launch(new Intent());
        // Once activated, nothing is started; the group list is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        ListAdapter groups = main.groupList.getAdapter();
        assertEquals(3, groups.getCount());
        assertEquals(Arrays.asList("News", "Sports", "Movies"),
                Arrays.asList(groups.getItem(0), groups.getItem(1), groups.getItem(2)));

        main.groupList.performItemClick(null, 1, 1);
        Intent channels = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), channels.getComponent().getClassName());
        // An online group passes its name, its channel titles and IsM3U false to ChannelsActivity.
        assertEquals("Sports", channels.getStringExtra("CategoryTitle"));
        assertEquals(Arrays.asList("Sports Live", "Goal TV"), channels.getStringArrayListExtra("LstChannels"));
        assertFalse(channels.getBooleanExtra("IsM3U", true));
    }

    @Test
    public void aFailedLoadShowsNetworkError() {
        activate();
        // Nothing listens on port 1, so the load fails and the network error toast appears.
        MainActivity.filmonApi = "http://localhost:1/tv/api/";
        MainActivity main = launch(new Intent());
        assertEquals(main.getString(R.string.NetworkError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anM3uListOpensItsChannelsInM3uMode() throws Exception {
        activate();
        // The header line and the tvg-id attribute are both tolerated; each title is the text
        // after the comma.
        String url = writeList(folder, "list.m3u", "#EXTM3U\n#EXTINF:-1,Beta\nhttp://b.example/1\n"
                + "#EXTINF:-1 tvg-id=\"a\",Alpha\nhttp://a.example/2\n");
        Intent channels = openList(launch(new Intent()), url, true);
        // For a file, the category title is the file name.
        assertEquals("list.m3u", channels.getStringExtra("CategoryTitle"));
        assertEquals(Arrays.asList("Beta", "Alpha"), channels.getStringArrayListExtra("LstChannels"));
        assertTrue(channels.getBooleanExtra("IsM3U", false));
        // The static M3ULinks map keeps each title's link for later playback.
        assertEquals("http://a.example/2", MainActivity.M3ULinks.get("Alpha"));
    }

    @Test
    public void aTvListOpensThePlayableTitlesOnce() throws Exception {
        activate();
        // Tracing: One (Droid 1, Direct 0) is kept. Two (Droid 0) and Three (Direct 2) are
        // dropped. The second One is playable but its title is already listed.
        String url = writeList(folder, "tv.xml", "<Channels>"
                + "<Channel><ID>1</ID><Title>One</Title><Droid>1</Droid><Direct>0</Direct><RTMP_Link>r1</RTMP_Link></Channel>"
                + "<Channel><ID>2</ID><Title>Two</Title><Droid>0</Droid><Direct>1</Direct><RTMP_Link>r2</RTMP_Link></Channel>"
                + "<Channel><ID>3</ID><Title>Three</Title><Droid>1</Droid><Direct>2</Direct><RTMP_Link>r3</RTMP_Link></Channel>"
                + "<Channel><ID>4</ID><Title>One</Title><Droid>1</Droid><Direct>1</Direct><RTMP_Link>r4</RTMP_Link></Channel>"
                + "</Channels>");
        Intent channels = openList(launch(new Intent()), url, false);
        assertEquals(Arrays.asList("One"), channels.getStringArrayListExtra("LstChannels"));
        assertFalse(channels.getBooleanExtra("IsM3U", true));
        // nList still holds all four Channel nodes, because the filtering only affects the titles
        // passed on.
        assertEquals(4, MainActivity.nList.getLength());
    }

    @Test
    public void anUnreadableListShowsInvalidUrl() throws Exception {
        activate();
        MainActivity main = launch(new Intent());
        // A truncated XML document starts nothing and shows the invalid URL toast.
        assertNull(openList(main, writeList(folder, "broken.xml", "<Channels><Channel>"), false));
        assertEquals(main.getString(R.string.InvalidUrl), ShadowToast.getTextOfLatestToast());
        // A missing file likewise starts nothing.
        assertNull(openList(main, "file:///no/such/list.m3u", true));
    }

    @Test
    public void aNotifiedChannelOpensOnlyAfterActivation() {
        // The notification extra carries the channel title encoded with crypt, as the messaging
        // service sends it.
        Intent notified = new Intent().putExtra("ChTitle", MainActivity.crypt("News One", "C*[3$cZ8hf$!6$n("));
        MainActivity main = launch(notified);
        Intent activation = shadowOf(main).getNextStartedActivityForResult().intent;
        // The activation request also sits in the plain started-activity queue. After it, nothing
        // else is started, so the channel waits for activation.
        assertEquals(activation, shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());

        activate();
        // Only after the code is stored and the activation result arrives does the notified
        // channel open, as a one-entry list.
        shadowOf(main).receiveResult(activation, Activity.RESULT_OK, null);
        Intent channels = shadowOf(main).getNextStartedActivity();
        assertEquals("News One", channels.getStringExtra("CategoryTitle"));
        assertEquals(Arrays.asList("News One"), channels.getStringArrayListExtra("LstChannels"));
    }
}
