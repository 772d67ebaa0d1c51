package com.brirodor.base.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The contact picker and the contact-group picker over the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        PhoneProviders.register(Robolectric::setupContentProvider);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void addContact(String name, String number) {
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, person)));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    private static void tapRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void searchThenPickTwoContacts() {
        addContact("Cara Diaz", "555 0303");
        addContact("Anna Berg", "555 0101");
        addContact("Bob Cole", "555 0202");
        ChooseContactsActivity activity = Robolectric.buildActivity(ChooseContactsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView lv = activity.findViewById(R.id.lvContacts);
        assertEquals(3, lv.getAdapter().getCount());

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("0202", false);
        assertEquals(1, lv.getAdapter().getCount());
        tapRow(lv, 0);
        search.collapseActionView();                 // the full list again, picks start over
        assertEquals(3, lv.getAdapter().getCount());

        tapRow(lv, 0);                               // Anna Berg (sorted by name)
        tapRow(lv, 2);                               // Cara Diaz
        activity.findViewById(R.id.tvBtnSaveSelections).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("5550101", "5550303"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selected"));
    }

    /** The group query names its id column with a blank literal, so no group is listed. */
    @Test
    public void groupPickerStopsAtTheHiddenIdColumn() {
        for (String title : new String[]{"Family", "Book club"}) {
            ContentValues group = new ContentValues();
            group.put(ContactsContract.Groups.TITLE, title);
            resolver.insert(ContactsContract.Groups.CONTENT_URI, group);
        }
        ChooseContactsGroupActivity activity = Robolectric.buildActivity(ChooseContactsGroupActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvContactGroups)).getAdapter().getCount());

        activity.findViewById(R.id.tvBtnSaveGroupSelections).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.emptyList(), shadowOf(activity).getResultIntent().getStringArrayListExtra("selected"));
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("selectedIds"));
    }
}
