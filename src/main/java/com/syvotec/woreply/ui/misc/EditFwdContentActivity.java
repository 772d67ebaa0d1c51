/*
 * Settings screen for what a forwarded message contains: four checkboxes and two yes/no spinners.
 * Each control reads its stored value from KeyValueStore when the screen is created and writes
 * back from its own listener as soon as it changes, so there is no save step. Checkbox keys hold
 * the strings "true" or "false", read with Boolean.parseBoolean, except the include-owner flag,
 * which goes through OwnerForwardSwitch. The two spinners share one rule: choosing "no" for the
 * source number also stores "not contain" for the source name.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.OwnerForwardSwitch;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

public class EditFwdContentActivity extends BaseSubActivity {

    CheckBox suffixCheckBox;
    CheckBox includeOwnerCheckBox;
    CheckBox splitLongSmsCheckBox;
    CheckBox judgeFwdStateCheckBox;
    Spinner containSourceNumberSpinner;
    Spinner containSourceNameSpinner;

    /**
     * The stored state is applied before the listener is attached, so the initial setChecked does
     * not write the value back.
     */
    private void initIncludeOwnerCheckBox() {
        this.includeOwnerCheckBox = (CheckBox) findViewById(R.id.cbFwdIncludeOwner);
        boolean includeOwner = OwnerForwardSwitch.isIncludeOwner(this);
        includeOwnerCheckBox.setChecked(includeOwner);
        includeOwnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                OwnerForwardSwitch.setIncludeOwner(EditFwdContentActivity.this, isChecked);
            }
        });
    }

    /**
     * A missing key, or any value other than a case-insensitive "true", shows the box unchecked.
     * Checking the box stores "true" and also opens EditFwdSuffixActivity so the suffix text can
     * be entered; unchecking only stores "false".
     */
    private void initSuffixCheckBox() {
        this.suffixCheckBox = (CheckBox) findViewById(R.id.cbFwdSuffix);
        String enabled = KeyValueStore.getInstance(this).getValue("FWD_SIGNATURE_SWITCH");
        if (suffixCheckBox != null) {
            if (enabled != null && Boolean.parseBoolean(enabled)) {
                this.suffixCheckBox.setChecked(true);
            } else {
                this.suffixCheckBox.setChecked(false);
            }
        }
        // The listener is attached after the initial setChecked, so loading the screen neither
        // rewrites the key nor opens the suffix editor.
        suffixCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("FWD_SIGNATURE_SWITCH", String.valueOf(b));
                // Only the change to checked opens the editor; the new state has already been
                // stored at this point.
                if (b) {
                    Intent intent = new Intent(EditFwdContentActivity.this, EditFwdSuffixActivity.class);
                    startActivity(intent);
                }
            }

        });
        // Tapping the suffix row opens the editor whether or not the checkbox is checked.
        RelativeLayout rlfwdsuffix = (RelativeLayout) findViewById(R.id.rlFwdSuffix);
        if (rlfwdsuffix != null) {
            rlfwdsuffix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EditFwdContentActivity.this, EditFwdSuffixActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Same pattern as the suffix box: a missing or non-"true" value loads as unchecked, and the
     * listener attached afterwards stores each later change as "true" or "false".
     */
    private void initJudgeFwdStateCheckBox() {
        this.judgeFwdStateCheckBox = (CheckBox) findViewById(R.id.cbJudgeFwdStateByContent);
        String enabled = KeyValueStore.getInstance(this).getValue("FWDSTATE_BY_CONTENT_SWITCH");
        if (enabled != null && Boolean.parseBoolean(enabled)) {
            judgeFwdStateCheckBox.setChecked(true);
        } else {
            judgeFwdStateCheckBox.setChecked(false);
        }
        judgeFwdStateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("FWDSTATE_BY_CONTENT_SWITCH", String.valueOf(b));
            }
        });

    }

    /**
     * Unlike the other checkboxes, the listener is attached before the stored value is applied. If
     * the layout starts the box unchecked and the stored value is "true", setChecked(true) fires
     * the listener. It then rewrites "true" and records a split_long_sms_on event each time the
     * screen opens. A stored "false" or a missing value leaves the box as the layout set it.
     */
    private void initSplitLongSmsCheckBox() {
        String enabled = KeyValueStore.getInstance(this).getValue("split_long_sms");
        // The view is looked up only if the field is not already bound.
        if (splitLongSmsCheckBox == null) {
            splitLongSmsCheckBox = (CheckBox) findViewById(R.id.cbSplitLongSMS);
        }
        if (splitLongSmsCheckBox != null) {
            splitLongSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The same branch sets both the stored string and the event name, so an "on"
                    // event always pairs with a stored "true".
                    String action;
                    if (b) {
                        KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("split_long_sms", "true");
                        action = "split_long_sms_on";
                    } else {
                        KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("split_long_sms", "false");
                        action = "split_long_sms_off";
                    }
                    EventTracker.trackEvent(action);
                }
            });

        }
        if (enabled != null && enabled.length() > 0) {
            try {
                if (Boolean.parseBoolean(enabled)) {
                    if (splitLongSmsCheckBox != null) {
                        splitLongSmsCheckBox.setChecked(true);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Item 0 is "no" and item 1 is "yes". A missing value, or one equal to
     * SmsUrls.notContainSourceNumber, selects 0. Any other stored string, not only
     * SmsUrls.containSourceNumber, selects 1.
     */
    private void initContainSourceNumberSpinner() {
        String containSourceNumberValue = KeyValueStore.getInstance(this).getValue("contain_source_number");
        containSourceNumberSpinner = (Spinner) findViewById(R.id.spinnerContainSourceNumber);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.notify_contain_source_number_no));
        list.add(getString(R.string.notify_contain_source_number_yes));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        containSourceNumberSpinner.setAdapter(dataAdapter);
        if (containSourceNumberValue == null) {
            containSourceNumberSpinner.setSelection(0);
        } else {
            if (containSourceNumberValue.equals(SmsUrls.notContainSourceNumber)) {
                containSourceNumberSpinner.setSelection(0);
            } else {
                containSourceNumberSpinner.setSelection(1);
            }
        }
        containSourceNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing "no" here also forces the source-name key to
                // SmsUrls.notContainSourceName, but the name spinner on screen keeps its current
                // selection. Choosing "yes" leaves the name key untouched.
                if (i == 0) {
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_number", SmsUrls.notContainSourceNumber);
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", SmsUrls.notContainSourceName);
                } else {
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_number", SmsUrls.containSourceNumber);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    /**
     * Uses the same index mapping as the number spinner, compared against
     * SmsUrls.notContainSourceName, and reuses the number spinner's yes/no label strings. It
     * changes only the name key.
     */
    private void initContainSourceNameSpinner() {
        String containSourceNameValue = KeyValueStore.getInstance(this).getValue("contain_source_name");
        containSourceNameSpinner = (Spinner) findViewById(R.id.spinnerContainSourceName);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.notify_contain_source_number_no));
        list.add(getString(R.string.notify_contain_source_number_yes));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        containSourceNameSpinner.setAdapter(dataAdapter);
        if (containSourceNameValue == null) {
            containSourceNameSpinner.setSelection(0);
        } else {
            if (containSourceNameValue.equals(SmsUrls.notContainSourceName)) {
                containSourceNameSpinner.setSelection(0);
            } else {
                containSourceNameSpinner.setSelection(1);
            }
        }
        containSourceNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", SmsUrls.notContainSourceName);
                } else {
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", SmsUrls.containSourceName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base onCreate and before every init method. Each init
        // looks up its views by id, and they would not be found without the layout.
        setContentView(R.layout.activity_settings_fwdcontent);
        super.onCreate(savedInstanceState);
        initSuffixCheckBox();
        initIncludeOwnerCheckBox();
        initSplitLongSmsCheckBox();
        initJudgeFwdStateCheckBox();
        // The number spinner is set up before the name spinner, so the name spinner reads the
        // source-name key after the number spinner's setup.
        initContainSourceNumberSpinner();
        initContainSourceNameSpinner();
        setTitle(getString(R.string.nav_fwdcontent));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


}
