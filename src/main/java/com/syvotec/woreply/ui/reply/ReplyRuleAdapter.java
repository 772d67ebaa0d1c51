/*
 * Backs a list of stored reply rules and handles the actions for each row. The adapter reads the
 * rules from a shared ReplyRuleStore when it is built and again in reloadRules. getView draws each
 * rule into a ReplyRuleDetailView row and wires the row's taps. A tap opens EditReplyRuleActivity
 * for that rule, and a long press shows a dialog menu whose choice passes through
 * handleMenuChoice, then confirmRuleAction, then runRuleAction. Delete and toggle change the
 * in-memory list first, notify the list view, and then write the change to the store.
 */
package com.syvotec.woreply.ui.reply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.ui.ThemedDialog;
import com.syvotec.woreplyen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReplyRuleAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares one inflater. Whichever instance was built or had
     * setActivity called most recently supplies the context that getView uses in all of them.
     */
    private static LayoutInflater inflater = null;
    private List<ReplyRule> rules = null;
    /**
     * One store shared by all adapter instances, created when the class loads.
     */
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();
    private Activity activity;
    Dialog contextDialog;
    ListView contextMenuList;
    ArrayAdapter<String> menuAdapter;
    /**
     * Labels for the long-press menu. Their order must match the positions that handleMenuChoice
     * checks: edit, delete, then disable.
     */
    private ArrayList<String> menuItems;
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * menuItems is always null at this point, so each adapter builds its labels once from the
     * given activity's strings. If getAllRules returns null, the adapter logs zero rules and
     * getCount reports an empty list.
     */
    public ReplyRuleAdapter(Activity mainActivity) {
        super();
        activity = mainActivity;
        inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (menuItems == null) {
            menuItems = new ArrayList<String>();
            menuItems.add(mainActivity.getString(R.string.settings_contextmenu_edit));
            menuItems.add(mainActivity.getString(R.string.settings_contextmenu_delete));
            menuItems.add(mainActivity.getString(R.string.settings_contextmenu_disable));
        }
        rules = ruleStore.getAllRules(mainActivity);
        AppLog.logToFile("got rules " + (rules == null ? 0 : rules.size()));
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    /**
     * Returns the position boxed as an Integer, not the rule; use getRuleAt to get the ReplyRule.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // Reuses the recycled row when the list passes one in. Inflating with a null parent means
        // the root's layout parameters from the XML are not applied.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.rule_list_item3, null);
        }
        ReplyRuleDetailView detailView = (ReplyRuleDetailView) view.findViewById(R.id.rdv);
        TextView tvRuleDesc = detailView.getTvRuleDesc();
        TextView tvRuleImageText = detailView.getTvRuleImageText();
        TextView tvRuleReplyContent = detailView.getTvRuleReplyContent();
        final ReplyRule rule = rules.get(position);
        // Text and listeners are set only when the rule exists and the row has a reply-content
        // view. Each listener captures this row's rule, so a reused row gets new listeners on
        // every call.
        if (rule != null && tvRuleReplyContent != null) {
            tvRuleImageText.setText(rule.getRuleTypeString(activity.getBaseContext()));
            tvRuleDesc.setText(rule.getDescription());
            tvRuleReplyContent.setText(rule.getReplyContent());
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        editRule(rule);
                    } catch (Exception ex) {
                        AppLog.logError("", ex);
                    }
                }
            });
            detailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showContextMenu(rule);
                    EventTracker.trackEvent("smsout long click");
                    return true;
                }
            });
        }
        // The icon is set on every call, so a reused row that last showed a disabled rule goes
        // back to the settings icon. For a disabled rule, the disabled label replaces the type
        // label set above and the pause icon is used.
        int resImg = R.drawable.ic_action_settings;
        if (rule != null && !rule.isEnable()) {
            tvRuleImageText.setText(activity.getString(R.string.rule_disabled));
            resImg = R.drawable.ic_pause;
        }
        detailView.setIvTitleImageResId(resImg);
        return view;
    }

    /**
     * Returns null only when no list was loaded. A position outside the list throws
     * IndexOutOfBoundsException from List.get.
     */
    public ReplyRule getRuleAt(int position) {
        if (rules == null) {
            return null;
        } 
        return rules.get(position);
    }

    public void reloadRules() {
        // Reads through the base context, whereas the constructor passed the activity itself.
        this.rules = ruleStore.getAllRules(activity.getBaseContext());
        notifyDataSetChanged();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK or Cancel, and only OK calls
     * runRuleAction with the same action and rule. Action 1 shows the delete prompt and action 2
     * the enable/disable prompt, each followed by "--" and the rule's description. Any other value
     * gets no message, but OK still passes it on to runRuleAction.
     */
    public void confirmRuleAction(final int action, final ReplyRule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        switch (action) {
            case 1:
                dialog.setMessage(activity.getString(R.string.confirm_rule_delete) + "--" + rule.getDescription());
                break;
            case 2:
                dialog.setMessage(activity.getString(R.string.confirm_rule_disableEnable) + "--" + rule.getDescription());
                break;
            default:
                break;
        }
        dialog.setTitle(R.string.rules_confirm_dialog_title);
        // setButton and setButton2 are the older AlertDialog calls for the first and second
        // buttons. Each one logs, and OK also runs the action before the dialog is dismissed.
        dialog.setButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                Log.i("WoReply2", "you confirm ok");
                runRuleAction(action, rule);
                dlg.dismiss();
            }
        });
        dialog.setButton2(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                Log.i("WoReply2", "you confirm cancel");
                dlg.dismiss();
            }
        });
        dialog.show();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sends the rule's id and type as the "ruleId" and "ruleType" extras, so the edit screen must
     * read them under those exact keys.
     */
    public void editRule(ReplyRule rule) {
        Intent intent = new Intent(activity, EditReplyRuleActivity.class);
        intent.putExtra("ruleId", rule.getId());
        intent.putExtra("ruleType", rule.getType());

        activity.startActivity(intent);
    }

    /**
     * Case 3 opens the editor in the same way a tap does. The menu path passes only 1 or 2 here,
     * because its edit choice calls editRule with no confirmation. Any other action does nothing
     * and shows no toast.
     */
    protected void runRuleAction(int action, ReplyRule rule) {
        Toast toastInfo = null;
        switch (action) {
            case 1:
                deleteRule(rule);
                toastInfo = Toast.makeText(activity, R.string.delete_rule_ok, Toast.LENGTH_LONG);
                break;
            case 2:
                toggleRule(rule);
                toastInfo = Toast.makeText(activity, R.string.disableEnable_rule_ok, Toast.LENGTH_LONG);
                break;
            case 3:
                editRule(rule);
                toastInfo = Toast.makeText(activity, R.string.disableEnable_rule_ok, Toast.LENGTH_LONG);
                break;
        }   
        if (toastInfo != null) {
            toastInfo.show();      	
        }
    }

    /**
     * Removes the rule from the list, matched by equals, and redraws before deleting it from the
     * store, so the row disappears before the store call runs.
     */
    public void deleteRule(ReplyRule rule) {
        rules.remove(rule);
        notifyDataSetChanged();
        ruleStore.deleteRule(activity, rule);
    }

    /**
     * Flips the flag on the same object the list holds, so the redraw shows the new state and icon
     * before the store is updated.
     */
    public void toggleRule(ReplyRule rule) {
        rule.setEnable(!rule.isEnable());
        notifyDataSetChanged();
        ruleStore.updateRule(activity, rule);
    }

    // menu positions: 0 = edit, 1 = delete, 2 = disable/enable
    private void handleMenuChoice(ReplyRule rule, int position) {
        if (rule == null) {
            return;
        }
        switch (position) {
            case 0:
                editRule(rule);
                break;
            case 1:
                confirmRuleAction(1, rule);
                break;
            case 2:
                confirmRuleAction(2, rule);
                break;
        }
    }

    /**
     * Builds a new dialog and menu adapter on every call, replacing the fields left by any earlier
     * long press.
     */
    private void initContextDialog() {
        contextDialog = new ThemedDialog(activity);
        contextDialog.setContentView(R.layout.rule_context_dialog);
        contextMenuList = (ListView) contextDialog.findViewById(R.id.lvRuleContextMenu);
        menuAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1);
        contextMenuList.setAdapter(menuAdapter);
        contextDialog.setCancelable(true);
        contextDialog.setTitle(R.string.rule_contextmenu_header);
    }

    /**
     * When the rule is null the menu stays empty. A chosen item is handled first and the dialog is
     * dismissed after. Any exception from show is caught and turned into a short error toast, so
     * it does not propagate out of the long-click handler.
     */
    private void showContextMenu(final ReplyRule rule) {
        initContextDialog();
        menuAdapter.clear();
        if (rule != null) {
            for (String item : menuItems) {
                menuAdapter.add(item);
            }
        }
        contextMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                handleMenuChoice(rule, position);
                contextDialog.dismiss();
            }
        });
        try {
            contextDialog.show();
        } catch (Exception ex) {
            Toast.makeText(activity, R.string.alert_error, Toast.LENGTH_SHORT).show();
        }
    }

}
