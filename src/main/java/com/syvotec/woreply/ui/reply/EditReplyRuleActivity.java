/*
 * Edits one auto-reply rule on a single screen, either creating a new rule or changing the stored
 * one whose id arrives in the intent. onCreate binds the views and registers checkbox listeners
 * that show, hide or enable dependent sections. When editing, it then copies the stored rule into
 * the widgets, so any checkbox state change fires those listeners and lays out the form. Picker
 * screens started for result write their choices back into text fields and into the selectedIds,
 * fwdTargetsJson and timeRangeJson fields. onSaveReplyRule checks the license limit, runs
 * validateAll, builds a fresh ReplyRule from the widgets, then adds or updates it in ruleStore
 * before finishing.
 */
package com.syvotec.woreply.ui.reply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.ui.ChooseContactsGroupActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.GooglePlayDialogs;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.ReplyTimeRange;
import com.syvotec.woreply.ui.rule.EditNumbersActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen state lives in the widgets reached through views; the fields below are set in onCreate or
 * by picker results and read when saving.
 */
public class EditReplyRuleActivity extends BaseSubActivity {
    /**
     * Shared by every instance of the screen; used to load the rule in onCreate and to count, add
     * and update rules on save.
     */
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();
    /**
     * Used only to turn the time range description back into JSON for the time range picker.
     */
    private static Gson gson = new Gson();

    /**
     * Wrapper over the layout's widgets, created in onCreate before any setup or fill method runs;
     * every other method reads the form through it, so none may be called before that.
     */
    private EditRuleViews views;

    // 1 = general reply, 2 = incoming call, 3 = incoming SMS
    private int ruleType = 1;
    /**
     * Null while creating a rule; set in onCreate when ruleId resolves to a stored rule. Whether
     * it is set decides if saving adds or updates, and which license limit applies.
     */
    private ReplyRule rule;
    private String ruleId;
    /**
     * Contact group ids for the group condition, taken from the loaded rule or from the group
     * picker (request 121), and stored unchanged as the rule's group list on save.
     */
    private String selectedIds;
    /**
     * Set from the number picker result as a JSON list, but onSaveReplyRule overwrites it with the
     * text of the forward targets field, so the saved targets come from that field.
     */
    private String fwdTargetsJson;
    /**
     * Set from the time range picker result; validateTimeConditions and onSaveReplyRule declare
     * locals of the same name and read the text field instead.
     */
    private String timeRangeJson;

