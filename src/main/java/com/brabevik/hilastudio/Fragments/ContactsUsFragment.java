/*
 * Sends the contact form and reports the result. A click shows a progress dialog that cannot be
 * cancelled and passes the four field texts to ConnectionMannager.contactUs. The reply comes back
 * through the static delegate this fragment sets when its view is created; it closes the progress
 * dialog and opens a dialog whose text depends on the result flag. The click has to come first,
 * since the reply handler uses the dialog the click created.
 */
package com.brabevik.hilastudio.Fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brabevik.hilastudio.Managers.ConnectionMannager;
import com.brabevik.hilastudio.Managers.ConnectionMannagerDelegate;
import com.brabevik.hilastudio.R;

import org.json.JSONObject;

/**
 * Contact form: email, phone, name and message go to the server through contactUs, and a dialog
 * says whether the message went.
 */
public class ContactsUsFragment extends Fragment implements View.OnClickListener, ConnectionMannagerDelegate {

    View mainView;
    ConnectionMannager cManager = new ConnectionMannager();
    AlertDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The delegate is static and shared, so replies go to whichever screen set it last.
        // Setting it on every view creation keeps this form receiving Contact_Us replies.
        ConnectionMannager.delegate = this;
        mainView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        mainView.findViewById(R.id.contact_send_bt).setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onClick(View view){
        pDialog = new dmax.dialog.SpotsDialog.Builder().setContext(getContext()).build();
        pDialog.setTitle("שולח הודעה, אנא המתן..");
        pDialog.setCancelable(false);
        pDialog.show();
        // No check is made on this side. An empty or invalid form is still sent, and the server's
        // result decides which message is shown.
        cManager.contactUs(fieldText(R.id.contact_email), fieldText(R.id.contact_phone),
                fieldText(R.id.contact_name), fieldText(R.id.contact_message));
    }

    /**
     * This reads from mainView, so it only works once onCreateView has run.
     */
    private String fieldText(int id){
        return ((EditText) mainView.findViewById(id)).getText().toString();
    }

    @Override
    public void ConnectionRessult(ConnectionMannager.ConnectionsTypes type, Boolean result, JSONObject data){
        // The shared delegate receives replies of every connection type, and only Contact_Us
        // replies are meant for this form.
        if (type != ConnectionMannager.ConnectionsTypes.Contact_Us) return;
        // pDialog is set here because contactUs is only called from onClick after the dialog is
        // built and shown.
        pDialog.dismiss();
        new AlertDialog.Builder(getActivity())
                .setTitle("צור קשר")
                .setMessage(result ? "ההודעה נשלחה בהצלחה, נחזור אליך בהקדם"
                        : "ההודעה לא נשלחה, יש למלא הודעה ודואר אלקטרוני או טלפון ולנסות שנית")
                .setPositiveButton("סגירה", null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
