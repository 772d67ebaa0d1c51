/*
 * Connects an EditRuleActivity to the widgets of its layout and later disconnects it. The
 * constructor looks up each widget by resource ID under the given root view, casts it to the
 * expected widget class and stores it straight into a field of the host, so those host fields hold
 * widgets only after this object is built. Seventeen check boxes also get a change listener that
 * passes the new checked state to a matching host method. Those boxes are kept in fields here so
 * that unbind, which may run only once, can clear the host's widget fields and then detach every
 * listener.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

/**
 * Implements Unbinder so the caller can keep this one handle and later release every binding
 * through unbind.
 */
public class EditRuleActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is set in the constructor and nulled by unbind,
     * which uses that null to detect a second call.
     */
    private EditRuleActivity host;
    /**
     * Each of these holds a check box that received a listener. They are typed as plain View and
     * kept apart from the host fields, so unbind can still reach the boxes after it has nulled the
     * host's own references, casting each back to CompoundButton to remove its listener.
     */
    private View excludeNumbersView;
    private View excludeKeywordsView;
    private View fwdToTelegramView;
    private View fwdToEmailAddressesView;
    private View timeRangeView;
    private View replaceRuleView;
    private View replaceRuleDynamicView;
    private View fwdByNetView;
    private View fwdBySmsView;
    private View fwdToWebView;
    private View onlyFwdContactsView;
    private View onlyFwdContactGroupsView;
    private View onlyFwdUnReadView;
    private View checkUnFwdHistoryView;
    private View fwdWxView;
    private View customTemplateView;
    private View fwdContentSettingsView;

    /**
     * host must be the activity whose layout contains view. Every lookup is required, so a missing
     * ID, or a widget of an incompatible class, throws during construction rather than leaving a
     * null field behind.
     */
    public EditRuleActivity_ViewBinding(EditRuleActivity host, View view) {
        this.host = host;

        // The quoted text only names the field in the error raised when the view is missing or has
        // the wrong class; it has no effect on a successful lookup.
        host.tvRuleFrom = Utils.findRequiredViewAsType(view, R.id.tvRuleFrom, "field 'tvRuleFrom'", TextView.class);
        host.tvRuleFromContent = Utils.findRequiredViewAsType(view, R.id.tvRuleFromContent, "field 'tvRuleFromContent'", TextView.class);
        host.tvFromDesc = Utils.findRequiredViewAsType(view, R.id.tvFromDesc, "field 'tvFromDesc'", TextView.class);
        host.tvRuleDesc = Utils.findRequiredViewAsType(view, R.id.tvRuleDesc, "field 'tvRuleDesc'", TextView.class);
        // For a box with a handler, the lookup is split into steps: findRequiredView gets the
        // untyped view, castView stores it in the host field, and the same reference is kept here
        // for unbinding.
        View v = Utils.findRequiredView(view, R.id.cbExcludeNumbers, "field 'cbExcludeNumbers' and method 'onCheckChangedOfExcludeNumbers'");
        host.cbExcludeNumbers = Utils.castView(v, R.id.cbExcludeNumbers, "field 'cbExcludeNumbers'", CheckBox.class);
        // Keeping this reference is what lets unbind reach the box after host.cbExcludeNumbers has
        // been set to null.
        excludeNumbersView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener reaches the host through the constructor parameter, not the field, so
            // it keeps working, and keeps the activity reachable, until unbind removes it.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the new checked state b is forwarded and the button argument is ignored, so
                // each host method is tied to one box by this wiring alone. Android calls this
                // whenever the state actually changes, including through setChecked from code, not
                // only on taps.
                host.onCheckChangedOfExcludeNumbers(b);
            }
        });

        // Same pattern as the box above. The handler name here has no "Of", and it must match the
        // host method exactly for this to compile.
        v = Utils.findRequiredView(view, R.id.cbExcludeKeywords, "field 'cbExcludeKeywords' and method 'onCheckChangedExcludeKeywords'");
        host.cbExcludeKeywords = Utils.castView(v, R.id.cbExcludeKeywords, "field 'cbExcludeKeywords'", CheckBox.class);
        excludeKeywordsView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedExcludeKeywords(b);
            }
        });

        // The resource ID uses underscores while the field is camel case. Only the ID has to exist
        // in the layout; the field name is free.
        host.etRuleFromContent = Utils.findRequiredViewAsType(view, R.id.et_rule_from_content, "field 'etRuleFromContent'", EditText.class);

        // Looked up as TextView although the name starts with et; an EditText in the layout also
        // passes, since EditText extends TextView.
        host.etRuleFrom = Utils.findRequiredViewAsType(view, R.id.et_rule_from, "field 'etRuleFrom'", TextView.class);

        host.etRuleTo = Utils.findRequiredViewAsType(view, R.id.et_rule_to, "field 'etRuleTo'", TextView.class);

        // Both spinners are only bound. No selection listener is attached here, so their choice is
        // read through the host fields.
        host.spFromNumberMatch = Utils.findRequiredViewAsType(view, R.id.spFromNumberMatch, "field 'spFromNumberMatch'", Spinner.class);

        host.spFromContentMatch = Utils.findRequiredViewAsType(view, R.id.spFromContentMatch, "field 'spFromContentMatch'", Spinner.class);

        host.llFrom = Utils.findRequiredViewAsType(view, R.id.llFrom, "field 'llFrom'", LinearLayout.class);

        // This container is cast to RelativeLayout while llFrom uses LinearLayout. The layout must
        // declare that class or a subclass, or construction fails.
        host.llFromContent = Utils.findRequiredViewAsType(view, R.id.llFromContent, "field 'llFromContent'", RelativeLayout.class);

        // The case option box has no listener here, unlike the exclude boxes, so changes to it
        // reach the host only when the host reads the field.
        host.cbFromContentCaseOption = Utils.findRequiredViewAsType(view, R.id.cbFromContentCaseOption, "field 'cbFromContentCaseOption'", CheckBox.class);

        host.tvExcludeNumbersDesc = Utils.findRequiredViewAsType(view, R.id.tvExcludeNumbersDesc, "field 'tvExcludeNumbersDesc'", TextView.class);

        host.llExcludeNumbers = Utils.findRequiredViewAsType(view, R.id.llExcludeNumbers, "field 'llExcludeNumbers'", LinearLayout.class);

        host.tvExcludeKeywordsDesc = Utils.findRequiredViewAsType(view, R.id.tvExcludeKeywordsDesc, "field 'tvExcludeKeywordsDesc'", TextView.class);

        host.etExcludeKeywords = Utils.findRequiredViewAsType(view, R.id.etExcludeKeywords, "field 'etExcludeKeywords'", EditText.class);

        // Bound as TextView while the matching keyword field above is bound as EditText. Either
        // works as long as the host field type accepts it.
        host.etExcludeNumbers = Utils.findRequiredViewAsType(view, R.id.etExcludeNumbers, "field 'etExcludeNumbers'", TextView.class);

        // Telegram box. Its container and input are bound just below and are left to the host
        // handler.
        v = Utils.findRequiredView(view, R.id.cbFwdToTelegram, "field 'cbFwdToTelegram' and method 'onCheckChangedFwdToTelegram'");
        host.cbFwdToTelegram = Utils.castView(v, R.id.cbFwdToTelegram, "field 'cbFwdToTelegram'", CheckBox.class);
        fwdToTelegramView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdToTelegram(b);
            }
        });

        host.llToTelegram = Utils.findRequiredViewAsType(view, R.id.llToTelegram, "field 'llToTelegram'", RelativeLayout.class);

        host.etRuleToTelegram = Utils.findRequiredViewAsType(view, R.id.etRuleToTelegram, "field 'etRuleToTelegram'", TextView.class);

        // Email box, same pattern. Its container llToEmailAddresses and input follow right after.
        v = Utils.findRequiredView(view, R.id.cbFwdToEmailAddresses, "field 'cbFwdToEmailAddresses' and method 'onCheckChangedFwdToEmailAddresses'");
        host.cbFwdToEmailAddresses = Utils.castView(v, R.id.cbFwdToEmailAddresses, "field 'cbFwdToEmailAddresses'", CheckBox.class);
        fwdToEmailAddressesView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdToEmailAddresses(b);
            }
        });

        host.llToEmailAddresses = Utils.findRequiredViewAsType(view, R.id.llToEmailAddresses, "field 'llToEmailAddresses'", RelativeLayout.class);

        host.etRuleToEmailAddresses = Utils.findRequiredViewAsType(view, R.id.etRuleToEmailAddresses, "field 'etRuleToEmailAddresses'", TextView.class);

        // Time range box. The matching container llTimeRange and description are bound further
        // down, after the contact group fields, because this binding order is independent of
        // screen order.
        v = Utils.findRequiredView(view, R.id.cbTimeRange, "field 'cbTimeRange' and method 'onCheckChangedTimeRange'");
        host.cbTimeRange = Utils.castView(v, R.id.cbTimeRange, "field 'cbTimeRange'", CheckBox.class);
        timeRangeView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedTimeRange(b);
            }
        });

        // Plain replace rule box. Its dynamic variant below gets a separate handler, so the two
        // boxes never share a callback.
        v = Utils.findRequiredView(view, R.id.cbReplaceRule, "field 'cbReplaceRule' and method 'onCheckChangedReplaceRule'");
        host.cbReplaceRule = Utils.castView(v, R.id.cbReplaceRule, "field 'cbReplaceRule'", CheckBox.class);
        replaceRuleView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedReplaceRule(b);
            }
        });

        // 动态替换监听
        v = Utils.findRequiredView(view, R.id.cbReplaceRuleDynamic, "field 'cbReplaceRuleDynamic' and method 'onCheckChangedReplaceRuleDynamic'");
        host.cbReplaceRuleDynamic = Utils.castView(v, R.id.cbReplaceRuleDynamic, "field 'cbReplaceRuleDynamic'", CheckBox.class);
        // Kept for unbind, like every box with a listener.
        replaceRuleDynamicView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedReplaceRuleDynamic(b);
            }
        });

        // The delete and read-after boxes are bound without listeners, so only their state through
        // the fields is available.
        host.cbDeleteOrigin = Utils.findRequiredViewAsType(view, R.id.cbDeleteOrigin, "field 'cbDeleteOrigin'", CheckBox.class);

        host.cbReadAfterFwd = Utils.findRequiredViewAsType(view, R.id.cbReadAfterFwd, "field 'cbReadAfterFwd'", CheckBox.class);

        // Network forwarding box. Its input etRuleFwdNet and the older-mode box cbFwdByNetOld are
        // bound after the SMS box below.
        v = Utils.findRequiredView(view, R.id.cbFwdByNet, "field 'cbFwdByNet' and method 'onCheckChangedFwdByNet'");
        host.cbFwdByNet = Utils.castView(v, R.id.cbFwdByNet, "field 'cbFwdByNet'", CheckBox.class);
        fwdByNetView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdByNet(b);
            }
        });

        // The resource ID is written cbFwdBySMS while the field and handler use cbFwdBySms. The ID
        // passed again to castView is used only for the error text.
        v = Utils.findRequiredView(view, R.id.cbFwdBySMS, "field 'cbFwdBySms' and method 'onCheckChangedFwdBySms'");
        host.cbFwdBySms = Utils.castView(v, R.id.cbFwdBySMS, "field 'cbFwdBySms'", CheckBox.class);
        fwdBySmsView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdBySms(b);
            }
        });

        // llTo is cast to RelativeLayout, so the layout must declare that class or a subclass
        // there.
        host.llTo = Utils.findRequiredViewAsType(view, R.id.llTo, "field 'llTo'", RelativeLayout.class);

        host.etRuleFwdNet = Utils.findRequiredViewAsType(view, R.id.etRuleFwdNet, "field 'etRuleFwdNet'", EditText.class);

        // This box has no listener, unlike cbFwdByNet.
        host.cbFwdByNetOld = Utils.findRequiredViewAsType(view, R.id.cbFwdByNetOld, "field 'cbFwdByNetOld'", CheckBox.class);

        // Web forwarding box. Nothing besides the box itself is bound for it here.
        v = Utils.findRequiredView(view, R.id.cbFwdToWeb, "field 'cbFwdToWeb' and method 'onCheckChangedFwdToWeb'");
        host.cbFwdToWeb = Utils.castView(v, R.id.cbFwdToWeb, "field 'cbFwdToWeb'", CheckBox.class);
        fwdToWebView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdToWeb(b);
            }
        });

        // Contacts-only box. The contact group box that follows has its own handler and its own
        // input containers.
        v = Utils.findRequiredView(view, R.id.cbOnlyFwdContacts, "field 'cbOnlyFwdContacts' and method 'onCheckChangedOnlyFwdContacts'");
        host.cbOnlyFwdContacts = Utils.castView(v, R.id.cbOnlyFwdContacts, "field 'cbOnlyFwdContacts'", CheckBox.class);
        onlyFwdContactsView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedOnlyFwdContacts(b);
            }
        });

        // Contact groups box. Its container and both group inputs are bound a few steps later.
        v = Utils.findRequiredView(view, R.id.cbOnlyFwdContactGroups, "field 'cbOnlyFwdContactGroups' and method 'onCheckChangedOnlyFwdContactGroups'");
        host.cbOnlyFwdContactGroups = Utils.castView(v, R.id.cbOnlyFwdContactGroups, "field 'cbOnlyFwdContactGroups'", CheckBox.class);
        onlyFwdContactGroupsView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedOnlyFwdContactGroups(b);
            }
        });

        // Unread-only box. Its container llEtRuleFwdUnRead and time limit input follow.
        v = Utils.findRequiredView(view, R.id.cbOnlyFwdUnRead, "field 'cbOnlyFwdUnRead' and method 'onCheckChangedOnlyFwdUnRead'");
        host.cbOnlyFwdUnRead = Utils.castView(v, R.id.cbOnlyFwdUnRead, "field 'cbOnlyFwdUnRead'", CheckBox.class);
        onlyFwdUnReadView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedOnlyFwdUnRead(b);
            }
        });

        host.llEtRuleFwdUnRead = Utils.findRequiredViewAsType(view, R.id.llEtRuleFwdUnRead, "field 'llEtRuleFwdUnRead'", LinearLayout.class);

        // Bound as EditText. No input filter or watcher is attached here.
        host.etRuleOnlyFwdUnReadTimeLimit = Utils.findRequiredViewAsType(view, R.id.etRuleOnlyFwdUnReadTimeLimit, "field 'etRuleOnlyFwdUnReadTimeLimit'", EditText.class);

        host.llEtRuleOnlyInContactGroup = Utils.findRequiredViewAsType(view, R.id.llEtRuleOnlyInContactGroup, "field 'llEtRuleOnlyInContactGroup'", LinearLayout.class);

        host.etRuleOnlyInContactGroup = Utils.findRequiredViewAsType(view, R.id.etRuleOnlyInContactGroup, "field 'etRuleOnlyInContactGroup'", EditText.class);
        // A second, separate group input. Both must exist in the layout, even if only one is shown
        // at a time.
        host.etRuleOnlyInContactGroup2 = Utils.findRequiredViewAsType(view, R.id.etRuleOnlyInContactGroup2, "field 'etRuleOnlyInContactGroup2'", EditText.class);

        host.llTimeRange = Utils.findRequiredViewAsType(view, R.id.llTimeRange, "field 'llTimeRange'", LinearLayout.class);

        // The plain and dynamic replace containers are bound separately, matching their separate
        // boxes.
        host.llReplaceRule = Utils.findRequiredViewAsType(view, R.id.llReplaceRule, "field 'llReplaceRule'", LinearLayout.class);
        // 动态替换布局
        host.llReplaceRuleDynamic = Utils.findRequiredViewAsType(view, R.id.llReplaceRuleDynamic, "field 'llReplaceRuleDynamic'", LinearLayout.class);

        host.tvTimeRangeDesc = Utils.findRequiredViewAsType(view, R.id.tvTimeRangeDesc, "field 'tvTimeRangeDesc'", TextView.class);

        host.tvReplaceRuleDesc = Utils.findRequiredViewAsType(view, R.id.tvReplaceRuleDesc, "field 'tvReplaceRuleDesc'", TextView.class);
        // The dynamic description is bound apart from the plain one. Each needs its own ID in the
        // layout.
        host.tvReplaceRuleDynamicDesc = Utils.findRequiredViewAsType(view, R.id.tvReplaceRuleDynamicDesc, "field 'tvReplaceRuleDynamicDesc'", TextView.class);

        // History check box, with its description bound right after.
        v = Utils.findRequiredView(view, R.id.cbCheckUnFwdHistory, "field 'cbCheckUnFwdHistory' and method 'onCheckChangedCheckUnFwdHistory'");
        host.cbCheckUnFwdHistory = Utils.castView(v, R.id.cbCheckUnFwdHistory, "field 'cbCheckUnFwdHistory'", CheckBox.class);
        checkUnFwdHistoryView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedCheckUnFwdHistory(b);
            }
        });

        host.tvCheckUnFwdHistoryDesc = Utils.findRequiredViewAsType(view, R.id.tvCheckUnFwdHistoryDesc, "field 'tvCheckUnFwdHistoryDesc'", TextView.class);

        // The handler is named onCheckChangedcbFwdWx, with a lowercase "cb" inside. The call must
        // match that spelling.
        v = Utils.findRequiredView(view, R.id.cbFwdWx, "field 'cbFwdWx' and method 'onCheckChangedcbFwdWx'");
        host.cbFwdWx = Utils.castView(v, R.id.cbFwdWx, "field 'cbFwdWx'", CheckBox.class);
        fwdWxView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedcbFwdWx(b);
            }
        });

        // The input, its container and llFwdNet are bound after the box they belong to.
        host.etRuleFwdWx = Utils.findRequiredViewAsType(view, R.id.etRuleFwdWx, "field 'etRuleFwdWx'", EditText.class);

        host.llFwdWx = Utils.findRequiredViewAsType(view, R.id.llFwdWx, "field 'llFwdWx'", LinearLayout.class);

        host.llFwdNet = Utils.findRequiredViewAsType(view, R.id.llFwdNet, "field 'llFwdNet'", LinearLayout.class);

        // Custom template box. Its container and text view follow.
        v = Utils.findRequiredView(view, R.id.cbCustomTemplate, "field 'cbCustomTemplate' and method 'onCheckChangedCustomTemplate'");
        host.cbCustomTemplate = Utils.castView(v, R.id.cbCustomTemplate, "field 'cbCustomTemplate'", CheckBox.class);
        customTemplateView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedCustomTemplate(b);
            }
        });

        host.llCustomTemplate = Utils.findRequiredViewAsType(view, R.id.llCustomTemplate, "field 'llCustomTemplate'", LinearLayout.class);

        host.tvCustomTemplate = Utils.findRequiredViewAsType(view, R.id.tvCustomTemplate, "field 'tvCustomTemplate'", TextView.class);

        // Last box with a listener. Its view joins the seventeen kept for unbind.
        v = Utils.findRequiredView(view, R.id.cbFwdContentSettings, "field 'cbFwdContentSettings' and method 'onCheckChangedFwdContentSettings'");
        host.cbFwdContentSettings = Utils.castView(v, R.id.cbFwdContentSettings, "field 'cbFwdContentSettings'", CheckBox.class);
        fwdContentSettingsView = v;
        ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                host.onCheckChangedFwdContentSettings(b);
            }
        });

        host.llFwdContentSettings = Utils.findRequiredViewAsType(view, R.id.llFwdContentSettings, "field 'llFwdContentSettings'", LinearLayout.class);

        // After this, every host field named above holds a widget. No step here fills in text or
        // checked state.
        host.tvFwdContentSettings = Utils.findRequiredViewAsType(view, R.id.tvFwdContentSettings, "field 'tvFwdContentSettings'", TextView.class);
    }

    /**
     * Can run only once per binding, and after it the host's widget fields are null.
     */
    @Override
    public void unbind() {
        // A local copy is taken so the fields can still be cleared after this.host is nulled.
        EditRuleActivity host = this.host;
        // A second call finds null and throws instead of clearing twice.
        if (host == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before any clearing, so a later call fails at the check above.
        this.host = null;

        // Host fields are cleared first, then listeners. After this, host code that touches one of
        // these fields gets a NullPointerException rather than a stale widget.
        host.tvRuleFrom = null;
        host.tvRuleFromContent = null;
        host.tvFromDesc = null;
        host.tvRuleDesc = null;
        host.cbExcludeNumbers = null;
        host.cbExcludeKeywords = null;
        host.etRuleFromContent = null;
        host.etRuleFrom = null;
        host.etRuleTo = null;
        host.spFromNumberMatch = null;
        host.spFromContentMatch = null;
        host.llFrom = null;
        host.llFromContent = null;
        host.cbFromContentCaseOption = null;
        host.tvExcludeNumbersDesc = null;
        host.llExcludeNumbers = null;
        host.tvExcludeKeywordsDesc = null;
        host.etExcludeKeywords = null;
        host.etExcludeNumbers = null;
        host.cbFwdToTelegram = null;
        host.llToTelegram = null;
        host.etRuleToTelegram = null;
        host.cbFwdToEmailAddresses = null;
        host.llToEmailAddresses = null;
        host.etRuleToEmailAddresses = null;
        host.cbTimeRange = null;
        host.cbReplaceRule = null;
        host.cbReplaceRuleDynamic = null;
        host.cbDeleteOrigin = null;
        host.cbReadAfterFwd = null;
        host.cbFwdByNet = null;
        host.cbFwdBySms = null;
        host.llTo = null;
        host.etRuleFwdNet = null;
        host.cbFwdByNetOld = null;
        host.cbFwdToWeb = null;
        host.cbOnlyFwdContacts = null;
        host.cbOnlyFwdContactGroups = null;
        host.cbOnlyFwdUnRead = null;
        host.llEtRuleFwdUnRead = null;
        host.etRuleOnlyFwdUnReadTimeLimit = null;
        host.llEtRuleOnlyInContactGroup = null;
        host.etRuleOnlyInContactGroup = null;
        host.etRuleOnlyInContactGroup2 = null;
        host.llTimeRange = null;
        host.llReplaceRule = null;
        host.llReplaceRuleDynamic = null;
        host.tvTimeRangeDesc = null;
        host.tvReplaceRuleDesc = null;
        host.tvReplaceRuleDynamicDesc = null;
        host.cbCheckUnFwdHistory = null;
        host.tvCheckUnFwdHistoryDesc = null;
        host.cbFwdWx = null;
        host.etRuleFwdWx = null;
        host.llFwdWx = null;
        host.llFwdNet = null;
        host.cbCustomTemplate = null;
        host.llCustomTemplate = null;
        host.tvCustomTemplate = null;
        host.cbFwdContentSettings = null;
        host.llFwdContentSettings = null;
        host.tvFwdContentSettings = null;

        ((CompoundButton) excludeNumbersView).setOnCheckedChangeListener(null);
        // Detaching works through the kept view because the host field is already null. The cast
        // to CompoundButton cannot fail, since the constructor already cast this view to CheckBox.
        excludeNumbersView = null;
        ((CompoundButton) excludeKeywordsView).setOnCheckedChangeListener(null);
        excludeKeywordsView = null;
        ((CompoundButton) fwdToTelegramView).setOnCheckedChangeListener(null);
        fwdToTelegramView = null;
        ((CompoundButton) fwdToEmailAddressesView).setOnCheckedChangeListener(null);
        fwdToEmailAddressesView = null;
        ((CompoundButton) timeRangeView).setOnCheckedChangeListener(null);
        timeRangeView = null;
        ((CompoundButton) replaceRuleView).setOnCheckedChangeListener(null);
        replaceRuleView = null;
        ((CompoundButton) replaceRuleDynamicView).setOnCheckedChangeListener(null);
        replaceRuleDynamicView = null;
        ((CompoundButton) fwdByNetView).setOnCheckedChangeListener(null);
        fwdByNetView = null;
        ((CompoundButton) fwdBySmsView).setOnCheckedChangeListener(null);
        // The SMS box is detached through its kept view, not host.cbFwdBySms, which was cleared
        // above.
        fwdBySmsView = null;
        ((CompoundButton) fwdToWebView).setOnCheckedChangeListener(null);
        fwdToWebView = null;
        ((CompoundButton) onlyFwdContactsView).setOnCheckedChangeListener(null);
        onlyFwdContactsView = null;
        ((CompoundButton) onlyFwdContactGroupsView).setOnCheckedChangeListener(null);
        onlyFwdContactGroupsView = null;
        ((CompoundButton) onlyFwdUnReadView).setOnCheckedChangeListener(null);
        // Each kept view is nulled only after its listener is gone, so no box is dropped while
        // still calling the host.
        onlyFwdUnReadView = null;
        ((CompoundButton) checkUnFwdHistoryView).setOnCheckedChangeListener(null);
        checkUnFwdHistoryView = null;
        ((CompoundButton) fwdWxView).setOnCheckedChangeListener(null);
        fwdWxView = null;
        ((CompoundButton) customTemplateView).setOnCheckedChangeListener(null);
        customTemplateView = null;
        ((CompoundButton) fwdContentSettingsView).setOnCheckedChangeListener(null);
        // With the last listener removed, none of the seventeen boxes can call the host, and this
        // object holds no views.
        fwdContentSettingsView = null;
    }
}
