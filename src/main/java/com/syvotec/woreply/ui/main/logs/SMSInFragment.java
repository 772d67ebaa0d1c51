/*
 * Shows the incoming SMS list in a fragment and keeps one adapter, the message list and the scroll
 * position in static fields so they outlive a single fragment instance. onDetach saves the
 * adapter's list and the first visible row with its pixel offset. onResume rebuilds the views,
 * calls restoreState(null) to put that list and scroll position back, repoints the adapter at the
 * current activity and reloads messages. A selection mode, toggled from the options menu, shows a
 * row of top buttons and switches the adapter into select mode, and the rate, guide and top
 * buttons are found through getActivity().findViewById.
 */
package com.syvotec.woreply.ui.main.logs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brirodor.base.BaseCallback;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.ui.account.EditLoginActivity;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.main.EditQuickSettingsActivity;
import com.syvotec.woreply.ui.misc.AboutActivity;
import com.syvotec.woreply.ui.misc.EditFeedbackActivity;
import com.syvotec.woreply.ui.misc.EditGuideActivity;
import com.syvotec.woreply.ui.rule.RulesActivity;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.UpdateManager;
import com.syvotec.woreplyen.R;

import java.util.List;

public class SMSInFragment extends BaseCallback {

  /**
   * Set when onCreateView binds the layout; restoreState and setupViews check it for null, but
   * onDetach reads it directly.
   */
  @BindView(R.id.lvSMSIn)
  SMSInListView lvSMSIn;
  @BindView(R.id.tvAutoEmptyIn)
  TextView tvAutoEmptyIn;
  private static Object lock = new Object();
  private ProgressDialog progressDialog;
  private RelativeLayout topButtonsLayout;
  /**
   * Static, so the list saved in onDetach is still there when a later instance's onResume calls
   * restoreState.
   */
  private static List<ISMS> savedMessages;
  /**
   * First visible adapter position and that row's top in pixels, both saved in onDetach and
   * applied in restoreState.
   */
  private static int savedFirstVisible;
  private static int savedTopOffset;
  /**
   * One adapter shared by all instances; initAdapter builds it only while this is null, so it can
   * hold the activity it was first built with until onResume calls setActivity.
   */
  private static SmsFlowAdapter adapter = null;

  /**
   * Read in onCreate to trigger a reload; nothing in this class resets it.
   */
  public static boolean refreshPending = false;
  private boolean progressShowing;
  private boolean selectionMode = false;

  /**
   * The mode is recorded before any null check, so selectionMode can be true while the top buttons
   * stay hidden if topButtonsLayout has not been found yet.
   */
  private void setSelectionMode(boolean isOn) {
    this.selectionMode = isOn;

    if (selectionMode) {
      if (topButtonsLayout == null) {
        return;
      }
      topButtonsLayout.setVisibility(View.VISIBLE);
      if (adapter == null) {
        return;
      }
      adapter.setSelectMode(true);
    } else {
      if (topButtonsLayout == null) {
        return;
      }
      topButtonsLayout.setVisibility(View.GONE);
      adapter.setSelectMode(false);
    }
  }

  /**
   * Creates the shared adapter once; a non-null adapter left by an earlier instance is reused as
   * is.
   */
  private void initAdapter() {
    if (adapter == null) {
      AppLog.logToFile("init sms adapter...");
      adapter = new SmsFlowAdapter(getActivity(), this, getActivity());
    }
  }

  /**
   * The rate row is hidden once the app is rated or the user asked not to see it; otherwise it is
   * shown when isFwdCountAtLeastTen is true, and when that is false the row keeps whatever
   * visibility it already had.
   */
  private void initRateButtons() {
    final Context context = getActivity();
    final RelativeLayout rlRateButtons = (RelativeLayout) getActivity().findViewById(R.id.rlRateButtons);
    if (AppUtils.isRated(context) || AppUtils.isRateHidden(context)) {
      rlRateButtons.setVisibility(View.GONE);
      return;
    }

    boolean canRate = AppUtils.isFwdCountAtLeastTen(context);
    if (canRate) {
      rlRateButtons.setVisibility(View.VISIBLE);

      ((TextView) getActivity().findViewById(R.id.tvBtnRate)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AppUtils.openMarketRating(getActivity());
        }
      });