    /**
     * Unchecking All time reveals the range, week, month and year inputs; checking it hides them.
     */
    private void setupTimeRangeAllToggle() {
        views.getTimeCondAllCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getTimeCondNotAllLayout().setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The target list is shown only while forwarding is checked, which is also when
     * validateRuleBasics requires it to be non-blank.
     */
    private void setupFwdTargetsToggle() {
        views.getFwdToSmsCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getFwdToSmsLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called when an unlicensed user hits the rule limit in onSaveReplyRule; the save is abandoned
     * whatever the user picks.
     */
    private void showVipActivationPrompt() {
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_activate, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int confirmResult) {
                // Only OK opens the VIP screen; Cancel just closes the prompt.
                if (confirmResult == ConfirmDialog.OK) {
                    // Slides the VIP screen in over this one, which is not finished and stays
                    // underneath.
                    Intent intent = new Intent(EditReplyRuleActivity.this, EditVIPActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            }
        });
    }

    /**
     * Turns a space-separated field into a mutable list for a picker extra, e.g. "123 456" gives
     * [123, 456]. A blank field gives null rather than an empty list, and splitting on a single
     * space yields an empty entry wherever two spaces sit together.
     */
    private ArrayList<String> splitToList(TextView tv) {
        String value = tv.getText().toString().trim();
        if (value.length() == 0) {
            return null;
        }
        List<String> list = Arrays.asList(value.split(" "));
        // Arrays.asList returns a fixed-size list, so the items are copied into the ArrayList type
        // that putStringArrayListExtra takes.
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(list);
        return result;
    }

    /**
     * Enables or disables each direct child of the not-all source number layout; setEnabled on a
     * child does not reach the views nested inside it.
     */
    private void setChildrenEnabled(boolean enabled) {
        for (int i = 0; i < views.getNumbersNotAllLayout().getChildCount(); i++) {
            views.getNumbersNotAllLayout().getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so sb holds exactly one
     * message, which onSaveReplyRule shows as a toast. E.g. an incoming call rule with no call
     * type checked and a blank name reports only the call type error.
     */
    private boolean validateAll(StringBuffer sb) {
        if (!validateIncomingCallConditions(sb)) {
            return false;
        }
        if (!validateTimeConditions(sb)) {
            return false;
        }
        if (!validateRuleBasics(sb)) {
            return false;
        }
        if (!validateNumberConditions(sb)) {
            return false;
        }

        return validateExcludes(sb);
    }

    /**
     * Each exclude option, when checked, needs non-blank text; numbers are checked before
     * keywords, so only the first problem is reported.
     */
    private boolean validateExcludes(StringBuffer sb) {
        boolean excludeNumbers = views.getNumbersExcludeCheck().isChecked();
        String excludeNumbersContent = views.getNumbersExcludeText().getText().toString().trim();
        boolean excludeKeywords = views.getKeywordsExcludeCheck().isChecked();
        String excludeKeywordsContent = views.getKeywordsExcludeText().getText().toString().trim();
        if (excludeNumbers && TextValidator.isBlank(excludeNumbersContent)) {
            sb.append(getString(R.string.bad_excludes_numbers));
            return false;
        }
        if (excludeKeywords && TextValidator.isBlank(excludeKeywordsContent)) {
            sb.append(getString(R.string.bad_excludes_keywords));
            return false;
        }

        return true;
    }

    /**
     * All checked accepts any caller and skips every other number check. Example: All off with
     * only contacts checked passes, while All off with prefix checked but blank fails with the
     * prefix message before the nothing-checked test is reached.
     */
    private boolean validateNumberConditions(StringBuffer sb) {
        boolean isSourceNumberAll = views.getNumbersAllCheck().isChecked();
        if (isSourceNumberAll) {
            return true;
        }
        // not all, check contacts
        boolean isSourceNumberInContacts = views.getNumbersContactsCheck().isChecked();

        // Groups counts as a condition from its checkbox alone; there is no test that a group was
        // actually picked.
        boolean hasConditions = views.getNumbersGroupsCheck().isChecked();

        boolean isSourceNumberSpecific = views.getNumbersSpecificCheck().isChecked();
        if (isSourceNumberSpecific) {
            hasConditions = true;
            String str = views.getNumbersSpecificText().getText().toString().trim();
            if (TextValidator.isBlank(str)) {
                sb.append(getString(R.string.bad_numbers_specific_conds));
                return false;
            }
        }

        boolean isSourceNumberPrefix = views.getNumbersPrefixCheck().isChecked();
        if (isSourceNumberPrefix) {
            hasConditions = true;
            String str = views.getNumbersPrefixText().getText().toString().trim();
            if (TextValidator.isBlank(str)) {
                sb.append(getString(R.string.bad_numbers_prefix_conds));
                return false;
            }
        }

        boolean isSourceNumberSuffix = views.getNumbersSuffixCheck().isChecked();
        if (isSourceNumberSuffix) {
            hasConditions = true;
            String str = views.getNumbersSuffixText().getText().toString().trim();
            if (TextValidator.isBlank(str)) {
                sb.append(getString(R.string.bad_numbers_suffix_conds));
                return false;
            }
        }

        // When All is off, at least one of contacts, groups, specific, prefix or suffix must be checked.
        // Each of the last three also needs non-blank text when checked.
        if (!hasConditions && !isSourceNumberInContacts) {
            sb.append(getString(R.string.bad_numbers_nothingchecked_conds));
            return false;
        }

        return true;
    }

    /**
     * Requires a name, reply text, forward targets when forwarding is on, and, when reply-once is
     * on, an hours value that parses as an int: "24" passes, while "" or "2.5" fail with the hours
     * message.
     */
    private boolean validateRuleBasics(StringBuffer sb) {
        String desc = views.getRuleDesc().getText().toString().trim();
        if (TextValidator.isBlank(desc)) {
            sb.append(getString(R.string.bad_rule_name));
            return false;
        }

        String content = views.getRuleContent().getText().toString().trim();
        if (TextValidator.isBlank(content)) {
            sb.append(getString(R.string.bad_rule_replycontent));
            return false;
        }

        boolean isFwdToSms = views.getFwdToSmsCheck().isChecked();
        String fwdTargets = views.getFwdToSmsTargets().getText().toString().trim();
        if (isFwdToSms && TextValidator.isBlank(fwdTargets)) {
            sb.append(getString(R.string.bad_fwd_targets));
            return false;
        }

        boolean replyOnce = views.getReplyOnceCheck().isChecked();
        if (!replyOnce) {
            return true;
        }
        // Falls through to the error below when the text is blank or the parse throws.
        if (!TextValidator.isBlank(views.getReplyOnceHours().getText().toString())) {
            try {
                Integer.parseInt(views.getReplyOnceHours().getText().toString());
                return true;
            } catch (NumberFormatException e) {
            }
        }
        sb.append(getString(R.string.bad_replyonce_hours));
        return false;
    }

    /**
     * With All time off, the range field must be filled; the week, month and year fields are
     * required only when their boxes are checked.
     */
    private boolean validateTimeConditions(StringBuffer sb) {
        boolean isTimeRangeAll = views.getTimeCondAllCheck().isChecked();
        if (isTimeRangeAll) {
            return true;
        }

        // This local reads the text field and hides the field of the same name.
        String timeRangeJson = views.getTimeRangeText().getText().toString().trim();
        if (TextValidator.isBlank(timeRangeJson)) {
            sb.append(getString(R.string.bad_timeconds_time));
            return false;
        }

        boolean isWeekly = views.getTimeWeekCheck().isChecked();
        boolean isMonthly = views.getTimeMonthCheck().isChecked();
        boolean isYearly = views.getTimeYearCheck().isChecked();
        String weekList = views.getTimeWeekText().getText().toString().trim();
        if (isWeekly && TextValidator.isBlank(weekList)) {
            sb.append(getString(R.string.bad_timeconds_week));
            return false;
        }

        String monthList = views.getTimeMonthText().getText().toString().trim();
        if (isMonthly && TextValidator.isBlank(monthList)) {
            sb.append(getString(R.string.bad_timeconds_month));
            return false;
        }

        String yearDaysRange = views.getTimeYearText().getText().toString().trim();
        if (isYearly && TextValidator.isBlank(yearDaysRange)) {
            sb.append(getString(R.string.bad_timeconds_year));
            return false;
        }

        return true;
    }

    /**
     * Type 1 rules pass here unchanged. Type 2 needs at least one of all, received or missed
     * calls; type 3 needs all SMS or some keyword text.
     */
    private boolean validateIncomingCallConditions(StringBuffer sb) {
        if (ruleType == 2) {
            boolean isByCallsOfAll = views.getCallCondAllCheck().isChecked();
            boolean isByCallsOfReceived = views.getCallCondCalledCheck().isChecked();
            boolean isByCallsOfMissed = views.getCallCondMissedCheck().isChecked();

            if (!isByCallsOfAll && !isByCallsOfReceived && !isByCallsOfMissed) {
                sb.append(getString(R.string.bad_incomingcall_types));
                return false;
            }
        }
        
        if (ruleType == 3) {
            boolean isByIncomingSmsOfAll = views.getSmsContentAllCheck().isChecked();
            String byIncomingSmsOfKeywords = views.getSmsContentText().getText().toString().trim();
            if (!isByIncomingSmsOfAll && TextValidator.isBlank(byIncomingSmsOfKeywords)) {
                sb.append(getString(R.string.bad_replyto_sms_keywords));
                return false;
            }
        }
        return true;
    }

    /**
     * The keyword exclusion input is visible only while its box is checked.
     */
    private void setupExcludeKeywordsToggle() {
        views.getKeywordsExcludeCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getKeywordsExcludeLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The number exclusion input is visible only while its box is checked.
     */
    private void setupExcludeNumbersToggle() {
        views.getNumbersExcludeCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getNumbersExcludeLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The hours input is visible only while reply-once is checked.
     */
    private void setupReplyOnceToggle() {
        views.getReplyOnceCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getReplyOnceLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Restores the SMS content condition; keywords are filled only when the rule is not for all
     * SMS.
     */
    private void fillIncomingSmsFields() {
        if (rule != null) {
            views.getSmsContentAllCheck().setChecked(rule.isByIncomingSmsOfAll());
            if (!rule.isByIncomingSmsOfAll()) {
                views.getSmsContentText().setText(rule.getByIncomingSmsOfKeywords());
            }
            // For type 2 rules the keyword section is hidden afterwards, because the setChecked
            // above may have shown it through the listener from setupIncomingSmsAllToggle.
            if (rule.getType() == 2) {
                views.getSmsContentLayout().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unchecking all SMS reveals the keyword section, and checking it hides it again.
     */
    private void setupIncomingSmsAllToggle() {
        views.getSmsContentAllCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getSmsContentLayout().setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // Set after the listener is registered, so a change of state here hides the keyword
        // section; a loaded rule may uncheck it later.
        views.getSmsContentAllCheck().setChecked(true);
    }

    /**
     * Sets All before received and missed; checking either of those afterwards fires their
     * listeners, which clear All, so a rule saved with a specific call type ends with All
     * unchecked.
     */
    private void fillCallFields() {
        if (rule != null) {
            views.getCallCondAllCheck().setChecked(rule.isByCallsOfAll());
            views.getCallCondCalledCheck().setChecked(rule.isByCallsOfReceived());
            views.getCallCondMissedCheck().setChecked(rule.isByCallsOfMissed());
        }
    }

    /**
     * Also reloads selectedIds, so an unchanged group choice is saved again; the group text shows
     * names looked up from those ids.
     */
    private void fillSourceNumberFields() {
        if (rule != null) {
            views.getNumbersAllCheck().setChecked(rule.isSourceNumberAll());
            views.getNumbersContactsCheck().setChecked(rule.isSourceNumerInContacts());
            views.getNumbersGroupsCheck().setChecked(rule.isSourceNumberInContactGroups());
            selectedIds = rule.getSourceNumberContactGroupsListJson();
            views.getNumbersGroupsText().setText(ContactUtils.idsToGroupNames(this, selectedIds, " "));
            views.getNumbersSpecificCheck().setChecked(rule.isSourceNumberSpecific());
            views.getNumbersSpecificText().setText(rule.getSourceNumberSpecificContent());
            views.getNumbersPrefixCheck().setChecked(rule.isSourceNumberPrefix());
            views.getNumbersPrefixText().setText(rule.getSourceNumberPrefixContent());
            views.getNumbersSuffixCheck().setChecked(rule.isSourceNumberSuffix());
            views.getNumbersSuffixText().setText(rule.getSourceNumberSuffixContent());
        }
    }

    /**
     * While All numbers is checked, the specific options are disabled; each other box shows its
     * own input only while checked.
     */
    private void setupSourceNumberToggles() {
        views.getNumbersAllCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChildrenEnabled(!isChecked);
            }

        });
        // Default for a new rule, set after the listener is registered so the options get
        // disabled; fillSourceNumberFields may uncheck it later, which re-enables them.
        views.getNumbersAllCheck().setChecked(true);
        views.getNumbersGroupsCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getNumbersGroupsLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        views.getNumbersSpecificCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getNumbersSpecificLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        views.getNumbersPrefixCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getNumbersPrefixLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        views.getNumbersSuffixCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getNumbersSuffixLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * All calls disables the received and missed boxes, and checking either of those clears All,
     * so the user has to uncheck All before a specific type can be chosen.
     */
    private void setupCallTypeToggles() {
        views.getCallCondAllCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getCallCondCalledCheck().setEnabled(!isChecked);
                views.getCallCondMissedCheck().setEnabled(!isChecked);
            }
        });
        // Default for a new rule; the listener registered above then disables the specific boxes.
        views.getCallCondAllCheck().setChecked(true);

        views.getCallCondMissedCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    views.getCallCondAllCheck().setChecked(false);
                }
            }
        });

        views.getCallCondCalledCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    views.getCallCondAllCheck().setChecked(false);
                }
            }
        });
    }

    /**
     * Requires rule to be non-null; onCreate calls it only after that check.
     */
    private void fillReplyOptions() {
        views.getWhenMutedCheck().setChecked(rule.isWhenSilence());
        views.getWhenChargingCheck().setChecked(rule.isWhenCharging());
        views.getWhenVibrateCheck().setChecked(rule.isWhenVibrate());

        views.getReplyOnceCheck().setChecked(rule.isReplyOnce());
        // Visibility is set directly as well, since setChecked fires the listener only when the
        // state changes.
        views.getReplyOnceLayout().setVisibility(rule.isReplyOnce() ? View.VISIBLE : View.GONE);
        // Hours are shown even when reply-once is off, so turning it on later reveals the stored
        // value.
        views.getReplyOnceHours().setText(String.valueOf(rule.getReplyOnceHours()));

        views.getNumbersExcludeCheck().setChecked(rule.isExcludeNumbers());
        views.getNumbersExcludeText().setText(rule.getExcludeNumbersContent());
        views.getKeywordsExcludeCheck().setChecked(rule.isExcludeKeywords());
        views.getKeywordsExcludeText().setText(rule.getExcludeKeywordsContent());

    }

    /**
     * Sub-fields are filled only when the rule has a time limit; otherwise they keep the layout's
     * initial content.
     */
    private void fillTimeRangeFields() {
        views.getTimeCondAllCheck().setChecked(rule.isTimeRangeAll());
        if (!rule.isTimeRangeAll()) {
            // Shows the stored range text, which is what the save path read from this same field.
            views.getTimeRangeText().setText(rule.getTimeRangeJson());
            views.getTimeWeekCheck().setChecked(rule.isWeekly());
            if (rule.isWeekly()) {
                views.getTimeWeekText().setText(rule.getWeekListJson());
            }
            views.getTimeMonthCheck().setChecked(rule.isMonthly());
            if (rule.isMonthly()) {
                views.getTimeMonthText().setText(rule.getMonthListJson());
            }
            views.getTimeYearCheck().setChecked(rule.isYearly());
            if (rule.isYearly()) {
                views.getTimeYearText().setText(rule.getYearDaysRangeJson());
            }
        }
    }

    /**
     * Forward targets are filled only when forwarding is on.
     */
    private void fillForwardFields() {
        views.getRuleContent().setText(rule.getReplyContent());
        views.getFwdToSmsCheck().setChecked(rule.isFwdToSms());
        if (rule.isFwdToSms()) {
            views.getFwdToSmsTargets().setText(rule.getFwdToSmsListJson());
        }
    }

    private void fillName() {
        views.getRuleDesc().setText(rule.getName());
    }

    /**
     * The year days input is visible only while yearly is checked.
     */
    private void setupYearlyToggle() {
        views.getTimeYearCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getTimeYearLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The month list input is visible only while monthly is checked.
     */
    private void setupMonthlyToggle() {
        views.getTimeMonthCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.getTimeMonthLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The week list input is visible only while weekly is checked.
     */
    private void setupWeeklyToggle() {
        views.getTimeWeekCheck().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        views.getTimeWeekLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Results are told apart by the request code each picker was started with: 130 forward
     * targets, 131 time range, 121 contact groups, 8020 specific contacts. Results other than
     * RESULT_OK leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Read before the request code is known; only the 130 branch uses it.
            ArrayList<String> list = data.getStringArrayListExtra("numbers");
            if (requestCode == 130) {
                // Replaces the field with the returned numbers joined by spaces, starting from an
                // empty string rather than the old text.
                views.getFwdToSmsTargets().setText(ContactUtils.appendMissingNumbers("", list, " "));
                views.getFwdToSmsTargets().setSelected(true);
                fwdTargetsJson = JsonCodec.toStringListJson(list);
            }

            if (requestCode == 131) {
                timeRangeJson = data.getStringExtra("timeRangeListJsonString");
                // The view shows the ranges in the form the rule stores and ReplyRuleMatcher reads.
                views.getTimeRangeText().setText(ReplyTimeRange.toDesc(this, timeRangeJson));
            }

            // Shows the picked group names and copies the returned ids into the selectedIds field,
            // which the local of the same name hides.
            if (requestCode == 121) {
                ArrayList<String> selected = data.getStringArrayListExtra("selected");
                String selectedIds = data.getStringExtra("selectedIds");
                views.getNumbersGroupsText().setText(ContactUtils.joinGroupNames(this, selected, " "));
                this.selectedIds = selectedIds;
            }

            // Replaces the specific numbers text with the picked contacts' numbers, joined by
            // spaces.
            if (requestCode == 8020) {
                ArrayList<String> selected = data.getStringArrayListExtra("selected");
                views.getNumbersSpecificText().setText(ContactUtils.appendMissingNumbers("", selected, " "));
            }
        }
    }

    /**
     * Offers the reply_templates string array in a spinner inside a dialog; OK copies the chosen
     * line into the reply content, and Cancel leaves it as it was.
     */
    public void onChooseFromTemplate(View view) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, view.getContext().getResources().getStringArray(R.array.reply_templates));
        final Spinner spinner = new Spinner(this);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titleChooseFromTemplate);
        builder.setView(spinner);
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = (String) spinner.getSelectedItem();
                views.getRuleContent().setText(selected);
            }
        });
        builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.create().show();
    }

    /**
     * Passes the current targets, or null when the field is blank, so the number editor can start
     * from them; the result returns under request 130.
     */
    public void onChooseFwdTargetsFromContacts(View view) {
        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        intent.putStringArrayListExtra("numberList", splitToList(views.getFwdToSmsTargets()));
        startActivityForResult(intent, 130);
    }

    /**
     * Order matters: views must be bound before any setup method, and every listener is registered
     * before the fill methods run, so checkbox changes made while loading a rule update visibility
     * and enabled state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replyrule_edit);

        super.onCreate(savedInstanceState);

        views = EditRuleViews.bindViews(this);

        // A missing extra means a general reply rule (1).
        ruleType = getIntent().getIntExtra("ruleType", 1);
        views.applyRuleType(ruleType);

        setupFwdTargetsToggle();

        setupTimeRangeAllToggle();
        setupWeeklyToggle();
        setupMonthlyToggle();
        setupYearlyToggle();

        setupReplyOnceToggle();
        setupExcludeNumbersToggle();
        setupExcludeKeywordsToggle();

        setupCallTypeToggles();

        setupSourceNumberToggles();

        setupIncomingSmsAllToggle();

        // A missing or blank id means a new rule and leaves rule null. An id that matches nothing
        // is logged, the form stays at its defaults, and saving then adds a new rule.
        ruleId = getIntent().getStringExtra("ruleId");
        if (TextValidator.hasText(ruleId)) {
            rule = ruleStore.getRule(this, ruleId);
            if (rule != null) {
                fillName();
                fillForwardFields();
                fillTimeRangeFields();
                fillCallFields();
                fillSourceNumberFields();
                fillIncomingSmsFields();
                fillReplyOptions();
            } else {
                AppLog.logToFile("no replyrule found for id:" + ruleId);
            }
        }
        setTitle(getString(R.string.edit_rule_title));
    }

    /**
     * Blank or whitespace-only input is ignored without a toast.
     */
    public void onEditReplyRuleDesc(View v) {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.titleEdit).setMessage(getString(R.string.desc_editName)).setView(editText).setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String newStr = editText.getText().toString().trim();
                if (newStr.length() > 0) {
                    if (views.getRuleDesc() != null) {
                        (views.getRuleDesc()).setText(newStr.trim());
                    }
                    Toast.makeText(getBaseContext(), R.string.editOk, 1).show();
                }
            }
        }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }

    /**
     * Without a valid license only one rule may exist: adding needs a count of 0, and editing
     * allows a count of up to 1. E.g. with one stored rule, adding prompts for VIP while editing
     * that rule proceeds; with two stored, even editing prompts.
     */
    public void onSaveReplyRule(View view) {

        if (!LicenseManager.isLicenseValid(this)) {
            if (rule == null) { //adding a new rule
                if (ruleStore.countRules(this) >= 1) {
                    showVipActivationPrompt();
                    return;
                }
            } else { //editing a existing rule
                if (ruleStore.countRules(this) > 1) { //allow one existing one
                    showVipActivationPrompt();
                    return;
                }
            }
        }

        // Validation runs only after the license check passes; on failure the one collected
        // message is shown and nothing is saved.
        StringBuffer sb = new StringBuffer();
        if (!validateAll(sb)) {
            Toast.makeText(this, sb.toString(), 1).show();
            return;
        }

        // BASIC
        String desc = views.getRuleDesc().getText().toString().trim();
        // REPLY CONTENT
        String content = views.getRuleContent().getText().toString().trim();
        boolean isFwdToSms = views.getFwdToSmsCheck().isChecked();

        boolean isTimeRangeAll = views.getTimeCondAllCheck().isChecked();
        // condition time
        String timeRangeJson = null; // within range list
        // Time sub-fields start as null or false and are read only when a time limit is set, so a
        // rule with All time stores no ranges.
        boolean isWeekly = false;
        String weekList = null;
        boolean isMonthly = false;
        String monthList = null;
        boolean isYearly = false;
        String yearDaysRange = null;

        // OPTION When silent etc
        boolean isWhenSilence = views.getWhenMutedCheck().isChecked();
        boolean isWhenCharging = views.getWhenChargingCheck().isChecked();
        boolean isWhenVibrate = views.getWhenVibrateCheck().isChecked();
        boolean isReplyOnce = views.getReplyOnceCheck().isChecked();
        int replyOnceHours = 0;
        // exclude
        boolean isExcludeNumbers = views.getNumbersExcludeCheck().isChecked();
        String excludeNumbersContent = views.getNumbersExcludeText().getText().toString().trim();
        boolean isExcludeKeywords = views.getKeywordsExcludeCheck().isChecked();
        String excludeKeywordsContent = views.getKeywordsExcludeText().getText().toString().trim();

        if (!isTimeRangeAll) {
            timeRangeJson = views.getTimeRangeText().getText().toString().trim();
            isWeekly = views.getTimeWeekCheck().isChecked();
            if (isWeekly) {
                weekList = views.getTimeWeekText().getText().toString().trim();
            }
            isMonthly = views.getTimeMonthCheck().isChecked();
            if (isMonthly) {
                monthList = views.getTimeMonthText().getText().toString().trim();
            }
            isYearly = views.getTimeYearCheck().isChecked();
            if (isYearly) {
                yearDaysRange = views.getTimeYearText().getText().toString().trim();
            }
        }
        if (isReplyOnce) {
            String str = views.getReplyOnceHours().getText().toString().trim();
            // This parse relies on validateRuleBasics having already accepted the hours text.
            replyOnceHours = Integer.parseInt(views.getReplyOnceHours().getText().toString().trim());
        }
        // SAVE RULE
        ReplyRule replyRule = new ReplyRule();

        // Name and description both take the rule name field; creation time is reset to now on
        // every save, updates included, and the saved rule is always enabled.
        replyRule.setName(desc);
        replyRule.setDescription(desc);
        replyRule.setCreateTime(System.currentTimeMillis());
        replyRule.setEnable(true);

        replyRule.setReplyContent(content);
        replyRule.setWhenSilence(isWhenSilence);
        replyRule.setWhenCharging(isWhenCharging);
        replyRule.setWhenVibrate(isWhenVibrate);

        replyRule.setReplyOnce(isReplyOnce);
        replyRule.setReplyOnceHours(replyOnceHours);

        replyRule.setExcludeNumbers(isExcludeNumbers);
        replyRule.setExcludeNumbersContent(excludeNumbersContent);
        replyRule.setExcludeKeywords(isExcludeKeywords);
        replyRule.setExcludeKeywordsContent(excludeKeywordsContent);

        replyRule.setFwdToSms(isFwdToSms);
        // Takes the targets from the text field, replacing any list the number picker stored in
        // fwdTargetsJson.
        if (isFwdToSms) {
            fwdTargetsJson = views.getFwdToSmsTargets().getText().toString().trim();
            replyRule.setFwdToSmsListJson(fwdTargetsJson);
        }
        // General rules match every call and every SMS.
        if (ruleType == 1) {
            replyRule.setByCallsOfAll(true);
            replyRule.setByIncomingSmsOfAll(true);
        }

        // Missed and received are stored only when All calls is off.
        if (ruleType == 2) {
            replyRule.setByCallsOfAll(views.getCallCondAllCheck().isChecked());
            //specific call condition
            if (!replyRule.isByCallsOfAll()) {
                replyRule.setByCallsOfMissed(views.getCallCondMissedCheck().isChecked());
                replyRule.setByCallsOfReceived(views.getCallCondCalledCheck().isChecked());
            }
        }

        // Keywords are stored even when all SMS is checked.
        if (ruleType == 3) {
            replyRule.setByIncomingSmsOfAll(views.getSmsContentAllCheck().isChecked());
            replyRule.setByIncomingSmsOfKeywords(views.getSmsContentText().getText().toString().trim());
        }

        // Contact, group, specific, prefix and suffix conditions are stored only when All numbers
        // is off.
        replyRule.setSourceNumberAll(views.getNumbersAllCheck().isChecked());
        if (!replyRule.isSourceNumberAll()) {
            replyRule.setSourceNumerInContacts(views.getNumbersContactsCheck().isChecked());
            replyRule.setSourceNumberInContactGroups(views.getNumbersGroupsCheck().isChecked());
            replyRule.setSourceNumberContactGroupsListJson(selectedIds);
            replyRule.setSourceNumberSpecific(views.getNumbersSpecificCheck().isChecked());
            replyRule.setSourceNumberSpecificContent(views.getNumbersSpecificText().getText().toString().trim());
            replyRule.setSourceNumberPrefix(views.getNumbersPrefixCheck().isChecked());
            replyRule.setSourceNumberPrefixContent(views.getNumbersPrefixText().getText().toString().trim());
            replyRule.setSourceNumberSuffix(views.getNumbersSuffixCheck().isChecked());
            replyRule.setSourceNumberSuffixContent(views.getNumbersSuffixText().getText().toString().trim());
        }

        replyRule.setTimeRangeAll(isTimeRangeAll);
        if (!isTimeRangeAll) {
            replyRule.setTimeRangeJson(timeRangeJson);
            replyRule.setWeekly(isWeekly);
            if (isWeekly) {
                replyRule.setWeekListJson(weekList);
            }
            replyRule.setMonthly(isMonthly);
            if (isMonthly) {
                replyRule.setMonthListJson(monthList);
            }
            replyRule.setYearly(isYearly);
            if (isYearly) {
                replyRule.setYearDaysRangeJson(yearDaysRange);
            }
        }
        replyRule.setType(ruleType);

        // On this channel the user gets the Google Play dialog instead and nothing is saved, even
        // though the rule has been validated and built.
        if (AppUtils.isChannelExact(this)) {
            GooglePlayDialogs.showRemoveGooglePlayConfirm(this);
            return;
        }

        // Whether a rule was loaded decides adding versus updating; an update carries over the
        // loaded rule's id.
        if (rule == null) {
            ruleStore.addRule(this, replyRule);
            Toast.makeText(this, R.string.insert_rule_ok, Toast.LENGTH_LONG).show();
            // The event carries the type as a string, e.g. type 3 is sent as "3".
            EventTracker.trackEventWithProps("ruleAdded", java.util.Collections.singletonMap("ruleType", String.valueOf(replyRule.getType())));
        } else {
            replyRule.setId(rule.getId());
            ruleStore.updateRule(this, replyRule);
            Toast.makeText(this, R.string.update_rule_ok, Toast.LENGTH_LONG).show();
            EventTracker.trackEventWithProps("ruleUpdated", java.util.Collections.singletonMap("ruleType", String.valueOf(replyRule.getType())));
        }
        // Reached only after an add or update; every earlier return keeps the screen open.
        finish();
    }


    /**
     * Opens the multi-select group picker; names and ids come back under request 121.
     */
    public void onSetNumberGroups(View view) {
        Intent intent = new Intent(getBaseContext(), ChooseContactsGroupActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 121);
    }

    /**
     * Opens the multi-select contact picker; numbers come back under request 8020 and replace the
     * specific numbers text.
     */
    public void onSetNumberSpecific(View view) {
        Intent intent = new Intent(view.getContext(), ChooseContactsActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 8020);
    }

    /**
     * Opens the time range editor; its result returns under request 131.
     */
    public void onSetTimeRange(View view) {
        Intent intent = new Intent(getBaseContext(), EditReplyTimeRangeActivity.class);
        String ranges = views.getTimeRangeText().getText().toString().trim();
        // An empty field sends no extra, so the time range screen starts without a preset. The
        // screen reads the ranges as JSON.
        if (TextValidator.hasText(ranges)) {
            intent.putExtra("timeRangeListJsonString", gson.toJson(ReplyTimeRange.fromDesc(ranges)));
        }
        startActivityForResult(intent, 131);
    }

}
