/*
 * Shows the device contacts in an indexed list, lets the user tick one or many, and returns the
 * ticked phone numbers to the caller. The adapter loads contacts once READ_CONTACTS is granted. It
 * reloads or filters them as the action-bar search text changes or the search view collapses. Row
 * taps change the Contact objects held by the adapter, and the save handler reads the selection
 * back from that same adapter.
 */
package com.brirodor.base.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.Contact;

public class ChooseContactsActivity extends BaseSubActivity implements SearchView.OnQueryTextListener {

    private ContactsAdapter contactAdapter;
    /**
     * Read from the "singleSelectionMode" extra; when true, each tap clears earlier picks before
     * toggling the tapped contact.
     */
    private boolean singleSelection = false;


    @Override
    protected int getToolbarId() {
        return AppResourceIds.ViewIds.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        // The adapter is created only after super.onCreate returns, so this guard skips loading if
        // the grant is reported before that point.
        if (this.contactAdapter != null)
            this.contactAdapter.loadContacts(this);
    }


    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so its views already exist while the base class
        // sets up the screen.
        setContentView(AppResourceIds.LayoutIds.activity_choose_contacts);

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelection = intent.getBooleanExtra("singleSelectionMode", false);
        }

        IndexableListView lvContacts = (IndexableListView) findViewById(AppResourceIds.ViewIds.lvContacts);

        lvContacts.setFastScrollEnabled(true);

        // onCreate itself starts no load; the list fills from onPermissionsGranted or the search
        // callbacks.
        contactAdapter = new ContactsAdapter(this);
        contactAdapter.setSelectionMode(singleSelection);

        lvContacts.setAdapter(contactAdapter);
        lvContacts.setFastScrollEnabled(true);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (singleSelection) {
                    contactAdapter.clearSelection();
                }

                Contact item = (Contact) contactAdapter.getItem(i);
                item.toggleChecked();
                ((ContactViewHolder) view.getTag()).getCheckBox().setChecked(
                        item.isChecked());
            }
        });

        setTitle(getString(AppResourceIds.StringIds.choose_contacts_title));
    }

    /**
     * Returns the adapter's selected numbers under "selected" with RESULT_OK and closes the
     * screen; the View parameter fits a layout click handler.
     */
    public void onSaveSelections(View view) {
        Intent data = new Intent();

        data.putStringArrayListExtra("selected", contactAdapter.getSelectedNumbers());

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The search view uses the action bar's themed context so it matches the toolbar styling.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search for contacts");
        searchView.setOnQueryTextListener(this);

        MenuItem searchItem = menu.add("Search")
                .setIcon(AppResourceIds.DrawableIds.ic_search).setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the full, unfiltered contact list.
                contactAdapter.loadContacts(ChooseContactsActivity.this);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Whitespace-only text counts as empty and reloads all contacts instead of searching.
        if (newText.trim().length() == 0) {
            contactAdapter.loadContacts(getApplicationContext());
        } else {
            contactAdapter.searchContacts(getApplicationContext(), newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Toast.makeText(this, "You searched for: " + query,
                Toast.LENGTH_LONG).show();
        contactAdapter.searchContacts(getApplicationContext(), query);
        return true;
    }

}
