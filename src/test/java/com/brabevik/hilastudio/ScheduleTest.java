/*
 * Drives the weekly timetable end to end against the stub server. Each test signs a stub client
 * in, opens ScheduleActivity through Main's login button, and waits for the events fetch to fill
 * DataManager.events. Tapping a day column's ScheduleButtons opens confirmation or refusal
 * dialogs, and confirm waits for the activity's progress dialog to close so the server's reply is
 * known to be handled. The call helper talks to the stub directly with the signed-in client's
 * keys, so a test can change the server's state behind the screen and check how the app copes.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevik.hilastudio.Managers.DataManager;
import com.brabevik.hilastudio.Objects.ScheduleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

public class ScheduleTest extends AppTest {

    /** Signs in and opens the timetable from Main's login button, as a client does. */
    ScheduleActivity openTimetable(Main main, String username, String password) throws Exception {
        // Sign-in is skipped when a client is already signed in, for example after a
        // signUpElsewhere that needed one.
        if (DataManager.mainClient == null) signIn(main, username, password);
        // Clearing events means the wait below only passes once this new timetable's own fetch has
        // arrived, not an earlier one.
        DataManager.events = null;
        // With a client signed in, the login button starts ScheduleActivity instead of opening the
        // login screen.
        main.findViewById(R.id.login_bt).performClick();
        // Robolectric only records the started intent, so the test builds the activity itself from
        // that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        waitUntil(() -> DataManager.events != null);
        return schedule;
    }

    ScheduleActivity openTimetable(String username, String password) throws Exception {
        return openTimetable(launchApp(), username, password);
    }

    static ScheduleButton button(ScheduleActivity schedule, int day, int index) {
        // A day's column is a LinearLayout whose children are ScheduleButtons, one per workout, in
        // the order the server sent them.
        return (ScheduleButton) ((LinearLayout) schedule.findViewById(day)).getChildAt(index);
    }

    /**
     * If the click opened no dialog, the dialog returned is just the latest older one.
     */
    static AlertDialog tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms the dialog and waits for the server's reply to be handled. */
    static void confirm(ScheduleActivity schedule, AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The progress dialog belongs to ScheduleActivity and closes once the reply to the
        // confirmed request has been handled.
        waitUntil(() -> !schedule.pDialog.isShowing());
    }

    /** Calls the stub server directly as the signed-in client, as from another device. */
    JSONObject call(String name, String form) throws Exception {
        // This needs a signed-in client, since its user_id and private_key go in front of every
        // form. The form text is sent exactly as given, with no URL-encoding.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/ws/" + name).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("user_id=" + DataManager.mainClient.user_id + "&private_key="
                + DataManager.mainClient.private_key + "&" + form).getBytes(StandardCharsets.UTF_8));
        // The whole response body is read and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    void signUpElsewhere(String day, int index) throws Exception {
        // Day keys look like "day 2", and each entry carries the scheduled_workout_id that
        // sign_to_workout takes.
        int id = call("get_events", "withSaturday=true").getJSONObject("data").getJSONObject("next_week")
                .getJSONArray(day).getJSONObject(index).getInt("scheduled_workout_id");
        // A true status means the stub accepted the sign-up, so the timetable will load this
        // workout as already listed.
        assertTrue(call("sign_to_workout", "scheduled_workout_ids=" + id).getBoolean("status"));
    }

    static int iconOf(ScheduleButton button) {
        // Returns 0 when the button shows no status icon, otherwise the drawable resource the icon
        // was made from.
        return button.status_icon.getDrawable() == null ? 0 : shadowOf(button.status_icon.getDrawable()).getCreatedFromResId();
    }

    static int colourOf(View view) {
        // This assumes the background is a ColorDrawable, which holds for the buttons checked
        // here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timetableShowsEachDaysWorkoutsWithTimeNameStatusAndPeriod() throws Exception {
        // The qualifiers give 360 x 640 dp at xhdpi, 2 px per dp, which is 720 x 1280 px, the same
        // size layOutOnPhone uses. Native graphics measures text with real fonts, so the line
        // count below means something.
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        // Laid out at a phone's width, as the start command shows it: the period on one line, all in view.
        layOutOnPhone(schedule);
        TextView period = schedule.findViewById(R.id.date_title);
        assertEquals(1, period.getLineCount());
        int[] where = new int[2];
        schedule.findViewById(R.id.day_one).getLocationInWindow(where);
        // A y below 400 of 1280 px means the day columns start in the upper part of the screen
        // rather than being pushed down.
        assertTrue("day columns start at " + where[1], where[1] < 400);
        schedule.findViewById(R.id.card_bt).getLocationInWindow(where);
        // The card button's left and right edges both fall within the 720 px width.
        assertTrue(where[0] >= 0 && where[0] + schedule.findViewById(R.id.card_bt).getWidth() <= 720);
        assertEquals(1, ((LinearLayout) schedule.findViewById(R.id.day_one)).getChildCount());
        assertEquals("08:00-09:00", button(schedule, R.id.day_one, 0).schedule_time.getText().toString());
        assertEquals("פילאטיס", button(schedule, R.id.day_one, 0).schedule_name.getText().toString());
        assertEquals("07:00-07:45", button(schedule, R.id.day_two, 0).schedule_time.getText().toString());
        assertEquals("יוגה", button(schedule, R.id.day_two, 1).schedule_name.getText().toString());
        // The period title shows the this_week period string exactly as fetched.
        assertEquals(DataManager.events.getJSONObject("this_week").getString("period"),
                ((TextView) schedule.findViewById(R.id.date_title)).getText().toString());
        // This week is shown first, so only the next-week button is visible and the seventh day's
        // title and column are gone.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.next_week_bt).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.day_seven_title).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.day_seven_scroll_view).getVisibility());

        schedule.findViewById(R.id.next_week_bt).performClick();
        // In next week's view, the normal pilates, the standby TRX and the full workout each get
        // their own background colour.
        assertEquals(Color.parseColor("#c9c9c9"), colourOf(button(schedule, R.id.day_one, 0)));
        assertEquals(Color.parseColor("#FFFCD1"), colourOf(button(schedule, R.id.day_3, 0)));
        assertEquals(Color.parseColor("#FFBFBF"), colourOf(button(schedule, R.id.day_four, 0)));
    }

    @Test
    public void aFailedTimetableReplyShowsItsDialogThatClosesTheScreen() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "dana123");
        // A stale key makes the stub refuse get_events. Passing null to the wait accepts any
        // non-progress dialog, since this screen has shown none before.
        DataManager.mainClient.private_key = "stale";
        main.findViewById(R.id.login_bt).performClick();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AlertDialog failure = waitForDialogAfter(null);
        assertTrue(messageOf(failure).startsWith("ישנה בעיה בקבלת הנתונים של מערכת השעות"));
        // Confirming the failure dialog finishes the timetable screen.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(schedule.isFinishing());
    }

    @Test
    public void nextAndPreviousWeekButtonsSwapTheWeeksAndThemselves() throws Exception {
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        TextView title = schedule.findViewById(R.id.date_title);
        // This week's id is kept so the return trip can be shown to restore the original buttons.
        int thisWeeksPilates = button(schedule, R.id.day_one, 0).currentSchedule.schedule_id;

        schedule.findViewById(R.id.next_week_bt).performClick();
        assertEquals(DataManager.events.getJSONObject("next_week").getString("period"), title.getText().toString());
        assertEquals(1, ((LinearLayout) schedule.findViewById(R.id.day_one)).getChildCount());
        // The stub numbers next week's workouts 1000 above this week's, so the offset proves the
        // buttons were rebuilt from next_week.
        assertEquals(thisWeeksPilates + 1000, button(schedule, R.id.day_one, 0).currentSchedule.schedule_id);
        // On next week, only the way back is offered.
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.next_week_bt).getVisibility());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.prevvoius_week_bt).getVisibility());

        schedule.findViewById(R.id.prevvoius_week_bt).performClick();
        assertEquals(DataManager.events.getJSONObject("this_week").getString("period"), title.getText().toString());
        assertEquals(thisWeeksPilates, button(schedule, R.id.day_one, 0).currentSchedule.schedule_id);
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.next_week_bt).getVisibility());
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.prevvoius_week_bt).getVisibility());
    }

    @Test
    public void signingUpToANormalWorkoutListsTheClientAndRedrawsTheButton() throws Exception {
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        ScheduleButton yoga = button(schedule, R.id.day_two, 1);
        AlertDialog ask = tap(yoga);
        // The confirmation names the workout, its day and its time range.
        assertEquals("אנא אשר/י את ההזמנה  לאימון יוגה ביום שני בשעה 18:00-19:00", messageOf(ask));
        confirm(schedule, ask);
        // After the reply, the button's schedule data and icon are updated in place, and the
        // server agrees that the client is listed.
        assertTrue(yoga.currentSchedule.isuserListed);
        assertEquals(R.drawable.schedule_ok, iconOf(yoga));
        assertTrue(call("get_events", "withSaturday=true").getJSONObject("data").getJSONObject("next_week")
                .getJSONArray("day 2").getJSONObject(1).getBoolean("is_user_listed"));
    }

    @Test
    public void signUpRefusalsShowTheirDialogs() throws Exception {
        Main main = launchApp();
        ScheduleActivity schedule = openTimetable(main, "dana", "dana123");
        // All refusal cases use next week's workouts.
        schedule.findViewById(R.id.next_week_bt).performClick();
        // Spinning is not on the monthly subscription.
        assertEquals("לא ניתן להרשם לאימון זה מכוון שהכרטיסיה/המנוי שברשותך לא מתאים",
                messageOf(tap(button(schedule, R.id.day_two, 0))));
        // Signed up from elsewhere meanwhile: the server refuses with its message.
        signUpElsewhere("day 5", 0);
        // Before the sign-up the screen still shows this workout as open, so the tap asks for
        // confirmation and the server's refusal text becomes the dialog.
        AlertDialog ask = tap(button(schedule, R.id.day_fifth, 0));
        confirm(schedule, ask);
        assertEquals("כבר נרשמת לאימון זה", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        main.findViewById(R.id.logout_bt).performClick();
        // Logging out cleared the client, so openTimetable signs in the client whose subscription
        // has expired.
        schedule = openTimetable(main, "noa", "noa123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        assertTrue(messageOf(tap(button(schedule, R.id.day_one, 0))).startsWith("המנוי שברשותך פג תוקף בתאריך 01/01/2025"));
    }

    @Test
    public void weeklyAllowanceCountsPerTrainingTypeOrPerFilter() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "dana123");
        // One yoga sign-up made elsewhere before the timetable loads uses up yoga's weekly
        // allowance of 1.
        signUpElsewhere("day 2", 1);
        ScheduleActivity schedule = openTimetable(main, "dana", "dana123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        // canSignToWorkoutOfSchedule is called directly, which lets the weekly limits be checked
        // without dialogs or server calls.
        assertFalse("yoga at its allowance of 1", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_six, 0).currentSchedule));
        assertTrue("pilates under its allowance of 2", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_one, 0).currentSchedule));
        assertFalse("spinning not covered", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_two, 0).currentSchedule));

        main.findViewById(R.id.logout_bt).performClick();
        signIn(main, "yossi", "yossi123");
        // For this client, one pilates and one yoga both count toward the same filter's allowance
        // of 2, which leaves day five's workout blocked.
        signUpElsewhere("day 1", 0);
        signUpElsewhere("day 2", 1);
        schedule = openTimetable(main, "yossi", "yossi123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        assertFalse("pilates and yoga share filter 1's allowance of 2", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_fifth, 0).currentSchedule));
        assertTrue("spinning under filter 2's allowance", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_two, 0).currentSchedule));

        main.findViewById(R.id.logout_bt).performClick();
        schedule = openTimetable(main, "noa", "noa123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        // For an expired subscription the check returns false and also shows the expiry dialog
        // itself.
        assertFalse("expired", schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_one, 0).currentSchedule));
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("המנוי שברשותך פג תוקף"));
    }

    @Test
    public void aStandbyWorkoutPutsTheClientOnTheWaitingList() throws Exception {
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        // Day three's first workout next week is full but has a standby list.
        ScheduleButton trx = button(schedule, R.id.day_3, 0);
        AlertDialog ask = tap(trx);
        assertTrue(messageOf(ask).startsWith("ההרשמה לאימון זה התמלאה, אך קיימת אפשרות להרשם לרשימת המתנה"));
        confirm(schedule, ask);
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).contains("נרשמת לרשימת המתנה לאימון"));
        assertTrue(trx.currentSchedule.isuserListedForStandby);
        assertEquals(R.drawable.schedule_waiting, iconOf(trx));
    }

    @Test
    public void cancellingTakesTheClientOffAndLowersTheWeeksCount() throws Exception {
        Main main = launchApp();
        signIn(main, "dana", "dana123");
        // Both sign-ups happen before the timetable opens, so it loads them as listed and counts
        // them in the week's totals.
        signUpElsewhere("day 2", 1);
        signUpElsewhere("day 1", 0);
        ScheduleActivity schedule = openTimetable(main, "dana", "dana123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        ScheduleButton yoga = button(schedule, R.id.day_two, 1);
        assertEquals(R.drawable.schedule_ok, iconOf(yoga));
        // With yoga listed, the day-six workout is at the weekly limit.
        assertFalse(schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_six, 0).currentSchedule));

        AlertDialog ask = tap(yoga);
        assertEquals("אנא אשר/י את ביטול השתתפות באימון יוגה ביום שני בשעה 18:00-19:00", messageOf(ask));
        confirm(schedule, ask);
        assertFalse(yoga.currentSchedule.isuserListed);
        // Cancelling clears the icon and lowers the week's count on the screen, so day six becomes
        // allowed again without a refetch.
        assertEquals(0, iconOf(yoga));
        assertTrue(schedule.canSignToWorkoutOfSchedule(button(schedule, R.id.day_six, 0).currentSchedule));

        // Taken off from elsewhere meanwhile: the server refuses and the failure dialog shows.
        ScheduleButton pilates = button(schedule, R.id.day_one, 0);
        // The server drops pilates, but the screen still shows it as listed, so the tap asks to
        // cancel and the server refuses.
        call("remove_from_workout", "scheduled_workout_ids=" + pilates.currentSchedule.schedule_id);
        confirm(schedule, tap(pilates));
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("נראה שמשהו השתבש בניסיון לבטל את ההרשמה"));
        // A refused cancel leaves the button's listed state unchanged.
        assertTrue(pilates.currentSchedule.isuserListed);
    }

    @Test
    public void aFullWorkoutShowsTheFullNotice() throws Exception {
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        schedule.findViewById(R.id.next_week_bt).performClick();
        // A full workout with no standby list only gets the full notice, with no confirmation
        // dialog.
        assertEquals("ההרשמה לאימון זה התמלא", messageOf(tap(button(schedule, R.id.day_four, 0))));
    }

    @Test
    public void cardButtonShowsTheMonthlyOrThePunchCard() throws Exception {
        Main main = launchApp();
        ScheduleActivity schedule = openTimetable(main, "dana", "dana123");
        // The card button fetches the client's card and shows it after the progress dialog closes.
        schedule.findViewById(R.id.card_bt).performClick();
        waitUntil(() -> !schedule.pDialog.isShowing());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // The expected dates are formatted dd/MM/yyyy from the signed-in client's own subscription
        // and expiration dates.
        assertEquals("שם מנוי: מנוי חודשי\nתחילת מנוי: " + format.format(DataManager.mainClient.subscription_date.getTime())
                + "\nסיום מנוי: " + format.format(DataManager.mainClient.expiration_date.getTime())
                + "\n\nפילאטיס פעמיים בשבוע, יוגה ו-TRX פעם בשבוע", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        main.findViewById(R.id.logout_bt).performClick();
        signIn(main, "yossi", "yossi123");
        // A punch card of 10 with one workout registered and none done shows a balance of 10 - 1 =
        // 9.
        signUpElsewhere("day 1", 0);
        ScheduleActivity punch = openTimetable(main, "yossi", "yossi123");
        punch.findViewById(R.id.card_bt).performClick();
        waitUntil(() -> !punch.pDialog.isShowing());
        assertEquals("שם מנוי: כרטיסיית 10 אימונים\nאימונים רשומים: 1\nאימונים שבוצעו 0\nייתרת אימונים: 9\n\nבתוקף עד: "
                + format.format(DataManager.mainClient.expiration_date.getTime()) + "\n", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void backButtonLeavesTheTimetable() throws Exception {
        ScheduleActivity schedule = openTimetable("dana", "dana123");
        // The back button finishes the activity.
        schedule.findViewById(R.id.back_bt).performClick();
        assertTrue(schedule.isFinishing());
    }
}
