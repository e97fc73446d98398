/*
 * Covers the channel list screen end to end. Lists reach it the way users open them: an M3U or TV
 * file written to a temporary folder and opened through MainActivity, or an online group served by
 * the stub server. Helpers launch the screen, click a row and turn the started player intent into
 * one comparable string of title, URL and user agent per stream. Other tests cover the search
 * filter, the missing-network exit and the ad fallback logs. Every test first makes AsyncTasks run
 * on the calling thread and stores the promo code, so MainActivity lists groups instead of asking
 * for activation.
 */
package com.zenteria.android.tv3lpc;

import static com.zenteria.android.tv3lpc.AppHost.idle;
import static com.zenteria.android.tv3lpc.AppHost.launch;
import static com.zenteria.android.tv3lpc.AppHost.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.zenteria.android.tv3lpc.streams.StreamItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.host();
        AppHost.activate();
    }

    /**
     * Writes the list file, launches MainActivity, opens the file through the open-file screen,
     * and returns the intent MainActivity then starts.
     */
    private Intent list(String name, String text, boolean m3u) throws Exception {
        return openList(launch(new Intent()), AppHost.writeList(folder, name, text), m3u);
    }

    /**
     * The row number is passed as both position and id to the group list's click handler.
     */
    private Intent onlineGroup(int row) {
        MainActivity main = launch(new Intent());
        main.groupList.performItemClick(null, row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    private static ChannelsActivity start(Intent intent) {
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
        // Idling the main looper runs work the activity posted during setup, such as loading its
        // list.
        idle();
        return activity;
    }

    private static Intent click(ChannelsActivity activity, int row) {
        activity.channelList.performItemClick(null, row, row);
        idle();
        // Returns null when the click starts no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static String streams(Intent player) {
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        List<String> streams = new ArrayList<>();
        for (StreamItem item : (List<StreamItem>) player.getSerializableExtra("data")) {
            streams.add(item.getTitle() + " " + item.getUrl() + " " + item.getUserAgent());
        }
        return player.getStringExtra("ChTitle") + ": " + streams;
    }

    @Test
    public void anM3uChannelPlaysItsOneLink() throws Exception {
        // Rows keep file order, so row 1 is Alpha. Its only stream is its own link, titled with
        // the channel name and carrying no user agent.
        ChannelsActivity channels = start(list("a.m3u", "#EXTINF:-1,Beta\nhttp://b.example/1\n#EXTINF:-1,Alpha\nhttp://a.example/2\n", true));
        assertEquals("Alpha: [Alpha http://a.example/2 null]", streams(click(channels, 1)));
    }

    @Test
    public void aTvChannelPlaysEachMatchingEntryAsAServer() throws Exception {
        // The placeholders are ID, Title, Droid, Direct, RTMP_Link, plus optional extra elements
        // inside the entry.
        String entry = "<Channel><ID>%s</ID><Title>%s</Title><Droid>%s</Droid><Direct>%s</Direct><RTMP_Link>%s</RTMP_Link>%s</Channel>";
        ChannelsActivity channels = start(list("tv.xml", "<Channels>"
                + String.format(entry, 1, "One", 1, 0, "rtmp://one/1", "<User_Agent>Agent/1</User_Agent>")
                + String.format(entry, 1, "One", 1, 1, "rtmp://one/again", "")
                + String.format(entry, 2, "Two", 1, 1, "rtmp://two/2", "")
                + String.format(entry, 3, "One", 0, 1, "rtmp://one/3", "")
                + String.format(entry, 4, "One", 1, 2, "rtmp://one/4", "")
                + String.format(entry, 5, "One", 1, 1, "rtmp://one/5", "")
                + "</Channels>", false));
        // Tracing the entries for "One": ID 1 with Direct 0 becomes Server 1, and its User_Agent
        // is kept. The repeated ID 1 is skipped. Droid 0 and Direct 2 are skipped. ID 5 becomes
        // Server 2 with no agent. Servers are numbered in the order they are taken.
        assertEquals("One: [Server 1 rtmp://one/1 Agent/1, Server 2 rtmp://one/5 null]", streams(click(channels, 0)));
    }

    @Test
    public void anOnlineChannelFetchesItsStreams() {
        ChannelsActivity channels = start(onlineGroup(0));
        assertEquals("News One: [HD http://streams.example/11/hd.m3u8 null, SD http://streams.example/11/sd.m3u8 null]",
                streams(click(channels, 0)));
        assertEquals("World Report: [SD http://streams.example/12/sd.m3u8 null]", streams(click(channels, 1)));

        // With a session key the stub server does not know, clicking a channel starts no player.
        MainActivity.filmonSessionKey = "unknown";
        assertNull(click(channels, 0));
    }

    @Test
    public void searchFiltersSortsAndRestoresTheList() throws Exception {
        ChannelsActivity channels = start(list("s.m3u", "#EXTINF:-1,gamma\nhttp://g.example\n#EXTINF:-1,BETA sport\nhttp://bs.example\n"
                + "#EXTINF:-1,Alpha\nhttp://a.example\n#EXTINF:-1,beta news\nhttp://bn.example\n", true));
        // The search box is the action view of the ChSearch menu item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(channels).getOptionsMenu().findItem(R.id.ChSearch));
        // Passing false sets the text without submitting it, so filtering follows the text as it
        // changes.
        search.setQuery("Beta", false);
        ListAdapter rows = channels.channelList.getAdapter();
        // "Beta" matches both cases of the word, and the matches are sorted ignoring case: "beta
        // news" comes before "BETA sport".
        assertEquals(Arrays.asList("beta news", "BETA sport"), Arrays.asList(rows.getItem(0), rows.getItem(1)));
        assertEquals(2, rows.getCount());
        // Row 1 of the filtered list plays BETA sport's own link, so clicks follow the filtered
        // rows.
        assertEquals("BETA sport: [BETA sport http://bs.example null]", streams(click(channels, 1)));

        // An empty query brings back all four rows in file order, and clicks map to the original
        // rows again.
        search.setQuery("", false);
        assertEquals(4, rows.getCount());
        assertEquals("gamma", rows.getItem(0));
        assertEquals("gamma: [gamma http://g.example null]", streams(click(channels, 0)));
    }

    @Test
    public void withoutANetworkItShowsNetworkErrorAndFinishes() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChannelsActivity channels = start(new Intent().putExtra("CategoryTitle", "News"));
        assertTrue(channels.isFinishing());
        assertEquals(channels.getString(R.string.NetworkError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenAdMobFailsTheAudienceNetworkAdIsAskedInstead() {
        // Group row 1 comes from the stub server. The test only reads what the screen logged under
        // its class tag while loading its ads.
        start(onlineGroup(1));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelsActivity")) logs.add(item.msg);
        assertTrue(logs.toString(), logs.contains("AdMob FailedToLoad, Showing Facebook Ad"));
        assertTrue(logs.toString(), logs.contains("Facebook AD Error: No fill"));
    }
}
