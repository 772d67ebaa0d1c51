/*
 * Holds typed references to the widgets of the reply-rule edit form so other code can read and
 * change them without looking them up again. The static bindViews factory fills every field from
 * an EditReplyRuleActivity through findViewById, and it has to run first, because applyRuleType
 * and the getters only use or hand back those fields. applyRuleType sets the heading text and
 * hides the sections that do not fit the rule type. It hides the incoming-call section for SMS and
 * all-type rules, and the SMS-content section for call and all-type rules. Nothing in this class
 * ever makes a hidden section visible again.
 */
package com.syvotec.woreply.ui.reply;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.woreplyen.R;

/**
 * An instance made with the public default constructor has every field null. Only the result of
 * bindViews is ready to use, and calling applyRuleType on a bare instance throws a
 * NullPointerException at its first setText.
 */
public class EditRuleViews {

    /**
     * Heading at the top of the form; applyRuleType replaces its text with the title string for
     * the chosen rule type.
     */
    private TextView ruleDesc;
    private EditText ruleContent;
    /**
     * This class never reads or sets the checked state of any CheckBox. All of that happens in the
     * code that gets the boxes through the getters.
     */
    private CheckBox fwdToSmsCheck;
    private RelativeLayout fwdToSmsLayout;
    private EditText fwdToSmsTargets;
    /**
     * Outside bindViews, only showSmsRuleView and showAllRuleView use the call-condition title and
     * layout, and both of them only hide these two views.
     */
    private TextView callRuleTitle;
    private RelativeLayout callRuleLayout;
    private CheckBox callCondAllCheck;
    private CheckBox callCondCalledCheck;
    private CheckBox callCondMissedCheck;
    private TextView numbersRuleTitle;
    private RelativeLayout numbersNotAllLayout;
    private RelativeLayout numbersRuleLayout;
    private CheckBox numbersAllCheck;
    private CheckBox numbersContactsCheck;
    /**
     * Number filters come as triples: a CheckBox, the RelativeLayout around its input, and the
     * EditText. The getters expose all three, so a caller can turn a filter on, show or hide its
     * row, and read its text separately.
     */
    private CheckBox numbersGroupsCheck;
    private RelativeLayout numbersGroupsLayout;
    private EditText numbersGroupsText;
    private CheckBox numbersSpecificCheck;
    private RelativeLayout numbersSpecificLayout;
    private EditText numbersSpecificText;
    private CheckBox numbersPrefixCheck;
    private RelativeLayout numbersPrefixLayout;
    private EditText numbersPrefixText;
    private CheckBox numbersSuffixCheck;
    private RelativeLayout numbersSuffixLayout;
    private EditText numbersSuffixText;
    private CheckBox numbersRegexCheck;
    private EditText numbersRegexText;
    private CheckBox numbersExcludeCheck;
    private RelativeLayout numbersExcludeLayout;
    private EditText numbersExcludeText;
    /**
     * The SMS-content title, all-content check box and layout are the three views that
     * applyRuleType hides for call and all-type rules. Those calls never touch smsContentText
     * itself.
     */
    private TextView smsContentTitle;
    private RelativeLayout smsContentLayout;
    private CheckBox smsContentAllCheck;
    private EditText smsContentText;

    private CheckBox keywordsExcludeCheck;
    private RelativeLayout keywordsExcludeLayout;
    private EditText keywordsExcludeText;
    /**
     * Time conditions follow the same check, layout and text pattern for week, month and year. The
     * time range has a layout and a text field but no check box of its own.
     */
    private CheckBox timeCondAllCheck;
    /**
     * The reply-once setting pairs a check box with an hours field in its own layout. The muted,
     * charging and vibrate conditions are plain check boxes with no input.
     */
    private CheckBox replyOnceCheck;
    private CheckBox whenMutedCheck;
    private CheckBox whenChargingCheck;
    private RelativeLayout timeCondNotAllLayout;
    private EditText timeRangeText;
    private CheckBox timeWeekCheck;
    private EditText timeWeekText;
    private CheckBox timeMonthCheck;
    private EditText timeMonthText;
    private CheckBox timeYearCheck;
    private EditText timeYearText;
    private RelativeLayout timeRangeLayout;
    private RelativeLayout timeWeekLayout;
    private RelativeLayout timeMonthLayout;
    private RelativeLayout timeYearLayout;
    private RelativeLayout replyOnceLayout;
    private EditText replyOnceHours;
    private CheckBox whenVibrateCheck;

    /**
     * Each getter returns the bound widget itself, so any change a caller makes acts on the live
     * form.
     */
    public TextView getRuleDesc() {
        return ruleDesc;
    }

