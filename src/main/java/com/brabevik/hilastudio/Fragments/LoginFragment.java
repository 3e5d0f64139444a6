/*
 * Shows the login form and a dialog for recovering credentials by phone number, and handles the
 * server's reply to either request. Each request goes out through this fragment's
 * ConnectionMannager while a non-cancelable spinner is shown. The reply comes back through
 * ConnectionRessult, because onCreateView registers this fragment as the static
 * ConnectionMannager.delegate. A successful login saves the typed username and password to shared
 * preferences, refreshes the menu, calls updatePush and replaces the content area with
 * TrainingFragment. Failed logins and both recovery outcomes are reported in alert dialogs. The
 * pDialog field is shared between the methods that send requests and the reply handler.
 */
package com.brabevik.hilastudio.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brabevik.hilastudio.Extands.MomentsTextEdit;
import com.brabevik.hilastudio.Main;
import com.brabevik.hilastudio.Managers.ConnectionMannager;
import com.brabevik.hilastudio.Managers.ConnectionMannagerDelegate;
import com.brabevik.hilastudio.Managers.GlobalFunctionsManager;
import com.brabevik.hilastudio.R;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, ConnectionMannagerDelegate {

    View mainView;
    /**
     * Each fragment instance has its own manager, but replies are routed through the static
     * delegate, so they reach whichever LoginFragment last created its view.
     */
    ConnectionMannager cManager = new ConnectionMannager();
    /**
     * Null until the first request is sent from this instance; ConnectionRessult relies on that to
     * ignore replies this instance did not start.
     */
    AlertDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The delegate is static, so only one receiver exists at a time; registering here points
        // it at this instance each time the view is recreated.
        ConnectionMannager.delegate = this;
        mainView = inflater.inflate(R.layout.fragment_login, container, false);
        mainView.findViewById(R.id.login_sent_bt).setOnClickListener(this);
        mainView.findViewById(R.id.recover_bt).setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.login_sent_bt:
                // The request is sent first; the keyboard is then hidden from whichever view has
                // focus, and each null check covers a detached fragment, no focused view or a
                // missing service.
                preformLogin();
                if (getActivity() != null) {
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }
                    }
                }
                break;
            case R.id.recover_bt:
                recover();
                break;
            default:
                break;
        }
    }

    public void recover() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("שחזור פרטי התחברות");
        builder.setMessage("לצורך שחזור פרטי ההתחברות שלכם, אנא הזינו את מספר הטלפון אשר מוזן בחשבונכם");

        // A plain EditText with no input type, so the phone number is sent exactly as typed,
        // including when it is empty.
        final EditText input = new EditText(getActivity());
        builder.setView(input);

        builder.setPositiveButton("שליחה", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new spinner replaces the pDialog reference, so ConnectionRessult dismisses the
                // dialog of the latest request.
                pDialog = new dmax.dialog.SpotsDialog.Builder().setContext( getContext()).build();
                pDialog.setTitle("טוען נתונים, אנא המתן..");
                pDialog.setCancelable(false);
                pDialog.show();
                cManager.recoverAccount(input.getText().toString());
            }
        });
        builder.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; no request is sent and no spinner is shown.
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void preformLogin(){
        Log.i("Marking", "Send login menually");
        // The casts require the layout's username and password fields to be MomentsTextEdit views,
        // or a ClassCastException is thrown here.
        String username = ((MomentsTextEdit)mainView.findViewById(R.id.username_field)).getText().toString();
        String password = ((MomentsTextEdit)mainView.findViewById(R.id.password_field)).getText().toString();
        pDialog = new dmax.dialog.SpotsDialog.Builder().setContext( getContext()).build();
        pDialog.setTitle("טוען נתונים, אנא המתן..");
        pDialog.setCancelable(false);
        // Being non-cancelable, the spinner blocks the screen until ConnectionRessult dismisses it
        // when the reply arrives.
        pDialog.show();
        cManager.getUserDataWithUserNameAndPassword(username, password);
    }

    @Override
    public void ConnectionRessult(ConnectionMannager.ConnectionsTypes type, Boolean result, JSONObject data){
        // A reply after this screen was closed (no activity) or recreated (no request of its own) is dropped.
        if (getActivity() == null || pDialog == null) return;
        // The spinner is dismissed before branching, so every reply type clears it, including
        // types other than Login and Recover, which get no further handling.
        pDialog.dismiss();
        if (type == ConnectionMannager.ConnectionsTypes.Login) {
            Log.i("Marking", "call updateMenu");
            if(result) {
                // The credentials are read again from the fields when the reply arrives, not taken
                // from the values that were sent.
                String user_name = ((MomentsTextEdit) mainView.findViewById(R.id.username_field)).getText().toString();
                String password = ((MomentsTextEdit) mainView.findViewById(R.id.password_field)).getText().toString();
                GlobalFunctionsManager.SyncronizeValueToSharedPreference(getActivity(),user_name,"kClientUsernameDefaultKey");
                GlobalFunctionsManager.SyncronizeValueToSharedPreference(getActivity(),password,"kClientPasswordDefaultKey");
                // The menu is rebuilt before the screen is switched, using the activity's assets.
                Main.updateMenu(getActivity().getAssets());
                pDialog.hide();
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                cManager.updatePush();
                try {
                    // TrainingFragment is created by reflection; any exception is only printed,
                    // and the login screen stays in place while the credentials remain saved.
                    Class fragmentClass =  TrainingFragment.class;
                    Fragment nextScreen = (Fragment) fragmentClass.newInstance();
                    fragmentManager.beginTransaction().replace(R.id.flContent, nextScreen).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                .setTitle("התחברות למערכת")
                .setMessage("נראה שהפרטים שנשלחו אינם נכונים, אנא בדוק/י את הפרטים ונסה/י שנית, במידה והבעיה חוזרת על עצמה יש ליצור קשר עם המאמן/ת")
                .setPositiveButton("סגירה", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

            }

        } else if (type == ConnectionMannager.ConnectionsTypes.Recover) {
            // For Recover, result alone picks the message, and the reply's data is not read.
            if (result) {
                new AlertDialog.Builder(getActivity())
                .setTitle("שחזור פרטי התחברות")
                .setMessage("השחזור הצליח, מיד תקבל/י את פרטי ההתחברות לדואר האלקטרוני או לטלפון הנייד")
                .setPositiveButton("סגירה", new DialogInterface.OnClickListener()
                {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                new AlertDialog.Builder(getActivity())
                .setTitle("שחזור פרטי התחברות")
                .setMessage("נראה שהטלפון הנייד שהוזן אינו מתאים למה שמוגדר בחשבונכם, אנא נסה/י שנית")
                .setPositiveButton("סגירה", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

}
