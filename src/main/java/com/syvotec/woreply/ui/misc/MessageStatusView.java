/*
 * Shows the delivery state of one logged incoming message inside a log list row. The constructor
 * takes the row's views from a LogItemHolder, and bindStates then reads the message's state map to
 * show or hide the forwarded time, the forwarded-to-wx time and the auto-reply marker.
 * isSendSuccess checks a key-value record to decide whether the forward line gets the by_network
 * prefix. openHelpPage opens a help web page in another app and shows a toast if that fails.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.ui.main.logs.LogItemHolder;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreplyen.R;

import java.util.Map;

public class MessageStatusView {
    private View.OnClickListener helpClickListener;
    private static long configValue;
    private final Context context;
    private final TextView forwardView;
    private final TextView wxForwardView;
    private final TextView sourceView;
    private final TextView autoReplyView;
    private final TextView statusView;
    private final TextView detailView;
    private final ImageView iconView;
    private final RelativeLayout tagLayout;
    private MessageIn message;
    private LogItemHolder logItem;

    /**
     * Caches the holder's views once so that bindStates can reuse them. The holder's itemView must
     * contain rlTags. configValue is static, so each new instance overwrites it with the app
     * install time.
     */
    public MessageStatusView(final Context context, final LogItemHolder logItem, final MessageIn message) {
        this.message = message;
        this.context = context;
        this.forwardView = logItem.forwardedView;
        this.wxForwardView = logItem.forwardedWxView;
        this.sourceView = logItem.fromView;
        this.autoReplyView = logItem.autoRepliedView;
        this.statusView = logItem.stateView;
        this.detailView = logItem.debugLabel;
        this.iconView = logItem.favedView;
        this.logItem = logItem;
        this.tagLayout = (RelativeLayout) logItem.itemView.findViewById(R.id.rlTags);
        configValue = AppUtils.getAppInstallTime(context);
        helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage(v.getContext());
            }
        };
    }

    /**
     * Chooses the help URL by AppUtils.isChannelTwo. If no activity can handle the VIEW intent,
     * startActivity throws, and the catch shows openweb_failed instead of crashing.
     */
    private void openHelpPage(Context context) {

        Uri uri = Uri.parse("http://www.helpsite.example?t=help");
        if (AppUtils.isChannelTwo(context)) {
            uri = Uri.parse("https://www.helpsite.example/en/?t=help_setup");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }
    public void bindStates() {
        Map<String, Object> states = message.getStates();
        // With a null or empty state map nothing is touched, so the views keep whatever visibility
        // and text they already had.
        if (states != null && states.size() != 0) {
            String fwdTime = (String) states.get("fwd");
            String displayTime = (String) states.get("fwdWx");
            // The state must be stored as a String or the cast throws; a missing value parses to
            // false.
            final boolean isFav = Boolean.parseBoolean((String) states.get("fav"));
            final String id = message.getMessageId();
            boolean fwdToWebServerSuccess = false;
            try {
                // Only a stored Boolean counts: a missing key fails on unboxing null, a value of
                // another type fails the cast, and both fall back to false.
                fwdToWebServerSuccess = (boolean) states.get("fwdToWeb");
            } catch (Exception e) {
                fwdToWebServerSuccess = false;
            }

            //fwd status
            if (fwdTime != null && fwdTime.trim().length() > 0) {
                forwardView.setVisibility(View.VISIBLE);
                // Puts fwdTime into the fwded template, then Html.fromHtml(...).toString() strips
                // any markup so the view gets plain text.
                String text = Html.fromHtml(String.format(context.getString(R.string.fwded), fwdTime)).toString();
                // Only a time without a comma is looked up. For example, "12:30" queries the key
                // "<message key>,12:30", and a stored "true" prepends by_network.
                if (fwdTime.indexOf(",")==-1 && isSendSuccess(fwdTime)) {
                    text = context.getString(R.string.by_network) + text;
                }
                forwardView.setText(text);
            } else {
                forwardView.setVisibility(View.GONE);
            }

            //auto reply states
            boolean isAutoReplied = false;
            try {
                // Same fallback as fwdToWeb: the row is marked as auto-replied only for a stored
                // Boolean true.
                isAutoReplied = (boolean) states.get("isAutoReplied");
            } catch (Exception e) {
                isAutoReplied = false;
            }

            if (isAutoReplied) {
                autoReplyView.setVisibility(View.VISIBLE);
            } else {
                autoReplyView.setVisibility(View.GONE);
            }

            //wxfwd status
            if (displayTime != null && displayTime.trim().length() > 0) {
                wxForwardView.setVisibility(View.VISIBLE);
                // The wx time is shown the same way but never gets the network prefix.
                String text = Html.fromHtml(String.format(context.getString(R.string.fwdedWx), displayTime)).toString();
                wxForwardView.setText(text);
            } else {
                wxForwardView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads the WSS_SUCC map under the message key joined to forwardTime by a comma. An absent
     * entry gives false, and Boolean.parseBoolean makes any value other than "true" (in any case)
     * false.
     */
    public boolean isSendSuccess(String forwardTime){
        String value = KeyValueStore.getInstance(context).getMapValue("WSS_SUCC", message.getKey() + "," +
                forwardTime);
        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return false;
        }
    }


}
