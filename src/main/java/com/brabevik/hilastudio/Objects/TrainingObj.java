/*
 * Parses one training type from JSON into a name, description, image URL, type id and filter type
 * id, reading each key only when it is present. Missing keys leave null or 0, and a present key of
 * the wrong type makes createWithData return null.
 */
package com.brabevik.hilastudio.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingObj  {

    //====================================================================//
    // Training Data
    //====================================================================//

    public String name;             // Training Type Name
    public String details;          // Training Detials
    public String image_url;        // Training image URL
    public int type_id;             // Training type ID
    /**
     * Read from the filter_type key, and 0 when the key is absent.
     */
    public int filter_type_id;      // Training filter type ID



    /**
     * Returns a fresh TrainingObj; the receiving instance is only used as a factory and is not
     * changed.
     */
    public TrainingObj createWithData (JSONObject trainingObj) {

        TrainingObj newtrainingObj = new TrainingObj();


        //====================================================================//
        // Name
        //====================================================================//
        try {
            if (trainingObj.has("name"))  {newtrainingObj.name = trainingObj.getString("name");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Details
        //====================================================================//
        try {
            if (trainingObj.has("description"))  {newtrainingObj.details = trainingObj.getString("description");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Type ID
        //====================================================================//
        try {
            // training_type_id is the same key ScheduleObj reads into training_id, which lets a
            // schedule entry be tied to its training type.
            if (trainingObj.has("training_type_id"))  {newtrainingObj.type_id = trainingObj.getInt("training_type_id");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Image URL
        //====================================================================//
        try {
            if (trainingObj.has("image_url"))  {newtrainingObj.image_url = trainingObj.getString("image_url");}
        } catch (JSONException j) {j.printStackTrace();return null;}

        //====================================================================//
        // Filter Type ID
        //====================================================================//
        try {
            if (trainingObj.has("filter_type"))  {newtrainingObj.filter_type_id = trainingObj.getInt("filter_type");}
        } catch (JSONException j) {j.printStackTrace();return null;}


        return newtrainingObj;
    }

}
