/*
 * Draws one schedule entry as a FrameLayout row: a vertical LinearLayout holding the time range
 * and the name, with a status ImageView centred on top of it. Every constructor stores the
 * ScheduleObj first and then calls implementButtonWithSchedule, which reads that object to pick
 * the text, dimming, icon and background. updateButton clears all children and runs the same build
 * again, so it is the way to show changes made to currentSchedule after creation.
 */
package com.brabevik.hilastudio.Objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brabevik.hilastudio.Managers.GlobalFunctionsManager;
import com.brabevik.hilastudio.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ScheduleButton extends FrameLayout {

    /**
     * Must be non-null, with start_date and end_date set, before the constructor runs, since the
     * build step reads them immediately.
     */
    public ScheduleObj currentSchedule;
    public TextView schedule_time;
    public TextView schedule_name;
    public ImageView status_icon;
    public ScheduleButton(Context context, ScheduleObj scheduleObj) {
        super(context);
        this.currentSchedule = scheduleObj;
        implementButtonWithSchedule();
    }

    public ScheduleButton(Context context, AttributeSet attrs, ScheduleObj scheduleObj) {
        super(context, attrs);
        this.currentSchedule = scheduleObj;
        implementButtonWithSchedule();
    }

    public ScheduleButton(Context context, AttributeSet attrs, int defStyleAttr, ScheduleObj scheduleObj) {
        super(context, attrs, defStyleAttr);
        this.currentSchedule = scheduleObj;
        implementButtonWithSchedule();
    }

    /**
     * Adds its views each time it is called, so calling it without first removing the children
     * duplicates them; updateButton handles that.
     */
    public void implementButtonWithSchedule() {


        LinearLayout.LayoutParams MainParams = new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // The 1 px bottom margin leaves a thin gap between stacked rows.
        MainParams.setMargins(0, 0, 0, 1);

        this.setLayoutParams(MainParams);
        // Read-only rows get their own fixed background here. The status colours at the end all
        // require !isReadOnly, so this colour is never overwritten.
        if(currentSchedule.isReadOnly)
        this.setBackgroundColor( Color.parseColor("#FFE6CE"));

        LinearLayout textLayout = new LinearLayout(this.getContext());

        // With a weight sum of 2 and each TextView given weight 1.0f, the time and the name each
        // take half of the vertical space.
        textLayout.setWeightSum(2);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));



        // The fonts are loaded from assets on every build, including every updateButton call.
        Typeface regularFont = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSansHebrew-Regular.TTF");
        Typeface boldFont = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSansHebrew-Bold.TTF");


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // Formats in GMT, matching the GMT zone ScheduleObj sets on its dates, so the shown hour
        // is the UTC hour of the timestamp: a start_date of 36000 seconds shows as 10:00.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String startDate = sdf.format(currentSchedule.start_date.getTime());
        String endDate = sdf.format(currentSchedule.end_date.getTime());

        schedule_time = new TextView(this.getContext());
        schedule_time.setText(startDate + "-" + endDate);
        schedule_time.setTextColor(getResources().getColor(R.color.black));
        schedule_time.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        schedule_time.setGravity(Gravity.CENTER);
        schedule_time.setTypeface(regularFont);
        schedule_time.setTextSize(12);

        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so its weight argument is
        // honoured by the LinearLayout parent.
        TableRow.LayoutParams dateTableParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

        // The 2 dp top margin is converted to pixels, while the status icon margins below are raw
        // pixels, not dp.
        dateTableParams.setMargins(0, (int)GlobalFunctionsManager.convertDpToPixel(2, this.getContext()), 0, 0);

        schedule_time.setLayoutParams(dateTableParams);

        textLayout.addView(schedule_time);

        // END VIEW DECLARATION

        // START VIEW DECLARATION
        schedule_name = new TextView(this.getContext());
        schedule_name.setText(currentSchedule.name);
        schedule_name.setTextColor(getResources().getColor(R.color.black));
        schedule_name.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        schedule_name.setGravity(Gravity.CENTER);
        schedule_name.setTypeface(boldFont);
        schedule_name.setTextSize(15);

        // Marquee scrolling needs single-line text, MARQUEE ellipsizing and a selected view;
        // setSelected(true) starts it without the view holding focus.
        schedule_name.setMarqueeRepeatLimit(99999);
        // make it single line and aply marquee (infinite) on it
        schedule_name.setFocusable(true);
        schedule_name.setFocusableInTouchMode(true);
        schedule_name.setSelected(true);
        schedule_name.setHorizontallyScrolling(true);
        schedule_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        schedule_name.setSingleLine(true);

        TableRow.LayoutParams nameTableParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

        schedule_name.setLayoutParams(nameTableParams);

        textLayout.addView(schedule_name);

        this.addView(textLayout);

        // END VIEW DECLARATION
        status_icon = new ImageView(this.getContext());

        LayoutParams status_icon_Params = new LayoutParams((int)GlobalFunctionsManager.convertDpToPixel(30, this.getContext()), (int)GlobalFunctionsManager.convertDpToPixel(30, this.getContext()));
        status_icon_Params.setMargins(5, 5, 5, 5);
        status_icon_Params.gravity = Gravity.CENTER;


        status_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        status_icon.setLayoutParams(status_icon_Params);

        this.addView(status_icon);

        // END VIEW DECLARATION
        if (currentSchedule.isuserListed) {
            // Booked rows are dimmed to 40% opacity and show a waiting icon for standby bookings
            // or an ok icon otherwise. Unbooked rows leave the icon empty.
            schedule_time.setAlpha(0.4f);
            schedule_name.setAlpha(0.4f);
            if(currentSchedule.isuserListedForStandby){
                status_icon.setImageResource(R.drawable.schedule_waiting);
            }
            else {
                status_icon.setImageResource(R.drawable.schedule_ok);
            }


        } else {
            // Full opacity is set explicitly; because the views are new on every build, this only
            // mirrors the default.
            schedule_time.setAlpha(1f);
            schedule_name.setAlpha(1f);


        }
        // A null status on a row that is not read-only matches none of these branches, so no
        // background is set here; after updateButton the previous background colour stays.
        if (currentSchedule.status == scheduleStaus.FULL && !currentSchedule.isReadOnly){
            this.setBackgroundColor( Color.parseColor("#FFBFBF"));
        }
        else if (currentSchedule.status == scheduleStaus.STANDBY && !currentSchedule.isReadOnly){
            this.setBackgroundColor( Color.parseColor("#FFFCD1"));
        }
        else if (currentSchedule.status == scheduleStaus.NORMAL && !currentSchedule.isReadOnly){
            this.setBackgroundColor( Color.parseColor("#c9c9c9"));
        }
    }

    /**
     * Call after changing fields of currentSchedule. Removing all views first keeps the rebuild
     * from stacking a second set of children.
     */
    public void updateButton(){

        this.removeAllViews();
        implementButtonWithSchedule();

    }
}
