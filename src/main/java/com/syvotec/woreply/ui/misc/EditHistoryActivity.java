/*
 * Edits how many days of forwarding history to keep, stored as the "retaindays" string in
 * KeyValueStore. onCreate binds the read-only label and the input, then loadRetainDays fills both
 * from the store. onSetRetainDays saves a new value, and onTestRetainDays applies the stored value
 * at once by asking ForwardLogDao to delete older log entries.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

public class EditHistoryActivity extends BaseSubActivity {

    TextView retainDaysView;
    EditText retainDaysInput;
    /**
     * When nothing is stored, both views keep their layout text; otherwise the trimmed value goes
     * into both the label and the input.
     */
    private void loadRetainDays() {
        String daysStr = KeyValueStore.getInstance(this).getValue("retaindays");
        if(daysStr == null || daysStr.trim().length() <= 0) {
            return;
        }
        try {
            this.retainDaysView.setText(daysStr.trim());
            this.retainDaysInput.setText(daysStr.trim());
        }catch (Exception ex) {
            return;
        }
    }
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_history);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_history));
        // The views are bound before loadRetainDays, which writes into them.
        this.retainDaysView = (TextView) findViewById(R.id.tvHistoryRetainDays);
        this.retainDaysInput = (EditText) findViewById(R.id.etHistoryRetainDays);
        loadRetainDays();
    }

    /**
     * Blank input is ignored silently, and zero or negative numbers are ignored without a message.
     * Text such as "7d" makes parseInt throw and shows the failure toast. For "30", the store gets
     * "30", a success toast shows and the label updates.
     */
    public void onSetRetainDays(View view) {
        String daysStr = this.retainDaysInput.getText().toString();
        if(daysStr.trim().length() <= 0) return;
        daysStr = daysStr.trim();
        try{
            int days = Integer.parseInt(daysStr);
            if(days > 0) {
                KeyValueStore.getInstance(this).putValue("retaindays", "" + days);
                Toast.makeText(this, R.string.updateRetainDaysOk, Toast.LENGTH_LONG).show();
                this.retainDaysView.setText(""+days);
            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.updateRetainDaysFailed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception from parsing or deleting is swallowed, so the user gets no message in either
     * case.
     */
    public void onTestRetainDays(View view) {
        String daysStr = KeyValueStore.getInstance(this).getValue("retaindays");
        if(daysStr == null || daysStr.trim().length() <= 0) return;

        try{
            int days = Integer.parseInt(daysStr);
            ForwardLogDao.getInstance(getBaseContext()).deleteOlderThanDays(days);
        } catch (Exception ex) {
        }
    }
}
