/*
 * Backs a ListView of ISMS messages. Each row shows the sender or recipient (as a contact name
 * when one is found), a relative time and a body preview. Tapping a row opens
 * NewMessageDetailActivity, and a long press opens a one-entry menu that leads through a confirm
 * dialog to deletion and removal from the list. In check mode each row shows a checkbox whose
 * state is kept per message id in checkedStates. setActivity must be called before any tap or long
 * press, because the dialogs and startActivity use that activity.
 */
package com.syvotec.woreply.ui.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.TagedMessage;
import com.syvotec.woreply.ui.ThemedDialog;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the SMS list, with an optional check mode and a long-press context menu.
 */
public class SmsListAdapter extends BaseAdapter {

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static, so each constructor replaces the inflater for every instance.
     */
    private static LayoutInflater inflater = null;
    /**
     * Built once, from the strings of the first adapter's context, and shared by every later
     * instance; its index order defines the positions that onMenuItemSelected receives.
     */
    private static List<String> menuItems;
    Dialog contextMenu;
    private SMSListActivity activity;
    private Context context;
    private List<ISMS> messages = null;
    private boolean checkMode = false;
    private boolean allSelected = false;
    /**
     * Keyed by message id rather than by row position, so selections survive scrolling, row
     * recycling and setMessages.
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    private ArrayAdapter<String> menuAdapter;
    private ListView menuList;

    public SmsListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        checkedStates.clear();

        if (menuItems == null) {
            menuItems = new ArrayList<String>();
            menuItems.add(context.getString(R.string.smslist_contextmenu_delete));
        }

    }

    /**
     * Builds a fresh dialog on each long press and refills it from menuItems, so the clicked
     * position matches the menuItems index. The message is captured for the click handler, and the
     * dialog closes after any choice.
     */
    private void showContextMenu(final ISMS message) {
        initContextMenu();

        menuAdapter.clear();
        for (String item : menuItems) {
            menuAdapter.add(item);
        }
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onMenuItemSelected(message, position);
                contextMenu.dismiss();
            }
        });
        contextMenu.show();
    }

    /**
     * Needs a non-null activity, which comes from setActivity, to theme the dialog and create the
     * ArrayAdapter.
     */
    private void initContextMenu() {
        contextMenu = new ThemedDialog(
                activity);
        contextMenu.setContentView(R.layout.smsflow_context_dialog);
        menuList = (ListView) contextMenu
                .findViewById(R.id.lvSMSFlowContextMenu);

        menuAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        menuList.setAdapter(menuAdapter);
        contextMenu.setCancelable(true);
        contextMenu.setTitle(R.string.smslist_contextmenu_header);
    }

    /**
     * OK deletes; Cancel leaves the message alone.
     */
    private void confirmDelete(final ISMS message) {
        // The dialog has no title. Only the OK button deletes; any other button index does
        // nothing.
        ConfirmDialog.show(activity, null, activity.getString(R.string.confirm_delete_sms), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int btnIndex) {
                if (btnIndex == ConfirmDialog.OK) {
                    int id;
                    // A TagedMessage has its record cleared through deleteTaggedMessage. Any other message
                    // goes through deleteSms.
                    if (!(message instanceof TagedMessage)) {
                        SmsForwardUtil.deleteSms(activity, message.getMessageId());
                        id = R.string.deleteSMSInOk;
                    } else {
                        SmsForwardUtil.deleteTaggedMessage(activity, message.getMessageId());
                        id = R.string.deleteTaggedSMSOk;
                    }
                    Toast.makeText(activity, id, Toast.LENGTH_LONG).show();

                    removeMessage(message);

                }
            }
        });
        return;
    }

    /**
     * Removes the message by equals from the same list object passed to setMessages, so the
     * caller's list changes too, then refreshes the rows.
     */
    private void removeMessage(ISMS message) {
        if (messages != null) {
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null before any list is set; a position outside the list throws.
     */
    public ISMS getMessage(int location) {
        return messages == null ? null : messages.get(location);
    }

    /**
     * Sets every message to the opposite of allSelected and then flips the flag, so the first call
     * selects all and the second clears all. Ticking boxes one at a time does not change
     * allSelected.
     */
    public void toggleSelectAll() {
        if (messages == null) return;
        for (ISMS message : messages) {
            checkedStates.put(message.getMessageId(), !allSelected);
        }
        allSelected = !allSelected;
        notifyDataSetChanged();
    }

    public void onMenuItemSelected(final ISMS message, int pos) {
        if (message == null) {
            return;
        }

        // Position 0 is the only menu entry, delete.
        if (pos == 0) {
            confirmDelete(message);
        }

    }

    private void openDetail(ISMS message) {
        Intent detailIntent = new Intent(context, NewMessageDetailActivity.class);
        detailIntent.putExtra("smsIn", message);
        // Any failure to start the detail screen is swallowed, so the tap simply does nothing.
        try {
            activity.startActivity(detailIntent);
        } catch (Exception e) {
            //ignore
        }
    }

    public void setMessages(List<ISMS> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setActivity(SMSListActivity myMainActivity) {
        this.activity = myMainActivity;
    }

    /**
     * With every item disabled, ListView item clicks never fire; taps and long presses are handled
     * only by the listeners on itemLayout in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }

    /**
     * Returns the position itself, not the message; callers that need the ISMS use getMessage.
     */
    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the child views only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_list_item, null);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.tvSMSAddress);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvSMSTime);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvSMSContent);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlSMSList);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSMSListItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextView addressView = holder.addressView;
        TextView timeView = holder.timeView;
        TextView contentView = holder.contentView;
        RelativeLayout itemLayout = holder.itemLayout;

        final ISMS message = getMessage(position);

        if (message != null) {

            // Type 0 is labelled as from the sender and type 1 as to the recipient. Any other type
            // leaves the address text from the recycled row. The text is set twice so that the
            // "From"/"To" prefix wraps the name or the number.
            if (message.getType() == 0) {
                String name = ContactUtils.findContactNameByNumber(context, message.getFromAddress());
                addressView.setText(name != null && name.trim().length() != 0 ? name : message.getFromAddress());
                addressView.setText(parent.getContext().getString(R.string.TITLE_FROM) + " " + addressView.getText());
            }
            if (message.getType() == 1) {
                String name = ContactUtils.findContactNameByNumber(context, message.getToAddress());
                addressView.setText(name != null && name.trim().length() != 0 ? name : message.getToAddress());
                addressView.setText(parent.getContext().getString(R.string.TITLE_TO) + " " + addressView.getText());
            }

            if (message.getOccurTime() != 0) {
                timeView.setText(TimeUtil.formatTimeAgo(context, message.getOccurTime()));
            } else {
                timeView.setText("");
            }
            // preview of the body is cut to 70 characters
            String m = message.getBody();
            // For example, a 100-character body becomes its first 70 characters plus "...", which
            // is 73 in all. A null body is set as-is.
            if (m != null && m.length() > 70) {
                m = m.substring(0, 70) + "...";
            }
            contentView.setText(m);

            if (itemLayout != null) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openDetail(message);
                    }
                });
                itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showContextMenu(message);
                        return true;
                    }
                });
            }

            if (checkMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The new listener is attached before setChecked, so restoring the state calls
                // this message's own listener with its current value. A recycled row's old
                // listener therefore never writes into another message's entry.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        checkedStates.put(message.getMessageId(), isChecked);
                    }
                });
                boolean checked = false;
                // A message with no entry counts as unchecked.
                checked = checkedStates.get(message.getMessageId()) == null ? false : checkedStates.get(message.getMessageId());
                holder.checkBox.setChecked(checked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout itemLayout;
        TextView addressView;
        TextView timeView;
        TextView contentView;
        CheckBox checkBox;
    }

}
