/*
 * Edits a list of TimeRange entries and hands it back to the caller as JSON under the
 * "timeRangeListJsonString" extra. On start, readIntentRules decodes that same extra into the
 * adapter, which backs the ListView. The form uses seven weekday boxes and two time fields, and
 * each time field is filled by a chooser activity started for a result. onInsertTimeRange checks
 * the form and adds a new range at the top of the list. Editing a row removes it and loads its
 * values into the form, so inserting again puts it back. onSaveRuleTimeRange serializes the
 * adapter's list into the result and finishes with RESULT_OK.
 */
package com.brirodor.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirodor.base.AppResourceIds;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.util.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 规则时段编辑界面
 */
public class EditTimeRangeActivity extends BaseSubActivity {

	/**
	 * One Gson instance is shared by every call of toJson and fromJson.
	 */
	private static Gson gson = new Gson();
	/**
	 * The anonymous TypeToken subclass keeps the ArrayList<TimeRange> element type that erasure
	 * would drop, so Gson reads each element as a TimeRange.
	 */
	private static final Type listType = new TypeToken<ArrayList<TimeRange>>() {
	}.getType();

	/**
	 * A null list gives null and an empty list gives "[]"; the result is what onSaveRuleTimeRange
	 * puts in the returned Intent.
	 */
	private String toJson(List<TimeRange> l) {
		if (l == null)
			return null;

		return gson.toJson(l, listType);
	}

	/**
	 * A null string gives null; otherwise Gson returns a new ArrayList of TimeRange decoded from
	 * the JSON.
	 */
	public static List<TimeRange> fromJson(String json) {
		if (json != null)
			return gson.fromJson(json, listType);
		else
			return null;
	}

	/**
	 * Holds the rows shown in listView, and its list is exactly what onSaveRuleTimeRange
	 * serializes, so every insert or removal made here is part of the returned result.
	 */
	private class TimeRangeAdapter extends BaseAdapter {
		private List<TimeRange> ranges;

		public TimeRangeAdapter() {
			ranges = new ArrayList<TimeRange>();
		}

		public ArrayList<TimeRange> getRanges() {
			// ranges is only assigned an ArrayList, in the constructor, so the cast holds; the
			// live list is returned rather than a copy.
			return (ArrayList<TimeRange>) this.ranges;
		}

		public void removeRange(TimeRange tr) {
			// List.remove matches by TimeRange.equals; when nothing matches, the list stays the
			// same but the view is still refreshed.
			ranges.remove(tr);
			notifyDataSetChanged();
		}

		public void setRanges(List<TimeRange> l) {
			// Null or empty input does nothing; otherwise the given rows are placed in front of
			// any existing ones through addRanges.
			if (l != null && l.size() > 0) {
				addRanges(l);
				notifyDataSetChanged();
			}
		}

		public void addRange(TimeRange t) {
			// New ranges go to index 0, so the newest shows first; one that indexOf already finds
			// is not added again, yet the view is still refreshed.
			if (ranges.indexOf(t) == -1)
				ranges.add(0, t);
			notifyDataSetChanged();
		}

