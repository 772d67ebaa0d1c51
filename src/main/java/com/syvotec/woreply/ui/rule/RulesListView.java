/*
 * A ListView subclass that adds no behaviour: init is empty and setAdapter just defers to
 * ListView. It therefore acts as a plain ListView under its own type, which RulesActivity looks up
 * by id.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RulesListView extends ListView {

	public RulesListView(Context context) {
        super(context);
        init(context);
	}

	public RulesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

	}

	public RulesListView(Context context, AttributeSet attrs, int defStyle) {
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
