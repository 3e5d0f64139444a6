/*
 * Parses one scheduled workout from JSON into public fields: booking flags, a name, ids, a status
 * enum, start and end times and a week-day label. Each key is read only if present, so missing
 * keys leave false, 0 or null. Timestamps arrive as epoch seconds and are stored as
 * GregorianCalendar values switched to the GMT zone, which ScheduleButton relies on when it
 * formats hours in GMT. Any JSONException makes createWithData return null rather than a partial
 * object.
 */
package com.brabevik.hilastudio.Objects;

import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleObj {

    //====================================================================//
    // Schedule
    //====================================================================//
    public int schedule_id;
    /**
     * Read from training_type_id, the same key TrainingObj reads into type_id, so the two can be
     * matched.
     */
    public int training_id;

    public Calendar start_date;
    public Calendar end_date;

    /**
     * Stays null when status_of_workuot is missing or holds a string other than normal, standby or
     * full.
     */
    public scheduleStaus status;
    /**
     * Holds a display label chosen from the day code, not a Calendar field.
     */
    public String week_day;
    /**
     * ScheduleButton checks this first and dims the row when it is true.
     */
    public boolean isuserListed;
    /**
     * When true, ScheduleButton uses its read-only background and skips the status colours.
     */
    public boolean isReadOnly;
    /**
     * Only changes the icon in ScheduleButton when isuserListed is also true.
     */
    public boolean isuserListedForStandby;


    //====================================================================//
    // Schedule Event Name
    //====================================================================//
    public String name;             // Training Schedle Event Name


    /**
     * Returns a new object and leaves this instance untouched. A null result means one of the
     * present keys had a value of the wrong type.
     */
    public ScheduleObj createWithData (JSONObject jsObj) {
        ScheduleObj newEventObj = new ScheduleObj();
        //====================================================================//
        // Is uer listed
        //====================================================================//
        try {
            if (jsObj.has("is_user_listed"))  {newEventObj.isuserListed = jsObj.getBoolean("is_user_listed");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // User standby
        //====================================================================//
        try {
            if (jsObj.has("is_user_listed_for_standby"))  {newEventObj.isuserListedForStandby = jsObj.getBoolean("is_user_listed_for_standby");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Read only
        //====================================================================//
        try {
            if (jsObj.has("read_only"))  {newEventObj.isReadOnly = jsObj.getBoolean("read_only");}
        } catch (JSONException j) {j.printStackTrace();return null;}
        //====================================================================//
        // Schedule Name
        //====================================================================//
        try {
            if (jsObj.has("name"))  {newEventObj.name = jsObj.getString("name");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Schedule ID
        //====================================================================//
        try {
            if (jsObj.has("scheduled_workout_id"))  {newEventObj.schedule_id = jsObj.getInt("scheduled_workout_id");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Training ID
        //====================================================================//
        try {
            if (jsObj.has("training_type_id"))  {newEventObj.training_id = jsObj.getInt("training_type_id");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Schedule Status
        //====================================================================//
        try {
            if (jsObj.has("status_of_workuot"))  {
                // Matching is exact and case-sensitive: "Full" or "FULL" falls through with no
                // default and leaves status null.
                switch (jsObj.getString("status_of_workuot")) {
                    case "normal":
                        newEventObj.status = scheduleStaus.NORMAL;
                        break;
                    case "standby":
                        newEventObj.status = scheduleStaus.STANDBY;
                        break;
                    case "full":
                        newEventObj.status = scheduleStaus.FULL;
                        break;
                }
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Start Date
        //====================================================================//
        try {
            if (jsObj.has("start_date"))  {
                Calendar cal = new GregorianCalendar();
                // Converts seconds to milliseconds: 5400 becomes 5400000, which reads as 01:30 in
                // GMT.
                long time_stamp = jsObj.getLong("start_date") * 1000;
                cal.setTimeInMillis(time_stamp);
                // Setting the zone after the millis keeps the same instant and only changes how
                // the hour and minute fields are read; GMT makes those fields follow the UTC
                // clock.
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                newEventObj.start_date = cal;
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // End Date
        //====================================================================//
        try {
            if (jsObj.has("end_date"))  {
                Calendar cal = new GregorianCalendar();
                // These log lines print the calendar's current time, the raw millisecond value and
                // the parsed time, and do not affect the result.
                Log.i("END_DATE", "" + cal.getTime());
                long time_stamp = jsObj.getLong("end_date") * 1000;
                Log.i("END_DATE", "" + time_stamp);
                cal.setTimeInMillis(time_stamp);
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                Log.i("END_DATE", "" + cal.getTime());
                newEventObj.end_date = cal;
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Week Day
        //====================================================================//
        try {
            if (jsObj.has("day"))
            {
                // Only the seven exact codes "day 1" to "day 7" are mapped to fixed labels; any
                // other value leaves week_day null.
                switch (jsObj.getString("day"))
                {
                    case "day 1":
                        newEventObj.week_day = "ראשון";
                        break;

                    case "day 2":
                        newEventObj.week_day = "שני";
                        break;

                    case "day 3":
                        newEventObj.week_day = "שלישי";
                        break;

                    case "day 4":
                        newEventObj.week_day = "רביעי";
                        break;

                    case "day 5":
                        newEventObj.week_day = "חמישי";
                        break;

                    case "day 6":
                        newEventObj.week_day = "שישי";
                        break;

                    case "day 7":
                        newEventObj.week_day = "שבת";
                        break;
                }
            }

        } catch (JSONException j) {j.printStackTrace();return null;}
        return newEventObj;
    }

}
