/*
 * Static helpers for reading a bundled JSON asset, writing a string to SharedPreferences, and
 * turning the weekly events reply into schedule objects stored in DataManager.events. Further
 * helpers convert between dp and pixels and find training or subscription entries by id in the
 * DataManager lists. ConnectionMannager calls saveEvents when a Get_Events reply arrives, and the
 * two lookups depend on a Get_Training_Types reply having filled those lists first.
 */
package com.brabevik.hilastudio.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brabevik.hilastudio.Objects.ScheduleObj;
import com.brabevik.hilastudio.Objects.SubscriptionObj;
import com.brabevik.hilastudio.Objects.TrainingObj;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFunctionsManager {

    /**
     * Returns the whole countrycodes.json asset as UTF-8 text, or null if opening or reading it
     * throws IOException.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("countrycodes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Writes obj under key in a private preferences file. A JSONObject is stored as its JSON text
     * and a String as it is, while any other type stores null, which removes the key. commit
     * writes synchronously and blocks the caller until the write finishes.
     */
    public static void SyncronizeValueToSharedPreference(Context context, Object obj, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("5YvnX8EQ7LQSGqYMAYdHUd", Context.MODE_PRIVATE); //get the defaults object
        SharedPreferences.Editor editor = sharedPreferences.edit(); //get the defaults object
        String objAsString = null;
        if (obj instanceof JSONObject) {
            objAsString = obj.toString();
        } else if (obj instanceof String) {
            objAsString = (String) obj;
        }
        Log.i("Marking", "Object String: " + objAsString);
        editor.putString(key, objAsString);
        editor.commit();
    }

    /**
     * Expects this_week and next_week objects that map day keys to schedule arrays and also hold a
     * "period" string, plus a top-level show_next_week. Day keys come from this_week only. If a
     * day is missing from next_week, or any of its schedules fails to convert, that day is dropped
     * from both weeks. For example, this_week {"sun":[a],"period":"p"} with next_week
     * {"sun":[b],"period":"q"} gives each week its "sun" array of converted objects and its
     * period.
     */
    public static void saveEvents(JSONObject data) {
        JSONObject thisWeek = new JSONObject();
        JSONObject nextWeek = new JSONObject();
        // If either week is missing, the empty objects above stand in, so a missing this_week
        // yields no days at all.
        try {
            thisWeek = data.getJSONObject("this_week");
            nextWeek = data.getJSONObject("next_week");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject thisWeekResult = new JSONObject();
        JSONObject nextWeekResult = new JSONObject();
        JSONArray thisDayArr;
        JSONArray nextDayArr;
        Iterator<String> iterator = thisWeek.keys();
        while (iterator.hasNext()) {
            String day = iterator.next();
            // "period" holds a string rather than an array, so it is skipped here and copied
            // separately below.
            if(day.equals("period")) continue;

            try {
                thisDayArr = thisWeek.getJSONArray(day);
                nextDayArr = nextWeek.getJSONArray(day);
                JSONArray thisDaySchedules = new JSONArray();
                JSONArray nextDaySchedules = new JSONArray();

                for (int i = 0; i < thisDayArr.length(); i++) {
                    JSONObject schedule = thisDayArr.getJSONObject(i);
                    // The array holds the Java object that createWithData returns, not JSON, so
                    // readers of DataManager.events get those objects back.
                    thisDaySchedules.put(new ScheduleObj().createWithData(schedule));
                }
                for (int i = 0; i < nextDayArr.length(); i++) {
                    JSONObject schedule = nextDayArr.getJSONObject(i);
                    nextDaySchedules.put(new ScheduleObj().createWithData(schedule));
                }
                thisWeekResult.put(day, thisDaySchedules);
                nextWeekResult.put(day, nextDaySchedules);
            } catch (JSONException e) {
            }
        }
        try {
            // If this_week has no period, the exception skips the next line too, leaving both
            // results without a period.
            thisWeekResult.put("period", thisWeek.getString("period"));
            nextWeekResult.put("period", nextWeek.getString("period"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Replaced with a fresh object on every call, so no data from an earlier reply carries
        // over.
        DataManager.events = new JSONObject();
        try {
            DataManager.events.put("this_week", thisWeekResult);
            DataManager.events.put("next_week", nextWeekResult);
            DataManager.events.put("show_next_week", data.getString("show_next_week"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("EVENTS", DataManager.events + "");
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / DENSITY_DEFAULT (160), so at 320 dpi, 10 dp becomes 20 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * This is the inverse of convertDpToPixel, so at 320 dpi, 20 px becomes 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Scans the list in order and returns the first entry whose subscription_id matches, or null
     * if none does. DataManager.subscribeData must already be filled, because a null list throws.
     */
    public static SubscriptionObj getSubscriptionForId(int subscriptionId) {
        for (int i = 0; i < DataManager.subscribeData.size(); i++) {
            SubscriptionObj subscription = DataManager.subscribeData.get(i);
            if (subscription.subscription_id == subscriptionId) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Matches on type_id rather than on a field called id, and returns the first match or null.
     * DataManager.trainingsData must already be filled.
     */
    public static TrainingObj getTrainingForId(int trainingId) {
        for (int i = 0; i < DataManager.trainingsData.size(); i++) {
            TrainingObj training = DataManager.trainingsData.get(i);
            if (training.type_id == trainingId) return training;
        }
        return null;
    }
}
