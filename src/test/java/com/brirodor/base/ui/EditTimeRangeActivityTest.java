package com.brirodor.base.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirodor.base.domain.TimeRange;
import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Add two ranges, edit one, delete one, save: the result carries the list as JSON. */
@RunWith(RobolectricTestRunner.class)
public class EditTimeRangeActivityTest {

    private EditTimeRangeActivity activity;

    /** Taps a time field, sets the picker that opens and saves it back into the field. */
    private void pickTime(int fieldId, int hour, int minute) {
        activity.findViewById(fieldId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFwdTimeRangeChooseActivity.class.getName(), request.getComponent().getClassName());
        EditFwdTimeRangeChooseActivity picker = Robolectric.buildActivity(EditFwdTimeRangeChooseActivity.class, request).setup().get();
        TimePicker tp = picker.findViewById(R.id.tp);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        picker.findViewById(R.id.btnSaveTimePicker).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void addRange(int day, int fromH, int fromM, int toH, int toM) {
        ((CheckBox) activity.findViewById(day)).setChecked(true);
        pickTime(R.id.timeRangeFrom, fromH, fromM);
        pickTime(R.id.timeRangeTo, toH, toM);
        activity.findViewById(R.id.tvInsertTimeRange).performClick();
    }

    private void clickRow(int position, int buttonId) {
        ListView lv = activity.findViewById(R.id.lvRuleTimeRanges);
        lv.getAdapter().getView(position, null, lv).findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addEditDeleteAndSave() {
        activity = Robolectric.buildActivity(EditTimeRangeActivity.class).setup().get();
        addRange(R.id.cbWeekday1, 8, 0, 12, 30);
        addRange(R.id.cbWeekday6, 9, 5, 18, 0);
        ListView lv = activity.findViewById(R.id.lvRuleTimeRanges);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Mon,Sat(9:5~18:0)", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvTimeRange)).getText().toString());

        clickRow(1, R.id.btnEditTimeRange);          // Mon 8:00-12:30 back into the inputs
        assertEquals("8:0", ((TextView) activity.findViewById(R.id.timeRangeFrom)).getText().toString());
        pickTime(R.id.timeRangeTo, 13, 45);
        activity.findViewById(R.id.tvInsertTimeRange).performClick();
        clickRow(1, R.id.btnDeleteTimeRange);        // the Mon,Sat 9:05 range

        activity.findViewById(R.id.tvSaveRuleTimeRanges).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<TimeRange> saved = EditTimeRangeActivity.fromJson(shadowOf(activity).getResultIntent().getStringExtra("timeRangeListJsonString"));
        assertEquals(1, saved.size());
        assertEquals("Mon(8:0~13:45)", TimeRange.toString(activity, saved.get(0)));
    }
}
