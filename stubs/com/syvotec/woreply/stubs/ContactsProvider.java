package com.syvotec.woreply.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (content://com.android.contacts, ContactsContract),
 * which Robolectric lacks; columns are those base.util.ContactUtils, base.ui.ContactsAdapter and
 * util.ContactPhoneLookup read. Contacts.CONTENT_URI holds people (display_name, sort_key, which
 * defaults to the name, times_contacted); Data.CONTENT_URI their data rows (contact_id, mimetype,
 * data1, data4), read joined with the person's columns: Phone.CONTENT_URI and Email.CONTENT_URI are
 * the rows of those mimetypes (data1 is the number or the address, data4 the address's name), a
 * group membership is a Data row of GroupMembership.CONTENT_ITEM_TYPE with the group's _id in data1.
 * Groups.CONTENT_URI holds the groups (title). PhoneLookup.CONTENT_FILTER_URI/number gives the
 * people with a phone that PhoneNumberUtils.compare takes for that number.
 */
public class ContactsProvider extends SqlProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    public ContactsProvider() {
        super("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
                        + " times_contacted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data4 TEXT)",
                "CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)",
                "CREATE VIEW data_view AS SELECT data._id AS _id, contact_id, mimetype, data1, data4, display_name, sort_key,"
                        + " times_contacted FROM data JOIN contacts ON contacts._id = contact_id");
        add(Contacts.CONTENT_URI, "contacts", "contacts", null, null);
        add(Data.CONTENT_URI, "data_view", "data", null, null);
        add(Phone.CONTENT_URI, "data_view", "data", Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        add(Email.CONTENT_URI, "data_view", "data", Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        add(Groups.CONTENT_URI, "contact_groups", "contact_groups", null, null);
    }

    @Override
    void complete(Path path, ContentValues values) {
        if (path.writeTable.equals("contacts") && !values.containsKey("sort_key")) {
            values.put("sort_key", values.getAsString("display_name"));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!String.valueOf(uri.getPath()).startsWith(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/")) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        String number = uri.getLastPathSegment();
        List<String> ids = new ArrayList<>();
        try (Cursor phones = db.query("data", new String[]{"contact_id", "data1"}, "mimetype=?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, null)) {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(getContext(), phones.getString(1), number)) {
                    ids.add(phones.getString(0));
                }
            }
        }
        return select(Contacts.CONTENT_URI, projection, where(Contacts.CONTENT_URI, selection, selectionArgs)
                .and("_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                        ids.toArray(new String[0])), sortOrder);
    }
}
