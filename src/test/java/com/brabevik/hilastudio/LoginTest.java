/*
 * Tests sign-in, sign-out and phone recovery through Main's login screen against the stub server.
 * The checks cover what the app leaves behind: credentials in shared preferences,
 * DataManager.mainClient, the menu button's text, the logout button's visibility, the fragment
 * shown, and the stub's records of push tokens and recovery sends. One test recreates or destroys
 * Main while a login reply is still pending, then checks that the late reply saves no credentials.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brabevik.hilastudio.Fragments.TrainingFragment;
import com.brabevik.hilastudio.Managers.DataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LoginTest extends AppTest {

    /**
     * This is the preferences file that the assertions expect the app to write the saved username
     * and password into.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("5YvnX8EQ7LQSGqYMAYdHUd", Context.MODE_PRIVATE);
    }

    /**
     * Once signed in, the menu's login button shows a greeting built from the client's name in
     * place of the sign-in label.
     */
    static String menuText(Main main) {
        return ((Button) main.findViewById(R.id.login_bt)).getText().toString();
    }

    @Test
    public void signInSavesTheCredentialsGreetsSendsTheTokenAndShowsTrainings() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "dana123");
        assertEquals("dana", prefs().getString("kClientUsernameDefaultKey", null));
        assertEquals("dana123", prefs().getString("kClientPasswordDefaultKey", null));
        assertEquals("היי דנה ברוך שובך,\nלחץ לקביעת מערכת", menuText(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_bt).getVisibility());
        assertTrue(MainScreensTest.shown(main) instanceof TrainingFragment);
        // The push token is sent in the background after sign-in, so the test waits for the stub
        // to record it under key 1 instead of asserting right away.
        waitUntil(() -> server.pushTokens.containsKey(1));
    }

    @Test
    public void aWrongPasswordShowsTheFailureDialog() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "wrong");
        // AppTest clears mainClient before each test, so a refused login leaves it null.
        assertNull(DataManager.mainClient);
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("נראה שהפרטים שנשלחו אינם נכונים"));
        assertNull(prefs().getString("kClientUsernameDefaultKey", null));
    }

    @Test
    public void aSignInThatCannotReachTheServerShowsTheFailureDialog() throws Exception {
        Main main = launchApp();
        // With the server stopped, the login request fails to connect and ends in the same dialog
        // as a wrong password.
        server.stop();
        signIn(main, "dana", "dana123");
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("נראה שהפרטים שנשלחו אינם נכונים"));
    }

    /** Sends the login form and, before its reply is handled, recreates or closes Main. */
    static void signInAndLeave(ActivityController<Main> main, boolean recreate) throws Exception {
        fillLoginForm(main.get(), "dana", "dana123");
        main.get().findViewById(R.id.login_sent_bt).performClick();
        // Main is recreated or torn down right after the click and before the looper runs, so the
        // reply arrives after the screen that sent it has gone.
        if (recreate) main.recreate(); else main.pause().stop().destroy();
        // mainClient becoming set shows that the reply was handled, even with no live screen to
        // show it.
        waitUntil(() -> DataManager.mainClient != null);
        // One more idle runs any main-thread work posted with the reply, so the preferences checks
        // that follow see its full effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLoginReplyThatComesAfterMainWasRecreatedOrClosedIsDropped() throws Exception {
        ActivityController<Main> main = launchMain();
        signInAndLeave(main, true);
        assertNull(prefs().getString("kClientUsernameDefaultKey", null));
        // Clearing the client again gives the second wait something new to detect; without this,
        // the wait would pass at once on the first reply's client.
        DataManager.mainClient = null;
        signInAndLeave(main, false);
        assertNull(prefs().getString("kClientUsernameDefaultKey", null));
    }

    /**
     * Opens recovery, types the phone into the asking dialog's EditText, confirms, and returns the
     * next non-progress dialog.
     */
    static AlertDialog recover(Main main, String phone) throws Exception {
        main.findViewById(R.id.recover_bt).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(phone);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return waitForDialogAfter(ask);
    }

    @Test
    public void recoverSendsThePhoneAndSaysWhetherItMatched() throws Exception {
        Main main = launchApp();
        main.findViewById(R.id.login_bt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(messageOf(recover(main, "0502222222")).startsWith("השחזור הצליח"));
        // The stub keeps each recovery it sends, with the username of the stub client whose phone
        // matched.
        assertEquals("yossi", server.recoverySends.get(0).getString("username"));
        assertTrue(messageOf(recover(main, "0509999999")).startsWith("נראה שהטלפון הנייד שהוזן אינו מתאים"));
        // A phone matching no client adds nothing to the stub's recovery record.
        assertEquals(1, server.recoverySends.size());
    }

    @Test
    public void signOutClearsTheClientAndSavedCredentials() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "dana123");
        // Sign-out works without a server round trip, so its effects are asserted with no wait.
        main.findViewById(R.id.logout_bt).performClick();
        assertNull(DataManager.mainClient);
        assertNull(prefs().getString("kClientUsernameDefaultKey", null));
        assertNull(prefs().getString("kClientPasswordDefaultKey", null));
        assertEquals("התחברות", menuText(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logout_bt).getVisibility());
    }
}
