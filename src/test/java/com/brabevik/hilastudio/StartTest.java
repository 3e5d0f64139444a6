/*
 * Checks app start-up against the stub server. Splash fills DataManager's static training and
 * subscription lists and hands over to Main after two seconds of looper time. Saved credentials
 * sign the client in at start. A start whose data calls all fail still reaches Main, and a later
 * sign-in works there.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.brabevik.hilastudio.Managers.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @Test
    public void startLoadsTrainingsAndSubscriptionsThenOpensMainAfterTwoSeconds() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The asserts below also read trainingsData, so they rely on it being filled by the time
        // subscribeData becomes non-null.
        waitUntil(() -> DataManager.subscribeData != null);
        // The expected counts and names come from the stub server's data file, so changing that
        // data means changing these.
        assertEquals(4, DataManager.trainingsData.size());
        assertEquals("TRX", DataManager.trainingsData.get(2).name);
        assertEquals(2, DataManager.subscribeData.size());
        assertTrue(DataManager.subscribeData.get(1).isUseFilters);

        // Advancing 1900 ms and then 100 ms brackets the delay: nothing has started just short of
        // two seconds, and Main has started at two. The peek leaves the queue unchanged, while
        // getNextStartedActivity consumes the entry.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedCredentialsSignInAtStartAndMainGreetsTheClient() throws Exception {
        // commit() writes synchronously, so the credentials are stored before the app launches.
        LoginTest.prefs().edit().putString("kClientUsernameDefaultKey", "dana")
                .putString("kClientPasswordDefaultKey", "dana123").commit();
        Main main = launchApp();
        assertEquals("דנה", DataManager.mainClient.first_name);
        assertTrue(((Button) main.findViewById(R.id.login_bt)).getText().toString().startsWith("היי דנה"));
        // The token lookup fails without Play services, so Main opens without update_push.
        assertTrue(server.pushTokens.isEmpty());
    }

    @Test
    public void aStartWhoseTrainingListFailsStillOpensMainWhereTheClientSignsIn() throws Exception {
        // Outside the server's /ws/ path every call gets HTTP 404.
        System.setProperty("server.url", server.url() + "/none");
        Main main = launchApp();
        assertNull(DataManager.subscribeData);
        // The property is restored before signing in, so only the start-up calls hit the bad path.
        System.setProperty("server.url", server.url());
        signIn(main, "dana", "dana123");
        assertEquals("דנה", DataManager.mainClient.first_name);
        // Sign-in still fills the client, but no subscription object is expected when the
        // subscription list was never loaded.
        assertNull(DataManager.mainClient.clientSubscriptionObj);
    }
}