    /**
     * Type 3 view: sets the SMS title and hides the incoming-call title and layout. The
     * SMS-content section keeps whatever visibility the layout gave it.
     */
    private void showSmsRuleView() {
        ruleDesc.setText(R.string.title_rule_sms);
        callRuleTitle.setVisibility(View.GONE);
        callRuleLayout.setVisibility(View.GONE);

    }

    /**
     * Type 1 view: hides both the incoming-call section and the SMS-content section. The number,
     * time and other-condition sections stay, since no type hides them.
     */
    private void showAllRuleView() {
        ruleDesc.setText(R.string.title_rule_all);
        callRuleTitle.setVisibility(View.GONE);
        callRuleLayout.setVisibility(View.GONE);
        smsContentTitle.setVisibility(View.GONE);
        smsContentAllCheck.setVisibility(View.GONE);
        smsContentLayout.setVisibility(View.GONE);
    }

    /**
     * Type 2 view: the mirror of showSmsRuleView. It keeps the call section and hides the
     * SMS-content title, the all-content check box and the content layout.
     */
    private void showCallRuleView() {
        ruleDesc.setText(R.string.title_rule_call);
        smsContentTitle.setVisibility(View.GONE);
        smsContentAllCheck.setVisibility(View.GONE);
        smsContentLayout.setVisibility(View.GONE);
    }

    // 1 = all, 2 = incoming calls, 3 = sms
    public void applyRuleType(int ruleType) {
        switch (ruleType) {
            case 1:
                showAllRuleView();
                break;
            case 2:
                showCallRuleView();
                break;
            case 3:
                showSmsRuleView();
                break;
        }
    }

    public EditText getRuleContent() {
        return ruleContent;
    }

    public CheckBox getFwdToSmsCheck() {
        return fwdToSmsCheck;
    }

    public RelativeLayout getFwdToSmsLayout() {
        return fwdToSmsLayout;
    }

    public EditText getFwdToSmsTargets() {
        return fwdToSmsTargets;
    }
    /**
     * The forward-to-email trio is declared here, between getters, and bindViews fills it right
     * after the SMS forwarding views.
     */
    private CheckBox fwdToEmailCheck;
    private RelativeLayout fwdToEmailLayout;
    private EditText fwdToEmailTargets;

    public CheckBox getCallCondAllCheck() {
        return callCondAllCheck;
    }

    public CheckBox getCallCondCalledCheck() {
        return callCondCalledCheck;
    }

    public CheckBox getCallCondMissedCheck() {
        return callCondMissedCheck;
    }

    public CheckBox getNumbersAllCheck() {
        return numbersAllCheck;
    }

    public CheckBox getNumbersContactsCheck() {
        return numbersContactsCheck;
    }

    public CheckBox getNumbersGroupsCheck() {
        return numbersGroupsCheck;
    }

    public RelativeLayout getNumbersGroupsLayout() {
        return numbersGroupsLayout;
    }

    public EditText getNumbersGroupsText() {
        return numbersGroupsText;
    }

    public CheckBox getNumbersSpecificCheck() {
        return numbersSpecificCheck;
    }

    public RelativeLayout getNumbersSpecificLayout() {
        return numbersSpecificLayout;
    }

    public EditText getNumbersSpecificText() {
        return numbersSpecificText;
    }

    public CheckBox getNumbersPrefixCheck() {
        return numbersPrefixCheck;
    }

    public RelativeLayout getNumbersPrefixLayout() {
        return numbersPrefixLayout;
    }

    public EditText getNumbersPrefixText() {
        return numbersPrefixText;
    }

    public CheckBox getNumbersSuffixCheck() {
        return numbersSuffixCheck;
    }

    public RelativeLayout getNumbersSuffixLayout() {
        return numbersSuffixLayout;
    }

    public EditText getNumbersSuffixText() {
        return numbersSuffixText;
    }

    public CheckBox getSmsContentAllCheck() {
        return smsContentAllCheck;
    }

    public RelativeLayout getSmsContentLayout() {
        return smsContentLayout;
    }

    public EditText getSmsContentText() {
        return smsContentText;
    }

    public CheckBox getTimeCondAllCheck() {
        return timeCondAllCheck;
    }

