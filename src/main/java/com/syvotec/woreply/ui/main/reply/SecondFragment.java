/*
 * Hosts the reply page inflated from activity_newhome_reply and routes taps on its rows to the
 * reply, MMS reply and retry settings screens. onCreateView finds the views, keeps them in fields
 * and attaches the click listeners, and onResume calls the refresh hook. The MMS row checks a flag
 * at click time and either opens its editor or shows a notice dialog.
 */
package com.syvotec.woreply.ui.main.reply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodor.base.BaseCallback;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.ui.misc.EditRetryActivity;
import com.syvotec.woreply.ui.reply.EditMmsReplySettingsActivity;
import com.syvotec.woreply.ui.reply.EditReplySettingsActivity;
import com.syvotec.woreplyen.R;

public class SecondFragment extends BaseCallback {
    /**
     * Static fields, so a single store of each kind is created when the class loads and is shared
     * by every instance of this fragment.
     */
    static ReplyRuleStore store = new ReplyRuleStore();
    private static ReplyRuleStore backupStore = new ReplyRuleStore();
    RelativeLayout retryLayout;
    TextView startStopButton, startStopButton2;
    TextView statusText;
    RelativeLayout replySettingsLayout;
    RelativeLayout mmsReplyLayout;

    public static SecondFragment newInstance() {
        return new SecondFragment();
    }

    /**
     * The retry row goes through this method to openRetrySettings, which starts the screen with
     * the activity itself as context and with the default transition.
     */
    private void onRetryClicked() {
        openRetrySettings();
    }

    private void openRetrySettings() {
        startActivity(new Intent(getActivity(), EditRetryActivity.class));
    }

    /**
     * Runs on every resume; a subclass can override it to update the views found in onCreateView.
     */
    protected void refresh() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_newhome_reply, container, false);
        retryLayout = (RelativeLayout) view.findViewById(R.id.rlRetry);
        // The start/stop buttons and the status text are only looked up here; no listener is
        // attached to them in this class.
        startStopButton = (TextView) view.findViewById(R.id.btnStartStopNow);
        startStopButton2 = (TextView) view.findViewById(R.id.btnStartStopNow2);
        statusText = (TextView) view.findViewById(R.id.tvReplyStartStopNowStatus);
        replySettingsLayout = (RelativeLayout) view.findViewById(R.id.rlReplySettings);
        replySettingsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), EditReplySettingsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
            }
        });

        retryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        mmsReplyLayout = (RelativeLayout) view.findViewById(R.id.rlMmsReplySettings);
        mmsReplyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is read on each click, so turning MMS reply on takes effect on the next
                // tap without recreating the fragment.
                if (AppUtils.isMmsReplyOn(getActivity())) {
                    Intent intent = new Intent(getActivity().getBaseContext(), EditMmsReplySettingsActivity.class);
                    startActivity(intent);
                } else {
                    final int msgId = R.string.confirm_mms_not_compatible;
                    // The listener ignores which button was pressed, so the dialog only informs
                    // the user and opens nothing.
                    ConfirmDialog.show(getActivity(), R.string.confirm_title, msgId, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
