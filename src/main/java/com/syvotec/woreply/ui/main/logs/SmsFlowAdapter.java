/*
 * A list adapter that shows incoming and outgoing messages in one list, each row built from a
 * single layout holding both an incoming and an outgoing bubble, only one of which is made
 * visible. loadSms reads the first page and loadMore reads the page after the last item, each on
 * an io thread; a non-empty result goes to displaySms on the main thread. displaySms merges the
 * raw items at once, then runs a second background pass that attaches forward and auto-reply
 * states and merges the same items again. Long presses open a shared context dialog whose item
 * index selects an action in performInAction or performOutAction. In select mode, a map keyed by
 * message id holds the checked state so that it survives view recycling.
 */
package com.syvotec.woreply.ui.main.logs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseCallback;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.MessageStateStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.NetMessageIn;
import com.syvotec.woreply.domain.NetMessageOut;
import com.syvotec.woreply.ui.ThemedDialog;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.DebugFwdActivity;
import com.syvotec.woreply.ui.misc.FwdSMSActivity;
import com.syvotec.woreply.ui.misc.MessageStatusView;
import com.syvotec.woreply.ui.misc.NewMessageDetailActivity;
import com.syvotec.woreply.ui.misc.SMSListActivity;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.AutoReplier;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item ids are plain positions and every row reports itself disabled, so all interaction goes
 * through listeners on the row's child views.
 */
public class SmsFlowAdapter extends BaseAdapter {

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared by every instance and filled only on the first construction, so the labels keep the
     * language of that first context. Their order is the contract with performInAction: index 0
     * copy, 1 forward, 2 create rule, 3 manual forward, 4 debug.
     */
    static List<String> inMenuLabels;
    /**
     * Holds a single copy label, so the out dialog can only pass index 0 to performOutAction; its
     * other cases answer direct calls.
     */
    static List<String> outMenuLabels;
    /**
     * These view fields are overwritten by every getView call with the views of the row just
     * bound, so showContent and showEmpty act on that row.
     */
    RelativeLayout contentLayout;
    RelativeLayout emptyLayout;
    RelativeLayout numbersLayout;
    TextView fromView;
    TextView bodyView;
    TextView inTimeView;
    TextView outTimeView;
    TextView outBodyView;
    TextView outToView;
    TextView forwardedView;
    TextView forwardedWxView;
    TextView helpView;
    TextView emailForwardedView;
    TextView wzbotForwardedView;
    ImageView favedView;
    CheckBox checkBox;
    /**
     * Rebuilt by initContextDialog each time a context menu opens, so the adapter and the click
     * listener always belong to the current position.
     */
    ListView contextListView;
    Dialog contextDialog;
    ArrayAdapter<String> contextAdapter;
    // 当前上下文
    private Context context;
    /**
     * Used as the owner of confirm dialogs and as the source of the App instance for manual
     * forwarding; the context field serves intents, strings and toasts.
     */
    private Activity activity;
    /**
     * Null until the first load, and getCount reports 0 for it; a first load replaces it and a
     * later page is appended to it in place.
     */
    private List<ISMS> smsList = null;
    /**
     * Set by loadSms and loadMore and read when the load subscribes, to decide whether a progress
     * dialog appears.
     */
    private boolean showProgress;
    /**
     * Non-null only while a progress dialog is up; hideProgress and displaySms dismiss it and
     * reset it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Null for a fresh load and the last list item for loadMore; the merge methods use it to
     * choose between replacing and appending the list.
     */
    private ISMS anchorSms;
    private boolean selectMode = false;
    private RelativeLayout checkboxContainer;
    /**
     * Flipped by each toggleSelectAll call only; single checkbox changes do not update it.
     */
    private boolean allSelected = false;
    /**
     * Keyed by message id; a missing key counts as unchecked when a row is bound.
     */
    private Map<String, Boolean> selectionMap = new HashMap<>();

    // 定义Inflater,加载我们自定义的布局。
    private static LayoutInflater inflater;

