/*
 * Feeds the rule list screen. It loads the user's rules from RuleStore into a list and renders
 * each one as a RuleDetailView row, with a sentence describing its sender, keyword and option
 * settings. Taps are routed to the owning RulesActivity: a tap opens the rule editor, and a long
 * press opens a themed dialog whose entries map by position to edit, confirm-delete and
 * confirm-disable on the activity. deleteRule and toggleRule change the shared list in place,
 * redraw, and write the whole list back to RuleStore, while reloadRules replaces the list with a
 * fresh read.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.ui.ThemedDialog;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

public class RuleListAdapter  extends BaseAdapter {
    private com.syvotec.woreply.ui.rule.RulesActivity activity;
    /**
     * Shared by every instance; each constructor or setActivity call overwrites it with the
     * inflater of the latest activity, so rows are inflated against that activity's context.
     */
    private static LayoutInflater inflater = null;
    private List<com.syvotec.woreply.domain.Rule> rules = null;
    /**
     * Labels of the long-press menu; their order is the position contract that handleMenuAction
     * switches on (0 edit, 1 delete, 2 disable).
     */
    private java.util.ArrayList<String> menuItems;
    Dialog dialog;
    ListView listView;
    ArrayAdapter<String> dialogAdapter;
    static final java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public RuleListAdapter(com.syvotec.woreply.ui.rule.RulesActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // menuItems is always null at this point in a new instance, so the menu is built once per
        // adapter from the activity's current string resources.
        if (menuItems == null) {
            menuItems = new ArrayList<String>();
            menuItems.add(activity.getString(R.string.settings_contextmenu_edit));
            menuItems.add(activity.getString(R.string.settings_contextmenu_delete));
            menuItems.add(activity.getString(R.string.settings_contextmenu_disable));
        }
        // Initial load; getView indexes this list directly, so rows can be bound only after this
        // assignment.
        rules = com.syvotec.woreply.data.RuleStore.getUserRules(this.activity.getBaseContext());
    }

    /**
     * Turns a space-separated keyword string into a readable phrase by inserting the localized AND
     * word when fromContentMatchType is 1, and the OR word for any other value. Null, blank and
     * single-word input come back unchanged, and the space check runs on the trimmed text.
     * Example: "a b c" with type 1 gives "a AND b AND c". Consecutive spaces make split return
     * empty tokens, so "a  b" gives "a AND  AND b".
     */
    private String joinKeywords(Context ctx, String fromContent, int fromContentMatchType) {
        if (fromContent == null || fromContent.trim().length() == 0)
            return fromContent;
        if (fromContent.trim().indexOf(" ") == -1)
            return fromContent;
        String operator;
        if (fromContentMatchType == 1) {
            operator = ctx.getString(R.string.CONTENT_MATCH_TYPE_AND);
        } else {
            operator = ctx.getString(R.string.CONTENT_MATCH_TYPE_OR);
        }
        String[] arr = fromContent.split(" ");
        StringBuffer stringBuffer = new StringBuffer();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                stringBuffer.append(arr[i]);
                if (i < arr.length - 1)
                    stringBuffer.append(" " + operator + " ");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Maps a long-press menu position to an activity action; the position matches the menuItems
     * index. Delete and disable go through the activity's confirm dialog with codes 1 and 2
     * instead of acting immediately, so the list is not altered here.
     */
    private void handleMenuAction(final com.syvotec.woreply.domain.Rule rule, int position) {
        if (rule == null)
            return;
        switch (position) {
            case 0:
                activity.openEditRule(rule);
                break;
            case 1:
                activity.showConfirmDialog(1,rule);
                break;
            case 2:
                activity.showConfirmDialog(2,rule);
                break;
            case 3:
               activity.startHistoryCheck(rule);
            default:
                break;
        }

    }

    /**
     * Builds a fresh ThemedDialog on every call, with an empty ArrayAdapter bound to its list. The
     * dialog, listView and dialogAdapter fields are replaced each time, so they always refer to
     * the most recently opened menu.
     */
    private void createContextDialog() {
        dialog=new ThemedDialog(activity);
        dialog.setContentView(R.layout.rule_context_dialog);
        listView =dialog.findViewById(R.id.lvRuleContextMenu);
        dialogAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        listView.setAdapter(dialogAdapter);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.rule_contextmenu_header);
    }


    /**
     * Writes the entire in-memory list back, so every change is saved as a full overwrite rather
     * than as a per-rule update.
     */
    private void persistRules() {
        com.syvotec.woreply.data.RuleStore.saveUserRules(activity.getBaseContext(), rules);
    }

    /**
     * A null rule leaves the menu empty, but the dialog is still shown. The click listener
     * captures this rule, so each dialog acts on the row that was long-pressed and then closes
     * itself.
     */
    private void showContextMenu(final com.syvotec.woreply.domain.Rule rule) {
        createContextDialog();
        dialogAdapter.clear();
        if (rule != null) {
            for (String x : menuItems) {
                dialogAdapter.add(x);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                handleMenuAction(rule, position);
                dialog.dismiss();
            }
        });

        // show can throw, for example when the activity window has gone; that case is reported
        // with a short toast instead of propagating.
        try {
            dialog.show();

        } catch (Exception e) {
            Toast.makeText(activity, R.string.alert_error,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the rule at a list position, unlike getItem, which returns the position itself. A
     * position outside the list throws from List.get.
     */
    public com.syvotec.woreply.domain.Rule getRule(int position) {
        return rules == null ? null : rules.get(position);
    }

    /**
     * Replaces the list with a fresh read from RuleStore, discarding any in-memory changes that
     * were not persisted, then redraws.
     */
    public void reloadRules() {
        this.rules = com.syvotec.woreply.data.RuleStore.getUserRules(activity.getBaseContext());
        notifyDataSetChanged();
    }

    /**
     * Removes the rule by equals, refreshes the rows and writes the remaining list to storage.
     * Removing a rule that is not in the list still rewrites storage with the unchanged list.
     */
    public void deleteRule(com.syvotec.woreply.domain.Rule rule) {
        this.rules.remove(rule);
        notifyDataSetChanged();
        persistRules();
    }

    /**
     * Swaps the activity and the static inflater together, because rows are inflated and strings
     * are resolved through both.
     */
    public void setActivity(com.syvotec.woreply.ui.rule.RulesActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Flips the enabled flag on the shared rule object, redraws and persists the whole list. Only
     * a change to enabled, with the history-check option set, writes a log line and starts an
     * asynchronous check of this rule against earlier messages.
     */
    public void toggleRule(com.syvotec.woreply.domain.Rule rule) {
        rule.setEnable(!rule.isEnable());
        notifyDataSetChanged();
        persistRules();
        if (rule.isEnable() && rule.isCheckUnFwdHistory())
        {
            com.syvotec.woreply.util.AppLog.logToFile("rule "+ rule.getDescription()+" enabled,start check unfwded sms for this rule.");
            com.syvotec.woreply.util.SmsForwardUtil.checkRuleAsync(activity,rule);
        }
    }

    /**
     * Zero while no list is loaded, so the ListView shows no rows and getView is not asked for
     * any.
     */
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    /**
     * Returns the position boxed as an Integer, not the rule; getRule gives the rule.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, otherwise inflates rule_list_item2, then fills the
     * RuleDetailView with the type label, the description and a detail line. The detail line
     * starts with a type-specific format and then appends each enabled option after a comma, in
     * fixed order: excluded numbers, contacts only, contact groups, unread, excluded keywords,
     * time range, replace rules, custom template, content settings, history check, delete origin,
     * read after forward. Listeners are reattached on every bind, so a recycled row acts on its
     * current rule.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.rule_list_item2, null);
        }
        RuleDetailView detailView = (RuleDetailView)rowView.findViewById(R.id.rdv);


        TextView tvRuleDesc = detailView.getTvRuleDesc();
        TextView tvRuleImageText = detailView.getTvRuleImageText();
        TextView replyRuleDetail = detailView.getTvRuleFromTo();


        // Indexed directly; a positive getCount means rules is non-null here.
        final com.syvotec.woreply.domain.Rule rule = rules.get(position);

        // Setting all values in listview
        if (rule != null && replyRuleDetail != null) {

            // Type label first; for a disabled rule it is overwritten below by the disabled text.
            tvRuleImageText.setText(rule.getRuleTypeString(activity.getBaseContext()));
            tvRuleDesc.setText(rule.getDescription());
            // Recipient text with contact names resolved, shared by every type-specific format
            // below.
            String sendto = rule.getToWithContacts(activity.getBaseContext());
            // Each branch fills a format string resource through String.format and parses the
            // result with Html.fromHtml, so the resources can carry markup.
            if (rule.getType() == com.syvotec.woreply.SmsUrls.TYPE_BY_NUMBER) {
                String from = rule.getFromWithContacts(activity.getBaseContext());
                String matchTypeStr = rule.getMatchTypeStr(activity);
                replyRuleDetail.setText(Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_byNumber), matchTypeStr, from, sendto)));
            } else if (rule.getType() == 3) {
                replyRuleDetail.setText(Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_byAnyNumber), sendto)));
            } else if (rule.getType() == com.syvotec.woreply.SmsUrls.TYPE_BY_CONTENT) {
                String fromContent = rule.getFromContent();
                // Keywords are shown joined by the localized AND or OR word chosen by the rule's
                // content match type.
                fromContent = joinKeywords(activity, fromContent, rule.getFromContentMatchType());
                replyRuleDetail.setText(Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_byContent), fromContent, sendto)));
            } else if (rule.getType() == com.syvotec.woreply.SmsUrls.TYPE_BY_ALL) {
                String matchTypeStr = rule.getMatchTypeStr(activity);
                String from = rule.getFromWithContacts(activity.getBaseContext());
                String fromContent = rule.getFromContent();
                fromContent = joinKeywords(activity, fromContent, rule.getFromContentMatchType());
                replyRuleDetail.setText(Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_byAll), from, fromContent, sendto)));
            }
            //排除号码
            if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0) {
                // Each append goes through TextUtils.concat on the current text, so styled spans
                // from earlier Html.fromHtml pieces are kept; building a plain String would drop
                // them.
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",",
                       Html.fromHtml(String.format(activity.getString(
                                R.string.rule_fromto_exclude_numbers), rule.getExcludeNumbers())))
                       );
            }
            if (rule.isOnlyFwdContacts()) {
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", activity.getString(R.string.rule_onlyfwdcontacts)));
            }
            if (rule.isOnlyFwdContactGroups()) {
                // Group ids are turned into group names separated by spaces before being placed in
                // the format.
                String groupNames= ContactUtils.idsToGroupNames(activity,rule.getGroups()," ").toString();

                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", Html.fromHtml( String.format(activity.getString(R.string.rule_onlyfwdcontactgroups),groupNames))));
            }
            if (rule.isOnlyFwdUnRead()) {
                // The unread time limit is inserted as its decimal string.
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", Html.fromHtml( String.format(activity.getString(R.string.rule_onlyfwdunread),String.valueOf(rule.getUnReadTimeLimit())))));
            }

            if (rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0) {
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",",
                        Html.fromHtml(String.format(activity.getString(
                                R.string.rule_fromto_exclude_keywords), rule.getExcludeKeywords())))
                );
            }
            // Time range, replace rules and custom template are turned into readable descriptions
            // by their own toDesc helpers, while the content-settings JSON further down is
            // inserted as stored.
            if (rule.getTimeRangeJsonString() != null && rule.getTimeRangeJsonString().length()>0) {
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ","
                        ,
                        Html.fromHtml(String.format(activity.getString(
                                R.string.rule_fromto_timerange),
                                com.brirodor.base.domain.TimeRange.toDesc(activity, rule.getTimeRangeJsonString())))));
            }
            if (rule.getReplaceRuleJsonString() !=null && rule.getReplaceRuleJsonString().length()>0){
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ","
                        , Html.fromHtml(String.format(activity.getString(R.string.rule_fromto_replacerule),
                        com.syvotec.woreply.domain.ReplaceRule.toDesc(activity,rule.getReplaceRuleJsonString()))))
                );
            }

            if (rule.getReplaceRuleDynamicJsonString() !=null && rule.getReplaceRuleDynamicJsonString().length()>0){
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ","

                , Html.fromHtml(String.format(activity.getString(R.string.rule_fromto_replacerule_dynamic),
                        com.syvotec.woreply.domain.ReplaceDynamicRule.toDesc(activity,rule.getReplaceRuleDynamicJsonString()))))

                );
            }

            // Custom template and content settings are shown only when their flag is on and the
            // stored text is non-empty.
            if (rule.isCustomTemplate() && rule.getCustomTemplateContent() != null && rule.getCustomTemplateContent().length()>0){
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ","

                        ,     Html.fromHtml(String.format(activity.getString(R.string.rule_fromto_customtemplate),
                        com.syvotec.woreply.domain.CustomTemplateRule.toDesc(activity,rule.getCustomTemplateContent()))))

                );
            }

            if (rule.isFwdContentSettings() && rule.getFwdContentSettingsJson()!= null && rule.getFwdContentSettingsJson() .length()>0){
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",",


                        Html.fromHtml(String.format(activity.getString(R.string.rule_fromto_fwdcontentsettings),rule.getFwdContentSettingsJson())))

                );
            }

            if (rule.isCheckUnFwdHistory()) {
                replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", activity.getString(R.string.check_unfwd_forrule)));
            }
                if (rule.isDeleteOriginSMS())
                    replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", activity.getString(R.string.rule_deleteOrigin)));
                if (rule.isReadAfterFwd())
                    replyRuleDetail.setText(TextUtils.concat(replyRuleDetail.getText(), ",", activity.getString(R.string.rule_readAfterFwd)));


            // A plain tap opens the editor; failures there are logged instead of propagating into
            // the list's click handling.
            detailView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        activity.openEditRule(rule);
                    } catch (Exception e) {
                        com.syvotec.woreply.util.AppLog.logError("", e);
                    }
                }
            });
            // Returning true consumes the long press, so no ordinary click follows it.
            detailView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    showContextMenu(rule);
                    EventTracker.trackEvent("smsout long click");
                    return true;
                }

            });

        }
        // Runs even when rule is null, so every row gets an icon. A disabled rule gets the pause
        // icon and has the type label set above replaced.
        int iconResId = R.drawable.ic_rule;
        if (rule!=null && (!rule.isEnable())){
            tvRuleImageText.setText(activity.getString(R.string.rule_disabled));
            iconResId=R.drawable.ic_pause;
        }

        detailView.setIvTitleImageResId(iconResId);
        return rowView;
    }
}
