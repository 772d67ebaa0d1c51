/*
 * Lists contact groups with checkboxes and returns the ticked group names to the caller. Groups
 * load into the adapter during onCreate, taps flip the ContactGroup objects the adapter holds, and
 * the save handler reads the selection back from that same adapter. In single-selection mode,
 * earlier picks are cleared before each toggle.
 */
package com.brirodor.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.ContactGroup;

public class ChooseContactsGroupActivity extends BaseSubActivity {

    private ContactGroupAdapter groupAdapter;
    private boolean singleSelection = false;

    public ChooseContactsGroupActivity() {
        Log.d("brirodor_base", "in constructor of " + ChooseContactsGroupActivity.class.getName());
    }


    @Override
    protected int getToolbarId() {
        return AppResourceIds.ViewIds.toolbar;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(AppResourceIds.LayoutIds.activity_choose_contacts_group);
        // The content view is set first so the base onCreate runs with the layout in place.
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelection = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView lvContactGroups = (ListView) findViewById(AppResourceIds.ViewIds.lvContactGroups);

        lvContactGroups.setFastScrollEnabled(true);

        groupAdapter = new ContactGroupAdapter(this);
        groupAdapter.setSelectionMode(singleSelection);
        // Unlike the contact picker, groups load here directly without waiting for a permission
        // callback.
        groupAdapter.loadGroups(this);
        lvContactGroups.setAdapter(groupAdapter);
        lvContactGroups.setFastScrollEnabled(true);
        lvContactGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (singleSelection) {
                    groupAdapter.clearSelection();
                }

                ContactGroup item = (ContactGroup) groupAdapter.getItem(i);
                item.toggleChecked();
                ((GroupViewHolder) view.getTag()).getCheckBox().setChecked(
                        item.isChecked());
            }
        });
        setTitle(getString(AppResourceIds.StringIds.choose_contacts_group_title));
    }


    public void onSaveGroupSelections(View view) {
        Intent data = new Intent();

        data.putStringArrayListExtra("selected", groupAdapter.getSelectedNames());
        // "selectedIds" carries the single string that joinSelectedNames builds with a space
        // between entries, next to the "selected" name list.
        data.putExtra("selectedIds", groupAdapter.joinSelectedNames(" "));

        setResult(Activity.RESULT_OK, data);
        finish();
    }


}
