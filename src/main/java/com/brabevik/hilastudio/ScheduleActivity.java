/*
 * Shows a seven-column weekly workout schedule and lets the user book a workout, join a standby
 * list, or cancel a booking. onCreate shows a blocking progress dialog and asks cManager for the
 * events. Replies to cManager's requests arrive in ConnectionRessult, which either draws the week
 * from DataManager.events, updates one button after a booking or cancellation, or shows the user's
 * card details. Each tap stores the tapped button in tempScheduleButton before a request is sent,
 * so the reply can replace that button's schedule object. weekTrainingCounter is rebuilt whenever
 * a week is drawn and adjusted after each successful booking or cancellation, and
 * canSignToWorkoutOfSchedule checks it against the weekly limits in the user's subscription.
 */
package com.brabevik.hilastudio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.brabevik.hilastudio.Extands.MomentsTextView;
import com.brabevik.hilastudio.Managers.ConnectionMannager;
import com.brabevik.hilastudio.Managers.ConnectionMannagerDelegate;
import com.brabevik.hilastudio.Managers.DataManager;
import com.brabevik.hilastudio.Managers.GlobalFunctionsManager;
import com.brabevik.hilastudio.Objects.CardType;
import com.brabevik.hilastudio.Objects.ScheduleButton;
import com.brabevik.hilastudio.Objects.ScheduleObj;
import com.brabevik.hilastudio.Objects.SubscriptionObj;
import com.brabevik.hilastudio.Objects.TrainingObj;
import com.brabevik.hilastudio.Objects.scheduleStaus;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectionMannagerDelegate so that cManager can hand its replies to ConnectionRessult
 * on this instance. The delegate is wired in onCreate before the first request is sent.
 */
public class ScheduleActivity extends AppCompatActivity implements ConnectionMannagerDelegate {

    /**
     * Column containers for the seven days. presentScheduleForThisWeek appends one ScheduleButton
     * per workout to them, and clearAllSchedulesButtons empties them before another week is drawn.
     */
    LinearLayout day_one, day_two, day_three, day_four, day_five, day_six, day_seven;
    /**
     * isNextWeekPresented decides which way the week toggle goes on the next press. hasChangesMade
     * is set to true whenever a booking or cancellation request is sent, before its result is
     * known.
     */
    boolean isNextWeekPresented, hasChangesMade;
    /**
     * One manager handles every request of this screen, and its replies are routed to
     * ConnectionRessult through the delegate set in onCreate.
     */
    ConnectionMannager cManager = new ConnectionMannager();
    // Registrations of the user in the presented week, keyed by training type or filter key
    Map<String, Integer> weekTrainingCounter = new HashMap<>();
    /**
     * Shows the "period" string of the week currently drawn.
     */
    MomentsTextView dateTitle;

    /**
     * Progress dialog that blocks the screen. Each request builds a fresh one, and
     * ConnectionRessult dismisses it when the reply arrives.
     */
    AlertDialog pDialog;
    /**
     * Title and scroll container of the seventh day. They are hidden or shown together, depending
     * on whether that day has entries.
     */
    RelativeLayout daySevenTitle;
    ScrollView daySevenScrollView;
    /**
     * The button whose booking or cancellation is waiting for a reply. ConnectionRessult writes
     * the server's updated schedule into it, so it must be set before the request goes out.
     */
    ScheduleButton tempScheduleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // The delegate must be in place before getEvents is called, because the reply is delivered
        // only through it.
        cManager.delegate = this;
        day_one = findViewById(R.id.day_one);
        day_two = findViewById(R.id.day_two);
        day_three = findViewById(R.id.day_3);
        day_four = findViewById(R.id.day_four);
        day_five = findViewById(R.id.day_fifth);
        day_six = findViewById(R.id.day_six);
        day_seven = findViewById(R.id.day_seven);
        daySevenTitle = findViewById(R.id.day_seven_title);
        daySevenScrollView = findViewById(R.id.day_seven_scroll_view);
        dateTitle = findViewById(R.id.date_title);

