/*
 * Lets the user pick forwarding numbers from the stored list and hands them back to the calling
 * activity. onCreate reads the optional singleSelectionMode extra, fills a WxNumberAdapter and
 * wires row clicks. Check state lives on the WxNumber items, so row clicks and direct checkbox
 * clicks feed the same selection. onSaveWxSelections returns the checked numbers with RESULT_OK
 * and closes.
 */
package com.syvotec.woreply.ui.wx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.domain.WxNumber;
import com.syvotec.woreplyen.R;

/**
 * 选择转发号码activity
 */
public class ChooseWxNumbersActivity extends BaseSubActivity {
    private WxNumberAdapter adapter;
    /**
     * False unless the launching intent carries singleSelectionMode=true; when true, each click
     * clears other checks first.
     */
    private boolean singleSelectionMode;

    public ChooseWxNumbersActivity(){
        super();
        singleSelectionMode = false;
        Log.d("WoReply2", "in constructor of " + ChooseWxNumbersActivity.class.getName());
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
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_wx_numbers);
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }
        ListView lvWx = (ListView) findViewById(R.id.lvWxNumbers);
        lvWx.setFastScrollEnabled(true);
        adapter = new WxNumberAdapter(this);
        adapter.setSingleSelection(singleSelectionMode);
        adapter.loadNumbers(this);
        lvWx.setAdapter(adapter);
        lvWx.setFastScrollEnabled(true);
        lvWx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In single mode, clicking an already checked row clears it and then toggles it
                // back on, so it stays checked; clicking another row leaves only that one checked.
                if (singleSelectionMode) {
                    adapter.clearChecked();
                }
                WxNumber wxNumber = (WxNumber)adapter.getItem(i);
                wxNumber.toggleChecked();
                // WxNumberAdapter.getView sets this holder as the row tag, which lets the checkbox
                // follow the model without a full refresh.
                WxRowHolder viewHolder = (WxRowHolder) view.getTag();
                viewHolder.getCheckBox().setChecked(wxNumber.isChecked());
            }
        });
        
        setTitle(getString(R.string.hint_chooseWx));
    }
    public void onSaveWxSelections(View view){
        Intent returnIntent = new Intent();
        // When no numbers are stored, the adapter gives null here instead of a list.
        returnIntent.putStringArrayListExtra("selectedWxNumbers", adapter.getCheckedNumbers());
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