    /**
     * Builds the menu labels only while the static lists are still null, then creates the context
     * dialog so its fields are non-null from the start.
     */
    public SmsFlowAdapter(Context context, BaseCallback cb, Activity activity) {
        this.activity = activity;
        this.context = context;
        // The inflater is static, so the latest construction or setActivity call sets the inflater
        // that every instance uses.
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (inMenuLabels == null) {
            inMenuLabels = new ArrayList<>();
            inMenuLabels.add(context.getString(R.string.sms_contextmenu_copy));
            inMenuLabels.add(context.getString(R.string.sms_contextmenu_forward));
            inMenuLabels.add(context.getString(R.string.strCreateRuleTitle));
            inMenuLabels.add(context.getString(R.string.sms_contextmenu_manual_fwd));
            inMenuLabels.add(context.getString(R.string.title_fwddebug));
        }

        if (outMenuLabels == null) {
            outMenuLabels = new ArrayList<>();
            outMenuLabels.add(context.getString(R.string.sms_contextmenu_copy));
        }
        initContextDialog();
        selectionMap.clear();
    }

    /**
     * Returns an empty map when notifyFwd is false, and a map with the forward state names and an
     * isAutoReplied flag when it is true. Any exception gives null, which makes attachStates leave
     * that message's states as they were; an empty map is still applied and replaces them.
     */
    private Map<String, Object> buildStates(MessageIn sms, boolean notifyFwd) {
        Map<String, Object> states = null;
        try {
            states = new HashMap<String, Object>();
            if (notifyFwd) {
                states.put("", SmsForwardUtil.buildFwdStateNames(context, sms));
                states.put("isAutoReplied", AutoReplier.isRepliedTo(context, sms));
            }
        } catch (Exception e) {
            AppLog.logError("", e);
            states = null;
        }
        return states;
    }