      ((TextView) getActivity().findViewById(R.id.tvRateNotShow)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Storing the choice makes the early return above keep the row hidden on later resumes.
          AppUtils.setRateHidden(context);
          rlRateButtons.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Shows the guide row unless the user hid it, then wires its three buttons: open the guide
   * screen, confirm before opening a video link, and hide the row while remembering that choice.
   */
  private void initGuideButtons() {
    Context context = getActivity();
    final TextView tvBtnShowVideo = (TextView) getActivity().findViewById(R.id.tvBtnShowVideo);
    final RelativeLayout rlSMSInGuideButtons =
        (RelativeLayout) getActivity().findViewById(R.id.rlSMSInGuideButtons);
    if (AppUtils.isGuideHidden(context)) {
      rlSMSInGuideButtons.setVisibility(View.GONE);
      return;
    } else {
      rlSMSInGuideButtons.setVisibility(View.VISIBLE);
    }

    ((TextView) getActivity().findViewById(R.id.tvBtnShowGuide)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent =
            new Intent(getActivity(), EditGuideActivity.class);
        startActivity(intent);
        // The guide screen slides in while the current screen stays in place.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
      }
    });

    tvBtnShowVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfirmDialog.show(getActivity(),
            R.string.confirm_title, R.string.before_show_video, new ConfirmDialog.ConfirmListener() {
              @Override
              public void onConfirm(int i) {
                // Only the OK result opens the link; any other button leaves the screen as it is.
                if (i == ConfirmDialog.OK) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("")));
                }
              }
            });
      }
    });

    ((TextView) getActivity().findViewById(R.id.tvBtnHideGuide)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        rlSMSInGuideButtons.setVisibility(View.GONE);
        AppUtils.setGuideHidden(getActivity());
      }
    });

    // The video button is hidden on this channel, although its listener was still set above.
    if (AppUtils.isChannelOne(getActivity())) {
      tvBtnShowVideo.setVisibility(View.GONE);
    }
  }

  private void initExtra() {
  }

  private boolean isRefreshPending()
  {
    return refreshPending;
  }

  /**
   * Runs on each resume, so each listener here replaces the one set last time rather than adding
   * another; the list also gets the adapter again, which onResume has just done.
   */
  protected void setupViews() {
    AppLog.logToFile("init sms fragment content ...");
    initAdapter();

    initRateButtons();
    initGuideButtons();

    // Cached for setSelectionMode, which does nothing to the buttons while this is null.
    topButtonsLayout = (RelativeLayout)getActivity().findViewById(R.id.rlSMSInTopButtons);

    ((TextView) getActivity().findViewById(R.id.tvBtnSelectAllSMSIn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Select-all is delegated to the adapter's toggleSelectAll.
        adapter.toggleSelectAll();

        EventTracker.trackEvent("smsin batch select all");
      }
    });

    ((TextView) getActivity().findViewById(R.id.tvBtnCloseSelectionMode)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onCloseSelectionClick(view);

        EventTracker.trackEvent("smsin batch close");
      }
    });

    // The list shows tvAutoEmptyIn in place of rows whenever the adapter reports no items.
    if (lvSMSIn != null) {
      lvSMSIn.setEmptyView(tvAutoEmptyIn);
    }

    if (lvSMSIn != null) {
      lvSMSIn.setAdapter(adapter);

      lvSMSIn.setFastScrollEnabled(true);
    }

    // Exceptions from loadMore are caught and dropped, and the tracking call after it is then
    // skipped.
    lvSMSIn.getLoadMoreButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          adapter.loadMore(true);
          
          EventTracker.trackEvent("smsin load more");
        } catch (Exception ex) {
        }
      }
    });

    initExtra();
  }

  /**
   * onResume passes null, so restoring works from the static fields alone; a non-null bundle would
   * first replace savedMessages with the serializable it stores. A null or empty saved list leaves
   * the adapter's current list alone.
   */
  public void restoreState(Bundle state) {
    AppLog.logToFile("sif restoreValue...");

    if (state != null)
    {
      savedMessages = (List<ISMS>) state.getSerializable("");
    }

    if (savedMessages != null && savedMessages.size() > 0) {
      adapter.setSmsList(savedMessages);
    }

    // Example: row 12 saved at -40 px gives setSelectionFromTop(12, -40), placing row 12 with 40
    // px above the list top; a saved position of 0 skips this step, so row 0 at -30 px comes back
    // unscrolled.
    if (savedFirstVisible > 0 && lvSMSIn != null) {
      lvSMSIn.setSelectionFromTop(savedFirstVisible, savedTopOffset);
    }
  }

  public void onCloseSelectionClick(View view) {
    setSelectionMode(false);
  }

  /**
   * Stores the flag and, if an adapter exists, reloads through loadSms(); the flag's value does
   * not change what the adapter is asked to do.
   */
  public void setShowProgress(boolean show) {
    AppLog.logToFile("sif update showprogress called " + show);
    progressShowing = show;

    if (adapter != null) {
      adapter.loadSms();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Built once per instance as a non-cancelable indeterminate spinner showing the loading text.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getActivity().getString(R.string.loading_SMS));
    }

    //handle refresh event
    if (this.isRefreshPending()) {
      // The reload goes through setShowProgress, which skips loading when the static adapter has
      // not been created yet, as on the first launch.
      AppLog.logToFile("sif refresh update...");
      setShowProgress(false);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Only long-presses on the SMS list get this menu; its four items use ids 1 to 4 in the order
    // added.
    if (v.getId() == R.id.lvSMSIn) {
      menu.setHeaderTitle(R.string.smsflow_contextmenu_header);
      menu.add(Menu.NONE, 1, Menu.NONE, R.string.sms_contextmenu_copy);
      menu.add(Menu.NONE, 2, Menu.NONE, R.string.sms_contextmenu_forward);
      menu.add(Menu.NONE, 3, Menu.NONE, R.string.sms_contextmenu_fav);
      menu.add(Menu.NONE, 4, Menu.NONE, R.string.sms_contextmenu_more);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without attaching, since the fragment manager adds the returned view to container;
    // binding then sets lvSMSIn and tvAutoEmptyIn before onResume uses them.
    View view = inflater.inflate(R.layout.activity_smsin, container, false);

    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // persist status of scroll view before detach lifecycle happens

    if (adapter != null) {
      // The list and scroll position go into static fields so the next instance can restore them.
      savedMessages = adapter.getSmsList();
    }

    // The offset comes from the first child on screen; an empty list has no child and gives 0.
    savedFirstVisible = lvSMSIn.getFirstVisiblePosition();
    View v = lvSMSIn.getChildAt(0);
    savedTopOffset = (v == null) ? 0 : v.getTop();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    // Independent checks: the ids differ, so at most one branch runs for an item, and super's
    // result is returned in every case. The numbers must match the ids the menu items were created
    // with.
    if (item.getItemId() == 1) {
      EventTracker.trackEvent("smsin batch process");
      setSelectionMode(!selectionMode);
    }

    if (item.getItemId() == 2) {
      EventTracker.trackEvent("smsin refresh");
      // Item 2 forces a reload with loadSms(true), and the toast is shown as soon as that call
      // returns.
      adapter.loadSms(true);
      Toast.makeText(getActivity(), R.string.refresh_ok, Toast.LENGTH_SHORT).show();
    }

    if (item.getItemId() == 5) {
      EventTracker.trackEvent("smsin feedback");
      startActivity(new Intent(getActivity(), EditFeedbackActivity.class));
    }

    if (item.getItemId() == 6) {
      EventTracker.trackEvent("check_update_smsin");
      new UpdateManager().restartUpdateCheck(getActivity(), true, true);
    }

    if (item.getItemId() == 16) {
      AppUtils.openMarketRating(getActivity());
    }

    if (item.getItemId() == 8) {
      // Items 8 and 15 open the same screen; only item 8 sets startFromInner to true.
      Intent intent = new Intent(getActivity(), EditQuickSettingsActivity.class);
      intent.putExtra("startFromInner", true);
      startActivity(intent);
    }

    if (item.getItemId() == 9) {
      Intent intent = new Intent(getActivity(), EditRegisterActivity.class);
      startActivity(intent);
    }

    if (item.getItemId() == 10) {
      Intent intent = new Intent(getActivity(), EditLoginActivity.class);
      startActivity(intent);
    }

    if (item.getItemId() == 7) {
      Intent intent = new Intent(getActivity(), AboutActivity.class);
      startActivity(intent);
    }

    if (item.getItemId() == 17) {
      Intent intent = new Intent(getActivity(), EditGuideActivity.class);
      startActivity(intent);
    }

    if (item.getItemId() == 12) {
      EventTracker.trackEvent("smsin new fwd rule");
      Intent intent = new Intent(getActivity(), RulesActivity.class);
      startActivity(intent);
    }

    if (item.getItemId() == 15) {
      EventTracker.trackEvent("smsin new fake");
      Intent intent = new Intent(getActivity(), EditQuickSettingsActivity.class);
      startActivity(intent);
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
  }

  @Override
  public void onResume() {
    super.onResume();
    // The adapter must exist before the list receives it and before setupViews wires buttons that
    // call into it.
    initAdapter();

    if (lvSMSIn != null) {
      lvSMSIn.setAdapter(adapter);
    }

    setupViews();

    // Runs after setupViews so the list already has the adapter when the saved list and scroll
    // position are applied.
    restoreState(null);

    if (adapter != null) {
      // The shared adapter may have been built with an earlier activity, so it is pointed at the
      // current one before loading.
      adapter.setActivity(getActivity());
    }

    // refresh
    adapter.loadSms(false);
    adapter.getCount();
    // Each resume ends with selectionMode false, hiding the top buttons when they were found.
    setSelectionMode(false);

    PermissionUtils.hasAllPermissions(getContext(), new String[]{});
  }

  @Override
  public void onStart() {
    super.onStart();
  }

}
