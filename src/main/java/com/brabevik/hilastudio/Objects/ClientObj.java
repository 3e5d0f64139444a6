/*
 * Builds a client record from one JSON object, reading each known key into a public field and
 * leaving absent keys at their Java defaults. Epoch-second timestamps become Calendar values, and
 * the expiration date is checked once against the device clock to set a validity flag. The
 * subscription id is used to find a matching SubscriptionObj in the static
 * DataManager.subscribeData list, so that link is only made if the list was filled before
 * createWithData runs. Any JSONException in any step makes the whole call return null instead of a
 * partly filled client.
 */
package com.brabevik.hilastudio.Objects;

import android.util.Log;

import com.brabevik.hilastudio.Managers.DataManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientObj {

    //====================================================================//
    // User Import Data
    //====================================================================//
    public int user_id;             // user ID
    public String first_name;       // User First Name
    public String last_name;        // User Last Name
    public String email;            // User Email Adress
    public String private_key;      // User Private Key

    /**
     * Set through CardType.fromInt, so an id other than 1 or 2 leaves this null.
     */
    public CardType card_type;             // Card Type
    /**
     * Kept as the raw JSON array; its entries are not interpreted here.
     */
    public JSONArray card_status;          // Card Status
    public Calendar subscription_date;     // Subscription Date (start of subscription)
    public Calendar expiration_date;       // Expiration Date (end of subscription)
    public int subscription_id;            // Subscription ID

    //====================================================================//
    // User Subscription Object
    //====================================================================//
    public SubscriptionObj clientSubscriptionObj;
    /**
     * Computed once while parsing and never refreshed, so it goes stale if the object outlives the
     * expiration moment; it stays false when the JSON has no expiration_date.
     */
    public boolean isUserSubscriptionValid; // true while the expiration date is still in the future


    /**
     * Does not touch the receiving instance: it returns a new ClientObj, so any instance can serve
     * as the factory. It returns null on the first JSONException, which a present key of the wrong
     * type triggers, such as a non-numeric user_id.
     */
    public ClientObj createWithData (JSONObject userData) {
        ClientObj newClient = new ClientObj();


        //====================================================================//
        // Card Type
        //====================================================================//
        try {
            if (userData.has("card_type_id"))  {newClient.card_type = CardType.fromInt(userData.getInt("card_type_id"));}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Card Status
        //====================================================================//
        try {
            if (userData.has("card_status"))  {newClient.card_status = userData.getJSONArray("card_status");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Email
        //====================================================================//
        try {
            if (userData.has("email"))  {newClient.email = userData.getString("email");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // First Name
        //====================================================================//
        try {
            if (userData.has("first_name"))  {newClient.first_name = userData.getString("first_name");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Last Name
        //====================================================================//
        try {
            if (userData.has("last_name"))  {newClient.last_name = userData.getString("last_name");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Private Key
        //====================================================================//
        try {
            if (userData.has("private_key"))  {newClient.private_key = userData.getString("private_key");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Subscription Date
        //====================================================================//
        try {
            if (userData.has("subscription_date"))  {
                Calendar sub_cal = Calendar.getInstance();
                // The JSON carries seconds since the epoch; multiplying by 1000 gives the
                // milliseconds Calendar expects, so 60 becomes 60000.
                long sub_timeStamp = userData.getLong("subscription_date") * 1000;
                sub_cal.setTimeInMillis(sub_timeStamp);
                newClient.subscription_date = sub_cal;
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Expiration Date
        //====================================================================//
        try {
            if (userData.has("expiration_date"))  {

                newClient.expiration_date = Calendar.getInstance();

                long time_stamp = userData.getLong("expiration_date") * 1000;

                newClient.expiration_date.setTimeInMillis(time_stamp);
                Calendar currTime = Calendar.getInstance();
                // Strict comparison: an expiration equal to the current millisecond counts as
                // expired.
                if(newClient.expiration_date.getTimeInMillis() > currTime.getTimeInMillis()){
                    newClient.isUserSubscriptionValid = true;
                }
                else {
                    newClient.isUserSubscriptionValid = false;
                }
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Subscription ID & Subscription Object
        //====================================================================//
        try {
            if (userData.has("subscription_id"))  {

                newClient.subscription_id = userData.getInt("subscription_id");

                // Linear search over the cached subscriptions. A null list skips the search, which
                // leaves clientSubscriptionObj null while subscription_id is still set.
                if (DataManager.subscribeData != null) for (SubscriptionObj subObj: DataManager.subscribeData) {

                    Log.i("SUBSCRIPTION", "subObj.subscription_id: "+subObj.subscription_id);
                    Log.i("SUBSCRIPTION", "newClient.subscription_id: "+newClient.subscription_id);
                    // Compares the long subscription id with the int client id after widening; the
                    // first match wins because of the break.
                    if(subObj.subscription_id == newClient.subscription_id){
                        Log.i("SUBSCRIPTION", "MATCH");
                        newClient.clientSubscriptionObj = subObj;
                        break;
                    }
                }
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // User ID
        //====================================================================//
        try {
            // A missing user_id leaves the field at 0, which cannot be told apart from a real id
            // of 0.
            if (userData.has("user_id"))  {newClient.user_id = userData.getInt("user_id");}
        } catch (JSONException j) {j.printStackTrace();return null;}



        return newClient;
    }
}