    /**
     * Looks up every widget by id on the given activity and returns a new, fully filled holder.
     * The activity's content view must already be set, because findViewById searches the current
     * view tree. An id that is not in that tree leaves its field null. A view of a different class
     * fails its cast here with a ClassCastException, rather than later when the field is used.
     */
    public static EditRuleViews bindViews(EditReplyRuleActivity activity) {
        EditRuleViews res = new EditRuleViews();
        res.ruleDesc = (TextView) activity.findViewById(R.id.tvReplyRuleDesc);
        res.ruleContent = (EditText) activity.findViewById(R.id.etReplyRuleContent);
        res.fwdToSmsCheck = (CheckBox) activity.findViewById(R.id.cbFwdToSMS);
        res.fwdToSmsLayout = (RelativeLayout) activity.findViewById(R.id.rlFwdToSMS);
        res.fwdToSmsTargets = (EditText) activity.findViewById(R.id.etFwdToSMSTargets);
        res.fwdToEmailCheck = (CheckBox) activity.findViewById(R.id.cbFwdToEmail);
        res.fwdToEmailLayout = (RelativeLayout) activity.findViewById(R.id.rlFwdToEmail);
        res.fwdToEmailTargets = (EditText) activity.findViewById(R.id.etFwdToEmailTargets);
        res.callRuleTitle = (TextView) activity.findViewById(R.id.tvReplyRuleByIncomingCalls);
        res.callRuleLayout = (RelativeLayout) activity.findViewById(R.id.rlReplyRuleByIncomingCalls);
        res.callCondAllCheck = (CheckBox) activity.findViewById(R.id.cbIncomingCallsCondsByAll);
        res.callCondCalledCheck = (CheckBox) activity.findViewById(R.id.cbIncomingCallsCondsByCalled);
        res.callCondMissedCheck = (CheckBox) activity.findViewById(R.id.cbIncomingCallsCondsByMissed);
        res.numbersRuleTitle = (TextView) activity.findViewById(R.id.tvReplyRuleByNumbers);
        res.numbersNotAllLayout = (RelativeLayout) activity.findViewById(R.id.rlReplyRuleByNumbersNotAlls);
        res.numbersRuleLayout = (RelativeLayout) activity.findViewById(R.id.rlReplyRuleByNumbers);
        res.numbersAllCheck = (CheckBox) activity.findViewById(R.id.cbNubmersFromAll);
        res.numbersContactsCheck = (CheckBox) activity.findViewById(R.id.cbNubmersFromContacts);
        res.numbersGroupsCheck = (CheckBox) activity.findViewById(R.id.cbNubmersFromContactGroups);
        res.numbersGroupsLayout = (RelativeLayout) activity.findViewById(R.id.rlNumbersGroupsChoose);
        res.numbersGroupsText = (EditText) activity.findViewById(R.id.etNumbersContactGroups);
        res.numbersSpecificCheck = (CheckBox) activity.findViewById(R.id.cbNubmersFromSpecific);
        res.numbersSpecificLayout = (RelativeLayout) activity.findViewById(R.id.rlNumbersSpecific);
        res.numbersSpecificText = (EditText) activity.findViewById(R.id.etNumbersSpecific);
        res.numbersPrefixCheck = (CheckBox) activity.findViewById(R.id.cbNubmersPrefix);
        res.numbersPrefixLayout = (RelativeLayout) activity.findViewById(R.id.rlNumbersPrefix);
        res.numbersPrefixText = (EditText) activity.findViewById(R.id.etNumberPrefix);
        res.numbersSuffixCheck = (CheckBox) activity.findViewById(R.id.cbNubmersSuffix);
        res.numbersSuffixLayout = (RelativeLayout) activity.findViewById(R.id.rlNumbersSuffix);
        res.numbersSuffixText = (EditText) activity.findViewById(R.id.etNumberSuffix);
        res.numbersRegexCheck = (CheckBox) activity.findViewById(R.id.cbNubmersRegex);
        res.numbersRegexText = (EditText) activity.findViewById(R.id.etNumbersRegex);

        res.smsContentTitle = (TextView) activity.findViewById(R.id.tvReplyRuleSmsContentConds);
        res.smsContentAllCheck = (CheckBox) activity.findViewById(R.id.cbReplyRuleSmsContentAll);
        res.smsContentLayout = (RelativeLayout) activity.findViewById(R.id.rlSmsContent);
        res.smsContentText = (EditText) activity.findViewById(R.id.etSmsContent);
        res.timeCondAllCheck = (CheckBox) activity.findViewById(R.id.cbTimeCondsByAll);
        res.timeCondNotAllLayout = (RelativeLayout) activity.findViewById(R.id.rlTimeCondsNotAll);
        // timeRangeLayout comes from an id with an "ll" prefix but is cast to RelativeLayout, so
        // the view behind that id must be a RelativeLayout or this line throws.
        res.timeRangeLayout = (RelativeLayout) activity.findViewById(R.id.llTimeCondsTimeRange);
        res.timeRangeText = (EditText) activity.findViewById(R.id.etTimeCondsTimeRange);
        res.timeWeekCheck = (CheckBox) activity.findViewById(R.id.cbTimeCondsByWeek);
        res.timeWeekLayout = (RelativeLayout) activity.findViewById(R.id.rlTimeCondsByWeek);
        res.timeWeekText = (EditText) activity.findViewById(R.id.etTimeCondsByWeek);
        res.timeMonthCheck = (CheckBox) activity.findViewById(R.id.cbTimeCondsByMonth);
        res.timeMonthLayout = (RelativeLayout) activity.findViewById(R.id.rlTimeCondsByMonth);
        res.timeMonthText = (EditText) activity.findViewById(R.id.etTimeCondsByMonth);
        res.timeYearCheck = (CheckBox) activity.findViewById(R.id.cbTimeCondsByYear);
        res.timeYearLayout = (RelativeLayout) activity.findViewById(R.id.rlTimeCondsByYear);
        res.timeYearText = (EditText) activity.findViewById(R.id.etTimeCondsByYear);
        res.replyOnceCheck = (CheckBox) activity.findViewById(R.id.cbReplyOnce);
        res.replyOnceLayout = (RelativeLayout) activity.findViewById(R.id.rlReplyOnce);
        res.replyOnceHours = (EditText) activity.findViewById(R.id.etReplyOnceHours);
        res.whenMutedCheck = (CheckBox) activity.findViewById(R.id.cbOtherCondsWhenMuted);
        res.whenChargingCheck = (CheckBox) activity.findViewById(R.id.cbOtherCondsWhenCharing);
        res.whenVibrateCheck = (CheckBox) activity.findViewById(R.id.cbOtherCondsWhenVibrate);
        res.numbersExcludeCheck = (CheckBox) activity.findViewById(R.id.cbRuleNubmersExcludes);
        res.numbersExcludeLayout = (RelativeLayout) activity.findViewById(R.id.rlRuleNumbersExcludes);
        res.numbersExcludeText = (EditText) activity.findViewById(R.id.etRuleNumbersExcludes);
        res.keywordsExcludeCheck = (CheckBox) activity.findViewById(R.id.cbRuleKeywordsExcludes);
        res.keywordsExcludeLayout = (RelativeLayout) activity.findViewById(R.id.rlRuleKeywordsExcludes);
        res.keywordsExcludeText = (EditText) activity.findViewById(R.id.etRuleKeywordsExcludes);
        return res;
    }

