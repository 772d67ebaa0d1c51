/*
 * Shows one checkbox for the MMS reply switch and keeps it in KeyValueStore under
 * DB_MMS_REPLY_SWITCH as "true" or "false". onCreate finds the checkbox, and initSwitch attaches
 * the save listener and then restores the stored state.
 */
package com.syvotec.woreply.ui.reply;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

public class EditMmsReplySettingsActivity extends BaseSubActivity {

    CheckBox replySwitch;

    private void initSwitch() {
        // The listener is attached before setChecked, so restoring the state also writes the same
        // value back to the store.
        replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyValueStore.getInstance(EditMmsReplySettingsActivity.this).putValue("DB_MMS_REPLY_SWITCH", String.valueOf(isChecked));
            }
        });
        String v = KeyValueStore.getInstance(this).getValue("DB_MMS_REPLY_SWITCH");
        // A missing or blank value leaves the box unchecked; any other stored text except "true"
        // (in any case) is also unchecked.
        boolean checked = StringUtils.isNotBlank(v) && Boolean.parseBoolean(v);
        replySwitch.setChecked(checked);
    }
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_mms);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_MmsFwdSettings));

        replySwitch = (CheckBox) findViewById(R.id.cbMmsReplySwitch);
        initSwitch();
    }

}
