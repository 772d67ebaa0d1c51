/*
 * Edits the list of time ranges of one rule, received as JSON under the "timeRangeListJsonString"
 * extra and returned the same way with RESULT_OK. The user picks a start and an end through
 * EditFwdTimeRangeChooseActivity, whose "hour" and "minute" results land in two text views as
 * "h:m", and onInsertTimeRange parses those texts into a TimeRange added to the top of the list.
 * The list lives in the inner TimeRangeAdapter, which both the screen and its row buttons change;
 * editing a row removes it and copies its times back into the text views for re-insertion. Nothing
 * is handed back until onSaveRuleTimeRange returns the list to the caller.
 */
package com.syvotec.woreply.ui.reply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.ui.EditFwdTimeRangeChooseActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

public class EditReplyTimeRangeActivity extends BaseSubActivity {
    private ListView rangeListView;
    private TextView emptyView;
    TextView fromTimeText, toTimeText;
    private TimeRangeAdapter timeRangeAdapter;


    /**
     * Request codes for the start and end pickers; onActivityResult treats 3 as the start and
     * every other code as the end.
     */
    public static int fromRequestCode = 3;
    public static int toRequestCode = 4;


    /**
     * Sends the field's current text under "from" for the start code or "to" for the end code; the
     * picked time comes back through onActivityResult with the same code.
     */
    private void startTimeRangeChooser(int requestCode) {
        Intent intent = new Intent(this, EditFwdTimeRangeChooseActivity.class);
        if (requestCode == fromRequestCode) {
            intent.putExtra("from", fromTimeText.getText().toString());
        }
        if (requestCode == toRequestCode) {
            intent.putExtra("to", toTimeText.getText().toString());
        }
        startActivityForResult(intent, requestCode);
    }

    private void confirmEditTimeRange(final TimeRange range) {

        ConfirmDialog.show(EditReplyTimeRangeActivity.this,
                null,
                getString(R.string.confirm_edit_time_range),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int flag) {
                        // Only OK acts; Cancel leaves the list untouched.
                        if (flag == ConfirmDialog.OK) {
                            // Editing is remove-then-reinsert: the range leaves the list now and
                            // only returns if the user inserts the times again, so saving before
                            // that returns the list without it.
                            timeRangeAdapter.removeTimeRange(range);
                            applyTimeRange(range);
                            fromTimeText.requestFocus();
                            Toast.makeText(EditReplyTimeRangeActivity.this, R.string.start_edit_timerange, Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    private void applyTimeRange(TimeRange range) {
        showTimeRange(range);
    }

    /**
     * Joins the numbers without padding, so 9 hours 5 minutes shows as "9:5"; onInsertTimeRange
     * splits on ":" and parses this form back.
     */
    private void showTimeRange(TimeRange range) {
        fromTimeText.setText(range.getTimeFromHour() + ":" + range.getTimeFromMin());
        toTimeText.setText(range.getTimeToHour() + ":" + range.getTimeToMin());
    }

    private void confirmDeleteTimeRange(final TimeRange range) {

        ConfirmDialog.show(EditReplyTimeRangeActivity.this,
                null,
                getString(R.string.confirm_delete_time_range),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int flag) {
                        if (flag == ConfirmDialog.OK) {
                            // List.remove matches by TimeRange's equals and drops the first
                            // matching entry.
                            timeRangeAdapter.removeTimeRange(range);
                            Toast.makeText(getBaseContext(), R.string.deleteOk, Toast.LENGTH_LONG).show();

                        }
                    }
                });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        loadTimeRangesFromIntent();
        doNothing();
    }

    private void doNothing() {
    }

    // 从intent中取出当前规则的时间段
    private void loadTimeRangesFromIntent() {
        // Loads only when extras exist and are non-empty; a null result from JsonCodec leaves the
        // list empty, which shows the empty view.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().size() > 0) {
                List<TimeRange> ranges = JsonCodec.fromTimeRangesJson(getIntent().getStringExtra("timeRangeListJsonString"));
                if (ranges != null) {
                    timeRangeAdapter.loadTimeRanges(ranges);
                }
            }
        }
    }


    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        TextView timeText;
        String tmpTime;

        // A null intent, as when the picker finishes without data, leaves both fields unchanged;
        // resultCode is not checked.
        if (intent == null)
            return;

        // With hour "8" and minute "30" this writes "8:30" into the start field for code 3, or
        // into the end field otherwise.
        tmpTime = intent.getStringExtra("hour") + ":" + intent.getStringExtra("minute");

