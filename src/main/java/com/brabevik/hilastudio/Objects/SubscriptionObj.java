/*
 * Parses one subscription plan from JSON into text fields, a card type, an id and a nested
 * subscription_data object. isUseFilters is taken from subscription_data after the other fields
 * are read, so that block must stay after subscription_data is assigned. ClientObj later finds
 * these objects by subscription_id in DataManager.subscribeData. Any JSONException makes
 * createWithData return null.
 */
package com.brabevik.hilastudio.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionObj {

    //====================================================================//
    // Subscription Import Data
    //====================================================================//
    public long subscription_id;    // Subscription ID
    public CardType card_type;      // Card Type
    public String details;          // Subscription Details
    public String image_url;        // Image URL
    /**
     * Kept as the JSON string, so no numeric formatting or arithmetic happens here.
     */
    public String price;            // Subscription Price
    public String name;             // Subscription name

    public JSONObject subscription_data; // Subscription fucntion data
    public boolean isUseFilters; // In "subscription_data" there is data of if the card allow users to perform "training Filters"
    // if true - the user with the this card can use Filters - else he connot.









    public SubscriptionObj createWithData (JSONObject subObj) {
        SubscriptionObj newSubObj = new SubscriptionObj();



        //====================================================================//
        // Details
        //====================================================================//
        try {
            if (subObj.has("description"))  {newSubObj.details = subObj.getString("description");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Sub Name
        //====================================================================//
        try {
            if (subObj.has("name"))  {newSubObj.name = subObj.getString("name");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Sub Type
        //====================================================================//
        try {
            if (subObj.has("subscription_type_ID"))  {

                // Mapped by hand rather than through CardType.fromInt, with the same result: 1 is
                // MONTHLY, 2 is BYPASS, and anything else leaves card_type null.
                int cardNumber = subObj.getInt("subscription_type_ID");
                if(cardNumber == 1) { newSubObj.card_type = CardType.MONTHLY ;}
                else if(cardNumber == 2) { newSubObj.card_type = CardType.BYPASS ;}
            }
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Image URL
        //====================================================================//
        try {
            if (subObj.has("image_url"))  {newSubObj.image_url = subObj.getString("image_url");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Price
        //====================================================================//
        try {
            if (subObj.has("price"))  {newSubObj.price = subObj.getString("price");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Subscription Data
        //====================================================================//
        try {
            if (subObj.has("subscription_data"))  {newSubObj.subscription_data = subObj.getJSONObject("subscription_data");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Subscription ID
        //====================================================================//
        try {
            if (subObj.has("subscription_id"))  {newSubObj.subscription_id = subObj.getLong("subscription_id");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Use Filters
        //====================================================================//
        try {
            // When subscription_data is absent, isUseFilters stays false. When it is present but
            // lacks a boolean use_filter, getBoolean throws and the whole subscription parses to
            // null.
            if(newSubObj.subscription_data != null){
                newSubObj.isUseFilters = newSubObj.subscription_data.getBoolean("use_filter");
            }

        } catch (JSONException j) {j.printStackTrace();return null;}

        return newSubObj;
    }

}
