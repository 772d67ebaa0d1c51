/*
 * Screen listing the forwarding rules, with an add menu for each rule type, a context menu per
 * rule, and buttons for a rule test and a shop page. The list adapter is held in a static field,
 * so it outlives any single activity instance. initListView reuses the adapter and points it at
 * the current activity, and onResume reloads its rules. Delete and toggle go through
 * showConfirmDialog, which on OK calls handleConfirmAction with the same action code, while edit
 * and history check act at once. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, marks settings as changed whenever a rules-changed broadcast arrives
 * and the license is valid.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreplyen.R;

public class RulesActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {
	/**
	 * Static, so it is shared by every instance of this activity and kept after onDestroy. Each
	 * new instance must call setActivity on it, as initListView does.
	 */
	private static RuleListAdapter rulesAdapter;
	private BroadcastReceiver rulesChangedReceiver;
	private RulesListView rulesListView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Called from initListView and again after a successful result with request code 5.
	 * setOnClickListener replaces any earlier listener, so repeated calls do not stack handlers.
	 */
	private void bindButtons() {
		TextView btnRuleTest = (TextView) findViewById(R.id.tvBtnRuleTest);
		btnRuleTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RulesActivity.this, EditTestRuleActivity.class);
				startActivity(intent);
			}
		});

		TextView btnDingzhi = (TextView) findViewById(R.id.tvBtnRuleDingzhi);
		btnDingzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.show(RulesActivity.this, R.string.confirm_title, R.string.confirm_dingzhi, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(int which) {
						// Only OK opens the shop page.
						if (which == ConfirmDialog.OK) {
							openDingzhiShop();
						}
					}
				});
			}
		});
	}

	private void openDingzhiShop() {
		Uri uri = Uri.parse(getString(R.string.shop_dingzhi_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}


	/**
	 * Action 1 asks to delete the rule and action 2 asks to toggle it; the rule's description is
	 * appended to the message after "--". Any other code sets no message. Because the dialog is
	 * not cancelable, back does not close it, and it closes only through its two buttons.
	 */
	public void showConfirmDialog(final int action, final Rule rule) {
		final AlertDialog alertDialog = new AlertDialog.Builder(RulesActivity.this).create();
		alertDialog.setCancelable(false);
		switch (action) {
		case 1:
			alertDialog.setMessage(getString(R.string.confirm_rule_delete) + "--" + rule.getDescription());
			break;
		case 2:
			alertDialog.setMessage(getString(R.string.confirm_rule_disableEnable) + "--" + rule.getDescription());
			break;
		}
		alertDialog.setTitle(R.string.rules_confirm_dialog_title);
		// setButton fills the positive slot and setButton2 the negative one. OK runs the action
		// before dismissing.
		alertDialog.setButton(getString(R.string.confirm_ok),
				new DialogInterface.OnClickListener() {
			@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("WoReply2", "you confirm ok");
						handleConfirmAction(action, rule);
						dialog.dismiss();
					}
		});
		alertDialog.setButton2(getString(R.string.confirm_cancel),
				new DialogInterface.OnClickListener() {
			@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("WoReply2", "you confirm cancel");
						dialog.dismiss();
					}
		});
		alertDialog.show();
	}
	
	private void registerRulesReceiver() {
		// Created only once per instance, so the same object can be unregistered later.
		if (rulesChangedReceiver == null) {
			rulesChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The extra is keyed by the same string as the action, and broadcasts without
					// it are ignored.
					String fileName = intent.getStringExtra("com.syvotec.wozhuan3.RULES_CHANGED");
					if (fileName != null ) {
						try {
							// Any exception from the license check or the backup marker is logged
							// here and does not propagate out of onReceive.
							if (LicenseManager.isLicenseValid(RulesActivity.this)) {
								SettingsBackup.markLastChanged(RulesActivity.this);
							}
						} catch (Exception e) {
							AppLog.logError("", e);
						}
					}
				}
			};
		}

		// Unregistering first means a repeated call leaves one registration instead of two.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(rulesChangedReceiver, new IntentFilter("com.syvotec.wozhuan3.RULES_CHANGED"));
	}

	/**
	 * There are three outcomes. A rule without the history flag only shows the
	 * rule_not_checkhistory toast. With the flag and an expired trial, the method returns with no
	 * toast and no check. Otherwise it starts the asynchronous check and shows
	 * rule_start_checkhistory.
	 */
	public void startHistoryCheck(final Rule rule) {
		int info = R.string.rule_not_checkhistory;
		if (rule.isCheckUnFwdHistory()) {
			if (LicenseManager.isTrialExpired(this)) {
				return;
			}
			SmsForwardUtil.checkRuleAsync(this, rule);
			info = R.string.rule_start_checkhistory;
		}
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs after confirmation: 1 deletes through the adapter, 2 toggles the rule and 3 opens the
	 * editor, and each shows a long toast. An unknown code returns before any toast is made.
	 */
	protected void handleConfirmAction(int action, Rule rule) {
		Toast toast = null;
		switch (action) {
		case 1:
			rulesAdapter.deleteRule(rule);
			toast = Toast.makeText(getBaseContext(), R.string.delete_rule_ok, Toast.LENGTH_LONG);
			break;
		case 2:
			rulesAdapter.toggleRule(rule);
			toast = Toast.makeText(getBaseContext(), R.string.disableEnable_rule_ok, Toast.LENGTH_LONG);
			break;
		case 3:
			openEditRule(rule);
			toast = Toast.makeText(getBaseContext(), R.string.disableEnable_rule_ok, Toast.LENGTH_LONG);
			break;
		default:
			return;
		}
		if (toast != null) {
			toast.show();
		}
	}

	/**
	 * Each rule field is copied into its own extra rather than sending one serialized rule. Values
	 * from the rule's Json and JsonString getters travel as strings.
	 */
	public void openEditRule(final Rule rule) {
		Intent intent = new Intent(RulesActivity.this, EditRuleActivity.class);
		intent.putExtra("ruleMD5", rule.getRuleMD5());
		intent.putExtra("ruleDesc", rule.getDescription());
		intent.putExtra("ruleFrom", rule.getFrom());
		intent.putExtra("ruleFromContent", rule.getFromContent());
		intent.putExtra("ruleType", rule.getType());
		intent.putExtra("ruleTo", rule.getTo());
		intent.putExtra("fwdToWeb", rule.isToWeb());
		intent.putExtra("ruleCreateTime", rule.getCreateTime());

		intent.putExtra("ruleFromNumberLike", rule.isFromNumberLike());
		intent.putExtra("ruleFromNumberMatchType", rule.getFromNumberMatchType());
		intent.putExtra("ruleFromContentMatchType", rule.getFromContentMatchType());
		intent.putExtra("ruleFromContentCaseInsensitive", rule.isFromContentCaseInsensitive());
		intent.putExtra("ruleExcludeNumbers", rule.getExcludeNumbers());
		intent.putExtra("ruleExcludeKeywords", rule.getExcludeKeywords());
		intent.putExtra("groups", rule.getGroups());

		intent.putExtra("ruleTimeRange", rule.getTimeRangeJsonString());

		intent.putExtra("ruleReplaceRule", rule.getReplaceRuleJsonString());
		intent.putExtra("ruleReplaceRuleDynamic", rule.getReplaceRuleDynamicJsonString());

		intent.putExtra("ruleEmails", rule.getToEmailAddresses());
		intent.putExtra("ruleTelegrams", rule.getFwdTelegramTargetUsernames());
		intent.putExtra("checkUnFwdHistory", rule.isCheckUnFwdHistory());
		intent.putExtra("deleteOrigin", rule.isDeleteOriginSMS());
		intent.putExtra("readAfterFwd", rule.isReadAfterFwd());
		intent.putExtra("fwdByNet", rule.isFwdByNet());
		intent.putExtra("fwdBySms", rule.isToSms());
		intent.putExtra("onlyFwdContacts", rule.isOnlyFwdContacts());
		intent.putExtra("onlyFwdContactGroups", rule.isOnlyFwdContactGroups());
		intent.putExtra("onlyFwdUnRead", rule.isOnlyFwdUnRead());
		// The limit is passed as text via String.valueOf, so the receiving side must read it with
		// getStringExtra rather than a numeric getter.
		intent.putExtra("fwdUnReadTimeLimit", String.valueOf(rule.getUnReadTimeLimit()));

		intent.putExtra("fwdWx", rule.isFwdWx());
		intent.putExtra("fwdWxNumbers", rule.getFwdWxNumbersJson());
		intent.putExtra("fwdByNetNumbers", rule.getFwdByNetNumberJson());
		intent.putExtra("fwdByNetOld", rule.isFwdByNetOld());

		intent.putExtra("isCustomTemplate", rule.isCustomTemplate());
		intent.putExtra("customTemplateContent", rule.getCustomTemplateContent());

		intent.putExtra("isFwdContentSettings", rule.isFwdContentSettings());
		intent.putExtra("fwdContentSettingsJson", rule.getFwdContentSettingsJson());

		startActivity(intent);
	}

	@Override
	protected String[] getRequiredPermissions() {
		return AppUtils.getRequiredPermissions(this);
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	protected void initListView() {
		// Created only the first time; later instances reuse it.
		if (rulesAdapter == null) {
			rulesAdapter = new RuleListAdapter(this);
		}
		// Points the shared adapter at this instance each time, since an earlier instance may have
		// created it.
		rulesAdapter.setActivity(this);
		if (rulesListView == null) {
			rulesListView = (RulesListView) findViewById(R.id.lvRules);
		}
		rulesListView.setAdapter(rulesAdapter);
		// The empty view is shown instead of the list while the adapter reports no rows.
		rulesListView.setEmptyView(findViewById(R.id.lvRulesEmpty));

		TextView btnDingzhi = (TextView) findViewById(R.id.tvBtnRuleDingzhi);
		// bindButtons, called at the end of this method, sets another click listener on this same
		// button, and that later setOnClickListener call replaces this one.
		btnDingzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.show(RulesActivity.this, R.string.confirm_title, R.string.confirm_dingzhi, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(int which) {
					}
                });
			}
		});
		rulesListView.setOnItemClickListener(this);
        bindButtons();
	}

	public RuleListAdapter getRulesAdapter() {
		return rulesAdapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK reloads the list and rebinds the buttons; other
		// results are ignored.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				getRulesAdapter().reloadRules();
				bindButtons();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row. If the adapter returns no rule for it, handling
		// ends with false.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		final Rule rule = rulesAdapter.getRule(pos);
		if (rule == null) {
			return false;
		}
		// Ids 1 and 2 go through a confirmation dialog, ids 3 and 4 act at once, and any other id
		// goes to the superclass.
		switch (item.getItemId()) {
		case 1:
			Log.i("WoReply2", "Item 1a was chosen " + rule.getDescription());
			showConfirmDialog(1, rule);

			return true;
		case 2:
			Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
			showConfirmDialog(2, rule);

			return true;
		case 3:
			Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
			openEditRule(rule);
			return true;
		case 4:
			Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
			startHistoryCheck(rule);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initListView looks up the list and buttons by id, so the layout must be set before it
		// runs.
		setContentView(R.layout.activity_rules);
		super.onCreate(savedInstanceState);
		initListView();
		registerRulesReceiver();
		setTitle(getString(R.string.rule_list_title));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onHelpFwd(View view) {
		// One help address is used by default and another when AppUtils.isChannelTwo is true.
		String url = "http://www.helpsite.example?t=help";
		Uri uri = Uri.parse(url);

		if (AppUtils.isChannelTwo(this)) {
			uri = Uri.parse("https://www.helpsite.example/en/?t=help_setup");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws when no app can open the link, and that case shows the
		// openweb_failed toast instead of crashing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Ids 1, 2 and 3 open the editor directly with the matching rule type, and id 5 asks for
     * confirmation first and passes rule type 3. The checks are separate ifs, but an item carries
     * one id, so at most one branch runs. super is called afterwards in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	if (item.getItemId() == 1) {
    		Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
    		intent.putExtra("ruleType", SmsUrls.RULE_TYPE_FIRST);
    		startActivity(intent);
    	}

		if (item.getItemId() == 5) {
			ConfirmDialog.show(RulesActivity.this, R.string.confirm_title, R.string.confirm_rule_any, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm(int which) {
					if (which == ConfirmDialog.OK) {
						Intent intent = new Intent(RulesActivity.this, EditRuleActivity.class);
						intent.putExtra("ruleType", 3);
						startActivity(intent);
					}
				}
			});
		}
    	if (item.getItemId() == 2) {
    		Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
    		intent.putExtra("ruleType", SmsUrls.RULE_TYPE_SECOND);
    		startActivity(intent);
    	}
    	if (item.getItemId() == 3) {
    		Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
    		intent.putExtra("ruleType", SmsUrls.RULE_TYPE_THIRD);
    		startActivity(intent);
    	}

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared and rebuilt each time it is prepared, so the items are not added
    	// twice.
    	menu.clear();
        // A single add icon holds four choices. Their ids 1, 2, 3 and 5 are the ones
        // onOptionsItemSelected checks.
        SubMenu subMenu1 = menu.addSubMenu("").setIcon(R.drawable.ic_add_white);
        subMenu1.add(0, 1, 0, Rule.getRuleTypeString(getBaseContext(), SmsUrls.RULE_TYPE_FIRST));
        subMenu1.add(0, 2, 0, Rule.getRuleTypeString(getBaseContext(), SmsUrls.RULE_TYPE_SECOND));
        subMenu1.add(0, 3, 0, Rule.getRuleTypeString(getBaseContext(), SmsUrls.RULE_TYPE_THIRD));
		subMenu1.add(0, 5, 0, Rule.getRuleTypeString(getBaseContext(), 3));
        // Shows the add submenu in the toolbar when there is room.
        subMenu1.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	
        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the adapter's rules each time the screen returns to the foreground.
		if (rulesAdapter != null) {
			rulesAdapter.reloadRules();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the local receiver. The static adapter is left in place for the next
		// instance.
		if (rulesChangedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
		}
		super.onDestroy();
	}
}
