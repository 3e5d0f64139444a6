/*
 * Lists the trainings from DataManager.trainingsData through a TrainingAdapter, rebuilt each time
 * the view is created; LoginFragment opens this screen after a successful login. onClick handles
 * no view ids, and onCreateView sets no click listener.
 */
package com.brabevik.hilastudio.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brabevik.hilastudio.Extands.TrainingAdapter;
import com.brabevik.hilastudio.Managers.DataManager;
import com.brabevik.hilastudio.R;

public class TrainingFragment extends Fragment implements View.OnClickListener {

    ListView trainingsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_training, container, false);
        trainingsList = view.findViewById(R.id.training_list);
        // The data is read from the static DataManager field when the view is created, so this
        // screen depends on that field being filled beforehand.
        trainingsList.setAdapter(new TrainingAdapter(getContext(), DataManager.trainingsData));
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
