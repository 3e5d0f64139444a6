/*
 * Hosts the app's navigation drawer and swaps the main content area between the training, login,
 * subscription, contact and privacy policy fragments. Each drawer button and its icon twin go
 * through onClick into selectDrawerItem. That method maps the view id to a fragment class, except
 * that login with a client already signed in starts ScheduleActivity instead. The static nvView is
 * shared with the static setLoginButton and updateMenu, so those can only work after onCreate has
 * found it. They read DataManager.mainClient to choose between a plain login caption and a
 * greeting plus a visible logout button.
 */
package com.brabevik.hilastudio;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brabevik.hilastudio.Extands.CustomTypefaceSpan;
import com.brabevik.hilastudio.Fragments.ContactsUsFragment;
import com.brabevik.hilastudio.Fragments.LoginFragment;
import com.brabevik.hilastudio.Fragments.PrivacyPolicyFragment;
import com.brabevik.hilastudio.Fragments.SubscriptionFragment;
import com.brabevik.hilastudio.Fragments.TrainingFragment;
import com.brabevik.hilastudio.Managers.DataManager;
import com.brabevik.hilastudio.Managers.GlobalFunctionsManager;

public class Main extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    /**
     * Static so that the static setLoginButton can reach the drawer's views; it holds whatever
     * layout the most recent onCreate found.
     */
    static RelativeLayout nvView;

    ActionBarDrawerToggle drawerToggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.menu_button).setOnClickListener(this);

        findViewById(R.id.login_bt).setOnClickListener(this);

        findViewById(R.id.workout_bt).setOnClickListener(this);
        findViewById(R.id.workout_icon_bt).setOnClickListener(this);


        findViewById(R.id.subscribe_bt).setOnClickListener(this);
        findViewById(R.id.subscribe_icon_bt).setOnClickListener(this);

        findViewById(R.id.contact_bt).setOnClickListener(this);
        findViewById(R.id.contact_icon_bt).setOnClickListener(this);

        findViewById(R.id.logout_bt).setOnClickListener(this);

        findViewById(R.id.policy_bt).setOnClickListener(this);
        findViewById(R.id.policy_icon_bt).setOnClickListener(this);


        // Find our drawer view
        mDrawer = findViewById(R.id.drawer_layout);

        // All four callbacks are empty, so this listener adds no behaviour to opening, closing or
        // sliding the drawer.
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Must be set before setLoginButton runs, because that method looks up its buttons through
        // nvView.
        nvView = findViewById(R.id.nvView);
        setLoginButton(getAssets());

        // Starts on the training screen by going through the same path as a tap, which also closes
        // the drawer.
        selectDrawerItem(R.id.workout_bt);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open the drawer.
        switch (item.getItemId()) {
            // The home/up item opens the drawer from the start edge; any other item is left to the
            // superclass.
            case android.R.id.home:
                mDrawer.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * A button and its icon counterpart share a case, so both open the same fragment, and ids with
     * no case fall back to TrainingFragment.
     */
    public void selectDrawerItem(int menuItemId) {

        Log.i("DrawerNav", "selectDrawerItem" +menuItemId);
        // Pick the fragment to show for the clicked menu item
        Fragment fragment = null;

        Class fragmentClass;
        switch (menuItemId) {
            case R.id.workout_bt:
            case R.id.workout_icon_bt:

                Log.i("DrawerNav", "workout_bt" + menuItemId);
                fragmentClass = TrainingFragment.class;
                break;
            case R.id.login_bt:
                // With a signed-in client the login entry leads to the schedule; REORDER_TO_FRONT
                // brings an existing ScheduleActivity forward instead of stacking a new one, and
                // the return skips the fragment swap and the drawer close.
                if(DataManager.mainClient!=null)
                {
                    Intent intent = new Intent(this,ScheduleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    return;
                }
                Log.i("DrawerNav", "login_bt" + menuItemId);
                fragmentClass = LoginFragment.class;
                break;
            case R.id.subscribe_bt:
            case R.id.subscribe_icon_bt:

                Log.i("DrawerNav", "subscribe_bt" + menuItemId);
                fragmentClass = SubscriptionFragment.class;
                break;
            case R.id.contact_bt:
            case R.id.contact_icon_bt:

                Log.i("DrawerNav", "contact_bt" + menuItemId);
                fragmentClass = ContactsUsFragment.class;
                break;
            case R.id.logout_bt:
                Log.i("DrawerNav", "logout_bt" + menuItemId);
                // Logging out clears the in-memory client and writes null under both credential
                // keys that Splash reads for its automatic login.
                closeMenu();
                DataManager.mainClient=null;
                GlobalFunctionsManager.SyncronizeValueToSharedPreference(this, null, "kClientUsernameDefaultKey");
                GlobalFunctionsManager.SyncronizeValueToSharedPreference(this, null, "kClientPasswordDefaultKey");

                // The drawer is refreshed before the fragment swap, so it goes back to the login
                // caption and hides the logout button.
                updateMenu(getAssets());
                fragmentClass = TrainingFragment.class;
                break;
            case R.id.policy_bt:
            case R.id.policy_icon_bt:

                Log.i("DrawerNav", "policy_bt" + menuItemId);
                fragmentClass = PrivacyPolicyFragment.class;
                break;
            default:
                fragmentClass = TrainingFragment.class;
        }

        try {
            // The fragment is built through its no-argument constructor by reflection.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment is in flContent, and no back stack entry is added, so
        // Back does not return to the previous fragment.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();

        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void openMenu() {
        mDrawer.openDrawer(Gravity.LEFT);
    }

    public void closeMenu() {
        mDrawer.closeDrawers();

    }
    @Override
    public void onClick(View v) {
        Log.i("DrawerNav", "CLICKED");
        // Only menu_button opens the drawer; any other registered view's id is treated as a drawer
        // item.
        if(v.getId()!= R.id.menu_button)
        {
            selectDrawerItem(v.getId());
        }
        else openMenu();
    }

    public static void updateMenu(AssetManager assetManager)
    {
        Log.i("Marking","perform updateMenu");

        setLoginButton(assetManager);
    }

    /**
     * With no client the logout button is made INVISIBLE, which keeps its space in the layout, and
     * the login button gets a fixed caption. Otherwise the caption becomes a two-line greeting
     * that uses the client's first_name.
     */
    public static void setLoginButton(AssetManager assetManager)
    {
        if(DataManager.mainClient==null)
        {
            nvView.findViewById(R.id.logout_bt).setVisibility(View.INVISIBLE);
            ((Button)nvView.findViewById(R.id.login_bt)).setText("התחברות");
        }
        else
        {
            try {
                String greeting = "היי " + DataManager.mainClient.first_name + " ברוך שובך,";
                String caption = greeting + "\nלחץ לקביעת מערכת";
                // length1 marks where the greeting ends and the second line begins. For example, a
                // 20-character greeting gets the regular font on 0 to 20 and the bold font from 20
                // to the end, including the newline.
                int length1 = greeting.length();
                Typeface font_regular_local = Typeface.createFromAsset(assetManager, "fonts/OpenSansHebrew-Regular.TTF");
                Typeface font_solid_local = Typeface.createFromAsset(assetManager, "fonts/OpenSansHebrew-Bold.TTF");


                // Greeting in the regular font, the call to action in bold
                SpannableStringBuilder spannableCaption = new SpannableStringBuilder(caption);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end take on that span's
                // font.
                spannableCaption.setSpan(new CustomTypefaceSpan("", font_regular_local), 0, length1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableCaption.setSpan(new CustomTypefaceSpan("", font_solid_local), length1, caption.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                ((Button) nvView.findViewById(R.id.login_bt)).setText(spannableCaption);
            }
            catch (Exception e)
            {

                // If any step above throws, for example a font asset failing to load, the same
                // caption is set without typeface spans.
                String greeting = "היי " + DataManager.mainClient.first_name + " ברוך שובך,";
                String caption = greeting + "\nלחץ לקביעת מערכת";
                SpannableStringBuilder spannableCaption = new SpannableStringBuilder(caption);

                ((Button) nvView.findViewById(R.id.login_bt)).setText(spannableCaption);
            }
            // Logout is shown only while a client is signed in.
            nvView.findViewById(R.id.logout_bt).setVisibility(View.VISIBLE);
        }
    }
}
