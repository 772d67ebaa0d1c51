/*
 * Binds ReplyLog entries to rows of a RecyclerView. Each row shows the reply content, rule name,
 * message type, recipient, time and, when present, the original message. setLogs replaces the
 * whole data set and refreshes every row. The RecyclerView then calls onCreateViewHolder and
 * onBindViewHolder, which forward to the typed helpers inflateViewHolder and bindViewHolder. Each
 * row's text views are looked up once in LogViewHolder and reused on recycling.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyLogsAdapter extends RecyclerView.Adapter {

    /**
     * Null until setLogs is first called, and getItemCount treats that as zero rows.
     */
    private List<ReplyLog> logs;
    /**
     * Used for string resources and time formatting in bindViewHolder.
     */
    private Context context;

    public ReplyLogsAdapter(Context context) {
        this.context = context;
    }


    public LogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row is not attached here; the RecyclerView adds it.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_reply_logs_row, null);
        return new LogViewHolder(rowView);
    }


    public void bindViewHolder(LogViewHolder holder, int position) {
        // Each field fills a string resource template through String.format, so each template
        // needs a placeholder for its one argument. The time is formatted by TimeUtil first.
        ReplyLog log = logs.get(position);
        holder.content.setText(String.format(context.getString(R.string.reply_log_content_template), log.getReplyContent()));
        holder.ruleName.setText(String.format(context.getString(R.string.reply_log_rulename_template), log.getRuleName()));
        holder.messageType.setText(String.format(context.getString(R.string.reply_log_messagetype_template), log.getMessageType()));
        holder.replyTo.setText(String.format(context.getString(R.string.reply_log_replyto_template), log.getReplyTo()));
        holder.datetime.setText(String.format(context.getString(R.string.reply_log_datetime_template), TimeUtil.formatFullTime(context, log.getDatetime())));
        // Rows whose log has no message content (calls) hide this field, also on a recycled row.
        if (log.getMessageContent() != null) {
            holder.messageContent.setText(String.format(context.getString(R.string.reply_log_messagecontent_template), log.getMessageContent()));
            holder.messageContent.setVisibility(View.VISIBLE);
        } else {
            holder.messageContent.setVisibility(View.GONE);
        }
    }


    public void setLogs(List<ReplyLog> logs) {
        // Copies into a fresh list, so later changes to the caller's list do not alter the rows.
        // The argument must not be null, because addAll is called on it. notifyDataSetChanged then
        // rebinds all rows.
        this.logs = new ArrayList<ReplyLog>();
        this.logs.addAll(logs);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return logs != null ? logs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LogViewHolder instances.
        bindViewHolder((LogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Caches the six text views of one row, so binding avoids repeated findViewById lookups.
     */
    class LogViewHolder extends RecyclerView.ViewHolder {

        protected TextView messageType;
        protected TextView ruleName;
        protected TextView replyTo;
        protected TextView content;
        protected TextView datetime;
        protected TextView messageContent;

        public LogViewHolder(View itemView) {
            super(itemView);
            this.messageType = (TextView) itemView.findViewById(R.id.tv_log_messagetype);
            this.ruleName = (TextView) itemView.findViewById(R.id.tv_rule_name);
            this.replyTo = (TextView) itemView.findViewById(R.id.tv_log_replyto);
            this.content = (TextView) itemView.findViewById(R.id.tv_log_content);
            this.datetime = (TextView) itemView.findViewById(R.id.tv_log_datetime);
            this.messageContent = (TextView) itemView.findViewById(R.id.tv_log_messagecontent);
        }

    }

}
