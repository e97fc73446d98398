/*
 * Drives the activation screen through its real views. Each test gets a fresh activity that has
 * been created, started and resumed. The test types into the promo-code field and clicks a button.
 * It then checks whether the activity finishes, its result code, the stored preference, the latest
 * toast or the intent it started.
 */
package com.zenteria.android.tv3lpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts from an unused
     * activity with an empty preference store.
     */
    private final ActivityController<ActivationActivity> controller =
            Robolectric.buildActivity(ActivationActivity.class).setup();
    private final ActivationActivity activity = controller.get();

    /**
     * Text is always set before the click, so the OK handler reads the typed code.
     */
    private void enter(String code) {
        ((EditText) activity.findViewById(R.id.TxtPromoCode)).setText(code);
        activity.findViewById(R.id.BtnOK).performClick();
    }

    @Test
    public void theCodeIsStoredAndReturnsOk() {
        enter("301");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The accepted code is kept in the "PromoCode" preferences file under the key of the same
        // name; mode 0 is the private mode.
        assertEquals("301", activity.getSharedPreferences("PromoCode", 0).getString("PromoCode", null));
    }

    @Test
    public void anotherCodeShowsInvalidCodeAndStays() {
        // " 301" differs from the accepted "301" only by its leading space. It is still rejected,
        // so the input is compared as typed, without trimming.
        enter(" 301");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.InvalidCode), ShadowToast.getTextOfLatestToast());
        // On rejection nothing is written, so the key is still absent.
        assertEquals(null, activity.getSharedPreferences("PromoCode", 0).getString("PromoCode", null));
    }

    @Test
    public void cancelReturnsCanceled() {
        activity.findViewById(R.id.BtnCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void requestCodeSendsAPrefilledMailOrOpensTheWebPage() {
        // With the default package manager, the first click's mail intent starts directly.
        activity.findViewById(R.id.ReqCode).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.MsgTitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, starting an intent that nothing resolves fails. Only a
        // chooser handler is registered, so the second click takes the other branch: a chooser
        // wrapping an ACTION_VIEW intent for the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo chooserApp = new ResolveInfo();
        chooserApp.activityInfo = new ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "ChooserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        activity.findViewById(R.id.ReqCode).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }
}
