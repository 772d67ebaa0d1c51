/*
 * Lists every message exchanged with one number, taken from the "smsFilterValue" extra, and
 * supports a selection mode for batch actions. onCreate reads the filter before building the list
 * and title. loadMessages then scans what SmsReader returns and hands the matches to
 * SmsListAdapter. Selection mode is a single boolean shared by the menu button, Back and onResume.
 * setSelectionMode keeps the top buttons and the adapter's check mode in step with that boolean.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * UI：消息列表页
 */
public class SMSListActivity extends BaseSubActivity {
    ListView listView;
    SmsListAdapter adapter;
    private boolean autoLoad = true;
    private boolean selectionMode = false;
    private RelativeLayout topButtonsLayout;
    private String filterValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_list);
        super.onCreate(savedInstanceState);
        // Must run first, because both the title and loadMessages read filterValue.
        readFilterExtras();
        this.listView = (ListView) findViewById(R.id.lvMessages);
        this.topButtonsLayout = (RelativeLayout) findViewById(R.id.llSMSListTopButtons);
        TextView emptyTextView = (TextView) findViewById(R.id.tvAutoEmptyMessages);
        // The adapter receives the activity itself as well as a base context.
        this.adapter = new SmsListAdapter(SMSListActivity.this.getBaseContext());
        this.adapter.setActivity(this);
        this.listView.setAdapter(this.adapter);
        // When the filter matches nothing, the empty text view is shown in place of the list.
        this.listView.setEmptyView(emptyTextView);
        this.setTitle(filterValue);
        loadMessages();
    }

    /**
     * The messages received from or sent to the number in filterValue, newest first.
     */
    private void loadMessages() {
        List<ISMS> messages = new ArrayList<ISMS>();
        // Every message returned for a start of 0 is checked here, so the filtering happens in
        // memory.
        for (ISMS message : SmsReader.readSmsSince(this, 0)) {
            String address = message.getType() == 0 ? message.getFromAddress() : message.getToAddress();
            // Matching is exact string equality on the counterpart address, so "+15550100" and
            // "5550100" count as different numbers. A null filterValue matches nothing.
            if (address != null && address.equals(filterValue)) {
                messages.add(message);
            }
        }
        this.adapter.setMessages(messages);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void setSelectionMode(boolean selectionMode) {
        // The flag is stored before the null checks, so it changes even when the top buttons are
        // not found.
        this.selectionMode = selectionMode;
        if (selectionMode) {
            // If topButtonsLayout is null, the adapter's check mode is left unchanged in either
            // direction.
            if (this.topButtonsLayout == null) {
                return;
            }
            this.topButtonsLayout.setVisibility(View.VISIBLE);
            if (adapter == null) {
                return;
            }
        } else {
            if (this.topButtonsLayout == null) {
                return;
            }
            this.topButtonsLayout.setVisibility(View.GONE);
        }
        adapter.setCheckMode(selectionMode);
    }

    @Override
    public void onBackPressed() {
        // When selection mode is active, Back only clears it and the screen stays open.
        if (selectionMode) {
            setSelectionMode(false);
            return;
        }
        super.onBackPressed();
    }
    /**
     * 读取过滤条件
     */
    private void readFilterExtras() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            intent.getIntExtra("smsFilterType", 4);
            filterValue = intent.getStringExtra("smsFilterValue");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String strName = "smsListOper";
        // A single always-visible menu item acts as the selection-mode toggle.
        MenuItem menuItem = menu.add(strName).setIcon(R.drawable.ic_menu);
        menuItem.setShowAsAction((MenuItem.SHOW_AS_ACTION_ALWAYS));
        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setSelectionMode(!selectionMode);
                // Returning false leaves the click unconsumed, so normal menu dispatch still runs
                // afterwards.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Selection mode is turned off each time the screen comes to the foreground, including the
        // first time.
        setSelectionMode(false);
        super.onResume();
    }

    /**
     * 全选事件
     */
    public void onSelectAllSMSList(View v) {
        // Select-all is delegated to the adapter and then logged.
        this.adapter.toggleSelectAll();
        EventTracker.trackEvent("smslist batch select all");
    }
}