    public RelativeLayout getNumbersNotAllLayout() {
        return numbersNotAllLayout;
    }

    public EditText getReplyOnceHours() {
        return replyOnceHours;
    }

    public CheckBox getNumbersExcludeCheck() {
        return numbersExcludeCheck;
    }

    public RelativeLayout getNumbersExcludeLayout() {
        return numbersExcludeLayout;
    }

    public EditText getNumbersExcludeText() {
        return numbersExcludeText;
    }

    public CheckBox getKeywordsExcludeCheck() {
        return keywordsExcludeCheck;
    }

    public RelativeLayout getKeywordsExcludeLayout() {
        return keywordsExcludeLayout;
    }

    public EditText getKeywordsExcludeText() {
        return keywordsExcludeText;
    }

    public CheckBox getWhenVibrateCheck() {
        return whenVibrateCheck;
    }

    public CheckBox getWhenChargingCheck() {
        return whenChargingCheck;
    }

    public RelativeLayout getTimeCondNotAllLayout() {
        return timeCondNotAllLayout;
    }

    public EditText getTimeRangeText() {
        return timeRangeText;
    }

    public CheckBox getTimeWeekCheck() {
        return timeWeekCheck;
    }

    public RelativeLayout getTimeWeekLayout() {
        return timeWeekLayout;
    }

    public EditText getTimeWeekText() {
        return timeWeekText;
    }

    public CheckBox getTimeMonthCheck() {
        return timeMonthCheck;
    }

    public RelativeLayout getTimeMonthLayout() {
        return timeMonthLayout;
    }

    public EditText getTimeMonthText() {
        return timeMonthText;
    }

    public CheckBox getTimeYearCheck() {
        return timeYearCheck;
    }

    public RelativeLayout getTimeYearLayout() {
        return timeYearLayout;
    }

    public EditText getTimeYearText() {
        return timeYearText;
    }

    public CheckBox getWhenMutedCheck() {
        return whenMutedCheck;
    }

    public CheckBox getReplyOnceCheck() {
        return replyOnceCheck;
    }

    public RelativeLayout getReplyOnceLayout() {
        return replyOnceLayout;
    }
}
