/*
 * Shows one message passed as the "smsIn" extra and offers actions on it and on its counterpart
 * number. These are reply, call, forward, copy, share, create a forward rule and delete all
 * messages with that number. loadMessage fills the sms and number fields that every later action
 * reads, marking an unread received message as read. Type 0 marks a received message throughout,
 * so replies go only to incoming messages. Actions that write to the SMS store finish through
 * restartAndFinish.
 */
package com.syvotec.woreply.ui.misc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.brirodor.base.util.PermissionUtils;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

import java.util.List;

/**
 * UI：消息细节，主要呈现一条消息及相关操作
 */
public class NewMessageDetailActivity extends BaseSubActivity {
	public RelativeLayout numbersLayout;
	EditText replyInput;
	ISMS sms;
	/** The other party: the sender of a received message, the recipient of a sent one. */
	String number;
	TextView bodyView;
	TextView timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_messagedetail);
		super.onCreate(savedInstanceState);
		this.numbersLayout = (RelativeLayout) findViewById(R.id.rlNumbersOfDetail);
		loadMessage();
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submenu holds item 2 (call), 4 (create rule), 7 (copy) and 8 (forward).
		// onOptionsItemSelected matches on these ids, and the order arguments sort the items in
		// that sequence.
		SubMenu subMenu = menu.addSubMenu(
				"overflow_of_sms_session_flow").setIcon(R.drawable.ic_menu);
		subMenu.add(0, 2, 1, this.getString(R.string.title_call));
		subMenu.add(0, 4, 3,
				this.getString(R.string.strCreateRuleTitle));
		subMenu.add(0, 7, 6, this.getString(R.string.sms_contextmenu_copy));
		subMenu.add(0, 8, 7,
				this.getString(R.string.messages_contextmenu_fwd));
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // 即Android:showAsAction="always"
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each branch logs a named event before acting. The checks are independent ifs, so the
		// base class still receives every selection.
		if (item.getItemId() == 2) { //拨打电话
			EventTracker.trackEvent("sms detail call");
			call();
		}
		if (item.getItemId() == 4) { // 生成规则
			EventTracker.trackEvent("sms detail create fwd rule");
			Intent addRuleEditIntent = new Intent(getBaseContext(), EditRuleActivity.class);
			addRuleEditIntent.putExtra("ruleType", SmsUrls.forwardRuleType);
			// The rule is prefilled with the counterpart number, which for a sent message is the
			// recipient rather than a sender.
			addRuleEditIntent.putExtra("ruleFrom", number); //自动设置规则发件人
			startActivity(addRuleEditIntent);
		}
		if (item.getItemId() == 5) { //清空会话
			EventTracker.trackEvent("sms detail delete session");
			ConfirmDialog.show(this, null, getString(R.string.confirm_delete_all),
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(int which) {
							// Deletion runs only for OK.
							if (which == ConfirmDialog.OK) {
								SmsForwardUtil.deleteSmsByAddress(NewMessageDetailActivity.this, number);
								restartAndFinish();
							}
						}
					});
		}
		if (item.getItemId() == 7) { //复制
			EventTracker.trackEvent("sms detail copy");
			// The toast appears only when the copy helper reports success.
			if (SmsForwardUtil.copyToClipboard(this, this.sms)) {
				Toast.makeText(this, R.string.copyToClipboardOk, Toast.LENGTH_LONG).show();
			}
		}
		if (item.getItemId() == 8) { //跳转转发
			EventTracker.trackEvent("sms detail fwd");
			Intent intentToFwd = new Intent(this, FwdSMSActivity.class);
			// The whole ISMS is passed as a Serializable extra under "sms", the key FwdSMSActivity
			// reads.
			intentToFwd.putExtra("sms", this.sms);
			startActivity(intentToFwd);
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadMessage() {
		Intent intent = this.getIntent();
		// With no extras the screen closes at once; with extras but no "smsIn", it stays open with
		// empty views.
		if (intent != null && null != intent.getExtras()) {
			ISMS smsIn = (ISMS) intent.getExtras().getSerializable("smsIn");
			if (smsIn != null) {
				this.sms = smsIn;
				// For a received message (type 0) the counterpart is the sender; otherwise it is
				// the recipient.
				this.number = smsIn.getType() == 0 ? smsIn.getFromAddress() : smsIn.getToAddress();
				if (this.sms.getType() == 0) {
					// Only unread received messages are marked, by message id, so reopening an
					// already-read message writes nothing.
					if (this.sms instanceof MessageIn && ((MessageIn) this.sms).isUnRead()) {
						SmsForwardUtil.markSmsRead(this.getBaseContext(), smsIn.getMessageId());
					}
				}
				showMessageDetails();
			}

		} else {
			finish();
		}
	}

	private void showMessageDetails() {
		// Each view is looked up and filled only once. A second call leaves the body and time
		// unchanged and only refreshes the title.
		if (bodyView == null) {
			bodyView = (TextView) findViewById(R.id.tvSMSIn);
			if (bodyView != null) {
				bodyView.setText(sms.getBody());
			}
		}
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.tvSMSInTime);
			if (timeView != null) {
				timeView.setText(TimeUtil.formatFullTime(this, sms.getOccurTime()));
			}
		}
		// With a contact match the title reads name plus number in parentheses, e.g.
		// "Office(5550100)"; otherwise it is just the number.
		String contactName = ContactUtils.findContactNameByNumber(this, number);
		String titleValue = number;
		if (contactName != null) {
			titleValue = contactName + "(" + number + ")";
		}
		this.setTitle(titleValue);
	}

	/**
	 * 回复短信
	 */
	public void onReply(View v) {
		// For a sent message the reply button does nothing, silently.
		if (sms.getType() != 0) return; //仅能对收件箱消息回复

		replyInput = (EditText) findViewById(R.id.etReply);
		if (replyInput != null) {
			String content = replyInput.getText().toString();
			// Any non-empty text is sent, including text of only spaces; empty text shows a toast
			// and keeps the screen open.
			if (content != null && content.length() > 0 && sms instanceof MessageIn) {
				SmsForwardUtil.sendMultipartSmsWithReport(this, content, ((MessageIn) this.sms).getFromAddress());
				restartAndFinish();
				return;
			}
			Toast.makeText(this, R.string.no_reply_content, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 跳转到规则编辑界面
	 */
	public void onCreateFwdRule(View v) {
		Intent addRuleEditIntent = new Intent(getBaseContext(), EditRuleActivity.class);
		addRuleEditIntent.putExtra("ruleType", SmsUrls.forwardRuleType);
		addRuleEditIntent.putExtra("ruleFrom", number);
		startActivity(addRuleEditIntent);
	}

	private void restartAndFinish() {
		// Exceptions from markOwnSmsWrite are ignored so the screen still closes.
		try {
			App.markOwnSmsWrite(this);
		} catch (Exception ex) {
		}
		finish();
	}

	public void onDeleteAll(View v) {
		ConfirmDialog.show(this,
				null,
				getString(R.string.confirm_delete_all),
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(int which) {
						// Deleting removes every stored message for this number, not just the one
						// shown, and then closes the screen.
						if (which == ConfirmDialog.OK) {
							SmsForwardUtil.deleteSmsByAddress(NewMessageDetailActivity.this, number);
							restartAndFinish();
						}
					}
				});
	}

	/**
	 * 拨打电话
	 */
	public void onCall(View v) {
		call();
	}

	/**
	 * Calls the number, asking for CALL_PHONE first when the app lacks it.
	 */
	private void call() {
		// When the permission is already held, the call starts directly. Otherwise the call waits
		// for the grant result and is dropped if the permission is refused.
		if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.CALL_PHONE})) {
			PermissionUtils.requestPermissions(this, new MultiplePermissionsListener() {
				@Override
				public void onPermissionsChecked(MultiplePermissionsReport report) {
					if (report.areAllPermissionsGranted()) {
						CallLogHelper.callNumber(NewMessageDetailActivity.this, number);
					}
				}

				@Override
				public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
					// Continuing the request lets the system dialog appear without showing a
					// custom rationale first.
					token.continuePermissionRequest();
				}
			}, Manifest.permission.CALL_PHONE);
			return;
		}
		CallLogHelper.callNumber(this, number);
	}

	/**
	 * 分享
	 */
	public void onShare(View v) {
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.setType("text/plain");
		String content = sms.getBody();
		share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share_intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser lets the user pick any app that accepts plain text; the subject is set to
		// the app name.
		share_intent = Intent.createChooser(share_intent, getString(R.string.share_to_wx));
		startActivity(share_intent);
	}
}