        timeText = requestCode == fromRequestCode ? fromTimeText : toTimeText;
        timeText.setText(tmpTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_replyrule_time_ranges);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_edit_rule_time_ranges));

        rangeListView = (ListView) findViewById(R.id.lvRuleTimeRanges);
        emptyView = (TextView) findViewById(R.id.tvAutoEmptyRuleTimeRanges);
        fromTimeText = (TextView) findViewById(R.id.timeRangeFrom);
        toTimeText = (TextView) findViewById(R.id.timeRangeTo);

        // The adapter must exist before initData, since loading from the intent fills it.
        timeRangeAdapter = new TimeRangeAdapter();
        rangeListView.setAdapter(timeRangeAdapter);
        rangeListView.setEmptyView(emptyView);
        initData();
    }

    public void onInsertTimeRange(View view) {
        TimeRange tmpTimeRange = new TimeRange();

        String fromStr = fromTimeText.getText().toString();
        String toStr = toTimeText.getText().toString();

        // Both fields must be non-empty; beyond that each text must have the "h:m" form written by
        // onActivityResult or showTimeRange, because a text without ":" makes the [1] index access
        // throw.
        if (fromStr == null || fromStr.length() == 0) {
            Toast.makeText(EditReplyTimeRangeActivity.this, R.string.bad_param_fromHourMin, Toast.LENGTH_SHORT).show();
            return;
        }

        if (toStr == null || toStr.length() == 0) {
            Toast.makeText(EditReplyTimeRangeActivity.this, R.string.bad_param_toHourMin, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] tmpStr1 = fromStr.split(":");
        String[] tmpStr2 = toStr.split(":");
        tmpTimeRange.setTimeFromHour(Integer.parseInt(tmpStr1[0]));
        // Drops one leading zero from the minutes: "8:05" gives "5" and then 5, while "0" stays
        // "0" because of the length check.
        tmpTimeRange.setTimeFromMin(Integer.parseInt(tmpStr1[1].startsWith("0") && tmpStr1[1].length() > 1 ? tmpStr1[1].substring(1) : tmpStr1[1]));
        tmpTimeRange.setTimeToHour(Integer.parseInt(tmpStr2[0]));
        tmpTimeRange.setTimeToMin(Integer.parseInt(tmpStr2[1].startsWith("0") && tmpStr2[1].length() > 1 ? tmpStr2[1].substring(1) : tmpStr2[1]));

        // New ranges go to the top; one equal to an existing entry is not added again.
        timeRangeAdapter.addTimeRange(tmpTimeRange);
    }

    public void onSaveRuleTimeRange(View view) {
        ArrayList<TimeRange> ranges = timeRangeAdapter.getTimeRanges();
        if (ranges != null) {
            Intent intent = new Intent();
            // Even an empty list is encoded and returned with RESULT_OK.
            intent.putExtra("timeRangeListJsonString", JsonCodec.toTimeRangesJson(ranges));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    public void onSetTimeRangeFrom(View view) {
        startTimeRangeChooser(fromRequestCode);
    }

    public void onSetTimeRangeTo(View view) {
        startTimeRangeChooser(toRequestCode);
    }


    /**
     * Holds the working list shown in the ListView; every change calls notifyDataSetChanged so the
     * rows are redrawn.
     */
    private class TimeRangeAdapter extends BaseAdapter {
        private List<TimeRange> timeRanges = new ArrayList<>();

        public ArrayList<TimeRange> getTimeRanges() {
            // Returns the backing list itself, not a copy; the cast holds because the field is
            // initialized with an ArrayList.
            return (ArrayList) timeRanges;
        }

        public void removeTimeRange(TimeRange range) {
            timeRanges.remove(range);
            notifyDataSetChanged();
        }

        public void loadTimeRanges(List<TimeRange> range) {
            if (range != null && range.size() > 0) {
                addTimeRanges(range);
                notifyDataSetChanged();
            }
        }

        public void addTimeRange(TimeRange range) {
            if (timeRanges.indexOf(range) == -1)
                timeRanges.add(0, range);
            notifyDataSetChanged();
        }

        /**
         * Entries already present by equals are skipped. Because the loop runs from the end, the
         * last of several equal entries keeps its place: [A, B, A] yields B, A.
         */
        public void addTimeRanges(List<TimeRange> range) {
            if (range != null && range.size() > 0) {
                // Inserting each range at index 0 from the end keeps the input order: [A, B, C] is
                // shown as A, B, C.
                for (int i = range.size() - 1; i >= 0; i--) {
                    TimeRange ran = range.get(i);
                    if (timeRanges.indexOf(ran) == -1)
                        timeRanges.add(0, ran);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (timeRanges == null) ? 0 : timeRanges.size();
        }

        @Override
        public Object getItem(int position) {
            if (null == timeRanges) {
                return null;
            }
            return timeRanges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("null")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call without reusing convertView, and wires the row's
            // delete and edit buttons to this position's range, captured as final for the click
            // listeners.
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.time_range_list_item, null);

            final TimeRange range = (TimeRange) getItem(position);
            if (range != null) {
                TextView tvTimeRange = (TextView) itemView.findViewById(R.id.tvTimeRange);
                TextView btnDeleteTimeRange = (TextView) itemView.findViewById(R.id.btnDeleteTimeRange);
                TextView btnEditTimeRange = (TextView) itemView.findViewById(R.id.btnEditTimeRange);
                if (tvTimeRange != null) {
                    tvTimeRange.setText(TimeRange.toString(getBaseContext(), range));
                }
                if (btnDeleteTimeRange != null) {
                    btnDeleteTimeRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteTimeRange(range);
                        }
                    });
                }
                if (btnEditTimeRange != null) {
                    btnEditTimeRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmEditTimeRange(range);
                        }
                    });
                }
            }
            return itemView;
        }
    }
}
