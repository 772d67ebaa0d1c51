package com.syvotec.woreply.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class ContactPhoneLookup {

    // 缓存的区号
    private static String cachedAreaCode = null;

    /**
     * Once a value is found it is kept for the rest of the process, so a later change of the
     * stored area code is not seen here. A null result is not cached, so the store is read again
     * on each call until a code is set.
     */
    private static String getAreaCode(Context context){
        if (cachedAreaCode!= null) {
            return cachedAreaCode;
        }
        String isSetAreaCode = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetAreaCode");
        if (isSetAreaCode != null && Boolean.parseBoolean(isSetAreaCode)) {
            cachedAreaCode = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "theAreaCode");
            return cachedAreaCode;
        } else {
            return null;
        }
    }


    // 根据手机号码查找联系人ID
    public static String findContactPhone(Context context, String phoneNumber) {
        // Returns null for a null number, on no match and on any error. The first query returns
        // the phone row's CONTACT_ID column. The fallback returns the _ID from PhoneLookup.
        if (phoneNumber == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            // 查询条件，支持多种格式的手机号码
            String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?"
                    + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=CAST(? AS NUMERIC)"
                    + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?"
                    + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?"
                    + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?"
                    + " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
            // The six arguments line up with the six placeholders in order: the number as given,
            // the same number compared as NUMERIC, the number without country code and "12520"
            // prefix, the number with country code, and the number with '-' and with ' '
            // separators.
            String[] selectionArgs = {phoneNumber, phoneNumber, stripCountryCode(context, phoneNumber),
                    addCountryCode(context, phoneNumber), formatWithSeparator(context, phoneNumber, "-"),
                    formatWithSeparator(context, phoneNumber, " ")};
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    if (contactId != null) {
                        return contactId;
                    }
                } else {
                    // Only reached when the direct match finds no rows. PhoneLookup matches
                    // numbers by the provider's own rules. This cursor is closed here because the
                    // finally block only closes the first one.
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                    String[] lookupProjection = {ContactsContract.Contacts._ID};
                    Cursor lookupCursor = context.getContentResolver().query(lookupUri, lookupProjection, null, null,
                            null);
                    if (lookupCursor != null) {
                        String contactId = null;
                        if (lookupCursor.moveToFirst()) {
                            contactId = lookupCursor.getString(0);
                        }
                        lookupCursor.close();
                        return contactId;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError("", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }catch (Exception e){

                }
            }
        }
        return null;
    }

    /**
     * Example with area code "86": "12345678901" becomes "+8612345678901" (14 chars) and then
     * "+86-123-4567-8901". Any other length comes back with only the country code added, or
     * unchanged.
     */
    private static String formatWithSeparator(Context context, String phoneNumber, String sep) {
        // 14 位号码按 3-3-4-其余 的位置插入分隔符
        String formatted = null;
        String withCountryCode = addCountryCode(context, phoneNumber);
        StringBuffer sb = new StringBuffer();
        if (withCountryCode.length() == 14) {
            sb.append(withCountryCode.substring(0, 3));
            sb.append(sep);
            sb.append(withCountryCode.substring(3, 6));
                 sb.append(sep);
            sb.append(withCountryCode.substring(6, 10));
            sb.append(sep);
            sb.append(withCountryCode.substring(10));
        } else {
            sb.append(withCountryCode);
        }
        formatted = sb.toString();
        return formatted;
    }

    public static String findContactEmail(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // Get the contact ID associated with the phone number
        String contactId = findContactPhone(context, phoneNumber);

        // If contact ID found, get the email address associated with the contact
        String email = null;
        // Nothing is queried when no id is found, and the result is then null.
        if (TextValidator.hasText(contactId)) {
            Cursor emailCursor = null;
            try {
                emailCursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);
                while (emailCursor.moveToNext()) {
                    String name = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    if (emailAddress != null) {
                        // Keeps the last non-null address
                        email = emailAddress;
                    }
                }
            } catch (Exception e) {
                AppLog.logError("", e);
            } finally {
                if (emailCursor != null) {
                    try {
                        emailCursor.close();
                    }catch (Exception e){

                    }
                }
            }
        }

        return email;
    }

    // 为手机号码添加国家代码
    private static String addCountryCode(Context context, String phoneNumber) {
        String areaCode = getAreaCode(context);
        // Example: area code "86" turns "123" into "+86123". A number already starting with "+86"
        // is left as is. Without a set area code the number is returned unchanged.
        if (TextValidator.hasText(areaCode) && phoneNumber != null && !phoneNumber.startsWith("+" + areaCode)) {
            return "+" + areaCode + phoneNumber;
        }
        return phoneNumber;
    }

    // 去掉国家代码前缀和 12520 前缀
    private static String stripCountryCode(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String areaCode = getAreaCode(context);
        // With area code "86", "+86123" becomes "123". The "12520" prefix is removed after that,
        // so "+8612520123" also becomes "123".
        if (TextValidator.hasText(areaCode) && phoneNumber.startsWith("+" + areaCode)) {
            int length = ("+" + areaCode).length();
            phoneNumber = phoneNumber.substring(length);
        }
        if (phoneNumber.startsWith("12520")) {
            phoneNumber = phoneNumber.substring(5);
        }
        return phoneNumber;
    }

}
