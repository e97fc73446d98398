/*
 * Tests the messaging service. Incoming messages are built from data maps and notification
 * payloads. The test then reads what the shadow notification manager recorded: titles, texts and
 * the intents behind each notification. The last channel-message test feeds one of those intents
 * back into MainActivity after activation and checks that it opens that channel. A separate test
 * checks the log line written when a token refresh yields no token.
 */
package com.zenteria.android.tv3lpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    /**
     * A new service and notification manager are made for each test method, so earlier tests leave
     * no notifications behind.
     */
    private final FcmService service = Robolectric.setupService(FcmService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Arguments are read as key, value pairs. An odd count makes the last pairs[i + 1] go out of
     * bounds.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void aDataMessageWithABodyPostsItsNotification() {
        service.onMessageReceived(new RemoteMessage(data("Title", "Tonight", "Body", "A new film"), null));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Tonight", text(notification, Notification.EXTRA_TITLE));
        assertEquals("A new film", text(notification, Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutATitleTheAppNameShowsAndWithoutABodyNothingIsPosted() {
        // The data title is present, but no body comes from either the data or the notification
        // payload, so nothing is posted.
        service.onMessageReceived(new RemoteMessage(data("Title", "Empty"), new RemoteMessage.Notification("Silent", null)));
        assertEquals(0, notifications.size());
        // Here the body comes from the notification payload and there is no title, so the app name
        // fills the title.
        service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification(null, "Hello")));
        assertEquals(service.getString(R.string.app_name), text(notifications.getAllNotifications().get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void eachChannelMessageOpensItsOwnChannel() throws Exception {
        service.onMessageReceived(new RemoteMessage(data("Body", "On now", "ChTitle", "News One"), null));
        Thread.sleep(5);
        service.onMessageReceived(new RemoteMessage(data("Body", "On now", "ChTitle", "Goal TV"), null));
        List<Notification> all = notifications.getAllNotifications();
        // Two channel messages must give two separate notifications.
        assertEquals(2, all.size());
        Set<String> titles = new HashSet<>();
        Intent opened = null;
        for (Notification notification : all) {
            // The saved intent is the one the notification's PendingIntent would start.
            opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // The ChTitle extra is not the plain title. Applying crypt with the same key turns it
            // back into the channel name.
            titles.add(MainActivity.crypt(opened.getStringExtra("ChTitle"), "C*[3$cZ8hf$!6$n("));
        }
        // Comparing sets makes the check independent of the order the manager lists the
        // notifications in.
        assertEquals(new HashSet<>(java.util.Arrays.asList("News One", "Goal TV")), titles);

        // The app must be hosted and activated first; otherwise MainActivity would ask for
        // activation instead of opening the channel.
        AppHost.host();
        AppHost.activate();
        MainActivity main = AppHost.launch(opened);
        Intent channels = shadowOf(main).getNextStartedActivity();
        // Whichever notification came last, MainActivity opens the channel it names as the
        // category title.
        assertTrue(titles.contains(channels.getStringExtra("CategoryTitle")));
    }

    @Test
    public void aTokenRefreshLogsThatNoTokenCame() {
        // In the test environment no token is available, so the refresh logs "none".
        Robolectric.setupService(FcmIDService.class).onTokenRefresh();
        assertEquals("Refreshed token: none", ShadowLog.getLogsForTag("FcmIDService").get(0).msg);
    }
}
