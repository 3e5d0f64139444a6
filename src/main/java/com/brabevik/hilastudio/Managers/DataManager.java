/*
 * An Application subclass whose static fields hold state shared across the app. ConnectionMannager
 * sets mainClient on login and fills trainingsData and subscribeData from training types, and
 * GlobalFunctionsManager.saveEvents fills events. Each of these fields stays null until its
 * request has succeeded.
 */
package com.brabevik.hilastudio.Managers;

import android.app.Application;
import android.content.SharedPreferences;

import com.brabevik.hilastudio.Objects.ClientObj;
import com.brabevik.hilastudio.Objects.SubscriptionObj;
import com.brabevik.hilastudio.Objects.TrainingObj;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager extends Application {
    public static String device_id, push_token;

    public int kNumberOfGroupsPerRow;
    public boolean isNetworkAvailable;
    public static ClientObj mainClient;
    public static List<TrainingObj> trainingsData;
    public static List<SubscriptionObj> subscribeData;
    public static JSONObject events;
    public static JSONArray allMedia = new JSONArray();

    public static SharedPreferences.Editor defaults;
}
