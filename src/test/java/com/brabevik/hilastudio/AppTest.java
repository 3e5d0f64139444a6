package com.brabevik.hilastudio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brabevik.hilastudio.Managers.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app against a fresh stub server, which server.url points at, and waits for the app's
 * real background work by idling the main looper in bounded loops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.loadData());
        // Set before the app is launched, so every request in this test reaches this test's own
        // server.
        System.setProperty("server.url", server.url());
        // DataManager's fields are static and outlive a test. They are cleared so one test's
        // sign-in and loaded data never reach the next.
        DataManager.mainClient = null;
        DataManager.trainingsData = null;
        DataManager.subscribeData = null;
        DataManager.events = null;
        DataManager.push_token = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for 20 seconds at most. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of about 20 ms each give the 20-second bound. The condition is checked
        // before each idle.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a dialog other than the one given, and not a progress dialog, shows now. */
    static boolean dialogShownAfter(AlertDialog previous) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // SpotsDialog is itself an AlertDialog, so the progress dialog shown while waiting must
        // not count as the reply.
        return latest != null && latest != previous && latest.isShowing() && !(latest instanceof dmax.dialog.SpotsDialog);
    }

    /** Waits for a dialog other than the one given to be shown. */
    protected static AlertDialog waitForDialogAfter(AlertDialog previous) throws InterruptedException {
        waitUntil(() -> dialogShownAfter(previous));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Opens the login screen from Main's menu and fills in its form. */
    protected static void fillLoginForm(Main main, String username, String password) {
        main.findViewById(R.id.login_bt).performClick();
        // Runs the pending fragment transaction, so the login fields exist before they are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) main.findViewById(R.id.username_field)).setText(username);
        ((EditText) main.findViewById(R.id.password_field)).setText(password);
    }

    /** Signs in through the login screen and waits for the Login reply to be handled. */
    protected static void signIn(Main main, String username, String password) throws Exception {
        fillLoginForm(main, username, password);
        // Remembered so that a dialog left over from earlier steps does not count as this reply.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.login_sent_bt).performClick();
        // Either outcome ends the wait: the login form gone after a success, or a new dialog after
        // a failure.
        waitUntil(() -> main.findViewById(R.id.login_sent_bt) == null || dialogShownAfter(before));
    }

    /** Measures and lays out the activity's window at the start command's size, 720 x 1280 px. */
    protected static View layOutOnPhone(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs fix the window at 720 x 1280 px, whatever size the views ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return decor;
    }

    protected static Main launchApp() throws Exception {
        return launchMain().get();
    }

    /** Starts the manifest's launcher activity as Android does and follows the start chain to Main. */
    protected static ActivityController<Main> launchMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is read from the manifest, not named here, so the test follows the same
        // start chain a user's launch does.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = null;
        // Up to 1000 rounds, each idling 100 ms and sleeping 20 ms, until the splash screen starts
        // its next activity.
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the start chain did not open Main", next);
        // Main is built from the intent the splash screen sent, so any extras that intent carries
        // reach Main.
        return Robolectric.buildActivity(Main.class, next).setup();
    }
}
