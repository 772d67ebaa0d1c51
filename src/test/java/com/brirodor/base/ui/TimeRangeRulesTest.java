package com.brirodor.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The time-range rules: what a range needs before it is added, time texts. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeRulesTest {

    @Test
    public void insertNeedsDaysThenStartThenEnd() {
        EditTimeRangeActivity activity = Robolectric.buildActivity(EditTimeRangeActivity.class).setup().get();
        activity.findViewById(R.id.tvInsertTimeRange).performClick();
        assertEquals("Please choose at least one day", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(true, ((CheckBox) activity.findViewById(R.id.cbWeekday7)).isChecked());
        activity.findViewById(R.id.tvInsertTimeRange).performClick();
        assertEquals("Please set the start time", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.timeRangeFrom)).setText("22:00");
        activity.findViewById(R.id.tvInsertTimeRange).performClick();
        assertEquals("Please set the end time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerReadsHourMinuteAndPadsOnlyTheMinute() {
        EditFwdTimeRangeChooseActivity picker = Robolectric.buildActivity(EditFwdTimeRangeChooseActivity.class,
                new Intent().putExtra("from", "08:05")).setup().get();
        picker.findViewById(R.id.btnSaveTimePicker).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("8", result.getStringExtra("hour"));
        assertEquals("05", result.getStringExtra("minute"));
    }
}
