/*
 * A ListView subclass used for the rules list. Each constructor calls init, which does nothing,
 * and setAdapter only forwards to ListView, so it behaves as a plain ListView.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ReplyRulesListView extends ListView {

    public ReplyRulesListView(Context context) {
        super(context);
        init(context);
    }

    public ReplyRulesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyRulesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

}
