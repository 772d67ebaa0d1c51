/*
 * Lets the user pick a 24-hour time and returns it to the calling activity. It pre-sets the picker
 * from the "from" extra, or from "to" when "from" is absent, given as "H:MM". Saving returns
 * "hour" unpadded and "minute" padded to two digits, with RESULT_OK, and then finishes.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreplyen.R;

public class EditFwdTimeRangeChooseActivity extends BaseSubActivity {
    TimePicker timePicker;
    String selectedHour = null;
    String selectedMinute = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_fwdtimerange_choose);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        timePicker = (TimePicker) findViewById(R.id.tp);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                selectedHour = "" + hourOfDay;
                selectedMinute = "" + minute;
            }
        });
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");
            // "from" takes precedence; "to" is used only when "from" is null.
            String time = null;
            if (from != null) {
                time = from;
            } else {
                time = to;
            }
            //time example 16:41
            if (time != null && time.indexOf(":") != -1) {
                // For example, "16:41" gives hour 16 and minute "41", and "09:05" gives hour 9 and
                // minute "5" after the leading zero is dropped. A non-numeric part throws
                // NumberFormatException, which is not caught here.
                timePicker.setCurrentHour(Integer.valueOf(time.substring(0, time.indexOf(":"))));
                String min = time.substring(time.indexOf(":") + 1);
                if (min.startsWith("0") && min.length() > 1) {
                    min = min.substring(1);
                }
                timePicker.setCurrentMinute(Integer.valueOf(min));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the slide-in in onCreate, so the screen slides back up when it leaves.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
    }

    public void onSaveUserTimePicker(View v) {
        Intent data = new Intent();
        String hour = timePicker.getCurrentHour() + "";
        int minuteRaw = timePicker.getCurrentMinute();
        String minute;
        // For example, minute 7 becomes "07" and 42 stays "42". The hour is not padded, so 9 stays
        // "9".
        if (minuteRaw < 10) {
            minute = "0" + minuteRaw + "";
        } else {
            minute = minuteRaw + "";
        }
        data.putExtra("hour", hour);
        data.putExtra("minute", minute);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
