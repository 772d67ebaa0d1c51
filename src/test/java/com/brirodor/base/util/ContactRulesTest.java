package com.brirodor.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.brirodor.base.ui.ChooseContactsActivity;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact rules the pickers and the rules engine rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    private Context context;

    @Before
    public void setUp() {
        PhoneProviders.register(Robolectric::setupContentProvider);
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private long addContact(String name, String number) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, person));
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.NUMBER, number);
        resolver.insert(Phone.CONTENT_URI, phone);
        return id;
    }

    @Test
    public void indexLettersFindTheFirstRowOrTheNearestLetterBefore() {
        addContact("8 Pizza", "5550001");
        addContact("Anna Berg", "5550002");
        addContact("Bob Cole", "5550003");
        addContact("\u5f20\u4f1f", "5550004");          // Zhang Wei: pinyin initial Z
        ChooseContactsActivity activity = Robolectric.buildActivity(ChooseContactsActivity.class).setup().get();
        SectionIndexer index = (SectionIndexer) ((ListView) activity.findViewById(R.id.lvContacts)).getAdapter();

        assertEquals(0, index.getPositionForSection(0));     // '#': a name starting with a digit
        assertEquals(2, index.getPositionForSection(2));     // 'B'
        assertEquals(2, index.getPositionForSection(4));     // 'D' and 'C' empty: back to 'B'
        assertEquals(3, index.getPositionForSection(26));    // 'Z'
    }

    @Test
    public void numberLookupTakesTheCountryCodeAndGroupsMatchTheirMembers() {
        long anna = addContact("Anna Berg", "13800138000");
        addContact("Bob Cole", "13900139000");
        assertEquals("Anna Berg", ContactUtils.findContactNameByNumber(context, "+8613800138000"));
        assertNull(ContactUtils.findContactNameByNumber(context, "10086"));

        ContentValues member = new ContentValues();
        member.put(ContactsContract.Data.CONTACT_ID, anna);
        member.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, 7);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
        assertTrue(ContactUtils.isAnyNumberInGroup(context, "13800138000", "3 7", " "));
        assertFalse(ContactUtils.isAnyNumberInGroup(context, "13900139000", "3 7", " "));
    }
}
