/*
 * Lets the user create or edit one message-forwarding rule and stores it through RuleStore.
 * onCreate fills the form from intent extras and then shows or hides the source fields for the
 * rule type. If a "ruleMD5" extra is present, saving updates that stored rule; otherwise saving
 * adds a new one. Checkbox handlers show or hide sections. The choose/edit methods open picker
 * screens under fixed request codes, and onActivityResult writes their results back into views or
 * into the JSON string fields. saveRule validates in a fixed order, builds the Rule from views
 * plus those fields, stores it and broadcasts a rules-changed action; onSaveRule and the
 * back-press dialog both call it.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.ui.ChooseContactsGroupActivity;
import com.brirodor.base.ui.EditTimeRangeActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.FwdContentSettingsRule;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.BroadcastSender;
import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.NetPushForwarder;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditRuleActivity extends BaseSubActivity {
    /**
     * One shared Gson instance. It is used here only in onActivityResult, where request codes 126,
     * 153 and 154 parse the returned JSON just to test whether it decodes to a non-null object.
     */
    private static Gson gson = new Gson();
    @BindView(R.id.cbDeleteOrigin)
    CheckBox cbDeleteOrigin;
    @BindView(R.id.cbReadAfterFwd)
    CheckBox cbReadAfterFwd;
    @BindView(R.id.etRuleFwdNet)
    EditText etRuleFwdNet;
    @BindView(R.id.cbFwdByNet)
    CheckBox cbFwdByNet;
    @BindView(R.id.cbFwdByNetOld)
    CheckBox cbFwdByNetOld;
    @BindView(R.id.cbFwdBySMS)
    CheckBox cbFwdBySms;
    @BindView(R.id.llFwdNet)
    LinearLayout llFwdNet;
    @BindView(R.id.tvRuleDesc)
    TextView tvRuleDesc;
    @BindView(R.id.cbTimeRange)
    CheckBox cbTimeRange;
    @BindView(R.id.llTimeRange)
    LinearLayout llTimeRange;
    @BindView(R.id.tvTimeRangeDesc)
    TextView tvTimeRangeDesc;
    @BindView(R.id.cbReplaceRule)
    CheckBox cbReplaceRule;
    @BindView(R.id.llReplaceRule)
    LinearLayout llReplaceRule;
    @BindView(R.id.tvReplaceRuleDesc)
    TextView tvReplaceRuleDesc;
    @BindView(R.id.cbReplaceRuleDynamic)
    CheckBox cbReplaceRuleDynamic;
    @BindView(R.id.llReplaceRuleDynamic)
    LinearLayout llReplaceRuleDynamic;
    @BindView(R.id.tvReplaceRuleDynamicDesc)
    TextView tvReplaceRuleDynamicDesc;
    @BindView(R.id.tvFromDesc)
    TextView tvFromDesc;
    @BindView(R.id.tvRuleFrom)
    TextView tvRuleFrom;
    @BindView(R.id.tvRuleFromContent)
    TextView tvRuleFromContent;
    @BindView(R.id.tvExcludeNumbersDesc)
    TextView tvExcludeNumbersDesc;
    @BindView(R.id.tvExcludeKeywordsDesc)
    TextView tvExcludeKeywordsDesc;
    @BindView(R.id.cbCheckUnFwdHistory)
    CheckBox cbCheckUnFwdHistory;
    @BindView(R.id.tvCheckUnFwdHistoryDesc)
    TextView tvCheckUnFwdHistoryDesc;
    @BindView(R.id.cbExcludeNumbers)
    CheckBox cbExcludeNumbers;
    @BindView(R.id.llExcludeNumbers)
    LinearLayout llExcludeNumbers;
    @BindView(R.id.et_rule_from)
    TextView etRuleFrom;
    @BindView(R.id.et_rule_from_content)
    EditText etRuleFromContent;
    @BindView(R.id.cbFromContentCaseOption)
    CheckBox cbFromContentCaseOption;
    @BindView(R.id.etExcludeKeywords)
    EditText etExcludeKeywords;
    @BindView(R.id.et_rule_to)
    TextView etRuleTo;
    @BindView(R.id.cbFwdToTelegram)
    CheckBox cbFwdToTelegram;
    @BindView(R.id.llTo)
    RelativeLayout llTo;
    @BindView(R.id.llFrom)
    LinearLayout llFrom;
    @BindView(R.id.llFromContent)
    RelativeLayout llFromContent;
    @BindView(R.id.cbExcludeKeywords)
    CheckBox cbExcludeKeywords;
    @BindView(R.id.spFromNumberMatch)
    Spinner spFromNumberMatch;
    /**
     * Read from the "ruleType" intent extra in onCreate and otherwise left at SmsUrls.typeNone. It
     * decides which source fields applyRuleTypeVisibility shows and which source checks saveRule
     * applies. saveRule calls setType with it only on the add path; the update path leaves the
     * stored type unchanged.
     */
    int ruleType = SmsUrls.typeNone;
    @BindView(R.id.spFromContentMatch)
    Spinner spFromContentMatch;
    @BindView(R.id.etExcludeNumbers)
    TextView etExcludeNumbers;
    @BindView(R.id.etRuleToEmailAddresses)
    TextView etRuleToEmailAddresses;
    @BindView(R.id.llToEmailAddresses)
    RelativeLayout llToEmailAddresses;
    @BindView(R.id.llToTelegram)
    RelativeLayout llToTelegram;
    @BindView(R.id.cbFwdToEmailAddresses)
    CheckBox cbFwdToEmailAddresses;
    @BindView(R.id.cbFwdToWeb)
    CheckBox cbFwdToWeb;
    @BindView(R.id.cbCustomTemplate)
    CheckBox cbCustomTemplate;
    @BindView(R.id.llCustomTemplate)
    LinearLayout llCustomTemplate;
    @BindView(R.id.tvCustomTemplate)
    TextView tvCustomTemplate;
    @BindView(R.id.cbFwdContentSettings)
    CheckBox cbFwdContentSettings;
    @BindView(R.id.llFwdContentSettings)
    LinearLayout llFwdContentSettings;
    @BindView(R.id.tvFwdContentSettings)
    TextView tvFwdContentSettings;
    @BindView(R.id.cbOnlyFwdContacts)
    CheckBox cbOnlyFwdContacts;
    @BindView(R.id.cbOnlyFwdContactGroups)
    CheckBox cbOnlyFwdContactGroups;
    @BindView(R.id.llEtRuleOnlyInContactGroup)
    LinearLayout llEtRuleOnlyInContactGroup;
    @BindView(R.id.etRuleOnlyInContactGroup)
    EditText etRuleOnlyInContactGroup;
    @BindView(R.id.etRuleOnlyInContactGroup2)
    EditText etRuleOnlyInContactGroup2;
    @BindView(R.id.etRuleFwdWx)
    EditText etRuleFwdWx;
    @BindView(R.id.cbFwdWx)
    CheckBox cbFwdWx;
    @BindView(R.id.llFwdWx)
    LinearLayout llFwdWx;
    @BindView(R.id.cbOnlyFwdUnRead)
    CheckBox cbOnlyFwdUnRead;
    @BindView(R.id.llEtRuleFwdUnRead)
    LinearLayout llEtRuleFwdUnRead;
    @BindView(R.id.etRuleOnlyFwdUnReadTimeLimit)
    EditText etRuleOnlyFwdUnReadTimeLimit;
    @BindView(R.id.etRuleToTelegram)
    TextView etRuleToTelegram;
    /**
     * The "ruleMD5" extra. When null, saveRule adds a new rule; when set, saveRule looks up the
     * stored rule with this key and updates it.
     */
    String ruleMd5;
    long ruleCreateTime;
    /**
     * The JSON and template strings below hold the latest value from the intent or from the
     * matching sub-editor result. fillRuleFromForm writes the time-range and both replace-rule
     * strings into the rule only while their checkbox is checked, and null otherwise. The template
     * and content-settings strings are copied whatever their checkbox state; those checkboxes are
     * stored as separate flags.
     */
    private String timeRangeJson;
    private String replaceRuleJson;
    private String replaceRuleDynamicJson;
    private String customTemplateContent;
    private String fwdContentSettingsJson;
    /**
     * Mirrors the history checkbox through onCheckChangedCheckUnFwdHistory. saveRule reads this
     * field, not the checkbox, both to store it and to decide whether to start the async history
     * check.
     */
    private boolean checkUnFwdHistory = false;
    /**
     * Set by onSaveRule before it validates, so it stays true even if that save fails. After that,
     * onBackPressed closes without asking.
     */
    private boolean saveRequested;

    /**
     * Turns a view's space-separated text into a list to seed a picker screen. Whitespace-only or
     * empty text returns null rather than an empty list, so the picker receives a null
     * "numberList" extra.
     */
    private ArrayList<String> splitViewWords(TextView view) {
        ArrayList<String> original = null;

        String s = view.getText().toString().trim();
        if (s.length() == 0) return null;

        // The split is on a single space, so runs of spaces produce empty entries. For example,
        // "123  456" (two spaces) becomes ["123", "", "456"], while "123 456" becomes ["123",
        // "456"].
        List<String> oriList = Arrays.asList(s.split(" "));
        original = new ArrayList<String>();
        original.addAll(oriList);

        return original;
    }

    /**
     * Fills the sender-number match spinner and selects the stored match type. saveRule stores
     * getSelectedItemPosition() back as the match type, so list position and stored value must
     * stay aligned: 0 sub, 1 total, 2 prefix, 3 suffix.
     */
    private void setupFromNumberSpinner(int selectedMatchType) {
        List<String> spinnerArray = new ArrayList<String>();

        // The order of these four entries defines the meaning of the stored match type. Reordering
        // or inserting entries changes how existing rules are read back.
        spinnerArray.add(getString(R.string.number_match_type_sub));
        spinnerArray.add(getString(R.string.number_match_type_total));
        spinnerArray.add(getString(R.string.number_match_type_prefix));
        spinnerArray.add(getString(R.string.number_match_type_suffix));

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spFromNumberMatch.setAdapter(adapter);

        // Maps the stored type straight to a position. For example, type 2 selects position 2 (the
        // prefix label). Any value outside 1–3, such as 0 or 7, falls to position 0.
        switch (selectedMatchType) {
            case 1:
                spFromNumberMatch.setSelection(1);
                break;
            case 2:
                spFromNumberMatch.setSelection(2);
                break;
            case 3:
                spFromNumberMatch.setSelection(3);
                break;
            default:
                spFromNumberMatch.setSelection(0);
        }
    }

    /**
     * Returns false, after a toast, only when the rule lists more than one Telegram target and
     * LicenseManager reports no valid license. A null rule, empty targets or a single target pass.
     */
    private boolean validateTelegramTargets(Rule rule) {
        if (rule == null) {
            return true;
        }
        try {
            String telegramTargets = rule.getFwdTelegramTargetUsernames();
            if (TextValidator.hasText(telegramTargets)) {
                // Targets are split on single spaces. For example, "alice bob" gives 2 entries and
                // triggers the license check, while "alice" gives 1 and passes.
                String[] targets = telegramTargets.split(" ");
                if (targets != null && targets.length > 1) {
                    if (!LicenseManager.isLicenseValid(this)) {
                        Toast.makeText(this, R.string.exceed_wzbot_limit, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while checking is logged and the method still returns true, so an
            // error here does not block the save.
            AppLog.logError("", e);
        }
        return true;
    }

    /**
     * Fills the content match spinner. Position 0 is the "or" label and position 1 the "and"
     * label, and saveRule stores the selected position as the content match type.
     */
    private void setupFromContentSpinner(int selectedMatchType) {
        // Spinner Drop down elements
        List<String> spinnerArray = new ArrayList<String>();

        // Spinner elements
        spinnerArray.add(getString(R.string.content_match_type_or));
        spinnerArray.add(getString(R.string.content_match_type_and));

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spFromContentMatch.setAdapter(adapter);

        // Type 1 selects "and"; every other value, including 0 and unknown types, selects "or".
        switch (selectedMatchType) {
            case 1:
                spFromContentMatch.setSelection(1);
                break;
            default:
                spFromContentMatch.setSelection(0);
        }
    }

    /**
     * Copies the option fields shared by the add and update paths of saveRule from the views and
     * state fields into the rule. saveRule calls it only after all validation has passed, which
     * includes the numeric check on the unread time limit.
     */
    private void fillRuleFromForm(Rule newRule) {
        // For the text-list options, an unchecked box stores an empty string rather than the text
        // left in the field. This way, hidden but non-empty fields do not take effect.
        newRule.setExcludeKeywords(cbExcludeKeywords.isChecked() ? etExcludeKeywords.getText().toString()
                .trim() : "");
        newRule.setExcludeNumbers(cbExcludeNumbers.isChecked() ? etExcludeNumbers.getText().toString()
                .trim() : "");
        newRule.setToEmailAddresses(cbFwdToEmailAddresses.isChecked() ? etRuleToEmailAddresses.getText().toString()
                .trim() : "");
        newRule.setFwdTelegramTargetUsernames(cbFwdToTelegram.isChecked() ? etRuleToTelegram.getText().toString()
                .trim() : "");
        if (cbDeleteOrigin.isChecked()) {
            newRule.setDeleteOriginSMS(true);
        } else {
            newRule.setDeleteOriginSMS(false);
        }
        if (cbReadAfterFwd.isChecked()) {
            newRule.setReadAfterFwd(true);
        } else {
            newRule.setReadAfterFwd(false);
        }
        if (cbFwdByNet.isChecked()) {
            newRule.setFwdByNet(true);
        } else {
            newRule.setFwdByNet(false);
        }
        // For the JSON options, an unchecked box stores null, so a previous time range or replace
        // rule on an updated rule is cleared.
        if (cbTimeRange.isChecked()) {
            newRule.setTimeRangeJsonString(timeRangeJson);
        } else {
            newRule.setTimeRangeJsonString(null);
        }
        if (cbReplaceRule.isChecked()) {
            newRule.setReplaceRuleJsonString(replaceRuleJson);
        } else {
            newRule.setReplaceRuleJsonString(null);
        }

        if (cbReplaceRuleDynamic.isChecked()) {
            newRule.setReplaceRuleDynamicJsonString(replaceRuleDynamicJson);
        } else {
            newRule.setReplaceRuleDynamicJsonString(null);
        }

        // Integer.parseInt throws on non-numeric text. saveRule has already parsed this same
        // trimmed text and rejected failures and zero before calling here. When the box is
        // unchecked, the stored time limit is left as it was.
        if (cbOnlyFwdUnRead.isChecked()) {
            newRule.setOnlyFwdUnRead(true);
            newRule.setUnReadTimeLimit(Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText()
                    .toString()
                    .trim()));
        } else {
            newRule.setOnlyFwdUnRead(false);
        }

        // The enable flags follow the checkboxes, but the content strings are written as-is, so an
        // unchecked template still keeps its last content.
        newRule.setCustomTemplate(cbCustomTemplate.isChecked());
        newRule.setCustomTemplateContent(customTemplateContent);
        newRule.setFwdContentSettings(cbFwdContentSettings.isChecked());
        newRule.setFwdContentSettingsJson(fwdContentSettingsJson);
    }

    /**
     * Hides only the Telegram checkbox on the channel AppUtils.isChannelOne reports. Its checked
     * state, the llToTelegram section and the target text set earlier in onCreate are left
     * untouched. onCreate calls this near its end.
     */
    private void hideTelegramIfUnsupported() {
        if (AppUtils.isChannelOne(this)) {
            cbFwdToTelegram.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when RegistrationManager reports user info. Otherwise it shows a confirm dialog
     * and returns false at once, without waiting for the answer; OK on that dialog opens
     * EditRegisterActivity. Callers undo the check themselves when it returns false.
     */
    private boolean checkRegistration() {
        if (!RegistrationManager.hasUserInfo(this,true)) {
            ConfirmDialog.show(this, R.string.confirm_title, R.string.not_registered_desc, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(int button) {
                    if (button == ConfirmDialog.OK) {
                        Intent intent = new Intent(EditRuleActivity.this, EditRegisterActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // The dialog is asynchronous, so false here means "not registered now", not "user
            // declined".
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the sender and content source fields for the current ruleType. onCreate hides
     * the two contact-filter checkboxes first, and only the three branches below make them visible
     * again. A ruleType matching none of these checks keeps those checkboxes hidden and the source
     * fields in their layout state.
     */
    private void applyRuleTypeVisibility() {
        if (ruleType == SmsUrls.typeOne) {
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);
            spFromNumberMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);

            spFromContentMatch.setVisibility(View.VISIBLE);
            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }

        // The three checks are separate ifs, not else-ifs, so each branch sets visibility on its
        // own. In this branch both the number and the content source fields are hidden.
        if (ruleType == 3) {
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);
            spFromNumberMatch.setVisibility(View.GONE);
            spFromContentMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);
            tvRuleFromContent.setVisibility(View.GONE);
            etRuleFromContent.setVisibility(View.GONE);
            cbFromContentCaseOption.setVisibility(View.GONE);
            llFromContent.setVisibility(View.GONE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }


        // Both number and content source fields are shown. This matches saveRule, which requires
        // both to be non-empty for SmsUrls.typeTwo.
        if (ruleType == SmsUrls.typeTwo) {
            tvRuleFrom.setVisibility(View.VISIBLE);
            etRuleFrom.setVisibility(View.VISIBLE);
            spFromNumberMatch.setVisibility(View.VISIBLE);
            spFromContentMatch.setVisibility(View.VISIBLE);
            llFrom.setVisibility(View.VISIBLE);

            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the form and adds or updates the rule. It returns true only after a store attempt,
     * and false with a toast for the first failed check. Checks in the else-if chain pick a
     * message id that the toast at the end shows. The checks inside the final else toast and
     * return immediately. Callers close the screen only on true.
     */
    private boolean saveRule() {
        // Flags and trimmed texts are read once up front. Email and Telegram texts are kept
        // untrimmed here; the email target check below uses this untrimmed text.
        boolean fwdBySms = cbFwdBySms.isChecked();
        boolean fwdToWeb = cbFwdToWeb.isChecked();
        boolean fwdToWx = cbFwdWx.isChecked();
        boolean fwdToTelegram = cbFwdToTelegram.isChecked();
        boolean fromContentCaseInsensitive = cbFromContentCaseOption.isChecked();
        String desc = tvRuleDesc.getText().toString().trim();
        String from = etRuleFrom.getText().toString().trim();
        int fromNumberMatch = spFromNumberMatch.getSelectedItemPosition();
        int fromContentMatch = spFromContentMatch.getSelectedItemPosition();
        String fromContent = etRuleFromContent.getText().toString().trim();
        String to = etRuleTo.getText().toString().trim();
        String emails = etRuleToEmailAddresses.getText().toString();
        String telegrams = etRuleToTelegram.getText().toString();
        Rule rule = null;

        Context context = getBaseContext();
        int msgId;
        String msg = "";
        // The first failing condition wins, in this order: empty exclude numbers, empty exclude
        // keywords, empty email addresses, empty Telegram targets, empty custom template, empty
        // content settings, bad email format, time range, replace rule, dynamic replace rule,
        // empty unread limit. Any earlier message hides the later ones.
        if (cbExcludeNumbers.isChecked() && etExcludeNumbers.getText().toString().trim().length() == 0) {
            msgId = R.string.BAD_RULE_EMPTY_EXNUMBERS;
        } else if (cbExcludeKeywords.isChecked() && etExcludeKeywords.getText().toString().trim()
                .length() == 0) {
            msgId = R.string.BAD_RULE_EMPTY_EXKEYWORDS;
        } else if (cbFwdToEmailAddresses.isChecked() && etRuleToEmailAddresses.getText().toString().trim()
                .length() == 0) {
            msgId = R.string.BAD_RULE_EMPTY_EMAIL_ADDRESSES;
        } else if (cbFwdToTelegram.isChecked() && etRuleToTelegram.getText().toString().trim()
                .length() == 0) {
            msgId = R.string.BAD_RULE_EMPTY_TELEGRAM_ADDRESSES;
        } else
            // 判断非法自定义模板
            if (cbCustomTemplate.isChecked()
                    && (customTemplateContent == null || customTemplateContent.length() == 0)) {
                msgId = R.string.BAD_RULE_EMPTY_CUSTOM_TEMPLATE;
            } else if (cbFwdContentSettings.isChecked()
                    && (fwdContentSettingsJson == null || fwdContentSettingsJson.length() == 0)) {
                msgId = R.string.BAD_RULE_EMPTY_FWD_CONTENT_SETTINGS;
            } else if (cbFwdToEmailAddresses.isChecked() && etRuleToEmailAddresses.getText()
                    .toString()
                    .trim()
                    .length() > 0 && !FormatValidator.areValidEmails(etRuleToEmailAddresses.getText()
                    .toString()
                    .trim())) {
                msgId = R.string.BAD_RULE_EMPTY_EMAIL_ADDRESSES_FORMAT;
            } else
                // 判断非法时间范围
                if (cbTimeRange.isChecked() && (timeRangeJson == null || tvTimeRangeDesc.getText().length
                        () == 0)) {
                    msgId = R.string.BAD_RULE_EMPTY_TIMERANGE;
                } else
                    if (cbReplaceRule.isChecked()
                            && (replaceRuleJson == null || tvReplaceRuleDesc.getText().length() == 0)) {
                        msgId = R.string.BAD_RULE_EMPTY_REPLACE_RULE;
                    } else
                        if (cbReplaceRuleDynamic.isChecked()
                                && (replaceRuleDynamicJson == null || tvReplaceRuleDynamicDesc.getText()
                                .length() == 0)) {
                            msgId = R.string.BAD_RULE_EMPTY_REPLACE_RULE_DYNAMIC;
                        } else if (cbOnlyFwdUnRead.isChecked() && (etRuleOnlyFwdUnReadTimeLimit.getText()
                                .length() == 0)) {
                            msgId = R.string.BAD_RULE_EMPTY_UNREAD_TIMELIMIT;
                        } else {
                            // Rejects a limit that does not parse as an int as well as a limit of
                            // 0 by throwing into the catch. For example, "abc" and "0" both show
                            // BAD_RULE_UNREAD_TIMELIMIT, while "30" passes.
                            if (cbOnlyFwdUnRead.isChecked()) {
                                try {
                                    if (Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText().toString()
                                            .trim()) == 0) {
                                        throw new Exception();
                                    }
                                } catch (Exception e) {
                                    msgId = R.string.BAD_RULE_UNREAD_TIMELIMIT;
                                    msg = getString(msgId);
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            }

                            // The Wx and net target fields hold JSON lists written by
                            // onActivityResult (codes 2027 and 2028).
                            // FormatValidator.isTargetsEmpty decides whether any target is
                            // present.
                            if (cbFwdWx.isChecked()) {
                                if (FormatValidator.isTargetsEmpty(etRuleFwdWx.getText().toString())) {
                                    msgId = R.string.BAD_RULE_FWDWX_NOTARGETS;
                                    msg = getString(msgId);
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    return false;
                                }

                                // Runs as soon as this check passes, before the remaining checks
                                // below. It therefore takes effect even when a later check returns
                                // false.
                                WxForwarder.enableWx(getBaseContext());
                            }

                            if (cbFwdByNet.isChecked()) {
                                if (FormatValidator.isTargetsEmpty(etRuleFwdNet.getText().toString())) {
                                    msgId = R.string.BAD_RULE_FWDNET_NOTARGETS;
                                    msg = getString(msgId);
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    return false;
                                }

                                NetPushForwarder.enableFwdByNet(getBaseContext());
                            }

                            // SMS forwarding needs at least one number in the "to" field, as
                            // judged by FormatValidator.isTargetsEmpty.
                            if (cbFwdBySms.isChecked() && FormatValidator.isTargetsEmpty(etRuleTo.getText().toString())) {
                                msgId = R.string.BAD_RULE_FWDSMS_NOTARGETS;
                                msg = getString(msgId);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                return false;
                            }

                            String excludeNumbers = "";
                            String excludeKeywords = "";
                            if (cbExcludeNumbers.isChecked() && etExcludeNumbers.getText() != null
                                    && etExcludeNumbers.getText().toString().trim().length() > 0) {
                                excludeNumbers = etExcludeNumbers.getText().toString().trim();
                            }

                            if (cbExcludeKeywords.isChecked()
                                    && etExcludeKeywords.getText() != null
                                    && etExcludeKeywords.getText().toString().trim()
                                    .length() > 0) {
                                excludeKeywords = etExcludeKeywords.getText().toString().trim();
                            }

                            // The check reads the visible group-names field, while the rule later
                            // stores the group ids kept in etRuleOnlyInContactGroup2.
                            // onActivityResult code 121 fills both fields together.
                            if (cbOnlyFwdContactGroups.isChecked() && FormatValidator.isTargetsEmpty(etRuleOnlyInContactGroup.getText().toString())) {
                                msgId = R.string.BAD_RULE_GROUP_CONTENT;
                                msg = getString(msgId);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG)
                                        .show();
                                return false;
                            }

                            // An empty description skips to BAD_RULE. onCreate gives it a default
                            // type-and-time text, so it is empty only if that text was removed.
                            if (desc.length() != 0) {
                                // Source checks depend on ruleType: typeNone needs sender numbers,
                                // typeOne needs content words, and typeTwo needs both. Other
                                // types, such as the 3 handled in applyRuleTypeVisibility, have no
                                // source check.
                                if (ruleType == SmsUrls.typeNone && from.length() == 0) {
                                    msgId = R.string.BAD_RULE_FROM_NUMBER;
                                } else if (ruleType == SmsUrls.typeOne && fromContent.length() == 0) {
                                    msgId = R.string.BAD_RULE_FROM_CONTENT;
                                } else if (ruleType == SmsUrls.typeTwo &&
                                        (fromContent.trim().length() == 0 || from.trim().length() == 0)) {
                                    msgId = R.string.BAD_RULE_FROM_COMPOSITE;
                                } else if (!fwdBySms && (!cbFwdToEmailAddresses.isChecked() || FormatValidator.isTargetsEmpty(emails)) && !fwdToWeb && !fwdToWx && !cbFwdByNet.isChecked() && !cbFwdToTelegram.isChecked()) {
                                    msgId = R.string.BAD_RULE_MUST_HAVE_TARGET;
                                } else {
                                    // A null ruleMd5 means no existing rule was passed in, so this
                                    // is the add path.
                                    if (ruleMd5 == null) {
                                        // Without a valid license, a new rule is allowed only
                                        // while RuleStore.countRules returns 0. For example, with
                                        // one rule stored and no license, the exceed_rules toast
                                        // is shown and nothing is saved.
                                        if (LicenseManager.isLicenseValid(this) || RuleStore.countRules
                                                (this) < 1) {
                                            if (desc.length() > 0) {
                                                rule = new Rule();

                                                rule.setDescription(desc);
                                                rule.setEnable(true);
                                                rule.setFromNumberLike(false);
                                                rule.setFromNumberMatchType(fromNumberMatch);
                                                rule.setFromContentMatchType(fromContentMatch);
                                                rule.setType(ruleType);
                                                rule.setFrom(from);
                                                rule.setFromContent(fromContent);
                                                rule.setFromContentCaseInsensitive(fromContentCaseInsensitive);
                                                // Sets the shared options first. The lines after it
                                                // set several of the same fields again from the same
                                                // checkboxes, so the results agree.
                                                fillRuleFromForm(rule);
                                                rule.setCreateTime(System.currentTimeMillis());
                                                rule.setUpdateTime(System.currentTimeMillis());
                                                rule.setToSms(fwdBySms);
                                                rule.setTo(to);
                                                rule.setCheckUnFwdHistory(checkUnFwdHistory);
                                                rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());
                                                rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                                                rule.setFwdByNet(cbFwdByNet.isChecked());
                                                rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                                                rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                                                rule.setToWeb(fwdToWeb);
                                                rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                                                rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups
                                                        .isChecked());
                                                rule.setGroups(etRuleOnlyInContactGroup2.getText()
                                                        .toString());

                                                rule.setFwdWx(cbFwdWx.isChecked());
                                                rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                                                rule.setFwdTelegram(cbFwdToTelegram.isChecked());
                                                // Replaces the trimmed Telegram value set by
                                                // fillRuleFromForm with the raw field text, even
                                                // when the Telegram box is unchecked.
                                                rule.setFwdTelegramTargetUsernames(telegrams);
                                                try {
                                                    // The license limit on Telegram targets is checked
                                                    // before anything is stored, so a failure leaves the
                                                    // store unchanged.
                                                    if (!validateTelegramTargets(rule)) {
                                                        AppLog.logToFile("rule not match license limit,save abort.");
                                                        return false;
                                                    }

                                                    // USER_RULES must match the name used by findRule
                                                    // in the update path.
                                                    RuleStore.addRule(this, rule, RuleStore.USER_RULES);
                                                    // The tracked event carries the rule's toString()
                                                    // under the key "rule".
                                                    Map<String, String> prop = new HashMap<>();
                                                    prop.put("rule", rule.toString());
                                                    EventTracker.trackEventWithProps("ADD_MANUAL_RULE", prop);
                                                    Toast.makeText(getBaseContext(), R.string.addRuleOK, Toast.LENGTH_SHORT)
                                                            .show();
                                                    BroadcastSender.sendBroadcast(EditRuleActivity.this, "com.syvotec.wozhuan3.RULES_CHANGED");
                                                } catch (Exception e) {
                                                    // An exception from adding, tracking or broadcasting
                                                    // is only logged; the method still goes on to return
                                                    // true.
                                                    AppLog.logError("", e);
                                                }
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.exceed_rules, Toast.LENGTH_LONG).show();
                                            return false;
                                        }
                                    } else {
                                        // Update path: the rule is looked up by ruleMd5 in
                                        // RuleStore.USER_RULES, the same list the add path writes
                                        // to.
                                        rule = RuleStore.findRule(this, ruleMd5, RuleStore.USER_RULES);

                                        // If no stored rule matches, nothing is written or
                                        // broadcast, yet the method still marks the settings
                                        // changed and returns true.
                                        if (rule != null) {
                                            rule.setDescription(desc);
                                            rule.setFrom(from);
                                            rule.setFromContent(fromContent);
                                            rule.setFromContentCaseInsensitive(fromContentCaseInsensitive);
                                            rule.setFromNumberLike(false);
                                            rule.setFromNumberMatchType(fromNumberMatch);
                                            rule.setFromContentMatchType(fromContentMatch);
                                            fillRuleFromForm(rule);
                                            rule.setTo(to);
                                            rule.setToSms(fwdBySms);
                                            rule.setUpdateTime(System.currentTimeMillis());
                                            rule.setCheckUnFwdHistory(checkUnFwdHistory);
                                            rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());
                                            rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                                            rule.setFwdByNet(cbFwdByNet.isChecked());
                                            rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                                            rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                                            rule.setToWeb(cbFwdToWeb.isChecked());
                                            rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                                            rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups
                                                    .isChecked());
                                            rule.setGroups(etRuleOnlyInContactGroup2.getText().toString());

                                            rule.setFwdWx(cbFwdWx.isChecked());
                                            rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                                            rule.setFwdTelegram(cbFwdToTelegram.isChecked());

                                            // Telegram targets come from fillRuleFromForm here:
                                            // the trimmed text when the box is checked, or "" when
                                            // it is not.
                                            if (!validateTelegramTargets(rule)) {
                                                AppLog.logToFile("rule not match license limit,save abort.");
                                                return false;
                                            }


                                            // Stored under the original ruleMd5 key; the update
                                            // time above is refreshed, and the create time is not
                                            // touched.
                                            RuleStore.updateRule(this, ruleMd5, rule);

                                            Toast.makeText(getBaseContext(), R.string.updateRuleOK, Toast.LENGTH_SHORT)
                                                    .show();
                                            BroadcastSender.sendBroadcast(EditRuleActivity.this, "com.syvotec.wozhuan3.RULES_CHANGED");
                                        }
                                    }

                                    // The history check runs on the saved rule object only when
                                    // the history option is on. On the update path it is skipped
                                    // if the rule was not found.
                                    if (checkUnFwdHistory && rule != null) {
                                        SmsForwardUtil.checkRuleAsync(this, rule);
                                    }
                                    SettingsBackup.markLastChanged(this);
                                    return true;
                                }
                            } else {
                                msgId = R.string.BAD_RULE;
                            }
                        }
        // Reached from any else-if branch above that set msgId without returning.
        Toast.makeText(context, getString(msgId), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Supplies the base activity with the toolbar view id in this layout.
     */
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Applies results from the picker and editor screens started in this class, matched by request
     * code. Results that are not RESULT_OK leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The "numbers" list is read for every result, but only codes 116–118 use it.
            List<String> numbers = data.getStringArrayListExtra("numbers");
            // Codes 116 and 117 come from onChooseFrom and onChooseExcludeNumbers. Those calls
            // seeded the picker with the current words, so joining the result onto an empty base
            // replaces the field instead of appending.
            if (requestCode == 116) {
                etRuleFrom.setText(ContactUtils
                        .appendMissingNumbers("", numbers, " "));
                etRuleFrom.setSelected(true);
            } else if (requestCode == 117) {
                etExcludeNumbers.setText(ContactUtils
                        .appendMissingNumbers("", numbers, " "));
                etExcludeNumbers.setSelected(true);
            } else if (requestCode == 118) {
                String oldTo = etRuleTo.getText().toString();
                // Choosing more than one SMS target needs a valid license. Otherwise the toast is
                // shown and the field keeps its old text.
                if (numbers != null && numbers.size() > 1) {
                    if (!LicenseManager.isLicenseValid(this)) {
                        Toast.makeText(this, R.string.exceed_rule_numbers, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                etRuleTo.setText(ContactUtils.appendMissingNumbers("", numbers, " "));
                etRuleTo.setSelected(true);
            }
            if (requestCode == 120) {
                // An empty list unchecks and hides the section and clears its description.
                // saveRule then sees the box unchecked, and a re-check fails its empty-description
                // test.
                timeRangeJson = data.getStringExtra("timeRangeListJsonString");
                List<TimeRange> timeRanges = JsonCodec.fromTimeRangesJson(timeRangeJson);
                if (timeRanges.size() == 0) {
                    cbTimeRange.setChecked(false);
                    llTimeRange.setVisibility(View.GONE);
                    tvTimeRangeDesc.setText("");
                } else {
                    tvTimeRangeDesc.setText(TimeRange.toDesc(this, timeRangeJson));
                }
            }
            if (requestCode == 123) {
                replaceRuleJson = data.getStringExtra("replaceRuleListJsonString");
                List<ReplaceRule> replaceRules = JsonCodec.fromReplaceRulesJson(replaceRuleJson);
                // Same handling as the time range: an empty list unchecks the option and blanks
                // the description.
                if (replaceRules.size() == 0) {
                    cbReplaceRule.setChecked(false);
                    llReplaceRule.setVisibility(View.GONE);
                    tvReplaceRuleDesc.setText("");
                } else {
                    tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, replaceRuleJson));
                }
            }

            if (requestCode == 126) {
                replaceRuleDynamicJson = data.getStringExtra("replaceRuleDynamicJsonString");
                // Gson returns null for a null or empty string, so an empty result from the
                // dynamic editor unchecks the option. A non-null object shows the raw JSON as its
                // description.
                ReplaceDynamicRule replaceRuleDynamic = gson.fromJson(replaceRuleDynamicJson, ReplaceDynamicRule.class);
                if (replaceRuleDynamic == null) {
                    cbReplaceRuleDynamic.setChecked(false);
                    llReplaceRuleDynamic.setVisibility(View.GONE);
                    tvReplaceRuleDynamicDesc.setText("");
                } else {
                    tvReplaceRuleDynamicDesc.setText(replaceRuleDynamicJson);
                }
            }
            if (requestCode == 153) {
                customTemplateContent = data.getStringExtra("ruleCustomTemplateString");
                // Same null test for the custom template: null or empty content unchecks and hides
                // the template section.
                CustomTemplateRule rule = gson.fromJson(customTemplateContent, CustomTemplateRule.class);
                if (rule == null) {
                    cbCustomTemplate.setChecked(false);
                    llCustomTemplate.setVisibility(View.GONE);
                    tvCustomTemplate.setText("");
                } else {
                    tvCustomTemplate.setText(customTemplateContent);
                }
            }
            if (requestCode == 154) {
                fwdContentSettingsJson = data.getStringExtra("fwdContentSettingsJson");
                // Same null test for the content settings JSON.
                FwdContentSettingsRule settings = gson.fromJson(fwdContentSettingsJson, FwdContentSettingsRule.class);
                if (settings == null) {
                    cbFwdContentSettings.setChecked(false);
                    llFwdContentSettings.setVisibility(View.GONE);
                    tvFwdContentSettings.setText("");
                } else {
                    tvFwdContentSettings.setText(fwdContentSettingsJson);
                }
            }
            if (requestCode == 121) {
                // Group names go to the visible field, and the ids go to the second field, which
                // saveRule stores through setGroups.
                ArrayList<String> groupNames = data.getStringArrayListExtra("selected");
                String groupIds = data.getStringExtra("selectedIds");

                if (etRuleOnlyInContactGroup != null) {
                    etRuleOnlyInContactGroup.setText(ContactUtils.joinGroupNames(this, groupNames, " "));
                }
                if (etRuleOnlyInContactGroup2 != null) {
                    etRuleOnlyInContactGroup2.setText(groupIds);
                }
            }

            // Selected Wx entries are stored as a JSON list; an empty or missing selection clears
            // the field, which saveRule's target check then treats as empty.
            if (requestCode == 2027) {
                ArrayList<String> resultList = data.getStringArrayListExtra("selectedWxNumbers");
                if (CollectionUtils.isNotEmpty(resultList)) {
                    etRuleFwdWx.setText(JsonCodec.toStringListJson(resultList));
                } else {
                    etRuleFwdWx.setText("");
                }
            }

            // Same as code 2027, for the net-forward targets chosen in onChooseNet.
            if (requestCode == 2028) {
                ArrayList<String> resultList = data.getStringArrayListExtra("selectedNetNumbers");
                if (CollectionUtils.isNotEmpty(resultList)) {
                    etRuleFwdNet.setText(JsonCodec.toStringListJson(resultList));
                } else {
                    etRuleFwdNet.setText("");
                }
            }
        }
    }

    /**
     * Before the save button has been used, back asks whether to save. OK saves and closes
     * only when validation passes; Cancel closes without saving.
     */
    @Override
    public void onBackPressed() {
        // When save has not been requested, the dialog decides; its callback calls the base back
        // handling itself.
        if (!saveRequested) {
            ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_save_rule, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(int button) {
                    if (button == ConfirmDialog.OK) {
                        // saveRule has already shown its failure toast. Returning keeps the screen
                        // open, and saveRequested is still false, so the next back press asks
                        // again.
                        if (!saveRule()) {
                            return;
                        }
                    }
                    EditRuleActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Besides showing or hiding the explanation text, this keeps the checkUnFwdHistory field in
     * step with the checkbox and records the new state as a tracked event.
     */
    @OnCheckedChanged
    public void onCheckChangedCheckUnFwdHistory(boolean isChecked) {
        EventTracker.trackEvent("update_check_unfwdsms_rule:" + isChecked);
        checkUnFwdHistory = isChecked;

        if (isChecked) {
            tvCheckUnFwdHistoryDesc.setVisibility(View.VISIBLE);
        } else {
            tvCheckUnFwdHistoryDesc.setVisibility(View.GONE);
        }
    }

    /**
     * The remaining handlers mostly show or hide the section tied to an option, so hidden sections
     * match the checkbox state that saveRule and fillRuleFromForm read.
     */
    @OnCheckedChanged
    public void onCheckChangedCustomTemplate(boolean isChecked) {
        llCustomTemplate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedExcludeKeywords(boolean isChecked) {
        tvExcludeKeywordsDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        etExcludeKeywords.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Checking requires registration. If checkRegistration fails, the box is unchecked again, and
     * the section stays hidden.
     */
    @OnCheckedChanged
    public void onCheckChangedFwdByNet(boolean isChecked) {
        if (isChecked) {
            if (!checkRegistration()){
                cbFwdByNet.setChecked(false);
                return;
            }
            llFwdNet.setVisibility(View.VISIBLE);
        } else {
            llFwdNet.setVisibility(View.GONE);
            // Unchecking also hides cbFwdByNetOld, and checking again does not show it; only
            // llFwdNet is made visible.
            cbFwdByNetOld.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged
    public void onCheckChangedFwdBySms(boolean isChecked) {
        llTo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedFwdContentSettings(boolean isChecked) {
        llFwdContentSettings.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Checking shows the address section and calls MailSender2.isSmtpReady; unchecking only hides
     * the section.
     */
    @OnCheckedChanged
    public void onCheckChangedFwdToEmailAddresses(boolean isChecked) {
        if (isChecked) {
            llToEmailAddresses.setVisibility(View.VISIBLE);

            MailSender2.isSmtpReady(this);
        } else {
            llToEmailAddresses.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged
    public void onCheckChangedFwdToTelegram(boolean isChecked) {
        llToTelegram.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    }

    /**
     * Forwarding to the web requires registration. An unregistered user gets the registration
     * dialog and the box is unchecked again. There is no section to show or hide.
     */
    @OnCheckedChanged
    public void onCheckChangedFwdToWeb(boolean isChecked) {
        if (isChecked) {
            if (!checkRegistration()) {
                cbFwdToWeb.setChecked(false);
                return;
            }
        }
    }

    @OnCheckedChanged
    public void onCheckChangedOfExcludeNumbers(boolean isChecked) {
        tvExcludeNumbersDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        llExcludeNumbers.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * READ_CONTACTS is requested on both check and uncheck, before the group section's visibility
     * is updated.
     */
    @OnCheckedChanged
    public void onCheckChangedOnlyFwdContactGroups(boolean isChecked) {
        PermissionUtils.requestPermission(this, "android.permission.READ_CONTACTS");
        llEtRuleOnlyInContactGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Only requests READ_CONTACTS; there is no section tied to this option.
     */
    @OnCheckedChanged
    public void onCheckChangedOnlyFwdContacts(boolean isChecked) {
        PermissionUtils.requestPermission(this, "android.permission.READ_CONTACTS");
    }

    /**
     * Shows the time-limit field that saveRule requires to hold a positive int when this option is
     * on.
     */
    @OnCheckedChanged
    public void onCheckChangedOnlyFwdUnRead(boolean isChecked) {
        llEtRuleFwdUnRead.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedReplaceRule(boolean isChecked) {
        llReplaceRule.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedReplaceRuleDynamic(boolean isChecked) {
        llReplaceRuleDynamic.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedTimeRange(boolean isChecked) {
        llTimeRange.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged
    public void onCheckChangedcbFwdWx(boolean isChecked) {
        llFwdWx.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }


    /**
     * Multi-selection group picker. Its names and ids come back under request code 121.
     */
    public void onChooseContactGroup(View view) {
        Intent intent = new Intent(getBaseContext(), ChooseContactsGroupActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 121);
    }

    /**
     * Seeds the number editor with the current exclude list. The format check and wildcard flags
     * are passed as the strings "false" and "true", not as booleans. The result returns under 117.
     */
    public void onChooseExcludeNumbers(View view) {
        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        intent.putStringArrayListExtra("numberList", splitViewWords(etExcludeNumbers));
        intent.putExtra("checkNumberFormat", "false");
        intent.putExtra("supportWildcard", "true");
        startActivityForResult(intent, 117);
    }

    /**
     * Like onChooseExcludeNumbers but without the wildcard extra; the result returns under 116
     * into the sender field.
     */
    public void onChooseFrom(View view) {
        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        intent.putStringArrayListExtra("numberList", splitViewWords(etRuleFrom));
        intent.putExtra("checkNumberFormat", "false");
        startActivityForResult(intent, 116);
    }

    /**
     * Opens the net-number picker in multi-selection mode; the chosen list returns under 2028 and
     * is stored as JSON.
     */
    public void onChooseNet(View view) {
        Intent intent = new Intent(getBaseContext(), ChooseNetNumbersActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 2028);
    }

    /**
     * Passes no format or wildcard extras. The result returns under 118, where the license limit
     * on multiple targets applies.
     */
    public void onChooseTo(View view) {
        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        intent.putStringArrayListExtra("numberList", splitViewWords(etRuleTo));
        startActivityForResult(intent, 118);
    }

    /**
     * Opens the Wx picker in multi-selection mode; the chosen list returns under 2027.
     */
    public void onChooseWx(View view) {
        Intent intent = new Intent(getBaseContext(), ChooseWxNumbersActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 2027);
    }

    /**
     * Builds the form. Defaults are set first, then overwritten from intent extras, then the
     * option checkboxes and sections are set, then texts are applied again. Type-based visibility
     * and the Telegram hiding run last, so they override earlier visibility settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are bound before super.onCreate runs, so the base
        // class's setup already has the inflated views.
        setContentView(R.layout.activity_rule_edit);

        // bind view first
        ButterKnife.bind(this);


        super.onCreate(savedInstanceState);

        // These defaults apply when the intent has no extras: a new rule with every option off,
        // match types 0 and ruleType typeNone.
        String desc = null;
        String emails = null;
        String telegrams = null;
        String groups = null;
        String from = null;
        String fromContent = null;
        String to = null;
        String excludeNumbers = null;
        String excludeKeywords = null;
        int fromNumberMatchType = 0;
        int fromContentMatchType = 0;
        boolean deleteOrigin = false;
        boolean readAfterFwd = false;
        boolean fwdByNet = false;
        boolean fwdBySms = false;
        boolean fwdToWeb = false;
        boolean onlyFwdContacts = false;
        boolean onlyFwdContactGroups = false;
        boolean fromContentCaseInsensitive = false;

        boolean onlyFwdUnRead = false;
        String unReadTimeLimit = null;

        boolean fwdWx = false;
        String fwdWxNumbers = "";

        boolean fwdByNetOld = false;
        String fwdByNetNumbers = "";

        boolean isCustomTemplate = false;
        boolean isFwdContentSettings = false;

        Intent intent = getIntent();
        // Without extras, ruleMd5 stays null, so saveRule will add a new rule.
        if (intent != null && intent.getExtras() != null) {

            desc = intent.getExtras().getString("ruleDesc");
            from = intent.getStringExtra("ruleFrom");
            fromContent = intent.getStringExtra("ruleFromContent");
            fromContentCaseInsensitive = intent.getBooleanExtra("ruleFromContentCaseInsensitive", false);
            to = intent.getStringExtra("ruleTo");
            excludeNumbers = intent.getStringExtra("ruleExcludeNumbers");
            excludeKeywords = intent.getStringExtra("ruleExcludeKeywords");
            fromNumberMatchType = intent.getIntExtra("ruleFromNumberMatchType", 0);
            fromContentMatchType = intent.getIntExtra("ruleFromContentMatchType", 0);
            // The key used later to find and update the stored rule.
            ruleMd5 = intent.getStringExtra("ruleMD5");
            ruleCreateTime = intent.getLongExtra("ruleCreateTime", 0);
            intent.getBooleanExtra("ruleFromNumberLike", true);
            deleteOrigin = intent.getBooleanExtra("deleteOrigin", false);
            readAfterFwd = intent.getBooleanExtra("readAfterFwd", false);
            fwdByNet = intent.getBooleanExtra("fwdByNet", false);
            fwdBySms = intent.getBooleanExtra("fwdBySms", false);
            fwdToWeb = intent.getBooleanExtra("fwdToWeb", false);
            onlyFwdContacts = intent.getBooleanExtra("onlyFwdContacts", false);
            onlyFwdContactGroups = intent.getBooleanExtra("onlyFwdContactGroups", false);
            groups = intent.getStringExtra("groups");

            timeRangeJson = intent.getStringExtra("ruleTimeRange");
            replaceRuleJson = intent.getStringExtra("ruleReplaceRule");
            replaceRuleDynamicJson = intent.getStringExtra("ruleReplaceRuleDynamic");

            emails = intent.getStringExtra("ruleEmails");
            telegrams = intent.getStringExtra("ruleTelegrams");

            checkUnFwdHistory = intent.getBooleanExtra("checkUnFwdHistory", false);

            onlyFwdUnRead = intent.getBooleanExtra("onlyFwdUnRead", false);
            unReadTimeLimit = intent.getStringExtra("fwdUnReadTimeLimit");

            fwdWx = intent.getBooleanExtra("fwdWx", false);
            fwdWxNumbers = intent.getStringExtra("fwdWxNumbers");

            fwdByNetOld = intent.getBooleanExtra("fwdByNetOld", false);
            fwdByNetNumbers = intent.getStringExtra("fwdByNetNumbers");

            isCustomTemplate = intent.getBooleanExtra("isCustomTemplate", false);
            customTemplateContent = intent.getStringExtra("customTemplateContent");

            isFwdContentSettings = intent.getBooleanExtra("isFwdContentSettings", false);
            fwdContentSettingsJson = intent.getStringExtra("fwdContentSettingsJson");

            // Read last among the extras; the default description and applyRuleTypeVisibility
            // below both depend on it.
            ruleType = intent.getIntExtra("ruleType", SmsUrls.typeNone);
        }

        // Default description is the rule-type label followed by the current full time. It is
        // replaced at the end when a "ruleDesc" extra is present.
        tvRuleDesc.setText(Rule.getRuleTypeString(getBaseContext(), ruleType) + TimeUtil
                .formatFullTime(getBaseContext(), System.currentTimeMillis()));

        // Spinners are set up before any saved positions are needed, using the match types from
        // the extras or 0.
        setupFromNumberSpinner(fromNumberMatchType);
        setupFromContentSpinner(fromContentMatchType);

        etRuleFromContent.setHint(R.string.rule_from_content_hint);
        etRuleTo.setHint(R.string.rule_to_hint);
        etExcludeNumbers.setHint(R.string.rule_exclude_hint);

        // Contact-filter checkboxes start hidden; applyRuleTypeVisibility shows them again for the
        // three rule types it handles.
        cbOnlyFwdContacts.setVisibility(View.GONE);
        cbOnlyFwdContactGroups.setVisibility(View.GONE);
        llEtRuleOnlyInContactGroup.setVisibility(View.GONE);


        // A non-blank exclude list shows and checks its option. Blank or null leaves the option
        // unchecked and the field empty.
        if (excludeNumbers != null && excludeNumbers.trim().length() > 0) {
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbExcludeNumbers.setChecked(true);
            etExcludeNumbers.setText(excludeNumbers);
        } else {
            cbExcludeNumbers.setChecked(false);
        }


        // Email and Telegram sections are checked and shown only when a non-empty target string
        // was passed.
        if (emails != null && emails.length() > 0) {
            cbFwdToEmailAddresses.setChecked(true);
            llToEmailAddresses.setVisibility(View.VISIBLE);
            etRuleToEmailAddresses.setText(emails);
        } else {
            cbFwdToEmailAddresses.setChecked(false);
            llToEmailAddresses.setVisibility(View.GONE);
            etRuleToEmailAddresses.setText("");
        }


        if (telegrams != null && telegrams.length() > 0) {
            cbFwdToTelegram.setChecked(true);
            llToTelegram.setVisibility(View.VISIBLE);
            etRuleToTelegram.setText(telegrams);
        } else {
            cbFwdToTelegram.setChecked(false);
            llToTelegram.setVisibility(View.GONE);
            etRuleToTelegram.setText("");
        }

        if (deleteOrigin) {
            cbDeleteOrigin.setChecked(true);
        }
        if (readAfterFwd) {
            cbReadAfterFwd.setChecked(true);
        }

        // On SDK 21 and above both boxes are hidden, but any checked state set just above stays.
        // fillRuleFromForm and saveRule still read that state.
        if (AppUtils.getSdkVersion(this) >= 21) {
            cbDeleteOrigin.setVisibility(View.GONE);
            cbReadAfterFwd.setVisibility(View.GONE);
        }

        if (fwdBySms) {
            llTo.setVisibility(View.VISIBLE);
            cbFwdBySms.setChecked(true);
        } else {
            llTo.setVisibility(View.GONE);
        }

        // The old-style flag and net targets are loaded first, and the old-style box is hidden
        // whenever net forwarding is off.
        cbFwdByNetOld.setChecked(fwdByNetOld);
        etRuleFwdNet.setText(fwdByNetNumbers);
        cbFwdByNet.setChecked(fwdByNet);
        if (cbFwdByNet.isChecked()) {
            llFwdNet.setVisibility(View.VISIBLE);
        } else {
            llFwdNet.setVisibility(View.GONE);
            cbFwdByNetOld.setVisibility(View.GONE);
        }


        if (fwdToWeb) {
            cbFwdToWeb.setChecked(true);
        }

        if (onlyFwdContacts) {
            cbOnlyFwdContacts.setChecked(true);
        }

        if (isCustomTemplate) {
            cbCustomTemplate.setChecked(true);
            tvCustomTemplate.setText(customTemplateContent);
            llCustomTemplate.setVisibility(View.VISIBLE);
        } else {
            cbCustomTemplate.setChecked(false);
            llCustomTemplate.setVisibility(View.GONE);
        }

        if (isFwdContentSettings) {
            cbFwdContentSettings.setChecked(true);
            tvFwdContentSettings.setText(fwdContentSettingsJson);
            llFwdContentSettings.setVisibility(View.VISIBLE);
        } else {
            cbFwdContentSettings.setChecked(false);
            llFwdContentSettings.setVisibility(View.GONE);
        }

        // The group section is shown only when the option was on. The group ids are loaded
        // whenever present, and their names are looked up for the visible field.
        if (onlyFwdContactGroups) {
            cbOnlyFwdContactGroups.setChecked(true);
            llEtRuleOnlyInContactGroup.setVisibility(View.VISIBLE);
        }
        if (groups != null) {
            etRuleOnlyInContactGroup.setText(ContactUtils.idsToGroupNames(this, groups, " "));
            etRuleOnlyInContactGroup2.setText(groups);
        }


        if (fwdWx) {
            cbFwdWx.setChecked(true);
            llFwdWx.setVisibility(View.VISIBLE);
        } else {
            cbFwdWx.setChecked(false);
            llFwdWx.setVisibility(View.GONE);
        }
        // Wx targets are shown only if FormatValidator accepts them as targets; otherwise the
        // field starts empty.
        if (FormatValidator.isValidTargets(fwdWxNumbers)) {
            etRuleFwdWx.setText(fwdWxNumbers);
        } else {
            etRuleFwdWx.setText("");
        }

        // A non-empty time-range JSON turns the option on and fills its description; the section
        // visibility then follows the checkbox.
        if (timeRangeJson != null && timeRangeJson.length() > 0) {
            cbTimeRange.setChecked(true);
            tvTimeRangeDesc.setText(TimeRange.toDesc(this, timeRangeJson));
        } else {
            cbTimeRange.setChecked(false);

        }
        if (cbTimeRange.isChecked()) {
            llTimeRange.setVisibility(View.VISIBLE);
        } else {
            llTimeRange.setVisibility(View.GONE);
        }

        // The replace rule uses a formatted description, while the dynamic replace rule shows its
        // raw JSON. In both cases a non-empty string turns the option on.
        if (replaceRuleJson != null && replaceRuleJson.length() > 0) {
            cbReplaceRule.setChecked(true);
            tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, replaceRuleJson));
        } else {
            cbReplaceRule.setChecked(false);

        }
        if (replaceRuleDynamicJson != null && replaceRuleDynamicJson.length() > 0) {
            cbReplaceRuleDynamic.setChecked(true);
            tvReplaceRuleDynamicDesc.setText(replaceRuleDynamicJson);
        } else {
            cbReplaceRuleDynamic.setChecked(false);

        }
        if (cbReplaceRule.isChecked()) {
            llReplaceRule.setVisibility(View.VISIBLE);
        } else {
            llReplaceRule.setVisibility(View.GONE);
        }
        if (cbReplaceRuleDynamic.isChecked()) {
            llReplaceRuleDynamic.setVisibility(View.VISIBLE);
        } else {
            llReplaceRuleDynamic.setVisibility(View.GONE);
        }

        // The time limit text is loaded even when the option is off, so re-checking shows the
        // previous value.
        cbOnlyFwdUnRead.setChecked(onlyFwdUnRead);
        if (unReadTimeLimit != null) {
            etRuleOnlyFwdUnReadTimeLimit.setText(unReadTimeLimit);
        }

        if (cbOnlyFwdUnRead.isChecked()) {
            llEtRuleFwdUnRead.setVisibility(View.VISIBLE);
        } else {
            llEtRuleFwdUnRead.setVisibility(View.GONE);
        }

        if (excludeKeywords != null && excludeKeywords.trim().length() > 0) {
            cbExcludeKeywords.setVisibility(View.VISIBLE);
            cbExcludeKeywords.setChecked(true);
            etExcludeKeywords.setText(excludeKeywords);
        } else {
            cbExcludeKeywords.setChecked(false);
        }

        // Sets the history checkbox and its explanation from the loaded flag; the field itself was
        // already set from the extra.
        if (cbCheckUnFwdHistory != null) {
            cbCheckUnFwdHistory.setChecked(checkUnFwdHistory);
            if (checkUnFwdHistory) {
                tvCheckUnFwdHistoryDesc.setVisibility(View.VISIBLE);
            } else {
                tvCheckUnFwdHistoryDesc.setVisibility(View.GONE);
            }
        }

        // Second pass over the extras: texts and the case option are applied here, after the
        // option handling above. A passed description replaces the default type-and-time text.
        if (intent != null && intent.getExtras() != null) {

            if (desc != null) {
                tvRuleDesc.setText(desc);
            }
            if (from != null) {
                etRuleFrom.setText(from);
            }
            if (fromContent != null) {
                etRuleFromContent.setText(fromContent);
            }
            if (fromContentCaseInsensitive) {
                cbFromContentCaseOption.setChecked(true);
            }
            if (to != null) {
                etRuleTo.setText(to);
            }
            if (excludeNumbers != null && excludeNumbers.trim().length() > 0) {
                cbExcludeNumbers.setChecked(true);
            }
            if (excludeKeywords != null && excludeKeywords.length() > 0) {
                cbExcludeKeywords.setChecked(true);
            }
        }

        // Must run after all the visibility set above, since it overrides the source and
        // contact-filter visibility for the rule type.
        applyRuleTypeVisibility();
        hideTelegramIfUnsupported();

        setTitle(getString(R.string.edit_rule_title));
    }

    /**
     * The editor is seeded with the current template when there is one. The result returns under
     * 153, using the same "ruleCustomTemplateString" key.
     */
    public void onEditCustomTemplate(View view) {
        Intent intent = new Intent(getBaseContext(), EditCustomTemplateActivity.class);
        if (customTemplateContent != null) {
            intent.putExtra("ruleCustomTemplateString", customTemplateContent);
        }
        startActivityForResult(intent, 153);
    }

    /**
     * Same pattern for the content settings: the current JSON goes out and comes back under 154
     * with the "fwdContentSettingsJson" key.
     */
    public void onEditFwdContentSettings(View view) {
        Intent intent = new Intent(getBaseContext(), EditFwdContentSettingsActivity.class);
        if (fwdContentSettingsJson != null) {
            intent.putExtra("fwdContentSettingsJson", fwdContentSettingsJson);
        }
        startActivityForResult(intent, 154);
    }

    /**
     * Passes the current replace-rule list JSON if any; the result returns under 123 with the same
     * key.
     */
    public void onEditReplaceRule(View view) {
        Intent intent = new Intent(getBaseContext(), EditReplaceRuleActivity.class);
        if (replaceRuleJson != null) {
            intent.putExtra("replaceRuleListJsonString", replaceRuleJson);
        }
        startActivityForResult(intent, 123);
    }

    /**
     * Passes the current dynamic replace JSON if any; the result returns under 126 with the same
     * key.
     */
    public void onEditReplaceRuleDynamic(View view) {
        Intent intent = new Intent(getBaseContext(), EditReplaceRuleDynamicActivity.class);
        if (replaceRuleDynamicJson != null) {
            intent.putExtra("replaceRuleDynamicJsonString", replaceRuleDynamicJson);
        }
        startActivityForResult(intent, 126);
    }


    /**
     * Edits the description in a dialog with a plain text field. Cancel does nothing.
     */
    public void onEditRuleDesc(View view) {
        final EditText input = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle(R.string.titleEdit)
                .setMessage(getString(R.string.desc_editName))
                .setView(input)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int n) {
                        String text = input.getText().toString().trim();
                        // Blank input is ignored, so the description cannot be cleared here;
                        // saveRule would otherwise reject it with BAD_RULE.
                        if (text.length() > 0) {
                            if (tvRuleDesc != null) {
                                tvRuleDesc.setText(text.trim());
                            }
                            Toast.makeText(getBaseContext(), R.string.editOk, Toast
                                    .LENGTH_LONG).show();

                            EventTracker.trackEvent("change_rule_name");
                        }
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int n) {

                    }
                }).show();
    }

    /**
     * Passes the current time-range JSON if any; the result returns under 120 with the same key.
     */
    public void onEditTimeRange(View view) {
        Intent intent = new Intent(getBaseContext(), EditTimeRangeActivity.class);
        if (timeRangeJson != null) {
            intent.putExtra("timeRangeListJsonString", timeRangeJson);
        }
        startActivityForResult(intent, 120);
    }

    /**
     * Opens the help screen with the email title and the content given as a string resource id.
     */
    public void onHelpHowEmailWorks(View view) {
        String title = getString(R.string.help_title_email);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_email);
        startActivity(intent);
    }

    /**
     * Same as the email help, with the Telegram title and content resource.
     */
    public void onHelpHowTelegramWorks(View view) {
        String title = getString(R.string.help_title_telegram);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_telegram);
        startActivity(intent);
    }

    /**
     * Opens email account settings as a plain start, with no result handled here.
     */
    public void onManageEmail(View view) {
        startActivity(new Intent(this, EditEmailActivity.class));
    }

    public void onManageFwdByNet(View view) {
    }

    /**
     * Opens the Wx forwarding settings as a plain start, with no result handled here.
     */
    public void onManageWx(View view) {
        startActivity(new Intent(this, EditFwdWxActivity.class));
    }

    /**
     * Marks the save as requested before validating, then closes the screen only when saveRule
     * returns true.
     */
    public void onSaveRule(View view) {
        saveRequested = true;
        if (saveRule()) {
            finish();
        }
    }
}
