package com.zenteria.android.tv3lpc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import filmon.FilmonStubServer;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Robolectric as the app's host: starts the online channel stub server on loopback, points
 * MainActivity.filmonApi at it, launches MainActivity as the launcher does, lets its work finish
 * and prints what the screen shows. Run: mvn -B -q test -Dtest=AppHost
 * Its steps are the tests' helpers too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Shared by every test in the JVM. It is created once and then reused, so all tests talk to
     * the same port.
     */
    private static FilmonStubServer server;

    /** Runs the app's AsyncTasks on the calling thread, against the stub server. */
    static void host() throws IOException {
        // AsyncTask background work runs inline on the calling thread. Results still arrive
        // through the main looper, which is why launch() calls idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port. apiUrl() then carries the chosen one.
        if (server == null) server = new FilmonStubServer(0);
        // Must be set before any launch so that MainActivity's requests reach the stub.
        MainActivity.filmonApi = server.apiUrl();
    }

    static void idle() {
        // The main looper is paused, so posted work, AsyncTask results included, runs only when
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the promo code in the activation screen, as a user does. */
    static void activate() {
        // The stored code is read by later MainActivity launches. Without it MainActivity asks for
        // activation instead of listing groups.
        ActivationActivity activation = Robolectric.setupActivity(ActivationActivity.class);
        ((EditText) activation.findViewById(R.id.TxtPromoCode)).setText("301");
        activation.findViewById(R.id.BtnOK).performClick();
    }

    static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Writes a list file and returns its file: URL. */
    static String writeList(TemporaryFolder folder, String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return "file://" + file.getAbsolutePath();
    }

    /** Opens a list through the open-file screen, as a user does, and returns what MainActivity then starts. */
    static Intent openList(MainActivity main, String url, boolean m3u) {
        shadowOf(main).clickMenuItem(R.id.OpenFile);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // A start for result is recorded in the plain started queue as well. This pops it so the
        // last line returns only what follows the result.
        shadowOf(main).getNextStartedActivity();
        ActivityOpenFile open = Robolectric.buildActivity(ActivityOpenFile.class, request).setup().get();
        ((EditText) open.findViewById(R.id.UrlTxt)).setText(url);
        ((RadioButton) open.findViewById(m3u ? R.id.btnM3u : R.id.btnTV)).setChecked(true);
        open.findViewById(R.id.btnOpen).performClick();
        // Hands the open screen's result back to MainActivity, as the system would.
        shadowOf(main).receiveResult(request, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        idle();
        // Null when MainActivity rejected the list and started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void start() throws IOException {
        host();
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A start means the app left the main screen, for example to ask for activation on a fresh
        // install.
        if (opened != null) {
            System.out.println("MainActivity opened " + opened.getComponent().getShortClassName());
            return;
        }
        System.out.println("MainActivity: " + main.getSupportActionBar().getTitle());
        ListAdapter rows = main.groupList.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) System.out.println("  " + rows.getItem(i));
    }
}
