/*
 * Fills a list with a SubscriptionAdapter built over DataManager.subscribeData each time the view
 * is created. The class implements a click listener, but onCreateView sets none, and onClick
 * handles no view ids.
 */
package com.brabevik.hilastudio.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brabevik.hilastudio.Extands.SubscriptionAdapter;
import com.brabevik.hilastudio.Managers.DataManager;
import com.brabevik.hilastudio.R;

public class SubscriptionFragment extends Fragment implements View.OnClickListener {

    ListView subscroptionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        subscroptionList = view.findViewById(R.id.subscription_list);
        // The adapter gets whatever DataManager.subscribeData holds at the moment the view is
        // created, and a null value would be passed on as is.
        subscroptionList.setAdapter(new SubscriptionAdapter(getContext(), DataManager.subscribeData));
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            default:
                break;
        }
    }
}
