/*
 * Lists the user's reply rules and starts their creation, editing and actions. A ReplyRuleAdapter
 * kept in a static field fills the list. initViews points it at the current activity, and it is
 * reloaded on each onResume and after a successful result for request code 5. The add submenu
 * offers three rule types, each opening EditReplyRuleActivity with that type number, and
 * context-menu choices on a rule are passed to the adapter. A local broadcast receiver is
 * registered in onCreate and removed in onDestroy. It marks the settings as changed when the
 * rules-changed broadcast carries its extra and the license is valid.
 */
package com.syvotec.woreply.ui.reply;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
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
import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreplyen.R;

public class ReplyRulesActivity extends BaseSubActivity implements
        AdapterView.OnItemClickListener {

    private ReplyRulesListView rulesListView;
    /**
     * Static, so the same adapter and its loaded rules live on across instances of this screen.
     */
    private static ReplyRuleAdapter ruleAdapter;

    /**
     * Created on first registration and reused after that.
     */
    private BroadcastReceiver rulesChangedReceiver;

    private void registerRulesReceiver() {
        if (rulesChangedReceiver == null) {
            rulesChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra uses the action name as its key, and a broadcast without it is
                    // ignored.
                    String smsBody = intent.getStringExtra("com.syvotec.wozhuan3.RULES_CHANGED");
                    if (smsBody != null) {
                        try {
                            // Any exception from the license check or the mark is swallowed, so
                            // the receiver never throws.
                            if (LicenseManager.isLicenseValid(ReplyRulesActivity.this)) {
                                SettingsBackup.markLastChanged(ReplyRulesActivity.this);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            };
        }
        // Unregistering first means a repeated call leaves just one registration. Unregistering a
        // receiver that was never registered does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(rulesChangedReceiver,
                new IntentFilter("com.syvotec.wozhuan3.RULES_CHANGED"));
    }

    private void setupButtons() {
        // The test button opens the rule tester, and the second button asks for confirmation
        // before opening the shop page.
        TextView btnTest = (TextView)findViewById(R.id.tvBtnRuleTest);
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReplyRulesActivity.this, EditTestReplyRuleActivity.class);
                startActivity(intent);
            }
        });
        TextView btnDingzhi = (TextView)findViewById(R.id.tvBtnRuleDingzhi);
        btnDingzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.show(ReplyRulesActivity.this, R.string.confirm_title, R.string.confirm_dingzhi, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int whichBtn) {
                        // Only OK opens the shop page.
                        if (whichBtn == ConfirmDialog.OK) {
                            openDingzhiShop();
                        }
                    }
                });
            }
        });
    }

    private void openDingzhiShop() {
            // The URL comes from a string resource and opens in whatever app handles ACTION_VIEW.
            Uri uri = Uri.parse(this.getString(R.string.shop_dingzhi_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    protected void initViews() {
        // Created only when absent, so a new activity instance reuses the static adapter;
        // setActivity then points it at this instance.
        if (ruleAdapter == null) {
            ruleAdapter = new ReplyRuleAdapter(this);
        }
        ruleAdapter.setActivity(this);
        if (rulesListView ==null) {
        rulesListView = (ReplyRulesListView) findViewById(R.id.lvRules);
        }
        rulesListView.setAdapter(ruleAdapter);
        // The ListView shows lvRulesEmpty instead of the list while the adapter is empty.
        rulesListView.setEmptyView(findViewById(R.id.lvRulesEmpty));
        TextView btnDing = (TextView)findViewById(R.id.tvBtnRuleDingzhi);
        btnDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.show(ReplyRulesActivity.this, R.string.confirm_title, R.string.confirm_dingzhi, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int whichBtn) {

                    }
                });
            }
        });
        rulesListView.setOnItemClickListener(this);
        TextView tvMatchDesc = (TextView) findViewById(R.id.lvRulesDesc);
        // String.format with no arguments still processes % escapes, so a "%%" in the resource
        // becomes "%". The result is then parsed as HTML.
        tvMatchDesc.setText(Html.fromHtml(String.format(getString(R.string.rules_match_desc))));
        setupButtons();
    }

    public ReplyRuleAdapter getRuleAdapter() {
        return ruleAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 5 refreshes the list and rebinds the buttons.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            ((ReplyRuleAdapter) getRuleAdapter()).reloadRules();
            setupButtons();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the row position, which the adapter maps to its rule. If there is no
        // rule there, the item is reported as not handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int itemPos = info.position;
        ReplyRule rule = ruleAdapter.getRuleAt(itemPos);
        if (rule == null) {
            return false;
        }
        // Ids 1 and 2 ask the adapter to confirm that action on the rule, 3 opens it for editing
        // and 4 only logs. Other ids go to the base class.
        switch (item.getItemId()) {
            case 1:
                Log.i("WoReply2", "Item 1a was chosen " + rule.getDescription());
                ((ReplyRuleAdapter) getRuleAdapter()).confirmRuleAction(1, rule);
                return true;
            case 2:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());

                ((ReplyRuleAdapter) getRuleAdapter()).confirmRuleAction(2, rule);
                return true;
            case 3:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());

                ((ReplyRuleAdapter) getRuleAdapter()).editRule(rule);
                return true;
            case 4:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so views looked up during the base setup
        // already exist.
        setContentView(R.layout.activity_reply_rules);
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
        initViews();
        registerRulesReceiver();
        setTitle(getString(R.string.rule_list_title));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads every time the screen comes back, so edits made in other screens appear.
        if (ruleAdapter != null) {
            ruleAdapter.reloadRules();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver no longer points at a finishing
        // activity.
        if (rulesChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void onHelpFwd(View view) {
        // A fixed help address. If the browser cannot start, for example when no app handles the
        // link, a toast is shown instead of a crash.
        String sUrl = "https://www.app-help.example/en/autoReply?t=help_setup";
        Uri uri = Uri.parse(sUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 1) {
            // For types 1 and 2, the call-log permission is requested when missing, unless
            // AppUtils.isChannelExact holds. The editor opens right away either way, without
            // waiting for the answer.
            if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}) && !AppUtils.isChannelExact(this)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_CALL_LOG);
            }
            // ruleType carries the menu item id, 1 to 3, matching the items built in
            // onPrepareOptionsMenu.
            Intent recReplyRuleEdit = new Intent(getBaseContext(),EditReplyRuleActivity.class);
            recReplyRuleEdit.putExtra("ruleType",1);
            startActivity(recReplyRuleEdit);
        }
        if (item.getItemId() == 2) {
            if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}) && !AppUtils.isChannelExact(this)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_CALL_LOG);
            }
            Intent recReplyRuleEdit = new Intent(getBaseContext(),EditReplyRuleActivity.class);
            recReplyRuleEdit.putExtra("ruleType",2);
            startActivity(recReplyRuleEdit);
        }
        if (item.getItemId() == 3) {
            // Type 3 opens the editor without any permission check.
            Intent smsReplyRuleEdit = new Intent(getBaseContext(),EditReplyRuleActivity.class);
            smsReplyRuleEdit.putExtra("ruleType",3);
            startActivity(smsReplyRuleEdit);
        }

        // The base class still gets every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first and rebuilt from scratch each time it is prepared, so items
        // never pile up.
        menu.clear();
        // An untitled submenu shown as the add icon. Its three entries use ids 1, 2 and 3,
        // labelled by ReplyRule.getRuleTypeString.
        SubMenu sub = menu.addSubMenu("");
        sub.setIcon(R.drawable.ic_add);
        sub.add(0, 1, 0, ReplyRule.getRuleTypeString(getBaseContext(), 1));
        sub.add(0, 2, 0, ReplyRule.getRuleTypeString(getBaseContext(), 2));
        sub.add(0, 3, 0, ReplyRule.getRuleTypeString(getBaseContext(), 3));
        MenuItem mi = sub.getItem();
        // Always placed in the action bar rather than the overflow.
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public void onShowHelp(View view) {
        String helpTitle = getString(R.string.help_title_rule);
        // Passes the help title as a resolved string and the help content as a resource id.
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle",helpTitle);
        intent.putExtra("helpContentResId",R.string.help_content_rule);
        startActivity(intent);
    }
}
