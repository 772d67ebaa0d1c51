/*
 * Forwards a message by SMS. The body of the ISMS passed as the "sms" extra is prefilled, and the
 * user types or picks recipients separated by spaces. onFwdSMS sends the content to each
 * recipient, then marks an own SMS write in App and closes. The contact picker result is merged
 * into the recipient field through ContactUtils.appendMissingNumbers.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;

public class FwdSMSActivity extends BaseSubActivity {
	EditText toInput;
	EditText contentInput;
	ISMS sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forward_sms);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
		toInput = (EditText) findViewById(R.id.etFwdSMSTo);
		contentInput = (EditText) findViewById(R.id.et_fwdsms_content);

		// The keyboard is forced open only when the recipient field actually gains focus.
		if (toInput.requestFocus()) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		loadSmsFromIntent();
		setTitle(getString(R.string.titleFwdSMS));
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	/**
	 * 从传递的参数中读取消息对象
	 */
	private void loadSmsFromIntent() {
		Intent intent = this.getIntent();
		// Without extras, sms stays null: the content field stays empty and rule creation gets no
		// sender.
		if (intent != null && null != intent.getExtras()) {
			sms = (ISMS) intent.getExtras().getSerializable("sms");
			fillContent();
		}
	}

	private void fillContent() {
		if (this.contentInput != null && this.sms != null) {
			this.contentInput.setText(sms.getBody());
		}
	}

	/**
	 * Both send paths end here, so App.markOwnSmsWrite is called before the screen closes.
	 */
	private void restartAndFinish() {
		App.markOwnSmsWrite(this);
		finish();
	}

	/**
	 * 创建自动转发规则
	 */
	public void onCreateAutoFwdRule(View v) {
		Intent addRuleEditIntent = new Intent(getBaseContext(), EditRuleActivity.class);
		addRuleEditIntent.putExtra("ruleType", SmsUrls.forwardRuleType);
		// Only received messages carry a sender to prefill; for any other type the rule editor
		// opens without ruleFrom.
		if (sms != null && sms instanceof MessageIn) {
			String fromAddress = ((MessageIn)sms).getFromAddress();
			addRuleEditIntent.putExtra("ruleFrom", fromAddress);
		}
		startActivity(addRuleEditIntent);
	}

	/**
	 * 发送短信
	 */
	public void onFwdSMS(View v) {
		// Blank recipients or blank content make the button do nothing, and no message is shown.
		String to = toInput.getText().toString();
		if (to == null || to.trim().length() == 0) {
			return;
		}
		String content = contentInput.getText().toString();
		if (content == null || content.trim().length() == 0) {
			return;
		}

		// The field is split on single spaces. "5550100 5550101" sends two separate messages with
		// the same content, while "5550100" takes the single-send branch.
		if (to.indexOf(" ") == -1) { // 处理单个
			SmsForwardUtil.sendMultipartSms(this, content, to);
		} else { // 处理多个
			String[] toArr = to.split(" ");
			if (toArr != null && toArr.length > 0) {
				for (String singleTo : toArr) {
					SmsForwardUtil.sendMultipartSms(this, content, singleTo);
				}
			}
		}
		restartAndFinish();
	}

	/**
	 * 选择联系人
	 */
	public void onChooseFwdUsers(View v) {
		Intent intent = new Intent(getBaseContext(), ChooseContactsActivity.class);
		// Request code 111 ties the contact picker's result to onActivityResult below.
		startActivityForResult(intent, 111);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selected");
				String toValue = toInput.getText().toString();
				// Picked numbers are joined to the text already typed using a space, so the split
				// in onFwdSMS treats them as separate recipients.
				toValue = ContactUtils.appendMissingNumbers(toValue, selectedNumbers, " ").toString();
				toInput.setText(toValue);
				toInput.setSelected(true);
			}
		}
	}
}
