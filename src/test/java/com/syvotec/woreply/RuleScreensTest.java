package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.confirm;
import static com.syvotec.woreply.UiSteps.click;
import static com.syvotec.woreply.UiSteps.clickText;
import static com.syvotec.woreply.UiSteps.idle;
import static com.syvotec.woreply.UiSteps.opened;
import static com.syvotec.woreply.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.ui.EditTimeRangeActivity;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.ui.rule.EditCustomTemplateActivity;
import com.syvotec.woreply.ui.rule.EditFwdContentSettingsActivity;
import com.syvotec.woreply.ui.rule.EditNumbersActivity;
import com.syvotec.woreply.ui.rule.EditReplaceRuleActivity;
import com.syvotec.woreply.ui.rule.EditReplaceRuleDetailActivity;
import com.syvotec.woreply.ui.rule.EditReplaceRuleDynamicActivity;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.ui.rule.EditTestRuleActivity;
import com.syvotec.woreply.ui.rule.RuleDetailView;
import com.syvotec.woreply.ui.rule.RulesActivity;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The forwarding-rule screens from menu 12 of the main screen, then an SMS through the engine. */
@RunWith(RobolectricTestRunner.class)
public class RuleScreensTest {
    UiSteps steps;

    @Before
    public void setUp() {
        steps = new UiSteps();
    }

    String text(int res) {
        return steps.context.getString(res);
    }

    static Rule rule(int type, String from, String content, String to, String name) {
        Rule rule = EngineTest.forwardRule(type, from, content, to);
        rule.setDescription(name);
        rule.setToSms(true);
        return rule;
    }