		/**
		 * Each item is put at index 0, taken from the end of the input, so input order is kept:
		 * [A, B, C] ends up as [A, B, C] above any existing rows.
		 */
		public void addRanges(List<TimeRange> l) {
			if (l != null && l.size() > 0) {
				for (int i = l.size() - 1; i >= 0; i--) {
					TimeRange trTmp = l.get(i);
					if (ranges.indexOf(trTmp) == -1) {
						ranges.add(0, trTmp);
					}
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return ranges == null ? 0 : ranges.size();
		}

		@Override
		public Object getItem(int position) {
			// position must lie in 0 to getCount()-1, otherwise List.get throws.
			return ranges == null ? null : ranges.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so a row's id changes whenever rows above it are added or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater;
			inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(AppResourceIds.LayoutIds.time_range_list_item, null);

			// Final so the two click listeners below act on this row's range.
			final TimeRange range = (TimeRange) this.getItem(position);
			TextView tvRemove;
			TextView tvText;
			TextView tvEdit;
			if (range != null) {
				tvText = (TextView) view.findViewById(AppResourceIds.ViewIds.tvTimeRange);
				tvRemove = (TextView) view
						.findViewById(AppResourceIds.ViewIds.btnDeleteTimeRange);
				tvEdit = (TextView) view.findViewById(AppResourceIds.ViewIds.btnEditTimeRange);
				if (tvText != null)
					tvText.setText(TimeRange.toString(getBaseContext(), range));
				if (tvRemove != null) {
					tvRemove.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Nothing is removed until the user confirms in confirmDelete.
							confirmDelete(range);
						}
					});
				}
				if (tvEdit != null) {
					tvEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// confirmEdit takes the row out of the list and moves its values into
							// the form.
							confirmEdit(range);
						}
					});
				}
			}
			return view;
		}
	}

	private TimeRangeAdapter adapter;

	private ListView listView;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views, including the toolbar named by
		// getToolbarId, already exist when the base class runs.
		this.setContentView(AppResourceIds.LayoutIds.activity_edit_rule_time_ranges);
		super.onCreate(savedInstanceState);
		this.setTitle(getString(AppResourceIds.StringIds.title_edit_rule_time_ranges));

		this.listView = (ListView) this.findViewById(AppResourceIds.ViewIds.lvRuleTimeRanges);
		this.emptyView = (TextView) this
				.findViewById(AppResourceIds.ViewIds.tvAutoEmptyRuleTimeRanges);
		this.weekday1Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday1);
		this.weekday2Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday2);
		this.weekday3Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday3);
		this.weekday4Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday4);
		this.weekday5Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday5);
		this.weekday6Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday6);
		this.weekday7Box = (CheckBox) this.findViewById(AppResourceIds.ViewIds.cbWeekday7);
		fromText = (TextView) this.findViewById(AppResourceIds.ViewIds.timeRangeFrom);
		toText = (TextView) this.findViewById(AppResourceIds.ViewIds.timeRangeTo);
		// The adapter must exist before loadData, because readIntentRules fills it.
		adapter = new TimeRangeAdapter();
		this.listView.setAdapter(adapter);
		// The empty text shows whenever the adapter has no rows.
		this.listView.setEmptyView(this.emptyView);

		this.loadData();
	}

	@Override
	protected int getToolbarId() {
		return AppResourceIds.ViewIds.toolbar;
	}

	private void onPostInit() {

	}

	private void readIntentRules() {
		// With no extras there is nothing to load, and the list starts empty.
		if (this.getIntent() == null || this.getIntent().getExtras() == null
				|| this.getIntent().getExtras().size() <= 0)
			return;

		// Reads the key that onSaveRuleTimeRange writes, so a saved result can be passed back in
		// and edited again.
		List<TimeRange> l = this.fromJson(this.getIntent().getStringExtra("timeRangeListJsonString"));
		if(l != null) {
			adapter.setRanges(l);
		}
	}

	private void loadData() {
		this.readIntentRules();
		this.onPostInit();
	}

	/**
	 * Form state: the boxes map to weekday numbers 1 to 7 in collectWeekDays and checkWeekDays,
	 * and fromText and toText hold "hour:minute" text that onInsertTimeRange parses.
	 */
	CheckBox weekday1Box;
	CheckBox weekday2Box;
	CheckBox weekday3Box;
	CheckBox weekday4Box;
	CheckBox weekday5Box;
	CheckBox weekday6Box;
	CheckBox weekday7Box;
	TextView fromText;
	TextView toText;

	/**
	 * Request codes that pickTime passes to startActivityForResult; onActivityResult uses them to
	 * decide which field gets the time.
	 */
	public static int fromRequestCode = 3;
	public static int toRequestCode = 4;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent leaves both time fields as they were.
		if (null == data) {
			return;
		}

		String strHour = data.getStringExtra("hour");
		String strMin = data.getStringExtra("minute");
		// For example, hour "7" and minute "05" give "7:05"; the text is exactly what the chooser
		// returned.
		String time = strHour + ":" + strMin;
		// Any request code other than fromRequestCode writes the end time.
		if (requestCode == fromRequestCode) {
			this.fromText.setText(time);
		} else {
			this.toText.setText(time);
		}
	}

	/**
	 * Returns the ticked days in ascending order, e.g. boxes 1, 3 and 7 ticked give [1, 3, 7]; the
	 * list is empty when no box is ticked.
	 */
	private List<Integer> collectWeekDays() {
		List<Integer> l = new ArrayList<Integer>();

		if (weekday1Box.isChecked()) {
			l.add(1);
		}
		if (weekday2Box.isChecked()) {
			l.add(2);
		}
		if (weekday3Box.isChecked()) {
			l.add(3);
		}
		if (weekday4Box.isChecked()) {
			l.add(4);
		}
		if (weekday5Box.isChecked()) {
			l.add(5);
		}
		if (weekday6Box.isChecked()) {
			l.add(6);
		}
		if (weekday7Box.isChecked()) {
			l.add(7);
		}

		return l;
	}

	/**
	 * Builds one range from the form. Checks run in the order weekdays, start, end, and the first
	 * failure shows a toast and adds nothing.
	 */
	public void onInsertTimeRange(View v) {
		TimeRange range = new TimeRange();
		List<Integer> l = collectWeekDays();
		String fromStr = this.fromText.getText().toString();
		String toStr = this.toText.getText().toString();

		if (l == null || l.size() == 0) {
			Toast.makeText(this, AppResourceIds.StringIds.bad_param_weekdays, Toast.LENGTH_SHORT).show();
			return;
		}

		range.setWeekDays(l);
		if (fromStr == null || fromStr.length() == 0) {
			Toast.makeText(this, AppResourceIds.StringIds.bad_param_fromHourMin,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (toStr == null || toStr.length() == 0) {
			Toast.makeText(this, AppResourceIds.StringIds.bad_param_toHourMin,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both fields must hold "hour:minute"; index 0 is the hour and index 1 is the minute.
		String[] fromArr = fromStr.split(":");
		String[] toArr = toStr.split(":");
		range.setTimeFromHour(Integer.parseInt(fromArr[0]));
		String strMinFixed;
		// A leading zero is dropped from a two-digit minute, so "05" becomes "5", while "0" stays
		// "0" because its length is 1.
		strMinFixed = (fromArr[1].startsWith("0") && fromArr[1].length() > 1) ? fromArr[1].substring(1) : fromArr[1];
		range.setTimeFromMin(Integer.parseInt(strMinFixed));

		range.setTimeToHour(Integer.parseInt(toArr[0]));
		strMinFixed = (toArr[1].startsWith("0") && toArr[1].length() > 1) ? toArr[1].substring(1) : toArr[1];
		range.setTimeToMin(Integer.parseInt(strMinFixed));
		// Goes to the top of the list unless an equal range is already present.
		this.adapter.addRange(range);
	}

	public void onSaveRuleTimeRange(View v) {
		// The adapter's live list, serialized exactly as it is.
		final List<TimeRange> ranges = this.adapter.getRanges();
		if (ranges == null)
			return;
		// An empty list first asks whether the user forgot to insert a range, and the dialog
		// listener decides what happens.
		if (ranges.size() == 0) {
			ConfirmDialog.show(this, AppResourceIds.StringIds.confirm_title, AppResourceIds.StringIds.confirm_forget_insert_timerange,
					new ConfirmDialog.ConfirmListener() {

						@Override
						public void onConfirm(int which) {
							// OK keeps the user on this screen. Cancel saves the
							// empty list, serialized as "[]".
							if (which == ConfirmDialog.OK)
								return;

							Intent intent = new Intent();
							intent.putExtra("timeRangeListJsonString", toJson(ranges));
							EditTimeRangeActivity.this.setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});

			return;
		}

		// Uses the same key that readIntentRules reads.
		Intent intent = new Intent();
		intent.putExtra("timeRangeListJsonString", toJson(ranges));
		this.setResult(Activity.RESULT_OK, intent);
		finish();

	}

	public void onSelectAllWeekDays(View v) {
		weekday1Box.setChecked(true);
		weekday2Box.setChecked(true);
		weekday3Box.setChecked(true);
		weekday4Box.setChecked(true);
		weekday5Box.setChecked(true);
		weekday6Box.setChecked(true);
		weekday7Box.setChecked(true);
	}

	/**
	 * Loads a range into the form; confirmEdit calls this after the row has been removed.
	 */
	private void showRange(TimeRange r) {
		this.checkWeekDays(r);
		this.setTimeTexts(r);
	}

	private void setTimeTexts(TimeRange r) {
		// Minutes are not zero-padded, so 9:05 shows as "9:5", which onInsertTimeRange parses back
		// to 9 and 5.
		this.fromText.setText(r.getTimeFromHour() + ":" + r.getTimeFromMin());
		this.toText.setText(r.getTimeToHour() + ":" + r.getTimeToMin());
	}

	/**
	 * Clears all boxes, then ticks the range's days. Numbers outside
	 * 1 to 7 are ignored.
	 */
	private void checkWeekDays(TimeRange r) {
		if (r == null)
			return;

		weekday1Box.setChecked(false);
		weekday2Box.setChecked(false);
		weekday3Box.setChecked(false);
		weekday4Box.setChecked(false);
		weekday5Box.setChecked(false);
		weekday6Box.setChecked(false);
		weekday7Box.setChecked(false);
		List<Integer> l = r.getWeekDays();
		if (l != null) {
			for (Integer d : l) {
				switch (d) {
				case 1:
					weekday1Box.setChecked(true);
					break;
				case 2:
					weekday2Box.setChecked(true);
					break;
				case 3:
					weekday3Box.setChecked(true);
					break;
				case 4:
					weekday4Box.setChecked(true);
					break;
				case 5:
					weekday5Box.setChecked(true);
					break;
				case 6:
					weekday6Box.setChecked(true);
					break;
				case 7:
					weekday7Box.setChecked(true);
					break;
				}
			}
		}
	}

	public void onSetTimeRangeFrom(View v) {
		this.pickTime(fromRequestCode);
	}

	public void onSetTimeRangeTo(View v) {
		this.pickTime(toRequestCode);
	}

	/**
	 * Sends the field's current text under "from" or "to" so the chooser can start from it; its
	 * answer comes back to onActivityResult with the same request code.
	 */
	private void pickTime(int requestCode) {
		Intent intent = new Intent(this, EditFwdTimeRangeChooseActivity.class);
		if (requestCode == fromRequestCode) {
			intent.putExtra("from", this.fromText.getText().toString());
		}
		if (requestCode == toRequestCode) {
			intent.putExtra("to", this.toText.getText().toString());
		}
		EditTimeRangeActivity.this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only OK removes the row and shows the deleteOk toast; any other button leaves the list
	 * unchanged.
	 */
	private void confirmDelete(final TimeRange r) {
		ConfirmDialog.show(this, null, this.getString(AppResourceIds.StringIds.confirm_delete_time_range),
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(int which) {
						if (which == ConfirmDialog.OK) {
							adapter.removeRange(r);
							Toast.makeText(getBaseContext(), AppResourceIds.StringIds.deleteOk, Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * On OK the row leaves the list at once and its values fill the form. It comes back only if
	 * the user inserts it again, and saving before that leaves it out.
	 */
	private void confirmEdit(final TimeRange r) {
		ConfirmDialog.show(this, null, this.getString(AppResourceIds.StringIds.confirm_edit_time_range),
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(int which) {
						if (which == ConfirmDialog.OK) {
							adapter.removeRange(r);
							EditTimeRangeActivity.this.showRange(r);
							// Focus moves to the start time field so the user can begin editing
							// it.
							fromText.requestFocus();
							Toast.makeText(EditTimeRangeActivity.this, AppResourceIds.StringIds.start_edit_timerange,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
