/*
 * Builds the About screen and handles its buttons, which are wired by name from the layout: clear
 * stored state, check for updates, share, crash on purpose, toggle debug logging and send the log
 * as feedback. Debug on/off is held by DebugState; the button label always shows the action a tap
 * will take. Turning debug on needs storage permissions and a log file for today. Turning it off
 * offers to upload that file through FeedbackTask. Stored state is cleared by deleting a fixed set
 * of KeyValueStore keys.
 */
package com.syvotec.woreply.ui.misc;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.task.FeedbackTask;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.DebugState;
import com.syvotec.woreply.util.LogFileUtil;
import com.syvotec.woreply.util.ReplyEmailSettings;
import com.syvotec.woreply.util.UpdateManager;
import com.syvotec.woreplyen.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class AboutActivity extends BaseSubActivity {

    /**
     * Holds the debug toggle; its text is switched between debug and debug_off to match
     * DebugState.
     */
    TextView debugButton;

    /**
     * Sends a local broadcast that only receivers inside this process can get, with the checked
     * state in an extra whose key equals the action string; any failure is ignored.
     */
    private void sendOngoingState(boolean checked) {
        try {
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
                    .getInstance(this);
            Intent intent = new Intent("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED");
            intent.putExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", checked);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch(Exception e) {
        }
    }

    /**
     * Static, so every AboutActivity instance shares one checker.
     */
    private static UpdateManager updateChecker = new UpdateManager();

    /**
     * Opens a fixed article address with ACTION_VIEW in whatever app handles it.
     */
    public void guanzhuWX(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri articleUri = Uri
                .parse("http://mp.weixin.qq.com/s?__biz=YOUR_ACCOUNT_ID&mid=YOUR_ARTICLE_ID&idx=1&sn=YOUR_SIGNATURE#rd");
        intent.setData(articleUri);
        startActivity(intent);
    }

    /**
     * Deletes a fixed list of KeyValueStore keys, mostly state maps and pending lists. Keys not
     * listed here stay untouched. A few keys appear twice in the list.
     */
    private void clearCaches() {
        KeyValueStore.getInstance(this).deleteKey("FWD_WEB_STATUS_MAP");
        KeyValueStore.getInstance(this).deleteKey("MSG_PROCESS_STATE_MAP_BY_CONTENT");
        KeyValueStore.getInstance(this).deleteKey("tag_and_message_map");
        KeyValueStore.getInstance(this).deleteKey("last_incoming_message");
        KeyValueStore.getInstance(this).deleteKey("EMAIL_TODO_REQS");
        KeyValueStore.getInstance(this).deleteKey("EMAIL_FWD_STATE_MAP");
        KeyValueStore.getInstance(this).deleteKey("TODO_EVENTS");
        KeyValueStore.getInstance(this).deleteKey("MISSED_CALL_FWD_STATE");
        KeyValueStore.getInstance(this).deleteKey("FWDING_STATE_MAP");
        KeyValueStore.getInstance(this).deleteKey("FWD_WEB_STATE_LIST");
        KeyValueStore.getInstance(this).deleteKey("FWD_BYNET_TODOTASKS");
        KeyValueStore.getInstance(this).deleteKey("FWD_MSG_VIA_NETWORK_STATE_MAP");
        KeyValueStore.getInstance(this).deleteKey("WSS_SUCC");
        KeyValueStore.getInstance(this).deleteKey("FWD_BY_NET_ONLINE_MAP");
        KeyValueStore.getInstance(this).deleteKey("WSS_ADDRESS_LIST");
        KeyValueStore.getInstance(this).deleteKey("AUTO_RESP_STATE_MAP");
        KeyValueStore.getInstance(this).deleteKey("MISSED_CALL_FWD_STATE_MAP2");

        KeyValueStore.getInstance(this).deleteKey("MSG_PROCESSED_MAP");
        KeyValueStore.getInstance(this).deleteKey("MSG_PROCESSING_MAP");
        KeyValueStore.getInstance(this).deleteKey("MISSED_CALL_FWD_STATE_MAP2");
        KeyValueStore.getInstance(this).deleteKey("MSG_PROCESS_STATE_MAP_BY_CONTENT");
        KeyValueStore.getInstance(this).deleteKey("DB_TODAY_SMS_BUFFER_MAP");
        KeyValueStore.getInstance(this).deleteKey("REMOTE_REPLY_STATE_MAP");

        KeyValueStore.getInstance(this).deleteKey("LONG_SMS_REQ_LIST");
        KeyValueStore.getInstance(this).deleteKey("FWD_WEB_STATE_LIST");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views it holds, including the toolbar id
        // from getToolbarId, already exist when the base onCreate runs.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        TextView tvAbout = (TextView) findViewById(R.id.tvTitleAbountContent);
        if (tvAbout != null) {
            // Html.fromHtml renders the markup in the about_content string instead of showing it
            // as raw tags.
            tvAbout.setText(Html.fromHtml(getString(R.string.about_content)));
        }
        setTitle(getString(R.string.navAbout));
        TextView tvAboutVersion = (TextView) findViewById(R.id.tvTitleAbountVersion);
        if (tvAboutVersion != null) {
            tvAboutVersion.setText(getString(R.string.titleCurrentVersion) + App.getAppVersion(this));
        }
        TextView tvAppAlias = (TextView) findViewById(R.id.tvTitleAbountVersionAlias);
        String appAlias = AppUtils.getAppAlias(this);
        tvAppAlias.setText(appAlias);
        debugButton = (TextView) findViewById(R.id.btnDebug);
        if (debugButton != null) {
            // The label names the next action: debug_off while debug is on, debug while it is off.
            if (DebugState.isDebugOn(this)) {
                debugButton.setText(R.string.debug_off);
            } else {
                debugButton.setText(R.string.debug);
            }
        }

        TextView tvWeiXinPublic = (TextView) findViewById(R.id.ivWeiXinPublic);
        // The public-account entry is shown only when AppUtils reports that the device locale
        // matches.
        if (!AppUtils.isLocaleLanguageMatched(this)) {
            tvWeiXinPublic.setVisibility(View.GONE);
        }
        CheckBox cbTestNotif = (CheckBox) findViewById(R.id.cbTestNotif);
        // Only unchecking sends a broadcast, with false; checking the box sends nothing.
        cbTestNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    sendOngoingState(false);
                }
            }
        });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onClearReplyLogs(View view) {
        // Runs only when the user presses OK; clearCaches is followed by a deleteOk toast.
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_delete_fwdlogs, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int whichButton) {
                // Only OK clears the caches. Cancel closes the dialog with no effect.
                switch (whichButton) {
                    case ConfirmDialog.OK: {
                        clearCaches();
                        Toast.makeText(AboutActivity.this, R.string.deleteOk, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shows a confirm dialog with fixed text; neither button does anything.
     */
    public void onGen(View view) {
        ConfirmDialog.show(this, getString(R.string.confirm_title), "aaa", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int whichButton) {
            }
        });
    }

    public void checkUpdate(View view) {
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_check_update,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int whichButton) {
                        switch (whichButton) {
                            case ConfirmDialog.OK: {
                                // Resets UpdateManager's static last-prompt time to 0 before
                                // starting a cancelable check through the shared checker.
                                UpdateManager.lastPromptTime = 0;
                                boolean upgradeCancelable = true;
                                updateChecker.startUpdateCheck(AboutActivity.this, upgradeCancelable);
                                Toast.makeText(AboutActivity.this, R.string.checkingUpdate, Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * An exception thrown from a click handler on the main thread is not caught and ends the app
     * process.
     */
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Sends the share text as text/plain with ACTION_SEND to whatever app the system picks.
     */
    public void shareThisApp(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", getString(R.string.shareThisAppContent));
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Turns debug on only after the log directory and today's log file exist. If the directory
     * fails, it shows create_dir_failed and leaves the switch off. If the file is null or missing,
     * it shows create_debugfile_failed and returns before the label or switch changes. An
     * exception while getting the file is logged, and the switch is still turned on.
     */
    private void enableDebug() {
        int textId = R.string.debug_on_ok;
        if (!LogFileUtil.ensureLogDir(this)) {
            textId = R.string.create_dir_failed;
        } else {
            try {
                File debugFile = LogFileUtil.getTodayLogFile(this);
                if (debugFile != null && debugFile.exists()) {
                    DebugState.setDebugFile(this, debugFile.getAbsolutePath());
                } else {
                    textId = R.string.create_debugfile_failed;
                    Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                AppLog.logError("", e);
            }
            debugButton.setText(R.string.debug_off);
            DebugState.setDebugSwitch(this, true);
        }
        Toast.makeText(this, textId, Toast.LENGTH_LONG).show();

    }

    /**
     * Off to on: enableDebug runs at once if both storage permissions are held. Otherwise it runs
     * later, from the permission callback, and only if all permissions were granted; either way
     * this method returns right away. On to off: the switch is cleared here and a dialog offers to
     * upload the log.
     */
    public void switchDebug(View view) {
        boolean debugState = DebugState.isDebugOn(this);
        if (!debugState) {
            if (!PermissionUtils.hasAllPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE})) {
                PermissionUtils.requestPermissions(this, new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (multiplePermissionsReport
                                .areAllPermissionsGranted()) {
                            enableDebug();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Goes on with the system permission request without showing a rationale
                        // first.
                        permissionToken.continuePermissionRequest();
                    }
                }, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
                return;
            } else {
                enableDebug();
                return;
            }
        }
        // Reached only when debug was on. enableDebug sets the switch itself when turning debug on.
        DebugState.setDebugSwitch(this, !debugState);
        // Looked up again so the label update below does not depend on the field set in onCreate.
        debugButton = (TextView) findViewById(R.id.btnDebug);
        if (debugState) {
            // The prompt includes the debug file path; only OK leads to reading and uploading the
            // file.
            ConfirmDialog.show(this, getString(R.string.confirm_title),
                    String.format(getString(R.string.debug_file_prompt), DebugState.getDebugFile(this)), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int whichButton) {
                            if (whichButton != ConfirmDialog.OK) {
                                return;
                            }
                            JSONObject jsonParam = new JSONObject();
                            try {
                                // An empty or unreadable file gives an empty_content toast and
                                // nothing is sent.
                                String feedback = DebugState.readFileSafely(DebugState.getDebugFile(AboutActivity.this));
                                if (feedback == null || feedback.length() == 0) {
                                    Toast.makeText(AboutActivity.this, getString(R.string.empty_content), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                jsonParam.put("feedback", feedback);
                                jsonParam.put("deviceId", App.getDeviceId(AboutActivity.this));
                                String userName = KeyValueStore.getInstance(AboutActivity.this).getValue("user.mobile");
                                // The userName sent is the reply email from ReplyEmailSettings,
                                // not the user.mobile value read just above.
                                userName = ReplyEmailSettings.getReplyEmail(AboutActivity.this);
                                StringUtils.isNotBlank(userName);
                                jsonParam.put("userName", userName);
                                // The fixed "reply" mobileNumber matches what EditFeedbackActivity
                                // sends to the same feedback endpoint.
                                jsonParam.put("mobileNumber", "reply");
                                // FeedbackTask gets two strings: the feedback endpoint URL, then
                                // the JSON body.
                                new FeedbackTask(AboutActivity.this)
                                        .execute(new String[]{SmsUrls.smsWebServiceUrl(AboutActivity.this.getBaseContext()) + "/feedback", jsonParam.toString()});
                            } catch (Exception e) {
                            }
                        }
                    });
            // Debug is already off at this point, whatever the user answers in the dialog.
            Toast.makeText(this, R.string.debug_off_ok, Toast.LENGTH_LONG).show();
            debugButton.setText(R.string.debug);
        } else {
            debugButton.setText(R.string.debug_off);
            Toast.makeText(this, R.string.debug_on_ok, Toast.LENGTH_LONG).show();
        }
    }
}
