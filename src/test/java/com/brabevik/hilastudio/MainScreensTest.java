/*
 * Tests Main's navigation and the content of its screens. A click on a drawer button swaps the
 * fragment in flContent, which shown reads after idling the looper. The list screens are laid out
 * by hand so their row views exist before text is read from them. The training and subscription
 * counts and texts come from the stub server's data loaded at start.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.brabevik.hilastudio.Fragments.ContactsUsFragment;
import com.brabevik.hilastudio.Fragments.LoginFragment;
import com.brabevik.hilastudio.Fragments.PrivacyPolicyFragment;
import com.brabevik.hilastudio.Fragments.SubscriptionFragment;
import com.brabevik.hilastudio.Fragments.TrainingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MainScreensTest extends AppTest {

    static Fragment shown(Main main) {
        // Fragment transactions run on the main looper, so idling commits any pending replace
        // before flContent is looked up.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * Returns the new fragment's root view so the caller can search its widgets.
     */
    static View open(Main main, int button) {
        main.findViewById(button).performClick();
        return shown(main).getView();
    }

    static String rowText(ListView list, int row, int id) {
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout at 1000 x 2000 px is what
        // makes the ListView create its row views, and getChildAt only sees those laid-out rows;
        // row 1 is the second item while the list is scrolled to the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensTheDrawerAndEachButtonItsScreen() throws Exception {
        Main main = launchApp();
        assertTrue(shown(main) instanceof TrainingFragment);

        main.findViewById(R.id.menu_button).performClick();
        // The drawer slides in as frames are drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms give 800 ms of looper time for the drawer's slide animation, and
        // each frame is drawn to an offscreen 320 x 470 bitmap.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(screen);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.nvView)));

        // Each inner array holds the text and icon buttons for the same screen at that index in
        // screens. The login button stands alone and opens LoginFragment here because nobody is
        // signed in.
        int[][] buttons = {{R.id.subscribe_bt, R.id.subscribe_icon_bt}, {R.id.contact_bt, R.id.contact_icon_bt},
                {R.id.policy_bt, R.id.policy_icon_bt}, {R.id.workout_bt, R.id.workout_icon_bt}, {R.id.login_bt}};
        Class<?>[] screens = {SubscriptionFragment.class, ContactsUsFragment.class, PrivacyPolicyFragment.class,
                TrainingFragment.class, LoginFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            for (int button : buttons[i]) {
                open(main, button);
                assertEquals(screens[i], shown(main).getClass());
            }
        }
        // No sign-in happened during the tour, so logout stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logout_bt).getVisibility());
    }

    @Test
    public void trainingTypesShowOneRowEachWithNameAndDescription() throws Exception {
        ListView list = open(launchApp(), R.id.workout_bt).findViewById(R.id.training_list);
        // The stub data has four training types and two subscriptions. Row 1 is the second of
        // each.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("יוגה", rowText(list, 1, R.id.training_name));
        assertEquals("נשימה, איזון ומתיחות", rowText(list, 1, R.id.training_description));
    }

    @Test
    public void subscriptionsShowOneRowEachWithNamePriceAndDescription() throws Exception {
        ListView list = open(launchApp(), R.id.subscribe_bt).findViewById(R.id.subscription_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("כרטיסיית 10 אימונים", rowText(list, 1, R.id.subscription_name));
        assertEquals("500", rowText(list, 1, R.id.subscription_price));
        assertEquals("שני אימוני גוף ונפש ואימון כוח אחד בשבוע", rowText(list, 1, R.id.subscription_description));
    }

    @Test
    public void privacyPolicyAsksItsWebViewForThePolicy() throws Exception {
        WebView web = open(launchApp(), R.id.policy_icon_bt).findViewById(R.id.policy_web_view);
        // The shadow records the URL passed to the WebView; nothing is actually fetched.
        assertEquals("https://app.termly.io/document/privacy-policy/PRIVACY_POLICY_DOCUMENT_ID", shadowOf(web).getLastLoadedUrl());
    }
}
