/*
 * Shows the retry switch, interval and check-minutes fields filled from RetryScheduler, and on
 * save validates both numbers, stores them, reschedules the alarm and closes the screen. Values
 * are loaded once in onCreate, so changes made elsewhere while the screen is open are not reread.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.util.RetryScheduler;
import com.syvotec.woreplyen.R;

public class EditRetryActivity extends BaseSubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_retry_settings);
		super.onCreate(savedInstanceState);
		loadRetrySettings();
		setTitle(getString(R.string.navRetry));
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected boolean showsHomeButton() {
		return false;
	}

	/**
	 * 加载重试设置
	 */
	private void loadRetrySettings() {
		CheckBox switchCheckBox = (CheckBox) findViewById(R.id.cbRetrySwitch);
		switchCheckBox.setChecked(RetryScheduler.isEnabled(this));
		loadRetryIntervals();
	}

	/**
	 * 加载重试间隔
	 */
	private void loadRetryIntervals() {
		EditText retryIntervalInput = (EditText) findViewById(R.id.etRetryInterval);
		// Stored values are shown as plain decimal text, so the save path parses the same digits
		// back.
		retryIntervalInput.setText(String.valueOf(RetryScheduler.getInterval(this)));
		EditText retryCheckMinsInput = (EditText) findViewById(R.id.etRetryCheckMins);
		retryCheckMinsInput.setText(String.valueOf(RetryScheduler.getCheckMinutes(this)));
	}

	/**
	 * 保存重试设置
	 */
	public void onSaveRetrySettings(View v) {
		final EditText retryIntervalInput = (EditText) findViewById(R.id.etRetryInterval);
		final EditText retryCheckMinsInput = (EditText) findViewById(R.id.etRetryCheckMins);
		CheckBox switchCheckBox = (CheckBox) findViewById(R.id.cbRetrySwitch);
		// 检查检查间隔和等待时间是否符合要求
		String retryInterval = retryIntervalInput.getText().toString().trim();
		String retryCheckMins = retryCheckMinsInput.getText().toString().trim();
		boolean isOk = true;
		int intervalValue = 0;
		// A parse failure leaves intervalValue at 0, which the check below rejects. This covers
		// blank text, and also digits too large for an int such as "99999999999".
		try {
			intervalValue = Integer.parseInt(retryInterval);
		} catch (Exception ex) {
		}
		// The interval must be all digits and at least 10: "9" fails and "10" passes.
		if (StringUtils.isBlank(retryInterval) || !StringUtils.isDigits(retryInterval) ||
		    intervalValue < 10) {
			isOk = false;
		}
		int checkMinsValue = 0;
		try {
			checkMinsValue = Integer.parseInt(retryCheckMins);
		} catch (Exception ex) {
		}
		// Check minutes are validated only when the interval has already passed, and must be at
		// least 5, so "4" fails.
		if (isOk && (StringUtils.isBlank(retryCheckMins) || !StringUtils.isDigits(retryCheckMins) ||
		    checkMinsValue < 5)) {
			isOk = false;
		}
		if (!isOk) {
			Toast.makeText(this, R.string.bad_retry_params, Toast.LENGTH_LONG).show();
			return;
		}
		// 保存重试设置
		RetryScheduler.saveSettings(this, switchCheckBox.isChecked(), retryInterval, retryCheckMins);
		// The alarm is rescheduled only after a successful save; rejected input leaves both
		// settings and alarm untouched.
		RetryScheduler.scheduleAlarm(this);
		Toast.makeText(this, R.string.save_ok, Toast.LENGTH_LONG).show();
		finish();
	}
}
