/*
 * Connects a ForwarderFragment to views looked up by id in an inflated layout. The constructor
 * stores each view in a field of the fragment and, for the clickable ones, installs a listener
 * that calls the matching fragment method. The views that received listeners are also kept in this
 * object's own fields, so unbind can later detach those listeners without searching the layout
 * again. unbind must run at most once per instance; it nulls the fragment's view fields, removes
 * each listener installed here and drops the stored references.
 */
package com.syvotec.woreply.ui.main.forwarder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class ForwarderFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the view references; unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private ForwarderFragment target;

  /**
   * Each private View field below holds a view that got a listener in the constructor; unbind
   * clears that listener through this reference.
   */
  private View cbSMSFwdSwitchView;

  private View rlFwdContentView;

  private View rlMessageInView;

  private View rlNotifyView;

  private View rlHistoryView;

  private View rlSMSFwdAdvanceView;

  private View rlSMSFwdWebView;

  private View rlSMSFwdMailView;

  private View rlSMSFwdRetryView;

  private View rlSMSFwdDailyView;

  private View rlSMSFwdWxView;

  private View rlFwdNotifView;

  private View rlMissedCallFwdView;

  private View rlLowBatteryFwdView;

  /**
   * The VIP button is the one clickable view with no fragment field, so this reference is what
   * unbind uses to reach it.
   */
  private View btnVIPNowView;

  private View rlSMSFwdRulesView;

  private View tvTitleSMSFwdRulesDetailView;

  /**
   * Binding runs in a fixed order. Utils.findRequiredView throws an IllegalStateException if the
   * id is not under source, and the typed lookups also throw when the view has another class, so a
   * layout lacking any of these ids makes the whole bind fail.
   */
  public ForwarderFragment_ViewBinding(final ForwarderFragment target, View source) {
    this.target = target;

    // Scratch reference reused for whichever view is being wired at the moment.
    View view;
    // Plain field bindings like this one get no listener and so have no matching private View
    // field.
    target.tvSMSFwdStatTotal = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatTotal, "field 'tvSMSFwdStatTotal'", TextView.class);
    target.tvSMSFwdStatInbox2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatInbox2, "field 'tvSMSFwdStatInbox2'", TextView.class);
    target.tvSMSFwdStatFwd2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd2, "", TextView.class);
    target.tvSMSFwdStatFwd3 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd3, "", TextView.class);
    // The switch is looked up as a plain View first, so the same reference can be cast to CheckBox
    // for the fragment field and to CompoundButton for the listener.
    view = Utils.findRequiredView(source, R.id.cbSMSFwdSwitch, "field 'cbSMSFwdSwitch' and method 'onCheckChangedOfFwdSwitch'");
    target.cbSMSFwdSwitch = Utils.castView(view, R.id.cbSMSFwdSwitch, "", CheckBox.class);
    cbSMSFwdSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new checked state, passed straight through; the listener fires when the state
        // changes, whether by a tap or by a setChecked call.
        target.onCheckChangedOfFwdSwitch(p1);
      }
    });
    // rlSMSFwdRules and rlFwdContent both route to onClickFwdContent, so a change to that method
    // affects both rows.
    view = Utils.findRequiredView(source, R.id.rlSMSFwdRules, "field 'rlSMSFwdRules' and method 'onClickFwdContent'");
    target.rlSMSFwdRules = Utils.castView(view, R.id.rlSMSFwdRules, "", RelativeLayout.class);
    rlSMSFwdRulesView = view;
    // DebouncingOnClickListener ignores further clicks after one is accepted until a runnable it
    // posts to the view re-enables them, so a quick double tap calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdContent();
      }
    });
    // The rules-detail title and rlSMSFwdAdvance both call onClickFwdAdvance.
    view = Utils.findRequiredView(source, R.id.tvTitleSMSFwdRulesDetail, "field 'tvTitleSMSFwdRulesDetail' and method 'onClickFwdAdvance'");
    target.tvTitleSMSFwdRulesDetail = Utils.castView(view, R.id.tvTitleSMSFwdRulesDetail, "field 'tvTitleSMSFwdRulesDetail'", TextView.class);
    tvTitleSMSFwdRulesDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdAdvance();
      }
    });
    target.tvSMSFwdRulesDesc = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRulesDesc, "field 'tvSMSFwdRulesDesc'", TextView.class);
    target.rlSMSFwdOthers = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdOthers, "", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlFwdContent, "field 'rlFwdContent' and method 'onClickFwdContent'");
    target.rlFwdContent = Utils.castView(view, R.id.rlFwdContent, "field 'rlFwdContent'", RelativeLayout.class);
    rlFwdContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdContent();
      }
    });
    // The rows from here on follow one pattern: look the view up, cast it into the fragment's
    // field, keep it for unbind, then attach a debouncing listener that names one fragment method.
    view = Utils.findRequiredView(source, R.id.rlMessageIn, "field 'rlMessageIn' and method 'onClickRlMessageIn'");
    target.rlMessageIn = Utils.castView(view, R.id.rlMessageIn, "field 'rlMessageIn'", RelativeLayout.class);
    rlMessageInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlMessageIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNotify, "field 'rlNotify' and method 'onClickRlNotify'");
    target.rlNotify = Utils.castView(view, R.id.rlNotify, "field 'rlNotify'", RelativeLayout.class);
    rlNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlNotify();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlHistory, "field 'rlHistory' and method 'onClickRlHistory'");
    target.rlHistory = Utils.castView(view, R.id.rlHistory, "field 'rlHistory'", RelativeLayout.class);
    rlHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance' and method 'onClickFwdAdvance'");
    target.rlSMSFwdAdvance = Utils.castView(view, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance'", RelativeLayout.class);
    rlSMSFwdAdvanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdAdvance();
      }
    });
    // rlSMSFwdByNet is handed to the fragment but gets no listener here, so unbind only nulls its
    // field.
    target.rlSMSFwdByNet = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdByNet, "", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlSMSFwdWeb, "field 'rlSMSFwdWeb' and method 'onClickFwdWeb'");
    target.rlSMSFwdWeb = Utils.castView(view, R.id.rlSMSFwdWeb, "", RelativeLayout.class);
    rlSMSFwdWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSMSFwdMail, "field 'rlSMSFwdMail' and method 'onClickFwdMail'");
    target.rlSMSFwdMail = Utils.castView(view, R.id.rlSMSFwdMail, "", RelativeLayout.class);
    rlSMSFwdMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdMail();
      }
    });
    target.rlSMSFwdSaveMoney = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdSaveMoney, "field 'rlSMSFwdSaveMoney'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlSMSFwdRetry, "field 'rlSMSFwdRetry' and method 'onClickFwdRetry'");
    target.rlSMSFwdRetry = Utils.castView(view, R.id.rlSMSFwdRetry, "", RelativeLayout.class);
    rlSMSFwdRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSMSFwdDaily, "field 'rlSMSFwdDaily' and method 'onClickFwdDaily'");
    target.rlSMSFwdDaily = Utils.castView(view, R.id.rlSMSFwdDaily, "", RelativeLayout.class);
    rlSMSFwdDailyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdDaily();
      }
    });
    target.llFwdRemains = Utils.findRequiredViewAsType(source, R.id.llFwdRemains, "field 'llFwdRemains'", RelativeLayout.class);
    target.tvSMSFwdRemains2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRemains2, "field 'tvSMSFwdRemains2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlSMSFwdWx, "");
    target.rlSMSFwdWx = Utils.castView(view, R.id.rlSMSFwdWx, "", RelativeLayout.class);
    rlSMSFwdWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFwdNotif, "field 'rlFwdNotif' and method 'onClickRlNotif'");
    target.rlFwdNotif = Utils.castView(view, R.id.rlFwdNotif, "field 'rlFwdNotif'", RelativeLayout.class);
    rlFwdNotifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlNotif();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd' and method 'onClickRlMissedCallFwd'");
    target.rlMissedCallFwd = Utils.castView(view, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd'", RelativeLayout.class);
    rlMissedCallFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlMissedCallFwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd' and method 'onClickLowBatteryFwd'");
    target.rlLowBatteryFwd = Utils.castView(view, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd'", RelativeLayout.class);
    rlLowBatteryFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLowBatteryFwd();
      }
    });
    // activateNow is reached only through this button; the view is not cast because no fragment
    // field takes it.
    view = Utils.findRequiredView(source, R.id.btnVIPNow, "method 'activateNow'");
    btnVIPNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateNow();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target into a local and clearing the field first means a second call sees null and
    // throws instead of touching views already released.
    ForwarderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment holds no bound views; fragment code that reads these
    // fields later gets null.
    target.tvSMSFwdStatTotal = null;
    target.tvSMSFwdStatInbox2 = null;
    target.tvSMSFwdStatFwd2 = null;
    target.tvSMSFwdStatFwd3 = null;
    target.cbSMSFwdSwitch = null;
    target.rlSMSFwdRules = null;
    target.tvTitleSMSFwdRulesDetail = null;
    target.tvSMSFwdRulesDesc = null;
    target.rlSMSFwdOthers = null;
    target.rlFwdContent = null;
    target.rlMessageIn = null;
    target.rlNotify = null;
    target.rlHistory = null;
    target.rlSMSFwdAdvance = null;
    target.rlSMSFwdByNet = null;
    target.rlSMSFwdWeb = null;
    target.rlSMSFwdMail = null;
    target.rlSMSFwdSaveMoney = null;
    target.rlSMSFwdRetry = null;
    target.rlSMSFwdDaily = null;
    target.llFwdRemains = null;
    target.tvSMSFwdRemains2 = null;
    target.rlSMSFwdWx = null;
    target.rlFwdNotif = null;
    target.rlMissedCallFwd = null;
    target.rlLowBatteryFwd = null;

    ((CompoundButton) cbSMSFwdSwitchView).setOnCheckedChangeListener(null);
    cbSMSFwdSwitchView = null;
    // Same pattern for each click view: remove the listener, whose anonymous class holds the
    // fragment, then drop the reference; skipping the first step would let a view that outlives
    // the binding still call into the fragment.
    rlFwdContentView.setOnClickListener(null);
    rlFwdContentView = null;
    rlMessageInView.setOnClickListener(null);
    rlMessageInView = null;
    rlNotifyView.setOnClickListener(null);
    rlNotifyView = null;
    rlHistoryView.setOnClickListener(null);
    rlHistoryView = null;
    rlSMSFwdAdvanceView.setOnClickListener(null);
    rlSMSFwdAdvanceView = null;
    rlSMSFwdWebView.setOnClickListener(null);
    rlSMSFwdWebView = null;
    rlSMSFwdMailView.setOnClickListener(null);
    rlSMSFwdMailView = null;
    rlSMSFwdRetryView.setOnClickListener(null);
    rlSMSFwdRetryView = null;
    rlSMSFwdDailyView.setOnClickListener(null);
    rlSMSFwdDailyView = null;
    rlSMSFwdWxView.setOnClickListener(null);
    rlSMSFwdWxView = null;
    rlFwdNotifView.setOnClickListener(null);
    rlFwdNotifView = null;
    rlMissedCallFwdView.setOnClickListener(null);
    rlMissedCallFwdView = null;
    rlLowBatteryFwdView.setOnClickListener(null);
    rlLowBatteryFwdView = null;
    // The order of these remove-then-drop pairs does not matter, since no pair depends on another.
    btnVIPNowView.setOnClickListener(null);
    btnVIPNowView = null;
    rlSMSFwdRulesView.setOnClickListener(null);
    rlSMSFwdRulesView = null;
    tvTitleSMSFwdRulesDetailView.setOnClickListener(null);
    tvTitleSMSFwdRulesDetailView = null;
  }
}
