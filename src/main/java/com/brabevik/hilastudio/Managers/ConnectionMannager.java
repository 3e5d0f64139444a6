/*
 * Sends form-encoded requests to the server on background AsyncTasks and hands each reply to one
 * shared static delegate. The instance helpers build a parameter map and call
 * CreatePostConnection. The task encodes the map, posts it to the address getUrlForType picks, and
 * reads the whole reply as one string. Back on the main thread, ParseResultForType parses the
 * JSON, stores some results in DataManager or through GlobalFunctionsManager.saveEvents, and calls
 * delegate.ConnectionRessult with the type, the "status" flag and the "data" object. The delegate
 * must be assigned before any reply arrives, since every completion path calls it, and helpers
 * that send user_id need DataManager.mainClient filled by a login first.
 */
package com.brabevik.hilastudio.Managers;

import android.os.AsyncTask;
import android.util.Log;

import com.brabevik.hilastudio.Objects.ClientObj;
import com.brabevik.hilastudio.Objects.ScheduleObj;
import com.brabevik.hilastudio.Objects.SubscriptionObj;
import com.brabevik.hilastudio.Objects.TrainingObj;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionMannager {
    /**
     * Each value picks one endpoint in getUrlForType and one branch in ParseResultForType; it
     * travels with its request and is passed back to the delegate, so one listener can tell
     * replies apart.
     */
    public enum ConnectionsTypes {
        Login, Recover, Upadte_Push, Logout, Get_User_Data, Get_Training_Types, Contact_Us, Get_Events, Sign_To_Workout, Remove_From_Workout, Get_User_Card
    }
    /**
     * Read when each reply arrives, not when the request starts, so replacing the listener also
     * redirects replies to requests already in flight.
     */
    public static ConnectionMannagerDelegate delegate;
    static long requestStratTime = (new Date()).getTime();
    static String response;
    static InputStream inputStream = null;
    ConnectionMannager.ConnectionsTypes type;
    JSONObject jsonResponse;

    /**
     * Scheme and host of every address: the system property server.url, read at each request.
     */
    static String server() {
        return System.getProperty("server.url", "https://api.example");
    }

    public static String getUrlForType(final ConnectionsTypes type) {
        switch (type) {
            case Login:
                return server() + "/ws/login";
            case Recover:
                return server() + "/ws/recover";
            case Upadte_Push:
                return server() + "/ws/update_push";
            case Logout:
                return server() + "/ws/logout";
            case Get_User_Data:
                return server() + "/ws/get_user_data";
            case Get_Training_Types:
                return server() + "/ws/get_training_types";
            case Contact_Us:
                return server() + "/ws/contact_us_email";
            case Get_Events:
                return server() + "/ws/get_events";
            case Sign_To_Workout:
                return server() + "/ws/sign_to_workout";
            case Remove_From_Workout:
                return server() + "/ws/remove_from_workout";
            case Get_User_Card:
                return server() + "/ws/get_user_card";
        }
        // Reached only for a constant with no case above; new URL("") then throws
        // MalformedURLException, which the tasks catch and log.
        return "";
    }

    /**
     * Returns as soon as the task is queued, and the outcome arrives later through the delegate.
     * Network and parse failures are caught inside the task, so the IOException that callers catch
     * never carries them.
     */
    public static void CreatePostConnection(final ConnectionsTypes type, final Map parameters
    ) throws IOException {
        // A local class, so each call creates a new task that captures this call's type and
        // parameters; an AsyncTask instance can run only once.
        class AsyncPost extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    // Encoding runs before the connection opens; a null key or value throws here
                    // and is caught below, so result stays "" and the delegate hears of a failure.
                    String encodedParams = urlEncodeUTF8(parameters);

                    URL url = new URL(getUrlForType(type));
                    Log.i("ConnectionManager", "Posting: " + url.getPath());
                    // openConnection does not connect yet, which is why timeouts, method and
                    // headers can still be set; after the connection opens, these setters throw
                    // IllegalStateException.
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Connecting and each wait for the reply are bounded at 7000 ms, so a server
                    // that accepts but never answers fails the request instead of holding the task.
                    urlConnection.setConnectTimeout(7000);
                    urlConnection.setReadTimeout(7000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Assign output stream
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    writer.write(encodedParams);
                    writer.flush();
                    writer.close();
                    os.close();
                    // Returns null when the response cannot be read (for example on an HTTP error
                    // status), which ParseResultForType reports to the delegate as a failure.
                    result = readInputStreamToString(urlConnection);
                    return result;

                } catch (Exception e) {
                    Log.i("ConnectionManager", "Error: " + e.toString());
                }
                // An exception before the read leaves result as the empty string, not null; new
                // JSONObject("") then throws, and onPostExecute reports that as a failure.
                return result;
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    ParseResultForType(data, type);
                } catch (JSONException err) {
                    // No reply, or one without JSON or its status: the delegate hears of a failure.
                    delegate.ConnectionRessult(type, false, new JSONObject());
                }
            }
        }
        // The "" argument is ignored by doInBackground. Plain execute runs tasks one at a time on
        // AsyncTask's shared serial executor, so a slow request holds back later ones.
        new AsyncPost().execute("");
    }

    /**
     * Follows the same flow as the POST path, but puts the parameters in the query string and sets
     * only a read timeout, so connecting waits as long as the platform default allows.
     */
    public static void CreateGetConnection(final ConnectionsTypes type, final Map parameters) throws IOException {
        class AsyncGet extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String data = "";
                try {
                    String encodedParams = urlEncodeUTF8(parameters);

                    // With no parameters the address ends in a bare "?"; a map holding p = "a b"
                    // gives ...?p=a+b.
                    URL url = new URL(getUrlForType(type) + "?" + encodedParams);
                    Log.i("ConnectionManager", "Posting: " + url.getPath());
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setReadTimeout(7000);
                    // getInputStream throws for an HTTP status of 400 or above, so an error reply
                    // leaves data as "" and is reported as a failure. The reader uses the
                    // platform's default charset.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer answer = new StringBuffer();
                    String line = "";
                    // readLine strips line breaks, so the reply is joined into a single line.
                    while ((line = rd.readLine()) != null) {
                        answer.append(line);
                    }
                    rd.close();
                    data = answer.toString();
                    Log.i("ConnectionManager", answer.toString());
                    return data;
                } catch (Exception e) {
                    Log.i("ConnectionManager", "Error: " + e.toString());
                }
                return data;
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    ParseResultForType(data, type);
                } catch (JSONException err) {
                    // No reply, or one without JSON or its status: the delegate hears of a failure.
                    delegate.ConnectionRessult(type, false, new JSONObject());
                }
            }
        }
        new AsyncGet().execute("");
    }

    /**
     * Collects the reply body as one string without line breaks, which keeps JSON parsable because
     * JSON allows a raw line break only as whitespace between tokens. It returns null if opening
     * or reading the stream throws, including when getInputStream refuses an HTTP error status.
     */
    public static String readInputStreamToString(HttpURLConnection connection) {
        Log.i("ConnectionManager", "readInputStreamToString");
        String result = null;
        StringBuffer sb = new StringBuffer();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
            String inputLine = "";
            while ((inputLine = bufferedReader.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            result = null;
        } finally {
            // Closing in finally releases the connection's stream even when reading failed part
            // way; the reader wraps the same stream, so it needs no close of its own.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Log.i("ConnectionManager", "Error closing InputStream");
                }
            }
        }
        return result;
    }

    /**
     * A null result or non-JSON text throws JSONException to the caller. A missing or non-boolean
     * "status" also throws, after any DataManager state for this type has been written.
     */
    public static void ParseResultForType(String result, final ConnectionsTypes type)  throws JSONException
    {
        Log.i("ConnectionManager", "ParseResultForType: " + result + "| Connection type:" +  type.toString());
        // A null reply is turned into JSONException so that onPostExecute reports it like any
        // other unreadable reply.
        if (result == null) throw new JSONException("No response");
        // An empty string, left by a failed request, also throws JSONException here.
        JSONObject mainObject = new JSONObject(result);
        JSONObject dataObject;
        // Most branches forward "data" and send an empty object when that key is missing or not an
        // object, while "status" alone decides success. For example,
        // {"status":false,"message":"x"} on Recover reaches the delegate as false with {}.
        switch (type) {
            case Login:
                try {
                    dataObject = mainObject.getJSONObject("data");
                    // Later requests read user_id and private_key from this client. If
                    // createWithData throws, the assignment never happens, the earlier client
                    // stays in place and the delegate receives {}.
                    DataManager.mainClient = new ClientObj().createWithData(dataObject);
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Login, mainObject.getBoolean("status"), dataObject);
                break;
            case Recover:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Recover, mainObject.getBoolean("status"), dataObject);
                break;
            case Upadte_Push:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Upadte_Push, mainObject.getBoolean("status"), dataObject);
                break;
            case Logout:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Logout, mainObject.getBoolean("status"), dataObject);
                break;
            case Get_User_Data:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Get_User_Data, mainObject.getBoolean("status"), dataObject);
                break;
            case Get_Training_Types:
                try {
                    TrainingObj training;
                    SubscriptionObj subscription;
                    dataObject = mainObject.getJSONObject("data");
                    // Reading both arrays before the lists are replaced means that if either array
                    // is missing, the old lists stay intact. Once the lists are replaced, a bad
                    // item stops the loop: the lists keep the items before it and the delegate
                    // gets {} instead of the data object.
                    JSONArray trainingArr = dataObject.getJSONArray("training_types");
                    JSONArray subscriptionArr = dataObject.getJSONArray("subscription_types");
                    DataManager.trainingsData = new ArrayList<>();
                    DataManager.subscribeData = new ArrayList<>();
                    for (int i = 0; i < trainingArr.length(); i++) {
                        JSONObject item = trainingArr.getJSONObject(i);
                        training = new TrainingObj().createWithData(item);
                        DataManager.trainingsData.add(training);
                    }
                    for (int i = 0; i < subscriptionArr.length(); i++) {
                        JSONObject item = subscriptionArr.getJSONObject(i);
                        subscription = new SubscriptionObj().createWithData(item);
                        DataManager.subscribeData.add(subscription);
                    }
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Get_Training_Types, mainObject.getBoolean("status"), dataObject);
                break;
            case Contact_Us:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Contact_Us, mainObject.getBoolean("status"), dataObject);
                break;
            case Get_Events:
                try {
                    dataObject = mainObject.getJSONObject("data");
                    // saveEvents stores converted schedules in DataManager.events, but the
                    // delegate still receives the raw "data" object.
                    GlobalFunctionsManager.saveEvents(dataObject);
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Get_Events, mainObject.getBoolean("status"), dataObject);
                break;
            case Sign_To_Workout:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    error.printStackTrace();
                    // Unlike the other branches, a reply without "data" passes the whole reply
                    // object to the delegate, so the listener can still read its other fields.
                    dataObject = mainObject;
                }
                delegate.ConnectionRessult(ConnectionsTypes.Sign_To_Workout, mainObject.getBoolean("status"), dataObject);
                break;
            case Remove_From_Workout:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Remove_From_Workout, mainObject.getBoolean("status"), dataObject);
                break;
            case Get_User_Card:
                try {
                    dataObject = mainObject.getJSONObject("data");
                } catch (Exception error) {
                    dataObject = new JSONObject();
                }
                delegate.ConnectionRessult(ConnectionsTypes.Get_User_Card, mainObject.getBoolean("status"), dataObject);
                break;
        }
    }

    /**
     * Encodes a single key or value as application/x-www-form-urlencoded, turning "a & b" into
     * "a+%26+b". Every Java platform supports UTF-8, and the checked exception is rethrown
     * unchecked.
     */
    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Joins the pairs as k=v&k=v in the map's iteration order, which a HashMap leaves unspecified.
     * Values go through toString, so 12 becomes "12" and true becomes "true", and a null key or
     * value throws NullPointerException.
     */
    static String urlEncodeUTF8(Map<?,?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            if (entry == null) continue;
            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey().toString()), urlEncodeUTF8(entry.getValue().toString())));
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        Map<Object, Object> map = new HashMap<Object, Object>() {
            {
                put("p1", 12);
                put("p2", "cat");
                put("p3", "a & b");
            }
        };

    }

    /**
     * The reply goes to the Login branch, which fills DataManager.mainClient for the helpers
     * below.
     */
    public void getUserDataWithUserNameAndPassword(String userName, String userPassword) {
        Map params = new HashMap();
        params.put("username", userName);
        params.put("password", userPassword);
        try {
            CreatePostConnection(ConnectionsTypes.Login, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty map produces an empty request body.
     */
    public void getTrainingData() {
        HashMap params = new HashMap();
        try {
            CreatePostConnection(ConnectionsTypes.Get_Training_Types, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads DataManager.mainClient, so a NullPointerException reaches the caller directly if no
     * login has filled it. The single schedule_id is sent under the key scheduled_workout_ids.
     */
    public void signToWorkouts(ScheduleObj schedule) {
        Map params = new HashMap();
        params.put("user_id", DataManager.mainClient.user_id);
        params.put("private_key", DataManager.mainClient.private_key);
        params.put("scheduled_workout_ids", schedule.schedule_id);
        try {
            CreatePostConnection(ConnectionsTypes.Sign_To_Workout, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same three fields as signToWorkouts, this time to the removal endpoint.
     */
    public void removeFromWorkouts(ScheduleObj schedule) {
        Map params = new HashMap();
        params.put("user_id", DataManager.mainClient.user_id);
        params.put("private_key", DataManager.mainClient.private_key);
        params.put("scheduled_workout_ids", schedule.schedule_id);
        try {
            CreatePostConnection(ConnectionsTypes.Remove_From_Workout, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getEvents() {
        Map params = new HashMap();
        params.put("user_id", DataManager.mainClient.user_id);
        params.put("private_key", DataManager.mainClient.private_key);
        // The Boolean goes out through toString as "true".
        params.put("withSaturday", true);
        try {
            CreatePostConnection(ConnectionsTypes.Get_Events, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message body is sent under the key msg.
     */
    public void contactUs(String email, String phone, String name, String text) {
        Map params = new HashMap();
        params.put("email", email);
        params.put("phone", phone);
        params.put("name", name);
        params.put("msg", text);
        try {
            CreatePostConnection(ConnectionsTypes.Contact_Us, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void recoverAccount(String phone) {
        Map params = new HashMap();
        params.put("phone", phone);
        try {
            CreatePostConnection(ConnectionsTypes.Recover, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void updatePush() {
        Map params = new HashMap();
        params.put("user_id", DataManager.mainClient.user_id);
        params.put("private_key", DataManager.mainClient.private_key);
        // A missing or empty push token is sent as a single space, which URLEncoder turns into
        // "+".
        String pushId = " ";
        if (DataManager.push_token != null && DataManager.push_token.length() > 0) pushId = DataManager.push_token;
        params.put("push_token", pushId);
        params.put("is_iphone", "false");
        try {
            CreatePostConnection(ConnectionsTypes.Upadte_Push, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a logged-in DataManager.mainClient, like the other helpers that send user_id and
     * private_key.
     */
    public void getUserCardDetails() {
        Map params = new HashMap();
        params.put("user_id", DataManager.mainClient.user_id);
        params.put("private_key", DataManager.mainClient.private_key);
        try {
            CreatePostConnection(ConnectionsTypes.Get_User_Card, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