    static RuleDetailView row(RulesActivity rules, int position) {
        ListView list = rules.findViewById(R.id.lvRules);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.rdv);
    }


    @Test
    public void menu12ListsTheRulesWithSummaries() {
        RuleStore.addRule(steps.context, rule(AppConstants.typeNone, "10086", null, "5550111", "Bank"), "user.rules");
        Rule off = rule(3, null, null, "5550122", "Everything");
        off.setOnlyFwdContactGroups(true);
        off.setGroups("7");                          // a contact group that is gone
        off.setEnable(false);
        RuleStore.addRule(steps.context, off, "user.rules");

        RulesActivity rules = steps.rules().get();

        assertEquals(2, ((ListView) rules.findViewById(R.id.lvRules)).getAdapter().getCount());
        RuleDetailView bank = row(rules, 0);
        assertEquals("Bank", bank.getTvRuleDesc().getText().toString());
        assertEquals(String.format(text(R.string.rule_fromto_byNumber), text(R.string.number_match_type_sub), "10086", "5550111"),
                bank.getTvRuleFromTo().getText().toString().trim());
        assertEquals(text(R.string.rule_disabled), row(rules, 1).getTvRuleImageText().getText().toString());

        RulesActivity again = steps.rules().get();     // a new rules screen, as after a rotation
        assertSame(again, row(again, 0).getContext());
    }

    @Test
    public void compositeRuleIsSavedListedAndForwardsOnlyOneWithoutLicence() {
        ActivityController<RulesActivity> rules = steps.rules();
        shadowOf(rules.get()).clickMenuItem(3);
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        type(edit, R.id.et_rule_from, "7777");
        type(edit, R.id.et_rule_from_content, "bank");
        click(edit, R.id.cbFwdBySMS);
        type(edit, R.id.et_rule_to, "5550122");
        click(edit, R.id.tvSaveRule);

        assertEquals(text(R.string.addRuleOK), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(AppConstants.typeTwo, RuleStore.getUserRules(steps.context).get(0).getType());
        rules.pause().resume();
        assertEquals(1, ((ListView) rules.get().findViewById(R.id.lvRules)).getAdapter().getCount());
        steps.receive("8888", "Your bank balance");
        assertNull(steps.lastSentTo());
        steps.receive("7777", "Your bank balance");
        assertEquals("5550122", steps.lastSentTo());

        shadowOf(rules.get()).clickMenuItem(5);
        confirm(true);
        EditRuleActivity any = opened(rules.get(), EditRuleActivity.class).activity;
        click(any, R.id.cbFwdBySMS);
        type(any, R.id.et_rule_to, "5550133");
        click(any, R.id.tvSaveRule);
        assertEquals(text(R.string.exceed_rules), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RuleStore.countRules(steps.context));
    }

    /** The editor names the first missing part and saves nothing. */
    @Test
    public void editorRefusesIncompleteRules() {
        ActivityController<RulesActivity> rules = steps.rules();
        shadowOf(rules.get()).clickMenuItem(2);
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        edit.onBackPressed();
        confirm(true);
        assertEquals(text(R.string.BAD_RULE_FROM_CONTENT), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.BAD_RULE_FROM_CONTENT), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_rule_from_content, "bank");
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.BAD_RULE_MUST_HAVE_TARGET), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etRuleToEmailAddresses, "boss@mail.example");
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.BAD_RULE_MUST_HAVE_TARGET), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.cbFwdBySMS);
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.BAD_RULE_FWDSMS_NOTARGETS), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.cbFwdWx);
        type(edit, R.id.etRuleFwdWx, "[]");
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.BAD_RULE_FWDWX_NOTARGETS), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, RuleStore.countRules(steps.context));
    }

    @Test
    public void editRenameDisableEnableDelete() {
        RuleStore.addRule(steps.context, rule(AppConstants.typeNone, "10086", null, "5550111", "Bank"), "user.rules");
        ActivityController<RulesActivity> rules = steps.rules();

        row(rules.get(), 0).performClick();
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        click(edit, R.id.tvRuleDesc);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        UiSteps.first(rename.getWindow().getDecorView(), EditText.class).setText("Bills");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.updateRuleOK), ShadowToast.getTextOfLatestToast());
        assertEquals("Bills", RuleStore.getUserRules(steps.context).get(0).getDescription());

        rules.pause().resume();
        toggleOrDelete(rules.get(), 2);
        assertFalse(RuleStore.getUserRules(steps.context).get(0).isEnable());
        steps.receive("10086", "Bill due");
        assertNull(steps.lastSentTo());

        toggleOrDelete(rules.get(), 2);
        steps.receive("10086", "Bill due today");
        assertEquals("5550111", steps.lastSentTo());

        toggleOrDelete(rules.get(), 1);
        assertEquals(text(R.string.delete_rule_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RuleStore.countRules(steps.context));
    }

    /** Long-press on the first row, then the context item (1 delete, 2 disable/enable), confirmed. */
    private static void toggleOrDelete(RulesActivity rules, int item) {
        row(rules, 0).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvRuleContextMenu);
        menu.performItemClick(null, item, item);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void numbersContactsAndWordReplaceShapeTheForward() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        addContact("Dana", "5550133");
        ActivityController<RulesActivity> rules = steps.rules();
        shadowOf(rules.get()).clickMenuItem(1);
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;

        click(edit, R.id.et_rule_from);
        UiSteps.Sub<EditNumbersActivity> from = opened(edit, EditNumbersActivity.class);
        type(from.activity, R.id.etInputNewNumber, "10080");
        click(from.activity, R.id.btnInsertNewNumber);
        ListView numbers = from.activity.findViewById(R.id.lvRuleNumbers);
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.btnEditNumber).performClick();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        UiSteps.first(change.getWindow().getDecorView(), EditText.class).setText("10086");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(from.activity, R.id.tvSaveRuleNumbers);
        from.back();
        assertEquals("10086", ((TextView) edit.findViewById(R.id.et_rule_from)).getText().toString());

        click(edit, R.id.cbFwdBySMS);
        click(edit, R.id.et_rule_to);
        UiSteps.Sub<EditNumbersActivity> to = opened(edit, EditNumbersActivity.class);
        click(to.activity, R.id.btnChooseContacts);
        UiSteps.Sub<ChooseContactsActivity> contacts = opened(to.activity, ChooseContactsActivity.class);
        ListView people = contacts.activity.findViewById(R.id.lvContacts);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        click(contacts.activity, R.id.tvBtnSaveSelections);
        contacts.back();
        click(to.activity, R.id.tvSaveRuleNumbers);
        to.back();

        click(edit, R.id.cbReplaceRule);
        click(edit, R.id.tvReplaceRuleDesc);
        UiSteps.Sub<EditReplaceRuleActivity> replace = opened(edit, EditReplaceRuleActivity.class);
        clickText(replace.activity, R.string.numbers_insert);
        UiSteps.Sub<EditReplaceRuleDetailActivity> word = opened(replace.activity, EditReplaceRuleDetailActivity.class);
        type(word.activity, R.id.etReplaceFrom, "Bill");
        type(word.activity, R.id.etReplaceTo, "Invoice");
        clickText(word.activity, R.string.save);
        word.back();
        clickText(replace.activity, R.string.save);
        replace.back();
        click(edit, R.id.tvSaveRule);

        steps.receive("10086", "Bill due");
        assertEquals("5550133", steps.lastSentTo());
        assertTrue(steps.lastSentText(), steps.lastSentText().startsWith("Invoice due"));
    }

    /** Reopening a rule's word replacements and saving keeps their order, which the forward applies in turn. */
    @Test
    public void reopenedWordReplacementsKeepTheirOrder() {
        Rule bank = rule(AppConstants.typeNone, "10086", null, "5550111", "Bank");
        bank.setReplaceRuleJsonString("[{\"from\":\"Bill\",\"to\":\"Invoice\"},{\"from\":\"Invoice\",\"to\":\"Receipt\"}]");
        RuleStore.addRule(steps.context, bank, "user.rules");
        ActivityController<RulesActivity> rules = steps.rules();
        row(rules.get(), 0).performClick();
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        click(edit, R.id.tvReplaceRuleDesc);
        UiSteps.Sub<EditReplaceRuleActivity> replace = opened(edit, EditReplaceRuleActivity.class);
        clickText(replace.activity, R.string.save);
        replace.back();
        click(edit, R.id.tvSaveRule);

        steps.receive("10086", "Bill due");
        assertTrue(steps.lastSentText(), steps.lastSentText().startsWith("Receipt due"));
    }

    private void addContact(String name, String number) {
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(steps.context.getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, person)));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        steps.context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    @Test
    public void patternTemplateContentSettingsAndTimeWindow() {
        ActivityController<RulesActivity> rules = steps.rules();
        shadowOf(rules.get()).clickMenuItem(1);
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        type(edit, R.id.et_rule_from, "10086");
        click(edit, R.id.cbFwdBySMS);
        type(edit, R.id.et_rule_to, "5550144");

        click(edit, R.id.cbReplaceRuleDynamic);
        click(edit, R.id.tvReplaceRuleDynamicDesc);
        UiSteps.Sub<EditReplaceRuleDynamicActivity> pattern = opened(edit, EditReplaceRuleDynamicActivity.class);
        type(pattern.activity, R.id.etReplacePattern, "code (dynamic_content) valid");
        type(pattern.activity, R.id.etReplaceTarget, "US$5");
        type(pattern.activity, R.id.etTestReplaceDynamicContent, "Your code 4711 valid");
        clickText(pattern.activity, R.string.test);
        assertEquals("replace success:Your code US$5 valid",
                ((TextView) pattern.activity.findViewById(R.id.tvTestResult)).getText().toString());
        clickText(pattern.activity, R.string.save);
        pattern.back();

        click(edit, R.id.cbCustomTemplate);
        click(edit, R.id.tvCustomTemplate);
        UiSteps.Sub<EditCustomTemplateActivity> template = opened(edit, EditCustomTemplateActivity.class);
        type(template.activity, R.id.etCustomTemplate, "{contactName}{SMSContent} ({phoneNumber})");
        clickText(template.activity, R.string.test);
        assertEquals("test content (12345678)", ((TextView) template.activity.findViewById(R.id.tvTestResult)).getText().toString());
        clickText(template.activity, R.string.save);
        template.back();

        click(edit, R.id.cbFwdContentSettings);
        click(edit, R.id.tvFwdContentSettings);
        UiSteps.Sub<EditFwdContentSettingsActivity> content = opened(edit, EditFwdContentSettingsActivity.class);
        click(content.activity, R.id.cbIncludeSourcePhoneNumber);
        clickText(content.activity, R.string.save);
        content.back();

        click(edit, R.id.tvSaveRule);
        Rule saved = RuleStore.getUserRules(steps.context).get(0);
        assertTrue(saved.isCustomTemplate());
        assertTrue(saved.getCustomTemplateContent().contains("{contactName}{SMSContent} ({phoneNumber})"));
        assertTrue(saved.getFwdContentSettingsJson().contains("\"includeSourcePhoneNumber\":true"));
        steps.receive("10086", "Your code 4711 valid");
        assertEquals("Your code US$5 valid (10086)", steps.lastSentText());
        // an empty dynamic part: the target goes in its place once, not between every character
        steps.receive("10086", "Your code  valid");
        assertEquals("Your code US$5 valid (10086)", steps.lastSentText());

        // A window two hours from now, every day (EditTimeRangeActivity returns it): outside it nothing goes.
        rules.pause().resume();
        row(rules.get(), 0).performClick();
        EditRuleActivity again = opened(rules.get(), EditRuleActivity.class).activity;
        click(again, R.id.cbTimeRange);
        click(again, R.id.tvTimeRangeDesc);
        Intent asked = shadowOf(again).getNextStartedActivity();
        assertEquals(EditTimeRangeActivity.class.getName(), asked.getComponent().getClassName());
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        shadowOf(again).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("timeRangeListJsonString",
                "[{\"weekDays\":[1,2,3,4,5,6,7],\"timeFromHour\":" + hour + ",\"timeFromMin\":0,\"timeToHour\":" + hour + ",\"timeToMin\":30}]"));
        click(again, R.id.tvSaveRule);
        steps.sms.clearLastSentMultipartTextMessageParams();
        steps.receive("10086", "Your code 4712 valid");
        assertNull(steps.lastSentTo());
    }

    /** The rule's own content settings, not the global ones (which add the sender's number), shape its text. */
    @Test
    public void ruleContentSettingsReplaceTheGlobalOptions() {
        RuleStore.addRule(steps.context, rule(AppConstants.typeNone, "10086", null, "5550111", "Bank"), "user.rules");
        ActivityController<RulesActivity> rules = steps.rules();
        row(rules.get(), 0).performClick();
        EditRuleActivity edit = opened(rules.get(), EditRuleActivity.class).activity;
        click(edit, R.id.cbFwdContentSettings);
        click(edit, R.id.tvFwdContentSettings);
        UiSteps.Sub<EditFwdContentSettingsActivity> content = opened(edit, EditFwdContentSettingsActivity.class);
        click(content.activity, R.id.cbCustomSuffix);
        type(content.activity, R.id.etCustomSuffix, "via Bank rule");
        clickText(content.activity, R.string.save);
        content.back();
        click(edit, R.id.tvSaveRule);

        steps.receive("10086", "Bill due");
        assertEquals("Bill due -- via Bank rule", steps.lastSentText());
    }

    @Test
    public void testSmsRunsTheRulesAndCheckHistoryForwardsARecentSms() throws InterruptedException {
        RuleStore.addRule(steps.context, rule(AppConstants.typeOne, null, "parcel", "5550155", "Parcels"), "user.rules");
        RulesActivity rules = steps.rules().get();
        click(rules, R.id.tvBtnRuleTest);
        EditTestRuleActivity test = opened(rules, EditTestRuleActivity.class).activity;
        type(test, R.id.etTestFromNumber, "5551234");
        type(test, R.id.etTestFromContent, "parcel at the door");
        clickText(test, R.string.test);
        confirm(true);
        assertEquals(text(R.string.test_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("5550155", steps.lastSentTo());
        assertTrue(steps.lastSentText(), steps.lastSentText().startsWith(text(R.string.testsms_body) + "parcel at the door"));

        ContentValues row = new ContentValues();
        row.put("address", "5556000");
        row.put("body", "Locker 12 is yours");
        row.put("date", System.currentTimeMillis() - 60000);
        steps.context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        idle();
        RuleStore.saveUserRules(steps.context, new java.util.ArrayList<Rule>());
        shadowOf(rules).clickMenuItem(2);
        EditRuleActivity edit = opened(rules, EditRuleActivity.class).activity;
        type(edit, R.id.et_rule_from_content, "Locker");
        click(edit, R.id.cbFwdBySMS);
        type(edit, R.id.et_rule_to, "5550166");
        ((CheckBox) edit.findViewById(R.id.cbCheckUnFwdHistory)).setChecked(true);
        click(edit, R.id.tvSaveRule);
        for (int i = 0; i < 100 && !"5550166".equals(steps.lastSentTo()); i++) {
            Thread.sleep(50);
        }
        assertEquals("5550166", steps.lastSentTo());
    }
}
