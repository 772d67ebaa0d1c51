/*
 * Edits the list of forwarding target numbers, stored as a JSON string list under the key
 * DB_WX_NUMBERS in KeyValueStore. onCreate binds the views, attaches NumberListAdapter, wires the
 * add and save buttons, and then loads the stored list into the adapter. Adding and deleting
 * change only the adapter's in-memory list. Nothing is stored until a save passes saveWxNumbers,
 * which checks the count against WxForwarder.getAllowedCount. Each row also has a notify button
 * that, after confirmation, texts the number a fixed message on a background thread.
 */
package com.syvotec.woreply.ui.wx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ShowImageActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑/添加 号码activity
 */
public class EditFwdWxTargetsActivity extends BaseSubActivity {
    NumberListAdapter adapter;
    EditText textBox;
    TextView addButton;
    TextView saveButton;
    ListView listView;
    TextView descView;

    private static Gson gson = new Gson();

    /**
     * OK means yes. The SMS is sent from a new thread so the dialog callback on the UI
     * thread is not blocked by sending.
     */
    private void notifyWxNumber(final String number) {
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_notify_wx,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int choice) {
                    // Only OK sends anything; the content is read here on the UI thread before the
                    // worker thread starts, and any other choice does nothing.
                    if (choice == ConfirmDialog.OK) { // YES
                        final String content = getString(R.string.notify_wx_content);
                        Thread sendSmsThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SmsForwardUtil.sendMultipartSms(EditFwdWxTargetsActivity.this, content, number);
                            }
                        });
                        sendSmsThread.start();
                    }
                    // callback: OK=yes; else=no
                    }
                });
    }

    /**
     * Removes the number from the adapter only after the user confirms; the stored list keeps it
     * until the next successful save.
     */
    private void deleteWxNumber(final String number) {
        String title = null;
        // The dialog has no title; the message joins the confirm text and the number with a colon.
        String message = getString(R.string.confirm_delete_number) + ":" + number;
        ConfirmDialog.show(this, title, message, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int choice) {
                if (choice == ConfirmDialog.OK) {
                    adapter.removeNumber(number);
                    Toast.makeText(getBaseContext(), R.string.deleteOk, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the stored JSON and fills the adapter; a missing or blank value, or JSON that
     * JsonCodec turns into null, leaves the list empty.
     */
    private void loadWxNumbers(){
        KeyValueStore db = KeyValueStore.getInstance(this);
        String value = db.getValue("DB_WX_NUMBERS");
        if ( TextValidator.hasText(value) ) {
            List<String> numbers = JsonCodec.fromStringListJson(value);
            if ( numbers != null ) {
                adapter.setNumbers(numbers);
            }
        }
    }
    private void setUpListeners() {
        bindListeners();
    }

    /**
     * Bind listeners
     */
    private void bindListeners() {
        // Blank or whitespace-only input shows no_number_to_insert. Otherwise the trimmed text
        // goes to the top of the list and the box is cleared, even when the number was already
        // present and so not added again.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                adapter.getCount();
                String text=textBox.getText().toString();
                if ( text == null || text.trim().length()==0){
                    Toast.makeText(getBaseContext(), R.string.no_number_to_insert, Toast.LENGTH_LONG).show();
                } else {
                    String v = text.trim();
                    adapter.insertNumber(v);
                    textBox.setText("");
                }
            }
        });

        // The screen closes only when saveWxNumbers succeeds; on a count error it stays open with
        // the edits intact.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ( saveWxNumbers()){
                    SettingsBackup.markLastChanged(EditFwdWxTargetsActivity.this);
                    Toast.makeText(EditFwdWxTargetsActivity.this, R.string.save_ok, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Returns false only when there are more numbers than allowed; for example, four numbers with
     * an allowed count of three shows exceed_wx_count and writes nothing. An empty list deletes
     * the key instead of storing an empty JSON list.
     */
    private boolean saveWxNumbers() {
        List<String> numbers=adapter.getNumbers();
        if (CollectionUtils.isNotEmpty(numbers)){
            if (numbers.size() > WxForwarder.getAllowedCount(this)) {
                Toast.makeText(EditFwdWxTargetsActivity.this, R.string.exceed_wx_count, Toast.LENGTH_LONG).show();
                return false;
            }
            String json = JsonCodec.toStringListJson(numbers);
            KeyValueStore.getInstance(EditFwdWxTargetsActivity.this).putValue("DB_WX_NUMBERS",json);
        }else {
            KeyValueStore.getInstance(EditFwdWxTargetsActivity.this).deleteKey("DB_WX_NUMBERS");
        }
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_wx_target_numbers);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_wx_numbers));

        this.listView = ((ListView) findViewById(R.id.lvWxNumbers));
        TextView emptyView = (TextView) findViewById(R.id.tvAutoEmptyWxNumbers);
        this.textBox = ((EditText) findViewById(R.id.etInputNewWxNumber));
        this.addButton = ((TextView) findViewById(R.id.btnInsertNewWxNumber));
        this.saveButton = ((TextView) findViewById(R.id.tvSaveWxNumbers));
        this.descView = ((TextView) findViewById(R.id.tvWxTargetDesc));

        // The adapter is attached and the listeners bound before loading, so loaded numbers appear
        // through notifyDataSetChanged.
        adapter = new NumberListAdapter();
        this.listView.setAdapter(adapter);
        // When the list has no items, the list view shows tvAutoEmptyWxNumbers in its place.
        this.listView.setEmptyView(emptyView);
        setUpListeners();

        loadWxNumbers();
    }

    /**
     * Holds the numbers in edit order, newest first and without duplicates; it backs both the list
     * view and the save.
     */
    private class NumberListAdapter extends BaseAdapter {
        private List<String> numbers;

        public NumberListAdapter() {
            super();
            numbers =new ArrayList<String>();
        }

        /**
         * The cast holds because the list is always the ArrayList made in the constructor; callers
         * get the live list, not a copy.
         */
        public ArrayList<String> getNumbers(){
            return (ArrayList<String>) numbers;
        }

        public void removeNumber(String number){
            numbers.remove(number);
            this.notifyDataSetChanged();
        }

        /**
         * Merges into the current list rather than replacing it, so numbers already present are
         * kept and duplicates are skipped.
         */
        public void setNumbers(List<String> value) {
            if ( value != null && value.size() >0 ) {
                insertNumbers(value);
                this.notifyDataSetChanged();
            }
        }
        /**
         * A number already in the list is ignored; a new one goes to index 0, so it shows at the
         * top.
         */
        public void insertNumber(String value) {
            if (numbers.indexOf(value) == -1) {
                numbers.add(0,value);
            }
            this.notifyDataSetChanged();
        }
        /**
         * Each new item goes to the front, taken from the end of the value, so a loaded list keeps
         * its order. For example, [a, b, c] is shown as [a, b, c], and the next save writes that.
         */
        public void insertNumbers(List<String> value) {
            if ( value != null && value.size() >0 ) {
                for (int i = value.size() - 1; i >= 0; i--) {
                    String s = value.get(i);
                    if (numbers.indexOf(s) == -1) {
                        numbers.add(0,s);
                    }
                }
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if ( numbers==null){
                return 0;
            }
            return numbers.size();
        }
        @Override
        public Object getItem(int pos) {
            if ( numbers==null){
                return null;
            }
            return numbers.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so every row gets new
            // listeners bound to its own number.
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wx_number_list_item, null);
            // Both click listeners capture this final number, so delete and notify act on this
            // row's number even after the list changes.
            final String number = (String) getItem(pos);
            if (null != number) {

                TextView tvWxNumber = (TextView)convertView.findViewById(R.id.tvWxNumber);
                TextView btnDelete = (TextView)convertView.findViewById(R.id.btnDeleteWxNumber);
                TextView btnNotify = (TextView)convertView.findViewById(R.id.btnNotifyWxNumber);
                if ( tvWxNumber != null){
                    tvWxNumber.setText(number);
                }
                if ( btnDelete!=null){
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteWxNumber(number);
                        }
                    });
                }
                if ( btnNotify!=null){
                    btnNotify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyWxNumber(number);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Opens ShowImageActivity with the wxfw_qrcode image name, its description and a "#" download
     * link, then plays the slide-in transition.
     */
    public void showWxfwQrCode(View view){
        // 显示图片。
        Intent intent;
        intent = new Intent(this, ShowImageActivity.class);
        intent.putExtra("imageName", "wxfw_qrcode");
        intent.putExtra("imageDesc", getString(R.string.wxfw_qrcode_desc));
        intent.putExtra("downloadUrl",  "#");

        startActivity(intent);
        // 设定效果
        overridePendingTransition(R.anim.slide_in,R.anim.stay_x);
    }
}
