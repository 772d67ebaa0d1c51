/*
 * Shows a 24-hour time picker, optionally preset from an "H:MM" string passed as "from" or "to",
 * and returns the chosen time as hour and two-digit minute strings. The screen slides in from
 * below when created and slides out when paused.
 */
package com.brirodor.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.BaseSubActivity;

public class EditFwdTimeRangeChooseActivity extends BaseSubActivity {

    TimePicker timePicker;

    String hour = null;
    String minute = null;


    @Override
    protected int getToolbarId() {
        return AppResourceIds.ViewIds.toolbar;
    }

    public void onCreate(Bundle savedInstanceState) {


        setContentView(AppResourceIds.LayoutIds.activity_settings_fwdtimerange_choose);
        super.onCreate(savedInstanceState);

        overridePendingTransition(AppResourceIds.AnimIds.slide_in_up, AppResourceIds.AnimIds.stay);

        timePicker = (TimePicker) findViewById(AppResourceIds.ViewIds.tp);
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteValue) {
                hour = "" + hourOfDay;
                minute = "" + minuteValue;
            }
        });

        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");
            // "from" wins when both extras are present.
            String timeStr = (from != null) ? from : to;

            // Text without a colon leaves the picker at its default time. For "08:05" the hour is
            // 8 and minuteStr becomes "5"; a lone "0" is kept because of the length check.
            if (timeStr != null && timeStr.indexOf(":") != -1) {
                timePicker.setCurrentHour(Integer.valueOf(timeStr.substring(0, timeStr.indexOf(":"))));
                String minuteStr = timeStr.substring(timeStr.indexOf(":") + 1);
                if (minuteStr.startsWith("0") && minuteStr.length() > 1) {
                    minuteStr = minuteStr.substring(1);
                }
                timePicker.setCurrentMinute(Integer.valueOf(minuteStr));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the transition here gives the exit animation when the screen is left.
        overridePendingTransition(AppResourceIds.AnimIds.stay, AppResourceIds.AnimIds.slide_out_up);
    }

    public void onSaveUserTimePicker(View view) {
        Intent data = new Intent();

        data.putExtra("hour", timePicker.getCurrentHour() + "");

        int minute = timePicker.getCurrentMinute();
        // Minutes below 10 get a leading zero, so 9:05 is returned as hour "9" and minute "05";
        // the hour is not padded.
        data.putExtra("minute", (minute < 10 ? ("0" + minute) : "" + minute + ""));

        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
