package com.brabevik.hilastudio.Extands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brabevik.hilastudio.Objects.TrainingObj;
import com.brabevik.hilastudio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a training type, with its name and description.
 */
public class TrainingAdapter extends ArrayAdapter<TrainingObj> {

    public TrainingAdapter(Context context, List<TrainingObj> trainings) {
        // The list is null until the start loads it; until then there are no rows.
        super(context, R.layout.row_training, trainings == null ? new ArrayList<TrainingObj>() : trainings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. Inflating with attachToRoot false leaves
        // adding the row to the ListView.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_training, parent, false);
        // Both fields are set on every call, so a reused row never keeps another training's text.
        TrainingObj training = getItem(position);
        ((TextView) row.findViewById(R.id.training_name)).setText(training.name);
        ((TextView) row.findViewById(R.id.training_description)).setText(training.details);
        return row;
    }
}