        super.onResume();
        // The dialog is not cancelable, so the user cannot use the empty schedule before the
        // events arrive. ConnectionRessult dismisses it once the Get_Events reply comes in.
        pDialog = new SpotsDialog.Builder().setContext(this).build();
        pDialog.setTitle("טוען נתונים, אנא המתן..");
        pDialog.setCancelable(false);
        pDialog.show();

        // The result is handled in the Get_Events branch of ConnectionRessult. The schedule is
        // drawn only from there, never directly in onCreate.
        cManager.getEvents();

    }

    /**
     * Shows the next-week button only when the events carry show_next_week set to true. If the key
     * is missing or not a boolean, the JSONException is printed and the button keeps the
     * visibility set in the layout.
     */
    public void initulizeNavigationViewButtons(){

        try {
            if(DataManager.events.getBoolean("show_next_week") ){
                findViewById(R.id.next_week_bt).setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one week into the day columns, choosing the "this_week" or "next_week" object of
     * DataManager.events. If that object can't be read, data_object stays an empty JSONObject and
     * nothing is drawn. This method only appends buttons, so callers clear the columns first.
     */
    public void presentScheduleForThisWeek(boolean isThisWeekSelected){
        // Counts restart at zero so that they reflect only the week being drawn. Switching weeks
        // therefore recounts from the entries drawn.
        weekTrainingCounter.clear();
        ScheduleObj schedule_obj = null;
        JSONObject data_object = new JSONObject();
        try {
            data_object = DataManager.events.getJSONObject(isThisWeekSelected ? "this_week" : "next_week");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Iterator<String> dataIterator = data_object.keys();

        JSONArray jArray = new JSONArray();

        // Every key other than "period" is read as a day array. The day name then picks the
        // column, so the iteration order of the keys does not change the layout.
        while (dataIterator.hasNext()) {
            String week_day = dataIterator.next();
            if (week_day.equals("period")) {
                try {
                    dateTitle.setText(data_object.getString("period"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }

            LinearLayout currentDay = null;
            try {

                    jArray = data_object.getJSONArray(week_day);

                    if (week_day.equals("day 1"))
                        currentDay = day_one;
                    else if (week_day.equals("day 2"))
                        currentDay = day_two;
                    else if (week_day.equals("day 3"))
                        currentDay = day_three;
                    else if (week_day.equals("day 4"))
                        currentDay = day_four;
                    else if (week_day.equals("day 5"))
                        currentDay = day_five;
                    else if (week_day.equals("day 6"))
                        currentDay = day_six;
                    else if (week_day.equals("day 7")) {
                        currentDay = day_seven;
                        // An empty seventh day hides its title and scroll view, and a non-empty
                        // one shows them again. Showing them again matters after toggling away
                        // from a week whose seventh day was empty.
                        if(jArray.length() == 0)
                            hideTheSevenDay();
                        else
                            showTheSevenDay();

                    }

            } catch (JSONException e) {

                new AlertDialog.Builder(this)
                        .setTitle("בדיקה לגלעד")
                        .setMessage("התהליך קרס בבחירת יום "+week_day+"מסיבה: " +e.toString())
                        .setNegativeButton("סגור",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                // The day that could not be read is skipped, not drawn from the previous day's array.
                continue;
            }

            // Each entry must already be a ScheduleObj object held in the array, as the cast
            // requires. One button is added per entry, in array order.
            for (int i = 0; i < jArray.length(); i++) {

                try {

                    schedule_obj = (ScheduleObj) jArray.get(i);
                    final ScheduleButton schedule_bt = new ScheduleButton(this, schedule_obj);
                    currentDay.addView(schedule_bt);

                    final ScheduleObj finalSchedule_obj = schedule_obj;
                    schedule_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Taps on read-only entries do nothing. Otherwise the status picks the
                            // handler, and a status other than these three also does nothing.
                            if(finalSchedule_obj.status == scheduleStaus.FULL
                                    && !finalSchedule_obj.isReadOnly)
                                selectFullSchedule(schedule_bt);
                            else if(finalSchedule_obj.status == scheduleStaus.STANDBY && !finalSchedule_obj.isReadOnly)
                                selectStandbySchedule(schedule_bt);
                            else if(finalSchedule_obj.status == scheduleStaus.NORMAL && !finalSchedule_obj.isReadOnly)
                                selectNormalSchedule(schedule_bt);


                        }
                    });

                    // Only workouts the user is listed on count toward the weekly limit. With
                    // filters on, the count goes by filter type instead of training type. For
                    // example, two listed workouts with filter_type_id 5 leave filter_id_5 at 2.
                    if(schedule_obj.isuserListed){

                        SubscriptionObj subscriptionObj = GlobalFunctionsManager.getSubscriptionForId(DataManager.mainClient.subscription_id);
                        TrainingObj trainingObj = GlobalFunctionsManager.getTrainingForId(schedule_obj.training_id);
                        // The counter key is built from the training's type id, so two different
                        // trainings of the same type share one weekly count. For example, a
                        // type_id of 3 gives "id_3", the key read back from subscription_data.
                        String trainingKey = "id_"+trainingObj.type_id;
                        String filterKey =  "filter_id_"+trainingObj.filter_type_id;
                        if(subscriptionObj.isUseFilters){
                            weekTrainingCounter.put(filterKey, weekTrainingCounter.containsKey(filterKey) ? weekTrainingCounter.get(filterKey)+1 : 1);
                        }
                        else{
                            weekTrainingCounter.put(trainingKey, weekTrainingCounter.containsKey(trainingKey) ? weekTrainingCounter.get(trainingKey)+1 : 1);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    new AlertDialog.Builder(this)
                            .setTitle("בדיקה לגלעד")
                            .setMessage("התהליך קרב בהוספת אימון ביום" +week_day+"מסיבה: " +e.toString())
                            .setNegativeButton("סגור",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            }

        }

    }

    /**
     * Toggles between the two weeks. The columns are cleared before the other week is drawn, then
     * the flag flips and only the button leading back stays visible.
     */
    public void showNextOrPreviousWeek(View view){

        if(isNextWeekPresented){
            clearAllSchedulesButtons();
            presentScheduleForThisWeek(true);
            isNextWeekPresented = false;
            findViewById(R.id.prevvoius_week_bt).setVisibility(View.INVISIBLE);
            findViewById(R.id.next_week_bt).setVisibility(View.VISIBLE);

        }
        else{
            clearAllSchedulesButtons();
            presentScheduleForThisWeek(false);
            isNextWeekPresented = true;
            findViewById(R.id.next_week_bt).setVisibility(View.INVISIBLE);
            findViewById(R.id.prevvoius_week_bt).setVisibility(View.VISIBLE);
        }

    }

    public void leaveScheduleScreen(View view){

        finish();

    }

    /**
     * Removes every ScheduleButton from all seven columns. The visibility of the seventh day is
     * left as it is until the next presentScheduleForThisWeek sets it.
     */
    public void clearAllSchedulesButtons(){

        day_one.removeAllViews();
        day_two.removeAllViews();
        day_three.removeAllViews();
        day_four.removeAllViews();
        day_five.removeAllViews();
        day_six.removeAllViews();
        day_seven.removeAllViews();

    }

    /**
     * Handles a tap on a full workout that still offers a standby list. A listed user is asked to
     * confirm a cancellation. Anyone else is offered the standby list, but only if
     * canSignToWorkoutOfSchedule allows it. If the limit check fails while the subscription is
     * valid, a restriction notice is shown. If the subscription has expired, the expiry dialog was
     * already shown during the check.
     */
    public void selectStandbySchedule(final ScheduleButton schedulebt){


        // Stored before any dialog opens, so the reply to a confirmed request can update this
        // button.
        tempScheduleButton = schedulebt;
        if(schedulebt.currentSchedule.isuserListed){

            new AlertDialog.Builder(this)
                    .setTitle("ביטול השתתפות")
                    .setMessage("אנא אשר/י את ביטול השתתפות באימון "+schedulebt.currentSchedule.name+" ביום "+schedulebt.currentSchedule.week_day+" בשעה "+schedulebt.schedule_time.getText().toString())
                    .setPositiveButton("אישור ביטול השתתפות", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pDialog = new SpotsDialog.Builder().setContext(ScheduleActivity.this).build();
                            pDialog.setTitle("מבטל הרשמה..");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            // Set before the request is sent, so it stays true even if the server
                            // later refuses.
                            hasChangesMade = true;
                            cManager.removeFromWorkouts(schedulebt.currentSchedule);
                        }
                    })
                    .setNegativeButton("לא מאשר", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Declining sends no request, so the pending button is cleared.
                            tempScheduleButton = null;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        else{
            if (canSignToWorkoutOfSchedule(schedulebt.currentSchedule) ) {
                new AlertDialog.Builder(this)
                        .setTitle("רשימת המתנה")
                        .setMessage("ההרשמה לאימון זה התמלאה, אך קיימת אפשרות להרשם לרשימת המתנה - במידה ויתפנה מקום תקבל/י הודעה וההרשמה תתבצע באופן אוטומטי, האם לאשר הרשמה לרשימת המתנה?")
                        .setPositiveButton("הרשם", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pDialog = new SpotsDialog.Builder().setContext(ScheduleActivity.this).build();
                                pDialog.setTitle("מבצע הרשמה..");
                                pDialog.setCancelable(false);
                                pDialog.show();
                                hasChangesMade = true;
                                // A standby registration uses the same signToWorkouts request as a
                                // normal booking. The returned schedule tells ConnectionRessult
                                // whether the place is a standby one.
                                cManager.signToWorkouts(schedulebt.currentSchedule);
                            }
                        })
                        .setNegativeButton("לא מאשר", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                tempScheduleButton = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            }
            else if(DataManager.mainClient.isUserSubscriptionValid)
                new AlertDialog.Builder(this)
                        .setTitle("אימון מוגבל")
                        .setMessage("לא ניתן להרשם לאימון זה מכוון שהכרטיסיה/המנוי שברשותך לא מתאים")
                        .setPositiveButton("סגור", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                tempScheduleButton = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

        }




    }

    /**
     * On a full workout, only a listed user can act, and only to cancel. Anyone else gets a notice
     * that the workout is full, and no request is sent.
     */
    public void selectFullSchedule(final ScheduleButton schedulebt){

        tempScheduleButton = schedulebt;

        if(schedulebt.currentSchedule.isuserListed){

            new AlertDialog.Builder(this)
                    .setTitle("ביטול השתתפות")
                    .setMessage("אנא אשר/י את ביטול השתתפות באימון "+schedulebt.currentSchedule.name+" ביום "+schedulebt.currentSchedule.week_day+" בשעה "+schedulebt.schedule_time.getText().toString())
                    .setPositiveButton("אישור ביטול השתתפות", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pDialog = new SpotsDialog.Builder().setContext(ScheduleActivity.this).build();
                            pDialog.setTitle("מבטל הרשמה..");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            hasChangesMade = true;
                            cManager.removeFromWorkouts(schedulebt.currentSchedule);
                        }
                    })
                    .setNegativeButton("לא מאשר", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            tempScheduleButton = null;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        else{
            new AlertDialog.Builder(this)
                    .setTitle("אימון מלא")
                    .setMessage("ההרשמה לאימון זה התמלא")
                    .setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            tempScheduleButton = null;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }


    }

    /**
     * Follows the same flow as selectStandbySchedule, but for a workout with free places, so the
     * user confirms a direct booking. The limit check and its two refusal paths are the same.
     */
    public void selectNormalSchedule(final ScheduleButton schedulebt){

        tempScheduleButton = schedulebt;
        if(schedulebt.currentSchedule.isuserListed){

            new AlertDialog.Builder(this)
                    .setTitle("ביטול השתתפות")
                    .setMessage("אנא אשר/י את ביטול השתתפות באימון "+schedulebt.currentSchedule.name+" ביום "+schedulebt.currentSchedule.week_day+" בשעה "+schedulebt.schedule_time.getText().toString())
                    .setPositiveButton("אישור ביטול השתתפות", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pDialog = new SpotsDialog.Builder().setContext(ScheduleActivity.this).build();
                            pDialog.setTitle("מבטל הרשמה..");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            hasChangesMade = true;
                            cManager.removeFromWorkouts(schedulebt.currentSchedule);
                        }
                    })
                    .setNegativeButton("לא מאשר", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            tempScheduleButton = null;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        else{
            if (canSignToWorkoutOfSchedule(schedulebt.currentSchedule) ) {
                new AlertDialog.Builder(this)
                        .setTitle("אישור הרשמה")
                        .setMessage("אנא אשר/י את ההזמנה  לאימון "+schedulebt.currentSchedule.name+" ביום "+schedulebt.currentSchedule.week_day+" בשעה "+schedulebt.schedule_time.getText().toString())
                        .setPositiveButton("הרשם", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pDialog = new SpotsDialog.Builder().setContext(ScheduleActivity.this).build();
                                pDialog.setTitle("מבצע הרשמה..");
                                pDialog.setCancelable(false);
                                pDialog.show();
                                hasChangesMade = true;
                                cManager.signToWorkouts(schedulebt.currentSchedule);
                            }
                        })
                        .setNegativeButton("לא מאשר", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                tempScheduleButton = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            }
            else if(DataManager.mainClient.isUserSubscriptionValid)
                new AlertDialog.Builder(this)
                        .setTitle("אימון מוגבל")
                        .setMessage("לא ניתן להרשם לאימון זה מכוון שהכרטיסיה/המנוי שברשותך לא מתאים")
                        .setPositiveButton("סגור", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                tempScheduleButton = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
    }

    /**
     * Formats the millisecond value of the expiration date as day/month/year in GMT.
     * SimpleDateFormat.format accepts a Number and reads it as milliseconds.
     */
    public void userSubscriptionExpiered(){

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        new AlertDialog.Builder(this)
                .setTitle("מנוי פג תוקף")
                .setMessage("המנוי שברשותך פג תוקף בתאריך "+ dateFormat.format(DataManager.mainClient.expiration_date.getTimeInMillis())+", ועל כן, לא ניתן לקבוע אימונים במערכת, על מנת לחדש את המנוי יש לפנות למדריך הכושר בסטודיו")
                .setPositiveButton("אישור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Returns true only when the subscription is valid and its weekly limit for this workout's key
     * is greater than the current count. Example without filters: subscription_data id_3 = 2 and a
     * counter id_3 = 1 give 2 > 1, so true. After one more booking the counter is 2, and 2 > 2 is
     * false.
     */
    public boolean canSignToWorkoutOfSchedule(ScheduleObj schedule){

        // An expired subscription shows the expiry dialog here. Callers therefore show nothing
        // more when the subscription is invalid.
        if(!DataManager.mainClient.isUserSubscriptionValid){
            userSubscriptionExpiered();
            return false;
        }

        // The keys are built the same way as in presentScheduleForThisWeek, so the lookups in
        // weekTrainingCounter match what was counted.
        SubscriptionObj subscriptionObj = GlobalFunctionsManager.getSubscriptionForId(DataManager.mainClient.subscription_id);
        TrainingObj trainingObj = GlobalFunctionsManager.getTrainingForId(schedule.training_id);
        String trainingKey = "id_"+trainingObj.type_id;
        String filterKey =  "filter_id_"+trainingObj.filter_type_id;

        try {
            if(subscriptionObj.isUseFilters){
                // With filters on, a filter type missing from subscription_data means the
                // subscription does not cover the workout at all.
                if(!subscriptionObj.subscription_data.has(filterKey)){
                    return false;
                }
                // A key not yet counted counts as 0, so any positive limit allows the first
                // booking of that type in the week.
                if(subscriptionObj.subscription_data.getInt(filterKey) > (weekTrainingCounter.containsKey(filterKey) ? weekTrainingCounter.get(filterKey) : 0 ))
                    return true;
            }
            else{
                // Without filters, the training-type key must exist and its limit must be greater
                // than the count. A missing key refuses the booking.
                if(subscriptionObj.subscription_data.has(trainingKey) && subscriptionObj.subscription_data.getInt(trainingKey) > (weekTrainingCounter.containsKey(trainingKey) ? weekTrainingCounter.get(trainingKey) : 0 ))
                    return true;
            }
        }
        catch (Exception e){

        }


        return false;
    }

    /**
     * The request is sent first and the progress dialog shown after it. The dialog stays up until
     * the Get_User_Card branch of ConnectionRessult dismisses it.
     */
    public void showUserCardDetails(View view){


        cManager.getUserCardDetails();
        pDialog = new SpotsDialog.Builder().setContext(this).build();
        pDialog.setTitle("טוען נתונים, אנא המתן..");
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Single callback for every request of cManager, branched by type. tempScheduleButton must
     * still hold the tapped button when a sign or remove reply arrives.
     */
    @Override
    public void ConnectionRessult(ConnectionMannager.ConnectionsTypes type, Boolean success, JSONObject json) {

        if(type == ConnectionMannager.ConnectionsTypes.Get_Events){

            if(success){

                // The week is drawn only after the events have arrived. Next-week data is read
                // later from the same DataManager.events when the user toggles.
                initulizeNavigationViewButtons();
                presentScheduleForThisWeek(true);

            }
            else {

                pDialog.dismiss();

                // Without schedule data the screen has nothing to show, so it closes once the user
                // acknowledges the error.
                new AlertDialog.Builder(this)
                        .setTitle("מערכת שעות")
                        .setMessage("ישנה בעיה בקבלת הנתונים של מערכת השעות, אנא נסה/י שנית, במידה והבעיה חוזרת על עצמה נא ליצור קשר עם המאמן/ת")
                        .setPositiveButton("סגירה", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }

        }
        else if(type == ConnectionMannager.ConnectionsTypes.Remove_From_Workout){

            if(success){

                // The server returns the updated schedule. It replaces the button's object so the
                // button redraws with the new status and listed flag.
                ScheduleObj result_schedule = new ScheduleObj().createWithData(json);
                tempScheduleButton.currentSchedule = result_schedule;
                tempScheduleButton.updateButton();
                SubscriptionObj subscriptionObj = GlobalFunctionsManager.getSubscriptionForId(DataManager.mainClient.subscription_id);
                // The counter keys come from the returned schedule's training_id, so they match
                // the keys used while drawing the week.
                TrainingObj trainingObj = GlobalFunctionsManager.getTrainingForId(tempScheduleButton.currentSchedule.training_id);
                String trainingKey = "id_"+trainingObj.type_id;
                String filterKey =  "filter_id_"+trainingObj.filter_type_id;
                if(subscriptionObj.isUseFilters){
                    // Decrements the count, so filter_id_5 at 2 becomes 1. A key that was never
                    // counted is stored as 0, not -1.
                    weekTrainingCounter.put(filterKey, weekTrainingCounter.containsKey(filterKey) ? weekTrainingCounter.get(filterKey)-1 : 0);
                }
                else{
                    weekTrainingCounter.put(trainingKey, weekTrainingCounter.containsKey(trainingKey) ? weekTrainingCounter.get(trainingKey)-1 : 0);
                }

            }

            else {

                // On failure, the button and the counters stay as they were, and the user is asked
                // to retry.
                pDialog.dismiss();

                    new AlertDialog.Builder(this)
                            .setTitle("אופסס..")
                            .setMessage("נראה שמשהו השתבש בניסיון לבטל את ההרשמה לאימון, אנא נסה/י שנית - במידה והפעולה נכשלת, נא ליצור קשר טלפוני")
                            .setPositiveButton("המשך", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();

            }


        }
        else if(type == ConnectionMannager.ConnectionsTypes.Sign_To_Workout){

            if(success){

                // The returned schedule replaces the button's object, in the same way as after a
                // cancellation.
                ScheduleObj result_schedule = new ScheduleObj().createWithData(json);
                tempScheduleButton.currentSchedule = result_schedule;
                tempScheduleButton.updateButton();
                SubscriptionObj subscriptionObj = GlobalFunctionsManager.getSubscriptionForId(DataManager.mainClient.subscription_id);
                TrainingObj trainingObj = GlobalFunctionsManager.getTrainingForId(tempScheduleButton.currentSchedule.training_id);
                String trainingKey = "id_"+trainingObj.type_id;
                String filterKey =  "filter_id_"+trainingObj.filter_type_id;
                if(subscriptionObj.isUseFilters){
                    // The booking is counted the same way whether the result is a confirmed place
                    // or a standby place. For example, filter_id_5 at 1 becomes 2, and a key not
                    // yet counted starts at 1.
                    weekTrainingCounter.put(filterKey, weekTrainingCounter.containsKey(filterKey) ? weekTrainingCounter.get(filterKey)+1 : 1);
                }
                else{
                    weekTrainingCounter.put(trainingKey, weekTrainingCounter.containsKey(trainingKey) ? weekTrainingCounter.get(trainingKey)+1 : 1);
                }

                // A standby result gets an extra notice that the place is not final, shown after
                // the counter has already been raised.
                if(result_schedule.isuserListedForStandby) {

                    new AlertDialog.Builder(this)
                            .setTitle("הרשמה לרשימת המתנה!")
                            .setMessage("מתאמן יקר, לתשומת לבך, נרשמת לרשימת המתנה לאימון ועל כן השתתפותך עדין לא סופית. במידה וייתפנה מקום באימון תקבל על כך הודעת SMS")
                            .setPositiveButton("הבנתי!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                }

            }

            else {

                pDialog.dismiss();

                try {
                    // The error text comes from the server's "message". If that key is missing,
                    // the JSONException is printed and no dialog appears.
                    new AlertDialog.Builder(this)
                            .setTitle("אופסס..")
                            .setMessage(json.getString("message"))
                            .setPositiveButton("המשך", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
        else if(type == ConnectionMannager.ConnectionsTypes.Get_User_Card){

            pDialog.dismiss();
            Log.i("CARD", " "+json);



            // Monthly cards show the subscription's start and end dates. Other card types show
            // workout counts, the balance and the end date from the reply.
            if(DataManager.mainClient.clientSubscriptionObj.card_type == CardType.MONTHLY){

                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // The reply gives seconds, and multiplying by 1000 gives the milliseconds that
                    // Date expects, so 60 becomes 60000. These dates are formatted in the device's
                    // default time zone, not the GMT used in userSubscriptionExpiered.
                    long expiratio_timestamp = (json.getLong("expiration_date"))*1000L;
                    long subscriptions_timestamp = (json.getLong("subscription_date"))*1000L;
                    new AlertDialog.Builder(this)
                            .setTitle("כרטיס לקוח")
                            .setMessage("שם מנוי: "+ json.getString("subscription_name") +"\nתחילת מנוי: "+dateFormat.format(new Date(subscriptions_timestamp))+"\nסיום מנוי: "+dateFormat.format(new Date(expiratio_timestamp))+"\n\n"+DataManager.mainClient.clientSubscriptionObj.details)
                            .setPositiveButton("סגור", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else{

                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    long expiratio_timestamp = (json.getLong("expiration_date"))*1000L;
                    new AlertDialog.Builder(this)
                            .setTitle("כרטיס לקוח")
                            .setMessage("שם מנוי: "+ json.getString("subscription_name") +"\nאימונים רשומים: "+json.getString("registered_for_workout") +"\nאימונים שבוצעו "+json.getString("was_at_workout")+"\nייתרת אימונים: "+json.getString("balance") +"\n\nבתוקף עד: " +dateFormat.format(new Date(expiratio_timestamp))+"\n")
                            .setPositiveButton("המשך", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }



        }

        // Runs after every branch. It closes the dialog on the success paths of the sign, remove
        // and events requests. The failure branches and Get_User_Card have already dismissed it
        // earlier.
        if(pDialog != null)
            pDialog.dismiss();

    }

    /**
     * Removes the seventh column from the layout when that day has no workouts, so it takes up no
     * space.
     */
    private void hideTheSevenDay() {
        daySevenScrollView.setVisibility(View.GONE);
        daySevenTitle.setVisibility(View.GONE);
    }
    private void showTheSevenDay() {
        daySevenTitle.setVisibility(View.VISIBLE);
        daySevenScrollView.setVisibility(View.VISIBLE);
    }
}
