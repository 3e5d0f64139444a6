/*
 * Runs the startup sequence as a chain of server callbacks and ends by opening Main. It asks for
 * training data, then logs in automatically if a username and password were saved, then sends the
 * Firebase push token when it has changed. ConnectionMannager reports each step through
 * ConnectionRessult, and the result type picks the next step. Without saved credentials, Main
 * opens after a two-second delay.
 */
package com.brabevik.hilastudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.brabevik.hilastudio.Managers.ConnectionMannager;
import com.brabevik.hilastudio.Managers.ConnectionMannagerDelegate;
import com.brabevik.hilastudio.Managers.DataManager;

import org.json.JSONObject;

public class Splash extends Activity implements ConnectionMannagerDelegate {
    ConnectionMannager cManager = new ConnectionMannager();
    String retrivedUsername;
    String retrivedPassword;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The device's ANDROID_ID goes into DataManager before any request is sent.
        DataManager.device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure. ANDROID_ID);
        // The delegate is static, so it is set before the first request; results go to whichever
        // object set it last.
        ConnectionMannager.delegate = this;
        cManager.getTrainingData();



    }

    public void ConnectUser() {
        if (checkForSavedClientData()) {
            Log.i("Marking", "Send Auto login");

            cManager.getUserDataWithUserNameAndPassword(retrivedUsername, retrivedPassword);
        } else {
            Log.i("Marking", "Go to Main");
            mHandler.postDelayed(goToMainScreenRunablle, 2000);
        }
    }

    /**
     * Auto login needs both values; either one missing means no login attempt, and the password is
     * logged only as *** or null.
     */
    public boolean checkForSavedClientData() {
        SharedPreferences prefs = getSharedPreferences("5YvnX8EQ7LQSGqYMAYdHUd", MODE_PRIVATE);
        retrivedUsername = prefs.getString("kClientUsernameDefaultKey", null);
        Log.i("Marking", "username: " + retrivedUsername);
        retrivedPassword = prefs.getString("kClientPasswordDefaultKey", null);
        Log.i("Marking", "Password: " + (retrivedPassword != null ? "***" : null));

        return retrivedUsername != null && retrivedPassword != null;
    }

    public void goToMainScreen() {
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Main replaces the splash, so back from Main leaves the app.
        finish();
    }

    /**
     * The training-types result leads to ConnectUser whatever its status, and result types not
     * named here are ignored.
     */
    @Override
    public void ConnectionRessult(ConnectionMannager.ConnectionsTypes type, Boolean result, JSONObject object) {
        // result is the reply's status; each result type moves on to a next step either way, but
        // only a signed-in client's token is sent.
        if (type == ConnectionMannager.ConnectionsTypes.Login) {

            if (result) updateFcmToken(); else goToMainScreen();

        } else if (type == ConnectionMannager.ConnectionsTypes.Upadte_Push) {

            // A token that the server did not take is forgotten, so the next start sends it again.
            if (!result) getSharedPreferences("5YvnX8EQ7LQSGqYMAYdHUd", MODE_PRIVATE).edit().remove("kClientFcmDefaultKey").apply();
            goToMainScreen();

        } else if (type == ConnectionMannager.ConnectionsTypes.Get_Training_Types) {

            ConnectUser();

        }
    }

    /**
     * Compares the current instance-id token with the saved one; the default is "", so with
     * nothing saved any non-empty token counts as changed. The new token is saved before the
     * server replies, and an Upadte_Push failure removes it again. A failed token fetch still goes
     * on to Main.
     */
    private void updateFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        SharedPreferences prefs = getSharedPreferences("5YvnX8EQ7LQSGqYMAYdHUd", MODE_PRIVATE);
                        String saved_push_token = prefs.getString("kClientFcmDefaultKey", "");

                        DataManager.push_token = instanceIdResult.getToken();

                        // Only send the token to the server when it changed
                        if (!saved_push_token.equals(DataManager.push_token)) {
                            prefs.edit().putString("kClientFcmDefaultKey", DataManager.push_token).apply();
                            cManager.updatePush();
                        } else {
                            goToMainScreen();
                        }

                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                goToMainScreen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A splash that is left before its two seconds are up opens no Main afterwards.
        mHandler.removeCallbacks(goToMainScreenRunablle);
        super.onDestroy();
    }

    /**
     * Kept in a field so that onDestroy can cancel this same instance.
     */
    private Runnable goToMainScreenRunablle = new Runnable() {
        @Override
        public void run() {
            goToMainScreen();
        }
    };

}
