/*
 * Checks the open-file screen. A URL typed and submitted through the real views is either returned
 * to the caller with a type flag, or rejected with a toast while the screen stays open. The last
 * test checks that the radio buttons align to the end on right-to-left layouts.
 */
package com.zenteria.android.tv3lpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityOpenFileTest {

    /**
     * Each call sets up a new activity, types the URL and clicks Open before returning it.
     */
    private ActivityOpenFile open(String url) {
        ActivityOpenFile activity = Robolectric.setupActivity(ActivityOpenFile.class);
        ((EditText) activity.findViewById(R.id.UrlTxt)).setText(url);
        activity.findViewById(R.id.btnOpen).performClick();
        return activity;
    }

    @Test
    public void aValidUrlIsReturnedWithItsType() {
        ActivityOpenFile activity = open("http://lists.example/tv.m3u");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("http://lists.example/tv.m3u", result.getStringExtra("FileUrl"));
        // No radio button is touched, so true is what the screen returns for its default
        // selection.
        assertTrue(result.getBooleanExtra("FileType", false));
    }

    @Test
    public void anInvalidUrlShowsInvalidUrlAndClearsTheField() {
        // This text has no scheme and contains a space, so it is rejected and the field is emptied
        // for a new entry.
        ActivityOpenFile activity = open("lists.example tv");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.InvalidUrl), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.UrlTxt)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void onRtlLayoutsTheRadioButtonsAlignToTheEnd() {
        ActivityOpenFile activity = Robolectric.setupActivity(ActivityOpenFile.class);
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((RadioButton) activity.findViewById(R.id.btnTV)).getGravity());
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((RadioButton) activity.findViewById(R.id.btnM3u)).getGravity());
    }
}
