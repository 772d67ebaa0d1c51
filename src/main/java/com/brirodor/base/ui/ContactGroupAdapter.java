/*
 * Shows contact groups as checkbox rows and reports which ones the user ticked. The constructor
 * loads the groups through ContactUtils. getView stores each row's ContactGroup as its checkbox
 * tag, so a click writes the checked state back into the group objects in the list.
 * joinSelectedNames and getSelectedNames later read that state. In selection mode a click first
 * clears every group, so at most one stays ticked.
 */
package com.brirodor.base.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.domain.ContactGroup;
import com.brirodor.base.util.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAdapter extends BaseAdapter {
	private int rowLayoutId = AppResourceIds.LayoutIds.activity_choose_contacts_group_row;
	private List<ContactGroup> groups;
	Activity activity;
	private LayoutInflater inflater;

	private boolean selectionMode;

	public ContactGroupAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		loadGroups(this.activity.getBaseContext());
		if (groups != null)
			notifyDataSetChanged();
	}

	/**
	 * Joins the ids of checked groups, not their names, each followed by sep, so the string keeps
	 * a trailing separator: ids 3 and 7 with "," give "3,7,". Returns null before any groups are
	 * loaded and "" when none is checked.
	 */
	public String joinSelectedNames(String sep) {
		if (groups == null) return null;
		StringBuffer sb = new StringBuffer();
		for (ContactGroup group : groups) {
			if (group.isChecked()) {
				sb.append(String.valueOf(group.getId()));
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	public ArrayList<String> getSelectedNames() {
		if (groups == null) return null;
		ArrayList<String> names = new ArrayList<String>();
		for (ContactGroup group : groups) {
			if (group.isChecked()) {
				names.add(String.valueOf(group.getName()));
			}
		}
		return names;
	}

	/**
	 * Replaces the list with whatever getAllGroups returns and then refreshes the rows. Checked
	 * state lives only in the group objects.
	 */
	public void loadGroups(Context context) {
		groups = ContactUtils.getAllGroups(context);
		this.notifyDataSetChanged();
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void clearSelection() {
		if (groups == null) return;

		for (ContactGroup group : groups) {
			if (group.isChecked()) {
				group.setChecked(false);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not group ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = inflater.inflate(rowLayoutId, null);
		}

		ContactGroup group = (ContactGroup) getItem(position);

		TextView groupNameView = (TextView) rowView.findViewById(AppResourceIds.ViewIds.rowUserGroupNameView);
		CheckBox checkBox = (CheckBox) rowView.findViewById(AppResourceIds.ViewIds.CheckBox02);
		// A fresh holder is built and attached on every bind, even when the row view is recycled.
		GroupViewHolder viewHolder = new GroupViewHolder(groupNameView, checkBox);
		rowView.setTag(viewHolder);

		// The listener reads the group from the checkbox tag when the click happens, so a recycled
		// row acts on the group it shows at that moment.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// clearSelection unchecks this group as well. The checkbox has already toggled
				// itself, so its isChecked value is written back after the clear.
				if (selectionMode) {
					// only one selected in selection mode
					clearSelection();
				}
				CheckBox checkBox = (CheckBox) view;
				ContactGroup group = (ContactGroup) checkBox.getTag();
				group.setChecked(checkBox.isChecked());
			}
		});

		// The tag is reset on every bind so the click listener always sees this row's current
		// group.
		checkBox.setTag(group);
		checkBox.setChecked(group.isChecked());

		groupNameView.setText(ContactUtils.localizeGroupName(activity, group.getName()));
		return rowView;
	}

}
