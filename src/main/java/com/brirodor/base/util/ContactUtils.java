/*
 * Reads the Android contacts provider to turn phone numbers into display names, group ids into
 * readable group names, and groups into lists of name/number pairs. Number matching first tries
 * several spellings of the same number, built by normalizeNumber, addCountryCode and
 * formatNumberWithSeparator, and falls back to a PhoneLookup query. The group helpers chain
 * getGroupById, getGroupMembers and localizeGroupName. Each query opens a Cursor and closes it in
 * a finally block. Most provider failures are swallowed, so callers get null, the input number or
 * a partial list instead of an exception. The only shared state is a static map filled with names
 * found by number.
 */
package com.brirodor.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.domain.Contact;
import com.brirodor.base.domain.ContactGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactUtils {
    /**
     * Maps the raw number passed to findContactNameByNumber to the display name found for it. It
     * is written there only when the main Phone query yields a non-null name, and access is not
     * synchronized.
     */
    static Map<String, String> numberNameCache = new HashMap<>();

    static final Pattern emptyPattern = Pattern.compile("");

    private ContactUtils() {
    }

    /**
     * Splits groupIds on separator, which String.split treats as a regular expression, skips blank
     * pieces and resolves each id through getGroupById; ids with no matching group are dropped. A
     * non-numeric piece makes Long.parseLong throw NumberFormatException out of this method, and
     * null input returns null. For example, "3,,7" with "," looks up groups 3 and 7 only.
     */
    public static CharSequence idsToGroupNames(final Context context, final String groupIds, final String separator) {
        String[] groupArray;
        if (groupIds == null) {
            return null;
        }

        groupArray = groupIds.split(separator);
        List<String> groupNames = new ArrayList<String>();
        for (String groupId : groupArray) {
            if (!StringUtils.isBlank(groupId)) {
                ContactGroup group = getGroupById(context, Long.parseLong(groupId));
                if (group != null) {
                    groupNames.add(group.getName());
                }
            }
        }

        return joinGroupNames(context, groupNames, separator);
    }

    /**
     * Each name goes through localizeGroupName and is followed by separator, so the result always
     * ends with a trailing separator: ["Family","Work"] with ", " gives the localized family name,
     * then ", Work, ". A null list yields an empty string.
     */
    public static CharSequence joinGroupNames(Context context, List<String> groupNames, String separator) {
        StringBuffer sb = new StringBuffer();
        if (groupNames != null) {
            for (String groupName : groupNames) {

                groupName = localizeGroupName(context, groupName).toString();
                sb.append(groupName).append(separator);

            }
        }
        return sb.toString();
    }

    /**
     * Appends each part that does not already occur as a substring of appendTo; the test uses the
     * untrimmed part, but the trimmed part is what gets appended. Example: appendTo "111,222",
     * parts ["222"," 333"] and separator "," first give "111,222,", then "111,222,333,". The final
     * trim strips only whitespace, so the trailing comma stays. appendTo must be non-null whenever
     * parts is non-empty.
     */
    public static CharSequence appendMissingNumbers(String appendTo, List<String> parts, final String separator) {
        if (parts == null || parts.size() == 0) {
            return appendTo;
        }

        List<String> missingParts = new ArrayList<>();
        for (String part : parts) {
            if (appendTo.indexOf(part) == -1) {
                missingParts.add(part);
            }
        }

        if (missingParts.size() == 0) {
            return appendTo;
        }

        StringBuffer sb = new StringBuffer(appendTo);
        sb.append(separator);
        for (String missingPart : missingParts) {
            missingPart = missingPart.trim();
            sb.append(missingPart + separator);
        }
        appendTo = sb.toString().trim();

        return appendTo;
    }

    /**
     * Do a lookup in contacts by the phone number. If a match exists, return
     * the display name, if not, return the number.
     *
     * @param resolver The ContentResolver to query.
     * @param number   The number to do the lookup.
     * @return The display name or the number.
     */
    public static String lookupDisplayName(ContentResolver resolver, String number) {
        // The number is encoded before it is appended to the filter URI, so characters such as '+'
        // or '#' stay inside the path segment. Blank input returns "" rather than the number. Any
        // failure, including a null cursor, falls back to the number.
        String name = number;
        if (StringUtils.isBlank(number)) {
            return "";
        }
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            c = resolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            name = number;
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return name;
    }

    /*
     * @param phoneNumber
     * @return name
     */
    public static String findContactNameByNumber(Context context, String phoneNumber) {
        // A null number gives null. Otherwise the Phone table is searched for a row whose DATA1
        // equals any of the variants below, and a PhoneLookup filter query runs only when none
        // matches. Any exception, including a null fallback cursor, yields null.
        if (phoneNumber == null) {
            return null;
        } else if (!PermissionUtils.hasAllPermissions(context, new String[]{
        })) {
            return phoneNumber;
        }

        Cursor cursor = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1};
            // Six equality tests joined by OR, one for each selectionArgs entry. The first two
            // arguments are the same raw number, so the array has to keep six entries to match the
            // placeholders.
            String selection = ContactsContract.CommonDataKinds.Phone.DATA1 + "=? or " +
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=? or " +
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=? or " +
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=? or " +
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=? or " +
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=?";
            // For "13812345678" the variants are the number itself (twice), the number with a
            // leading "+86" or "12520" removed, "+8613812345678", "+86-138-1234-5678" and "+86 138
            // 1234 5678".
            String[] selectionArgs = new String[]{
                    phoneNumber,
                    phoneNumber,
                    normalizeNumber(phoneNumber),
                    addCountryCode(phoneNumber),
                    formatNumberWithSeparator(phoneNumber, "-"),
                    formatNumberWithSeparator(phoneNumber, " ")};

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor == null) {
                return null;
            } else if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);

                String name = cursor.getString(nameIndex);
                String num = cursor.getString(numberIndex);

                // A row whose number column is null counts as no match, so nothing is cached and
                // null is returned.
                if (num == null) {
                    name = null;
                }

                if (name != null) {
                    numberNameCache.put(phoneNumber, name);
                }

                return name;
            } else {
                // Reached only when none of the six variants matched exactly. The first row of the
                // PhoneLookup result supplies the name, and no row means null.
                Uri phoneLookupUri = Uri.withAppendedPath(
                        PhoneLookup.CONTENT_FILTER_URI, phoneNumber);
                Cursor phoneLookupCursor = context.getContentResolver().query(phoneLookupUri,
                        new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);

                String ret = null;
                if (phoneLookupCursor.getCount() > 0) {
                    phoneLookupCursor.moveToFirst();
                    ret = phoneLookupCursor.getString(phoneLookupCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }

                phoneLookupCursor.close();
                return ret;
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception inner) {
            }

        }
    }

    /**
     * Removes a leading "+86" and then a leading "12520", in that order. So "+8612520…" loses both
     * prefixes, while "12520+86…" loses only "12520". Null stays null.
     */
    private static String normalizeNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        }
        if (phoneNumber.startsWith("12520")) {
            phoneNumber = phoneNumber.substring(5);
        }
        return phoneNumber;
    }

    /**
     * Starts from the output of addCountryCode. Only a 14-character result, such as "+86" plus 11
     * digits, is split at offsets 3, 6 and 10: "+8613812345678" with "-" becomes
     * "+86-138-1234-5678". Any other length is returned unsplit, still carrying the prefix. A null
     * number makes number.length() throw.
     */
    private static String formatNumberWithSeparator(String phoneNumber, String sep) {
        String number = addCountryCode(phoneNumber);

        StringBuffer sb = new StringBuffer();
        if (number.length() == 14) {
            sb.append(number.substring(0, 3));
            sb.append(sep);

            sb.append(number.substring(3, 6));
            sb.append(sep);

            sb.append(number.substring(6, 10));
            sb.append(sep);

            number = number.substring(10);
        }
        sb.append(number);


        return sb.toString();
    }

    /**
     * Reads every row of the Groups table into a ContactGroup with a parsed id and a title. An
     * exception, including a non-numeric id, stops the loop and returns the groups read so far,
     * possibly an empty list.
     */
    public static List<ContactGroup> getAllGroups(Context mContext) {
        List<ContactGroup> groups = new ArrayList<ContactGroup>();
        String[] GROUP_PROJECTION = new String[]{"", ContactsContract.Groups.TITLE};
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    GROUP_PROJECTION, null, null, null);
            while (c.moveToNext()) {
                String groupId = c.getString(c
                        .getColumnIndex(""));
                String title = c.getString(c
                        .getColumnIndex(ContactsContract.Groups.TITLE));

                ContactGroup group = new ContactGroup();
                group.setId(Long.parseLong(groupId));
                group.setName(title);
                groups.add(group);
            }
        } catch (Exception ex) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return groups;
    }

    /**
     * The sort clause carries a "limit" suffix, so the provider returns at most count rows, most
     * contacted first. One Contact is built per phone row, so a person with two numbers can take
     * two slots. A failure returns whatever was read so far.
     */
    public static List<Contact> getFrequentContacts(Context context, int count) {
        List<Contact> contacts = new ArrayList<Contact>();
        String[] personProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    personProjection, null, null, ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED + " DESC limit " + count);

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                Contact contact = new Contact(name, number);
                contacts.add(contact);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * First selects the GroupMembership data rows whose DATA1 equals groupId. For each member it
     * then queries the Phone table by contact id and adds one Contact per phone number. Members
     * without a number are left out, and members with several numbers appear once per number. A
     * failure in the inner query skips only that member; an outer failure returns the list built
     * so far.
     */
    public static List<Contact> getGroupMembers(Context context, long groupId) {
        List<Contact> contacts = new ArrayList<Contact>();

        Cursor cursor = null;
        try {
            String[] personProjection = new String[]{
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.CONTACT_ID};

            String whereClause =
                    ContactsContract.Data.DATA1 + "= ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
            String[] whereParams = new String[]{String.valueOf(groupId)};

            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, personProjection, whereClause, whereParams, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                    Cursor phone = null;
                    try {
                        String[] pc = new String[]{ContactsContract.CommonDataKinds.Phone.DATA1};
                        phone = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pc, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

                        if (phone.moveToFirst()) {
                            String number;
                            int nIdx = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                            do {
                                number = phone.getString(nIdx);
                                Contact p = new Contact(name, number);
                                contacts.add(p);

                            } while (phone.moveToNext());
                        }
                    } catch (Exception ex) {

                    } finally {
                        if (phone != null) {
                            phone.close();
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Reloads the group's members on every call. A member counts as a match on an exact string
     * match or a PhoneNumberUtils.compare match, which tolerates formatting differences between
     * the stored number and the given one.
     */
    public static boolean isNumberInGroup(Context context, String number, long groupId) {
        List<Contact> contacts = getGroupMembers(context, groupId);
        if (contacts != null) {
            for (Contact c : contacts) {
                if (c.getNumber().equals(number) ||
                        PhoneNumberUtils.compare(context, c.getNumber(), number)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A blank number or a blank group list returns false. Ids are split as in idsToGroupNames and
     * checked in order until the first group that contains the number. Each check repeats the
     * member queries of getGroupMembers.
     */
    public static boolean isAnyNumberInGroup(Context context, String number, String groups, final String separator) {
        if (StringUtils.isBlank(number) || StringUtils.isBlank(groups)) {
            return false;
        }

        String[] groupArray;
        groupArray = groups.split(separator);
        for (String groupId : groupArray) {
            if (!StringUtils.isBlank(groupId) &&
                    isNumberInGroup(context, number, Long.parseLong(groupId))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a ContactGroup built from the first row of the query, or null when no row comes back
     * or any exception occurs.
     */
    public static ContactGroup getGroupById(Context mContext, long id) {
        String[] GROUP_PROJECTION = new String[]{"", ContactsContract.Groups.TITLE};
        ContactGroup group = null;

        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    GROUP_PROJECTION, "" + id, null, null);
            if (c.moveToNext()) {
                String groupId = c.getString(c
                        .getColumnIndex(""));
                String title = c.getString(c
                        .getColumnIndex(ContactsContract.Groups.TITLE));

                ContactGroup found = new ContactGroup();
                found.setId(Long.parseLong(groupId));
                found.setName(title);
                group = found;
            }
        } catch (Exception ex) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return group;
    }

    /**
     * Prefixes "+86" unless it is already there: "138…" becomes "+86138…", while "+86138…" stays
     * unchanged. Null stays null.
     */
    private static String addCountryCode(String phoneNumber) {
        if (phoneNumber == null) {
            return phoneNumber;
        }
        if (phoneNumber.startsWith("+86")) {
            return phoneNumber;
        } else {
            return "+86" + phoneNumber;
        }
    }

    /**
     * True when findContactNameByNumber returns a name. A null number gives false, and so does a
     * lookup that fails or finds nothing.
     */
    public static boolean isContactNumber(Context context, String phoneNumber){
        return ContactUtils.findContactNameByNumber(context,phoneNumber) != null;
    }

    /**
     * Compares the trimmed name case-insensitively with fixed English names and returns the
     * matching string resource. Any other name comes back as given, untrimmed. A null name throws
     * NullPointerException.
     */
    public static CharSequence localizeGroupName(Context context, String groupName) {
        if (groupName.trim().equalsIgnoreCase("family")) {
            return context.getString(AppResourceIds.StringIds.GROUP_FAMILY);
        } else if (groupName.trim().equalsIgnoreCase("friends")) {
            return context.getString(AppResourceIds.StringIds.GROUP_FRIENDS);
        } else if (groupName.trim().equalsIgnoreCase("coworkers")) {
            return context.getString(AppResourceIds.StringIds.GROUP_COWORKERS);
        } else if (groupName.trim().equalsIgnoreCase("")) {
            return context.getString(AppResourceIds.StringIds.GROUP_ICE);
        } else {
            return groupName;
        }
    }
}
