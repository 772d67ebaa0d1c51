/*
 * Shows the numbers returned by NetPushForwarder.getNetNumbers as rows with check boxes, and
 * tracks which numbers the user ticks. Each loaded string is wrapped in an unchecked NetNumber, so
 * every reload drops earlier checks. A row's check box writes its state into the NetNumber stored
 * in its tag, and getCheckedNumbers reads those flags back. In single-choice mode a click first
 * clears all checks, so after each click at most one number stays checked.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotec.woreply.domain.NetNumber;
import com.syvotec.woreply.util.NetPushForwarder;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NetNumberAdapter extends BaseAdapter {
	Activity activity;
	
    private LayoutInflater inflater;
	private List<NetNumber> netNumbers;

	/**
	 * Each row is inflated from this layout, which must contain rowNetNumberView and
	 * cbNetNumber01, because getView looks both up by id.
	 */
	private int layoutRes = R.layout.activity_choose_net_numbers_row;
	/**
	 * The flag is read when a box is clicked, so changing it affects only later clicks and leaves
	 * any current checks in place.
	 */
	private boolean selectMode = false; // true: single choice; false: multi choices

	public NetNumberAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// netNumbers stays null when the loaded list is empty, and the other methods treat that as
		// a list with no rows.
		loadNetNumbers(activity.getBaseContext());
		if (netNumbers != null) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns null rather than an empty list for empty input. Otherwise it returns one unchecked
	 * NetNumber per string, in the same order, with duplicates kept.
	 */
	private List<NetNumber> toNetNumbers(List<String> netNumbers) {
		if (CollectionUtils.isEmpty(netNumbers)) {
			return null;
		}
		List<NetNumber> result = new ArrayList<NetNumber>();
		for (String n :netNumbers) {
			result.add(new NetNumber(n, false));
		}
		return result;
	}

	/**
	 * Returns null when no list is loaded, otherwise the checked numbers in list order. For
	 * example, with three numbers and only the second checked, it returns a one-element list
	 * holding the second number.
	 */
	public ArrayList<String> getCheckedNumbers() {
		if (netNumbers == null) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		for (NetNumber n : netNumbers) {
			if (n.isChecked()) {
				result.add(String.valueOf(n.getNumber()));
			}
		}
		return result;
	}

	/**
	 * Replaces the list with fresh unchecked entries, so all earlier checks are lost, and then
	 * refreshes the rows.
	 */
	public void loadNetNumbers(Context context) {
		List<String> list = NetPushForwarder.getNetNumbers(context);
		this.netNumbers = toNetNumbers(list);
		this.notifyDataSetChanged();
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	/**
	 * Unchecks every entry in the model and refreshes the rows so the visible boxes match. It does
	 * nothing when no list is loaded.
	 */
	public void clearChecks() {
		if (netNumbers == null) {
			return;
		}
		for (NetNumber n : netNumbers) {
			if (n.isChecked()) {
				n.setChecked(false);
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// With no list the count is 0, so the list asks getView for no rows.
		return netNumbers == null ? 0 : netNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return netNumbers == null ? null : netNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to whatever item sits at that position
		// after a reload.
		return position;
	}

    @Override
	public View getView(int position, View row, ViewGroup parent) {

        // convertView will be null when a row becomes visible and non-null when a row goes out of view
        // row is used a recycled view 
        ViewHolder holder = null;
        // A row is inflated only when there is no recycled row to reuse. A reused row still shows
        // its last item, so every field is set again below.
        if(row == null) {
            row = inflater.inflate(layoutRes, null);
        }
        NetNumber netNumber = (NetNumber) getItem(position);
        TextView textView = (TextView) row.findViewById(R.id.rowNetNumberView);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbNetNumber01);
        // A new holder is made and stored as the row's tag on every bind, whether the row is new
        // or reused.
        holder = new ViewHolder(textView, checkBox);
        row.setTag(holder); 

        // OnClick is setting the flag based on the item clicked
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks are cleared before the clicked box's state is copied in, so in
                // single-choice mode only the clicked number can end up checked.
                if (selectMode) {
					clearChecks();
                }
        		CheckBox cb = (CheckBox)v;
        		// The item comes from the box's tag, which each bind below sets to this row's
        		// NetNumber.
        		NetNumber netNumber = (NetNumber)cb.getTag();
        		netNumber.setChecked(cb.isChecked());
            }

        });
        checkBox.setTag(netNumber);

        // just setting chechbox checked status
        checkBox.setChecked(netNumber.isChecked());

        textView.setText(netNumber.getNumber());
        return row;
	}
    
}
