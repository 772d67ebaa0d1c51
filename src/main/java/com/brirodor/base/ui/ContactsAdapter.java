/*
 * Loads phone contacts from the Android contacts provider into Contact objects and shows each as a
 * row with name, number and checkbox. Ticks are stored in the Contact objects through the checkbox
 * tag. searchContacts swaps the list for matches on name or number. As a SectionIndexer it offers
 * "#" and A to Z, which SectionIndexOverlay uses to jump the list to the first contact under a
 * letter. getSelectedNumbers returns the ticked numbers with their spaces removed.
 */
package com.brirodor.base.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.domain.Contact;
import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	private int rowLayoutId = AppResourceIds.LayoutIds.activity_choose_contacts_row;
	private List<Contact> contacts;
	private LayoutInflater inflater;
	/**
	 * Position in this string is the section index: 0 is "#" for names starting with a digit, and
	 * 1 to 26 are letters.
	 */
	private String indexLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private boolean selectionMode;

	public ContactsAdapter(Activity activity) {
		super();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadContacts(activity.getBaseContext());
		if (contacts != null)
			notifyDataSetChanged();
	}

	/**
	 * Splits on single spaces and concatenates the pieces, so "12 34 56" becomes "123456". Empty
	 * pieces from repeated spaces add nothing. Null, or a string without spaces, is returned
	 * unchanged.
	 */
	private String stripSpaces(String num) {
		if (num != null && num.indexOf(" ") != -1) {
			StringBuffer sb = new StringBuffer();
			String[] segs = num.trim().split(" ");
			for (String weekNum : segs) {
				sb.append(weekNum);
			}
			return sb.toString();
		}
		return num;
	}

	public ArrayList<String> getSelectedNumbers() {
		if (contacts == null) return null;
		ArrayList<String> numbers = new ArrayList<String>();
		for (Contact contact : contacts) {
			if (contact.isChecked()) {
				numbers.add(stripSpaces(contact.getNumber()));
			}
		}
		return numbers;
	}

	public void loadContacts(Context context) {
		// When PermissionUtils reports missing permissions, the method returns before touching the
		// list: the previous list stays (null on the first call) and no refresh is sent.
		if (!PermissionUtils.hasAllPermissions(context, new String[]{})) {
			Log.d("Base", "read contacts permissions not granted, load contact data failed");
			return;
		}
		// The list is replaced before querying, so a failed query leaves it empty or partly filled
		// rather than restoring the old contents.
		contacts = new ArrayList<>();

		try {
			String[] projection = new String[]{
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER
			};
			// Rows arrive in the provider's sort_key order; getPositionForSection returns the
			// first matching row in this order.
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection,
					null,
					null,
					"sort_key ASC");
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Contact contact = new Contact(name, phoneNumber);
				contacts.add(contact);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("brirodor_base", "updateData error", e);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * A blank or null query returns without changing the list. Single quotes are removed because
	 * the query is pasted inside quoted LIKE patterns, so "O'Neil" searches for "ONeil". Results
	 * come back ordered by times_contacted descending.
	 */
	public void searchContacts(Context context, String query) {
		if (query == null || query.trim().length() == 0) return;

		if (query.contains("'")) {
			query = query.replace("'", "");
		}

		contacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, "display_name like '%" + query + "%' or " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like '%" + query + "%'",
					null, "times_contacted DESC");

			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Contact contact = new Contact(name, phoneNumber);
				contacts.add(contact);
			}
		} catch (Exception e) {
			Log.e("brirodor_base", "search for " + query + " failed", e);
		} finally {
			// The cursor is closed here whether the loop finished or threw, and any error from
			// close is ignored.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		this.notifyDataSetChanged();
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void clearSelection() {
		if (contacts == null) return;

		for (Contact contact : contacts) {
			if (contact.isChecked()) {
				contact.setChecked(false);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Starts at the requested section and steps down toward 0 until a contact matches,
		// returning that contact's index. Example: for section 3 ("C") with contacts Anna, Bob and
		// Dan, no C matches, so section 2 finds Bob and 1 is returned. Returns 0 when nothing
		// matches at all.
		for (; section >= 0; section--) {
			for (int j = 0; j < getCount(); j++) {
				// Each contact name must be non-empty, since its first character is read.
				char name = ((Contact) getItem(j)).getName().charAt(0);
				if (section == 0) {
					// Section 0 matches any leading digit: the loop compares it with every value
					// from 0 to 9, so one of them always equals it.
					if (Character.isDigit(name)) {
						for (int i = 0; i <= 9; i++) {
							if ((Integer.parseInt("" + name) == (i))) {
								return j;
							}
						}
					}
				} else {
					// Chinese first characters are compared by their pinyin initial; other
					// characters are compared directly, ignoring case.
					if (StringUtils.isChineseChar(name)) {
						if (StringUtils.toPinyinInitials("" + name).equalsIgnoreCase(String.valueOf(indexLetters.charAt(section)))) {
							return j;
						}
					} else {
						if (("" + name).equalsIgnoreCase(String.valueOf(indexLetters.charAt(section)))) {
							return j;
						}
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds a String[] of one-letter sections; SectionIndexOverlay casts the result to
		// String[] and relies on that runtime type.
		String[] sections = new String[indexLetters
				.length()];
		for (int i = 0; i < indexLetters.length(); i++) {
			sections[i] = String.valueOf(indexLetters.charAt(i));
		}
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contactRowView = convertView;

		if (contactRowView == null) {
			contactRowView = inflater.inflate(rowLayoutId, null);
		}

		Contact contact = (Contact) getItem(position);

		TextView nameView = (TextView) contactRowView.findViewById(AppResourceIds.ViewIds.rowUserNameView);
		TextView phoneView = (TextView) contactRowView.findViewById(AppResourceIds.ViewIds.rowPhoneNumberView);
		CheckBox checkBox = (CheckBox) contactRowView.findViewById(AppResourceIds.ViewIds.CheckBox01);
		// A fresh holder is attached on each bind, including recycled rows.
		ContactViewHolder viewHolder = new ContactViewHolder(nameView, phoneView, checkBox);
		contactRowView.setTag(viewHolder);

		// The contact comes from the checkbox tag at click time; in selection mode clearSelection
		// first unchecks all contacts, including this one, before the toggled state is written
		// back.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (selectionMode) {
					// only one selected in selection mode
					clearSelection();
				}
				CheckBox checkBox = (CheckBox) view;
				Contact contact = (Contact) checkBox.getTag();
				contact.setChecked(checkBox.isChecked());
			}
		});

		checkBox.setTag(contact);
		checkBox.setChecked(contact.isChecked());

		nameView.setText(contact.getName());
		phoneView.setText(contact.getNumber());
		return contactRowView;
	}

}
