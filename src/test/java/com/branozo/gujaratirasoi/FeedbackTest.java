/*
 * Drives the GiveFeedback form under Robolectric by typing into its fields, pressing submit and
 * reading any dialog the screen raises. The tests check the order in which fields are validated,
 * that trimmed and collapsed text reaches the backend's stored feedback, and that a stopped
 * backend brings the form back with a toast. Each test begins with Device.setUp, so both servers
 * run unless the test stops one.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    static void type(GiveFeedback screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Submits the form; the message of the dialog it shows, after pressing its OK, or null. */
    static String submit(GiveFeedback screen) {
        // Clearing the recorded dialogs first means a null result proves that this click raised no
        // dialog, instead of returning one left over from an earlier submit.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.submit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null)
            return null;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the OK button finish before the caller
        // checks the screen, such as the focused field that the first test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    static GiveFeedback filled() {
        GiveFeedback screen = Device.launch(GiveFeedback.class, null);
        // Extra spaces around and inside the name and the message test trimming and collapsing: "
        // Asha   Patel " is expected to arrive at the backend as "Asha Patel".
        type(screen, R.id.name_editText, "  Asha   Patel ");
        type(screen, R.id.country_autoCompleteTextView, "India");
        type(screen, R.id.email_editText, "asha@example.com");
        type(screen, R.id.message_editText, "More   farsan please");
        return screen;
    }

    @Test
    public void eachFieldIsCheckedInTurnWithADialog() {
        GiveFeedback screen = Device.launch(GiveFeedback.class, null);
        // " A " trims to a one-letter name and is still refused, so the check is more than a test
        // for an empty field.
        type(screen, R.id.name_editText, " A ");
        assertEquals("Please enter your name.", submit(screen));
        assertTrue(screen.findViewById(R.id.name_editText).isFocused());
        type(screen, R.id.name_editText, "Asha");
        type(screen, R.id.country_autoCompleteTextView, "Atlantis");
        assertEquals("Please choose your country from the list.", submit(screen));
        type(screen, R.id.country_autoCompleteTextView, "India");
        type(screen, R.id.email_editText, "asha@");
        assertEquals("Please enter a valid email address.", submit(screen));
        type(screen, R.id.email_editText, "asha@example.com");
        assertEquals("Please write your message.", submit(screen));
        assertTrue(screen.findViewById(R.id.message_editText).isFocused());
    }

    @Test
    public void aValidFormReachesTheBackendAndShowsSuccess() throws Exception {
        GiveFeedback screen = filled();
        // A valid form raises no dialog, so submit returns null.
        assertEquals(null, submit(screen));
        VideoListTest.waitForVisible(screen, R.id.feedback_success_layout);
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_form).getVisibility());
        // The newest entry is the last one, because the backend object is shared and earlier tests
        // may already have sent feedback to it.
        Map<String, String> kept = Device.backend.feedback.get(Device.backend.feedback.size() - 1);
        assertEquals("Asha Patel", kept.get("name"));
        assertEquals("India", kept.get("country"));
        assertEquals("asha@example.com", kept.get("email"));
        assertEquals("More farsan please", kept.get("message"));
    }

    @Test
    public void withTheBackendDownTheFormComesBackWithTheConnectionToast() throws Exception {
        Device.stopBackend();
        GiveFeedback screen = filled();
        submit(screen);
        // Right after submit the form is hidden while the request is sent; the wait below then
        // sees it come back once the request fails.
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_form).getVisibility());
        VideoListTest.waitForVisible(screen, R.id.feedback_form);
        assertEquals(View.GONE, screen.findViewById(R.id.send_feedback_progress_layout).getVisibility());
        assertEquals(screen.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
