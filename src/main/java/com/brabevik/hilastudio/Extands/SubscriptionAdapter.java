/*
 * Fills a list view from subscription objects, with one row per item, and copies each item's name,
 * price and details into that row's three text views.
 */
package com.brabevik.hilastudio.Extands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brabevik.hilastudio.Objects.SubscriptionObj;
import com.brabevik.hilastudio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a subscription, with its name, price and description.
 */
public class SubscriptionAdapter extends ArrayAdapter<SubscriptionObj> {

    public SubscriptionAdapter(Context context, List<SubscriptionObj> subscriptions) {
        // The list is null until the start loads it; until then there are no rows.
        super(context, R.layout.row_subscription, subscriptions == null ? new ArrayList<SubscriptionObj>() : subscriptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back a recycled row when it has one, so inflation only happens for new
        // rows. Passing parent with attachToRoot false applies the list's layout params and leaves
        // adding the row to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_subscription, parent, false);
        // Entries must be non-null, because their fields are read straight into the row.
        SubscriptionObj subscription = getItem(position);
        ((TextView) row.findViewById(R.id.subscription_name)).setText(subscription.name);
        ((TextView) row.findViewById(R.id.subscription_price)).setText(subscription.price);
        ((TextView) row.findViewById(R.id.subscription_description)).setText(subscription.details);
        return row;
    }
}
