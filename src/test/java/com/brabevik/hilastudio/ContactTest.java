/*
 * Tests the contact form end to end. A filled form reaches the stub server and gets the success
 * dialog, while a form with an empty message is refused, gets the failure dialog and stores
 * nothing.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactTest extends AppTest {

    /**
     * Fills in email, name and message, leaves the phone empty, sends, and returns the first
     * non-progress dialog shown after the click.
     */
    static AlertDialog send(Main main, String email, String message) throws Exception {
        ((EditText) main.findViewById(R.id.contact_email)).setText(email);
        ((EditText) main.findViewById(R.id.contact_name)).setText("דנה");
        ((EditText) main.findViewById(R.id.contact_message)).setText(message);
        // Taking the latest dialog before the click lets the wait skip the dialog left by an
        // earlier send.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.contact_send_bt).performClick();
        return waitForDialogAfter(before);
    }

    @Test
    public void contactFormSendsTheMessageAndSaysWhetherItWent() throws Exception {
        Main main = launchApp();
        MainScreensTest.open(main, R.id.contact_bt);

        assertTrue(messageOf(send(main, "dana@example.com", "אפשר לתאם אימון ניסיון?")).startsWith("ההודעה נשלחה"));
        // The stub server keeps each accepted message as JSON, with the form's message under msg
        // and its name under name.
        assertEquals("אפשר לתאם אימון ניסיון?", server.contactMessages.get(0).getString("msg"));
        assertEquals("דנה", server.contactMessages.get(0).getString("name"));

        assertTrue(messageOf(send(main, "dana@example.com", "")).startsWith("ההודעה לא נשלחה"));
        // The count stays at one, so the empty message never got stored by the server.
        assertEquals(1, server.contactMessages.size());
    }
}
