/*
 * Holds three forwarding switches, each stored as "true" or "false" in KeyValueStore:
 * "FWD_TO_SENTBOX", "fwd_set_read" and "fwd_delete_sms". onCreate applies the two stored switches
 * and sets up the sent-box checkbox with its HTML title. The sent-box box saves through a change
 * listener, while the other two are saved by the public View handlers onSwitchDeleteSMS and
 * onSwitchSetRead. Each save is reported to EventTracker, so every toggle is stored at once with
 * no separate save step.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

import java.util.HashMap;

public class EditMessageInActivity extends BaseSubActivity{
    /**
     * The stored state is applied before the listener is attached, so loading it fires no save,
     * toast or tracking event. Boolean.valueOf returns true only for "true", ignoring case.
     */
    private void initSentBoxCheckBox() {
        final CheckBox sentBox = (CheckBox) findViewById(R.id.cbSaveFwdToSentBox);
        TextView textView = (TextView) findViewById(R.id.tvTitleSaveFwdToSentBox);
        textView.setText(Html.fromHtml(this.getString(R.string.navSaveFwdToSentBox)));
        String value = KeyValueStore.getInstance(this).getValue("FWD_TO_SENTBOX");
        sentBox.setChecked(value != null && Boolean.valueOf(value));
        sentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                KeyValueStore.getInstance(EditMessageInActivity.this).putValue("FWD_TO_SENTBOX", String.valueOf(b));
                Toast.makeText(EditMessageInActivity.this, R.string.update_fwd_to_sentbox_ok, Toast.LENGTH_LONG).show();
                // The event name carries the new state, for example "set_fwd_to_sentbox_true".
                EventTracker.trackEvent("set_fwd_to_sentbox_" +  b);
            }
        });
    }

    /**
     * Unlike the sent-box check, this needs exactly "true", so "TRUE" shows unchecked. When the
     * layout has no such checkbox, the load is skipped.
     */
    private void loadSetRead() {
        CheckBox setReadCb = (CheckBox) findViewById(R.id.cbSetRead);
        if (setReadCb != null) {
            String setReadSwitchValue = KeyValueStore.getInstance(getBaseContext()).getValue("fwd_set_read");
            setReadCb.setChecked(setReadSwitchValue == null ? false : setReadSwitchValue.equals("true"));
        }
    }

    private void loadDeleteSms() {
        CheckBox deleteCb = (CheckBox) findViewById(R.id.cbDeleteSMS);
        if (deleteCb != null) {
            String deleteSwitchValue = KeyValueStore.getInstance(getBaseContext()).getValue("fwd_delete_sms");
            deleteCb.setChecked(deleteSwitchValue == null ? false : deleteSwitchValue.equals("true"));
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_messagein);
        super.onCreate(savedInstanceState);
        loadSetRead();
        loadDeleteSms();
        initSentBoxCheckBox();
        setTitle(this.getString(R.string.nav_fwd_messagein));
    }

    /**
     * The view is cast to CheckBox, and its state after the click is stored as "true" or "false".
     * The event is then tracked with the key as both event name and property. Finally, the stored
     * value is read back for the log line.
     */
    public void onSwitchDeleteSMS(View view) {
        boolean switchVal = ((CheckBox) view).isChecked();
        KeyValueStore.getInstance(getBaseContext()).putValue("fwd_delete_sms", Boolean.toString(switchVal ? true : false));

        HashMap<String,String> map =new HashMap<String,String>();
        map.put("fwd_delete_sms",""+switchVal);
        EventTracker.trackEventWithProps("fwd_delete_sms",map);
        Log.i("WoReply2", "set fwd deletesms ok,now value=" + KeyValueStore.getInstance(getBaseContext()).getValue("fwd_delete_sms"));
    }

    /**
     * Follows the same flow as onSwitchDeleteSMS, but for the "fwd_set_read" key.
     */
    public void onSwitchSetRead(View view) {
        boolean switchVal = ((CheckBox) view).isChecked();
        KeyValueStore.getInstance(getBaseContext()).putValue("fwd_set_read", Boolean.toString(switchVal ? true : false));
        HashMap<String,String> map =new HashMap<String,String>();
        map.put("fwd_set_read",""+switchVal);
        EventTracker.trackEventWithProps("fwd_set_read",map);
        Log.i("WoReply2", "set fwd setread ok,now value=" + KeyValueStore.getInstance(getBaseContext()).getValue("fwd_set_read"));
    }
}