    /**
     * Installs a long-press popup on the number view; both branches handle only the copy item and
     * differ just in the menu resource they inflate.
     */
    private void bindNumberMenu(final TextView textView, final String number, boolean matched) {
        textView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // PopupMenu needs API 11; on older platforms the long press returns false,
                        // so it is not consumed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            PopupMenu popupMenu = new PopupMenu(v.getContext(), textView);
                            // A separate menu resource is inflated for this channel; the click
                            // handling is the same in both branches.
                            if (AppUtils.isChannelTwo(textView.getContext())) {
                                popupMenu.getMenuInflater().inflate(R.menu.number_popup_en, popupMenu.getMenu());
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (item.getItemId() == R.id.number_copy) {
                                            SmsForwardUtil.copyToClipboard(context, number);
                                            Toast.makeText(context, context.getString(R.string.copy_number_ok) + ":" + number, Toast.LENGTH_SHORT).show();
                                        }
                                        // Returning true marks every menu click as handled,
                                        // including items other than copy.
                                        return true;
                                    }
                                });
                            } else {
                                popupMenu.getMenuInflater().inflate(R.menu.number_popup, popupMenu.getMenu());
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (item.getItemId() == R.id.number_copy) {
                                            SmsForwardUtil.copyToClipboard(context, number);
                                            Toast.makeText(context, context.getString(R.string.copy_number_ok) + ":" + number, Toast.LENGTH_SHORT).show();
                                        }
                                        return true;
                                    }
                                });
                            }
                            popupMenu.show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
        );
    }

    /**
     * Has three outcomes: a message that fails the filter gets a notice dialog whose listener does
     * nothing; a message that passes and is not yet processed is forwarded at once; a processed
     * one is forwarded only after the user confirms.
     */
    private void confirmManualForward(final MessageIn msg) {
        if (SmsForwardUtil.passesFilter(context, msg)) {
            MessageStateStore stateStore = MessageStateStore.getInstance(context);
            if (stateStore.isProcessed(msg)) {
                ConfirmDialog.show(activity, R.string.confirm_title, R.string.confirm_manufwd_processed,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(int button) {
                                if (button == ConfirmDialog.OK) {
                                    MessageStateStore stateStore = MessageStateStore.getInstance(context);
                                    // The processed mark is cleared before forwarding, so the
                                    // store no longer reports the message as processed when
                                    // forwardMessage runs.
                                    stateStore.clearMessage(msg);
                                    forwardMessage(msg);
                                }
                            }
                        });
            } else {
                forwardMessage(msg);
            }
        } else {
            ConfirmDialog.show(activity, R.string.confirm_title, R.string.confirm_no_match_rule,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int button) {

                        }
                    });
        }
    }

    /**
     * Recycled rows still carry the labels, tags and numbers of the message bound before, so all
     * of them are hidden or emptied before MessageStatusView turns on the ones this message needs.
     */
    private void resetItemViews(LogItemHolder holder, MessageIn sms) {
        if (holder.forwardedView != null) {
            holder.forwardedView.setVisibility(View.GONE);
        }
        if (holder.forwardedWxView != null) {
            holder.forwardedWxView.setVisibility(View.GONE);
        }
        if (holder.stateView != null) {
            holder.stateView.setVisibility(View.GONE);
        }
        if (holder.emailForwardedView != null) {
            holder.emailForwardedView.setVisibility(View.GONE);
        }
        if (holder.wzbotForwardedView != null) {
            holder.wzbotForwardedView.setVisibility(View.GONE);
        }
        if (null != holder.tagsLayout) {
            holder.tagsLayout.removeAllViews();
        }
        if (null != holder.numbersLayout) {
            holder.numbersLayout.removeAllViews();
        }
        if (null != holder.favedView) {
            holder.favedView.setVisibility(View.GONE);
        }
        // A new MessageStatusView is made on each bind with this holder and message; bindStates
        // picks the labels to show.
        MessageStatusView msv = new MessageStatusView(context, holder, sms);
        msv.bindStates();
    }

    /**
     * On OK opens the rule editor with the pair rule type and both sender and recipient; any other
     * button does nothing.
     */
    private void confirmCreateRuleOut(final String from, final String to) {
        ConfirmDialog.show(activity, null, context.getString(R.string.confirm_create_rule_from_messageout),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int button) {
                        if (button == ConfirmDialog.OK) {
                            Intent i = new Intent(context, EditRuleActivity.class);
                            i.putExtra("ruleType", SmsUrls.ruleTypePair);
                            i.putExtra("ruleFrom", from);
                            i.putExtra("ruleTo", to);
                            context.startActivity(i);
                        }
                    }
                });
    }

    /**
     * Runs on an io thread for loadSms and loadMore. It returns an empty array, never null, when
     * permissions are missing or nothing is read, and callers treat both the same way as an empty
     * page.
     */
    private ISMS[] loadMoreSms(ISMS startSms) {
        if (!PermissionUtils.hasAllPermissions(context, new String[]{})) {
            AppLog.logToFile("permission not granted yet, load more sms task aborted");
            return new ISMS[0];
        }
        if (startSms != null) { //继续加载下一页
            AppLog.logToFile("oldestSMS " + startSms.getBody() + "," + startSms.getOccurTime());
        }
        AppLog.logToFile("start loading more sms...");

        // A null start reads from the beginning; a non-null one continues after that message.
        List<ISMS> newMessages = SmsReader.readSmsAfter(context, startSms);
        AppLog.logToFile("got newMessages:" + (newMessages == null ? "0" : newMessages.size()));
        if (newMessages != null && newMessages.size() > 0) {
            ISMS[] smsArray = new ISMS[newMessages.size()];
            newMessages.toArray(smsArray);
            AppLog.logToFile("end load more sms ");
            return smsArray;
        } else {
            return new ISMS[0];
        }
    }

    /**
     * The confirmation toast appears only when the copy reports success.
     */
    private void copyContent(ISMS sms) {
        if (SmsForwardUtil.copyToClipboard(context, sms)) {
            Toast.makeText(context, R.string.copyToClipboardOk, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The success toast follows the processNewSms call without checking any result from it.
     */
    private void forwardMessage(MessageIn sms) {
        SmsForwardUtil.processNewSms((App) activity.getApplication(), context, sms);
        Toast.makeText(activity, R.string.manual_fwd_ok, Toast.LENGTH_LONG).show();
    }

    /**
     * On OK opens the rule editor with the pair rule type and only the sender filled in.
     */
    private void confirmCreateRuleIn(final String from) {
        ConfirmDialog.show(activity, null, context.getString(R.string.confirm_create_rule_from_messagein),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int button) {
                        if (button == ConfirmDialog.OK) {
                            Intent i = new Intent(context, EditRuleActivity.class);
                            i.putExtra("ruleType", SmsUrls.ruleTypePair);
                            i.putExtra("ruleFrom", from);
                            context.startActivity(i);
                        }
                    }
                });
    }

    /**
     * The dialog is rebuilt before use, and labels are added only when the item exists, so a null
     * item shows an empty dialog. The chosen index is passed to performInAction as which, then the
     * dialog closes.
     */
    private void showInContextMenu(final int position) {
        initContextDialog();
        contextAdapter.clear();
        ISMS sms = smsList.get(position);
        if (sms != null) {
            for (String item : SmsFlowAdapter.inMenuLabels) {
                contextAdapter.add(item);
            }
        }
        contextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                performInAction(position, which);
                contextDialog.dismiss();
            }
        });
        contextDialog.show();
    }

    /**
     * The debug screen receives only the message id, not the message itself.
     */
    private void openDebugPage(ISMS sms) {
        Intent i = new Intent(context, DebugFwdActivity.class);
        i.putExtra("debugMsgId", sms.getMessageId());
        context.startActivity(i);
    }

    /**
     * On OK opens the rule editor with the literal rule type 3 and only the recipient, without a
     * sender.
     */
    private void confirmCreateRuleAny(final String to) {
        ConfirmDialog.show(activity, null, context.getString(R.string.confirm_create_rule_from_messageout_any),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int button) {
                        if (button == ConfirmDialog.OK) {
                            Intent i = new Intent(context, EditRuleActivity.class);
                            i.putExtra("ruleType", 3);
                            i.putExtra("ruleTo", to);
                            context.startActivity(i);
                        }
                    }
                });
    }

    /**
     * Runs on an io thread and calls setStates on the same MessageIn objects that displaySms has
     * already put into the list, and returns a new array with the same references in the same
     * order. For example, [in A, out B] with notifications off calls A.setStates({}) and returns
     * [A, B]. Null or empty input returns null.
     */
    private ISMS[] attachStates(ISMS[] dataArr) {
        List<ISMS> newList = new ArrayList<ISMS>();
        if (dataArr != null && dataArr.length > 0) {
            // The setting is read once per batch, not once per message.
            boolean notifyFwd = isNotifyFwdEnabled();
            for (int idx = 0; idx < dataArr.length; ++idx) {
                ISMS data = dataArr[idx];
                if (data instanceof MessageIn) {
                    MessageIn sms = (MessageIn) data;
                    Map<String, Object> states = buildStates(sms, notifyFwd);
                    if (states != null) {
                        sms.setStates(states);
                    }
                }
                newList.add(data);
            }
            return newList.toArray(new ISMS[0]);
        } else {
            return null;
        }
    }

    /**
     * Builds the same dialog as the incoming menu but with the outgoing labels, and sends the
     * chosen index to performOutAction.
     */
    private void showOutContextMenu(final int position) {
        initContextDialog();
        contextAdapter.clear();
        ISMS sms = smsList.get(position);
        if (sms != null) {
            for (String item : SmsFlowAdapter.outMenuLabels) {
                contextAdapter.add(item);
            }
        }
        contextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                performOutAction(position, which);
                contextDialog.dismiss();
            }
        });
        contextDialog.show();
    }

    /**
     * The message goes into the intent as the smsIn extra; any exception from starting the
     * activity is swallowed, so a failed launch does nothing visible.
     */
    private void openDetail(int position) {
        Intent i = new Intent(context, NewMessageDetailActivity.class);
        i.putExtra("smsIn", getSmsAt(position));
        try {
            context.startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the dialog, list view and adapter each time; the list uses the platform single-line
     * item layout with its text1 view.
     */
    private void initContextDialog() {
        contextDialog = new ThemedDialog(context);
        contextDialog.setContentView(R.layout.smsflow_context_dialog);
        contextListView = (ListView) contextDialog.findViewById(R.id.lvSMSFlowContextMenu);
        contextAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        contextListView.setAdapter(contextAdapter);
        contextDialog.setCancelable(true);
        contextDialog.setTitle(R.string.smsflow_contextmenu_header);
    }

    /**
     * Only the exact stored string "true" enables the states; null or any other value counts as
     * disabled.
     */
    private boolean isNotifyFwdEnabled() {
        String v = KeyValueStore.getInstance(context).getValue("NOTIFY_FWDSMS_STATE");
        return null != v && v.equals("true");
    }

    /**
     * Returns null when no list is loaded; a position outside the list throws the list's index
     * exception.
     */
    public ISMS getSmsAt(int position) {
        if (smsList == null) {
            return null;
        } else {
            return smsList.get(position);
        }
    }

    /**
     * Sets every loaded message to the opposite of allSelected, then flips the flag. For example,
     * from false all become true and the flag becomes true, and the next call clears all. After a
     * single box is unchecked, the next call still selects or clears everything according to the
     * flag.
     */
    public void toggleSelectAll() {
        if (smsList == null) {
            return;
        }
        for (ISMS sms : smsList) {
            selectionMap.put(sms.getMessageId(), !allSelected);
        }
        allSelected = !allSelected;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference, so later appends made by the merge methods change that
     * same list.
     */
    public void setSmsList(List<ISMS> smsList) {
        this.smsList = smsList;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Case 0 copies and cases 2 and 3 offer rule creation from both addresses or from the
     * recipient only; any other index does nothing.
     */
    public void performOutAction(int position, int which) {
        final ISMS sms = lookupSms(position);
        if (sms == null) {
            return;
        }
        switch (which) {
            case 0:
                // copy
                copyContent(sms);
                break;
            case 2:
                confirmCreateRuleOut(sms.getFromAddress(), sms.getToAddress());
                break;
            case 3:
                confirmCreateRuleAny(sms.getToAddress());
                break;
        }
    }

    /**
     * Cases 2 and 3 cast to MessageIn, so they require an incoming message; only the copy and
     * forward actions record a tracking event.
     */
    public void performInAction(int position, int which) {
        final ISMS sms = lookupSms(position);
        if (sms == null) {
            return;
        }
        String event = null;
        switch (which) {
            case 0:
                // copy
                copyContent(sms);
                event = "copy sms content";
                break;
            case 1:
                // fwd
                Intent i = new Intent(context, FwdSMSActivity.class);
                i.putExtra("sms", sms);
                context.startActivity(i);
                event = "fwd a sms in smsin";
                break;
            case 2:
                // create rule
                confirmCreateRuleIn(((MessageIn) sms).getFromAddress());
                break;
            case 3:
                confirmManualForward((MessageIn) sms);
                break;
            case 4:
                // debug
                openDebugPage(sms);
                break;
        }
        if (event != null) {
            EventTracker.trackEvent(event);
        }
    }

    /**
     * Reloads from the start without a progress dialog.
     */
    public void loadSms() {
        loadSms(false);
    }

    /**
     * Clears anchorSms so the merge replaces the list instead of appending to it; showProgress
     * runs from onSubscribe, before the read starts on the io thread.
     */
    public void loadSms(boolean showDialog) {
        AppLog.logToFile("updateData " + showDialog);
        showProgress = showDialog;
        anchorSms = null;
        // The source emits one array and never completes; an exception thrown inside loadMoreSms
        // reaches onError through Observable.create.
        Observable.create((ObservableOnSubscribe<ISMS[]>) emitter ->
                emitter.onNext(loadMoreSms(null))
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ISMS[]>() {

                    @Override
                    public void onSubscribe(Disposable b) {
                        showProgress();
                    }

                    @Override
                    public void onNext(ISMS[] value) {
                        onSmsLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message is passed along, but hideProgress only dismisses the dialog
                        // and does not show it.
                        hideProgress(e.getMessage());
                        AppLog.logError("", e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    // A non-empty page goes to displaySms, which dismisses the progress dialog
                    // itself; an empty page only closes the dialog and leaves the list unchanged.
                    public void onSmsLoaded(ISMS smsArr[]) {
                        if (smsArr != null && smsArr.length > 0) {
                            displaySms(smsArr);
                        } else {
                            hideProgress("Empty SMS");
                        }
                    }
                });

    }

    /**
     * On error shows a toast and keeps the list; otherwise a null anchor replaces the list and a
     * non-null anchor appends to it. For example, [A, B] with anchor B and new [C, D] becomes [A,
     * B, C, D]. It notifies in every case, and appending relies on the list being non-null, which
     * holds because the anchor was taken from it.
     */
    public void applyLoadResult(ISMS oldestSMS, List<ISMS> newMessages, Exception e) {
        if (null != e) {
            Log.e("WoReply2", e.getMessage(), e);
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            if (oldestSMS == null) {//首次加载
                smsList = newMessages;
            } else {
                if (newMessages != null) {
                    if (newMessages.size() > 0) {
                        smsList.addAll(newMessages);
                    } else {
                        AppLog.logToFile("no new smsin to display.");
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With the fields set by getView, this hides the incoming bubble and shows the outgoing bubble
     * of the row being bound.
     */
    public void showEmpty() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Works like applyLoadResult but removes equal items before appending them, so the second
     * merge from the state pass does not duplicate rows. For example, [A, B, C, D] with anchor B
     * and [C, D] first becomes [A, B] and then [A, B, C, D]. With a null anchor the list is
     * replaced by the given list.
     */
    public void applyMoreResult(ISMS oldestSMS, List<ISMS> newMessages, Exception e) {
        if (null != e) {
            Log.e("WoReply2", e.getMessage(), e);
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            if (oldestSMS == null) {//首次加载
                smsList = newMessages;
            } else {
                if (newMessages != null) {
                    if (newMessages.size() > 0) {
                        smsList.removeAll(newMessages);
                        smsList.addAll(newMessages);
                    } else {
                        AppLog.logToFile("no new smsin to display.");
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Anchors on the last loaded item so the read continues after it; the list must be null or
     * non-empty, as an empty list gives index -1.
     */
    public void loadMore(boolean showDialog) {
        showProgress = showDialog;
        anchorSms = smsList == null ? null : smsList.get(smsList.size() - 1);
        Observable.create((ObservableOnSubscribe<ISMS[]>) emitter ->
                emitter.onNext(loadMoreSms(anchorSms))).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ISMS[]>() {

                    @Override
                    public void onSubscribe(Disposable b) {
                        showProgress();
                    }

                    @Override
                    public void onNext(ISMS[] value) {
                        onSmsLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress(e.getMessage());
                        AppLog.logError("", e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    // An empty next page only closes the progress dialog, and the list stays as it
                    // is.
                    public void onSmsLoaded(ISMS smsArr[]) {
                        if (smsArr != null && smsArr.length > 0) {
                            displaySms(smsArr);
                        } else {
                            hideProgress(context.getString(R.string.failed_loadmore_sms));
                        }
                    }
                });
    }

    /**
     * Shows the incoming bubble and hides the outgoing one of the row last bound by getView.
     */
    public void showContent() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A failing dismiss, for example one whose window is already gone, is ignored, and the field
     * is cleared either way.
     */
    public void hideProgress(String errMsg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /**
     * Copies into a mutable list for the second merge; anchorSms is read when the state pass ends,
     * so a load started in the meantime changes which branch the merge takes.
     */
    public void applyLoadedSms(ISMS[] dataArr) {
        ArrayList<ISMS> smsList = new ArrayList<>(Arrays.asList(dataArr));
        applyMoreResult(anchorSms, smsList, null);
    }

    /**
     * Dismisses the progress dialog, shows the raw items at once through applyLoadResult, and then
     * lets the state pass re-merge them through applyMoreResult. Both this method and the state
     * pass's onNext run on the main thread, so the raw merge always happens first.
     */
    public void displaySms(ISMS[] dataArr) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that the later
        // addAll and removeAll calls can change.
        ArrayList<ISMS> smsList = new ArrayList<ISMS>(Arrays.asList(dataArr));

        // attach forward states in the background, then refresh the loaded items
        Observable.create((ObservableOnSubscribe<ISMS[]>) emitter ->
                emitter.onNext(attachStates(dataArr))).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ISMS[]>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ISMS[] value) {
                        onSmsLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.logError("", e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void onSmsLoaded(ISMS smsArr[]) {
                        if (smsArr != null && smsArr.length > 0) {
                            applyLoadedSms(smsArr);
                        }
                    }
                });

        applyLoadResult(anchorSms, smsList, null);

    }

    /**
     * Points both context and activity at the new activity and refreshes the shared inflater; the
     * context dialog picks up the new context the next time a menu opens.
     */
    public void setActivity(Activity activity) {
        this.context = activity;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the adapter.
     */
    public List<ISMS> getSmsList() {
        return smsList;
    }

    @Override
    public int getCount() {
        return smsList == null ? 0 : smsList.size();
    }

    /**
     * Returns the position itself rather than the message; use getSmsAt or lookupSms to get the
     * item.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Same lookup as getSmsAt: null without a list, and an index exception for a bad position.
     */
    public ISMS lookupSms(int position) {
        return smsList == null ? null : smsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows an indeterminate, cancelable dialog only when the load asked for one; a failure to
     * show it is only logged.
     */
    public void showProgress() {
        if (showProgress) {
            try {
                progressDialog = ProgressDialog.show(context, context.getString(R.string.doing), context.getString(R.string.loading_SMS), true, true);
            } catch (Exception e) {
                Log.e("WoReply2", e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Uses a view holder kept in the view's tag, so recycled rows skip the findViewById calls.
     * Each call rebinds the listeners with this position and fills either the incoming or the
     * outgoing bubble.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LogItemHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.smsin_item, null);
            holder = new LogItemHolder();
            holder.inLayout = (RelativeLayout) convertView.findViewById(R.id.rlSMSIn);
            holder.outLayout = (RelativeLayout) convertView.findViewById(R.id.rlSMSOut);
            holder.numbersLayout = (RelativeLayout) convertView.findViewById(R.id.rlNumbers);
            holder.fromView = (TextView) convertView.findViewById(R.id.tvSMSInFrom);
            holder.inBodyView = (TextView) convertView.findViewById(R.id.tvSMSIn);
            holder.inTimeView = (TextView) convertView.findViewById(R.id.tvSMSInTime);
            holder.outTimeView = (TextView) convertView.findViewById(R.id.tvSMSOutTime);
            holder.outBodyView = (TextView) convertView.findViewById(R.id.tvSMSOut);
            holder.outToView = (TextView) convertView.findViewById(R.id.tvSMSOutTo);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSMSInItem);
            holder.checkboxLayout = (RelativeLayout) convertView.findViewById(R.id.rlCheckbox);
            holder.forwardedView = (TextView) convertView.findViewById(R.id.tvSMSFowarded);
            holder.forwardedWxView = (TextView) convertView.findViewById(R.id.tvSMSFowardedWx);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvSMSHelp0);
            holder.debugLabel = (TextView) convertView.findViewById(R.id.tvSMSDebug0);
            holder.emailForwardedView = (TextView) convertView.findViewById(R.id.tvEmailFowarded);
            holder.wzbotForwardedView = (TextView) convertView.findViewById(R.id.tvWzbotFowarded);
            holder.autoRepliedView = (TextView) convertView.findViewById(R.id.tvAutoReplied);
            holder.favedView = (ImageView) convertView.findViewById(R.id.ivSMSFaved);
            holder.tagsFrame = (FrameLayout) convertView.findViewById(R.id.flTags);
            holder.tagsLayout = (RelativeLayout) convertView.findViewById(R.id.rlTags);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (LogItemHolder) convertView.getTag();
        }
        // Copying the holder's views into the adapter fields lets helpers such as showContent and
        // showEmpty act on this row.
        fromView = holder.fromView;
        bodyView = holder.inBodyView;
        inTimeView = holder.inTimeView;
        outTimeView = holder.outTimeView;
        outBodyView = holder.outBodyView;
        outToView = holder.outToView;
        checkBox = holder.checkBox;
        checkboxContainer = holder.checkboxLayout;
        forwardedView = holder.forwardedView;
        forwardedWxView = holder.forwardedWxView;
        helpView = holder.stateView;
        emailForwardedView = holder.emailForwardedView;
        wzbotForwardedView = holder.wzbotForwardedView;
        favedView = holder.favedView;
        contentLayout = holder.inLayout;
        emptyLayout = holder.outLayout;
        numbersLayout = holder.numbersLayout;
        // New listeners are set on every bind, so a recycled row never keeps a listener from its
        // previous position.
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
                EventTracker.trackEvent("sms clicked");
            }
        });
        bodyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showInContextMenu(position);
                EventTracker.trackEvent("smsin long click");
                return true;
            }
        });
        outBodyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOutContextMenu(position);
                EventTracker.trackEvent("smsout long click");
                return true;
            }
        });
        if (forwardedView != null) {
            forwardedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, MainActivity.class);
                    context.startActivity(i);
                    EventTracker.trackEvent("sms fwded click");
                }
            });
        }
        // A failed lookup is logged and leaves sms null, so the recycled row keeps whatever it
        // showed before.
        ISMS sms = null;
        try {
            sms = smsList.get(position);
        } catch (Exception e) {
            AppLog.logError("pos is " + position, e);
        }
        if (sms != null) {
            if (sms instanceof MessageIn) {
                MessageIn smsIn = (MessageIn) sms;
                boolean hasContact = false;
                String from = ContactUtils.findContactNameByNumber(context, smsIn.getFromAddress());
                // A blank or missing contact name falls back to the formatted number, and
                // hasContact records which case was taken.
                if (from != null && from.trim().length() != 0) {
                    fromView.setText(from);
                    hasContact = true;
                } else {
                    fromView.setText(CallLogHelper.formatNumber(smsIn.getFromAddress()));
                }
                bindNumberMenu(fromView, smsIn.getFromAddress(), hasContact);
                final String sender = smsIn.getFromAddress();
                fromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, SMSListActivity.class);
                        i.putExtra("smsFilterValue", sender);
                        context.startActivity(i);
                    }
                });
                // Local messages get the plain sender prefix here; network messages get the
                // network prefix further down, after the state reset.
                if (!(smsIn instanceof NetMessageIn)) {
                    fromView.setText(context.getString(R.string.TITLE_FROM) + fromView.getText());
                }
                bodyView.setText(smsIn.getBody());
                // Unread messages use a separate text style, applied on every bind so a recycled
                // row does not keep the previous style.
                if (smsIn.isUnRead()) {
                    bodyView.setTextAppearance(context, R.style.SMSBodyUnreadText);
                } else {
                    bodyView.setTextAppearance(context, R.style.SMSBodyText);
                }
                inTimeView.setText(TimeUtil.formatTimeAgo(context, smsIn.getRecvDate()));
                // The incoming layout is shown before the state labels are reset and rebound for
                // this message.
                showContent();
                resetItemViews(holder, smsIn);
                // The default incoming bubble background is replaced below for network messages.
                bodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smsflow_in));

                if (sms instanceof NetMessageIn) {
                    fromView.setText(context.getString(R.string.TITLE_FROM_NET) + fromView.getText());
                    bodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smsflow_in_net));
                }
            } else {
                // An item that is neither incoming nor outgoing leaves the bubbles as the recycled
                // row had them.
                if (sms instanceof MessageOut) {
                    // Hides the incoming bubble and shows the outgoing one for this row.
                    showEmpty();
                    MessageOut smsOut = (MessageOut) sms;
                    String to = ContactUtils.findContactNameByNumber(context, smsOut.getToAddress());
                    if (to == null || to.trim().length() == 0) {
                        outToView.setText(smsOut.getToAddress());
                    } else {
                        outToView.setText(to);
                    }

                    outToView.setText(context.getString(R.string.TITLE_TO) + outToView.getText());
                    outBodyView.setText(smsOut.getBody());
                    // Outgoing rows show the full send time, while incoming rows show a relative
                    // time.
                    outTimeView.setText(TimeUtil.formatFullTime(context, smsOut.getSentDate()));
                    outBodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smsflow_out));
                    if (sms instanceof NetMessageOut) {
                        outToView.setText(context.getString(R.string.TITLE_TO_NET) + outToView.getText());
                        outBodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smsflow_out_net));
                    }
                }
            }
            if (selectMode) {
                checkboxContainer.setVisibility(View.VISIBLE);
                final ISMS selectedSms = sms;
                // The listener is replaced before setChecked, because setChecked fires it;
                // otherwise a recycled row's old listener would write this state under the
                // previous message's id.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectionMap.put(selectedSms.getMessageId(), isChecked);
                    }
                });
                // A message with no entry in the map shows as unchecked.
                boolean checked = false;
                if (selectionMap.get(sms.getMessageId()) != null) {
                    checked = selectionMap.get(sms.getMessageId());
                }
                checkBox.setChecked(checked);
            } else {
                // Outside select mode the checkbox is hidden, but the map keeps its entries for
                // the next time select mode is on.
                checkboxContainer.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
