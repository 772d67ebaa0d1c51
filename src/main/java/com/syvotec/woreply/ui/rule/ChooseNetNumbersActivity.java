/*
 * Lets the user tick entries in a list of NetNumber items and hands the ticked numbers back to the
 * calling screen. onCreate reads an optional "singleSelectionMode" boolean extra and builds a
 * NetNumberAdapter in that mode. A row tap toggles the tapped item's checked flag and updates that
 * row's checkbox; in single mode clearChecks runs first. onResume asks the adapter to load its
 * numbers again. onSaveNetSelections returns the adapter's checked numbers under
 * "selectedNetNumbers" with RESULT_OK and closes the screen.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.domain.NetNumber;
import com.syvotec.woreplyen.R;

public class ChooseNetNumbersActivity extends BaseSubActivity {
    private NetNumberAdapter adapter;
    private boolean singleSelectionMode = false;

    public ChooseNetNumbersActivity() {
        Log.d("WoReply2", "in constructor of " + ChooseNetNumbersActivity.class.getName());
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_choose_net_numbers);
        super.onCreate(bundle);

        Intent intent = getIntent();
        // The flag is read only when the intent carries extras; without them the list stays in
        // multi-selection mode, because the field starts as false.
        if ((intent != null) && (intent.getExtras() != null)) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode",
                    false);
        }

        ListView lv = (ListView) findViewById(R.id.lvNetNumbers);
        lv.setFastScrollEnabled(true);

        adapter = new NetNumberAdapter(this);
        adapter.setSelectMode(singleSelectionMode); //singleSelectionMode
        adapter.loadNetNumbers(this);

        lv.setAdapter(adapter);
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clearChecks runs before the toggle, so in single mode the tapped item's new
                // state is worked out after every other check has gone through clearChecks.
                if (singleSelectionMode) {
                    adapter.clearChecks();
                }
                NetNumber netNumber = (NetNumber) adapter.getItem(position);
                netNumber.toggleChecked();
                // Only the tapped row's checkbox is set directly from the item's flag, so that row
                // shows its new state without a full refresh of the list.
                ViewHolder vh = (ViewHolder) view.getTag();
                vh.getCheckBox().setChecked(netNumber.isChecked());
            }
        });

        setTitle(getString(R.string.hint_chooseNet));
    }

    public void onManageNetNumbers(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume(); 

        // This runs on every return to the foreground, including right after onCreate has done its
        // own first load.
        if (adapter != null) {
            adapter.loadNetNumbers(this);
        }
    }

    public void onSaveNetSelections(View view) {
        Intent intent = new Intent();
        // The adapter's checked numbers are returned as a string list under the key the caller
        // reads.
        intent.putStringArrayListExtra("selectedNetNumbers",
                adapter.getCheckedNumbers());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
