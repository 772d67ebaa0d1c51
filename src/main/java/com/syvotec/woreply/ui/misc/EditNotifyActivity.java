package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

/**
 * The notice after a forward: "notify_method" (none, a notification, or the pop-up "tan"),
 * "notify_vibrate", and "NOTIFY_FWDSMS_STATE" (the forward state in the message list). Each control
 * is written as it changes; there is no save button.
 */
public class EditNotifyActivity extends BaseSubActivity {

    private void initNotifyMethod() {
        RadioGroup methods = (RadioGroup) findViewById(R.id.rgNotifyMethod);
        String method = KeyValueStore.getInstance(this).getValue("notify_method");
        // SmsForwardUtil.notifyForward shows a notification when nothing is stored.
        if ("none".equals(method)) {
            methods.check(R.id.rbNotifyNone);
        } else if ("tan".equals(method)) {
            methods.check(R.id.rbNotifyTan);
        } else {
            methods.check(R.id.rbNotifyNotif);
        }
        methods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String value = checkedId == R.id.rbNotifyNone ? "none" : checkedId == R.id.rbNotifyTan ? "tan" : "notif";
                KeyValueStore.getInstance(EditNotifyActivity.this).putValue("notify_method", value);
            }
        });
    }

    /**
     * Only a stored "true" checks the box; the listener is attached after, so loading writes
     * nothing.
     */
    private void initSwitch(int checkBoxId, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
        checkBox.setChecked("true".equals(KeyValueStore.getInstance(this).getValue(key)));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                KeyValueStore.getInstance(EditNotifyActivity.this).putValue(key, String.valueOf(b));
            }
        });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_notify);
        super.onCreate(savedInstanceState);
        initNotifyMethod();
        initSwitch(R.id.cbNotifyVibrate, "notify_vibrate");
        initSwitch(R.id.cbNotifyFwdSmsState, "NOTIFY_FWDSMS_STATE");
        setTitle(getString(R.string.nav_notify));
    }
}
