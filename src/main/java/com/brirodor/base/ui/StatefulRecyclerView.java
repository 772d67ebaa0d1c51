/*
 * Saves the layout manager's state next to the normal view state in one Bundle. On restore it
 * splits them again. The layout state is held back and applied on the next setAdapter call, so the
 * saved position is used only once there is an adapter, and then it is cleared.
 */
package com.brirodor.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 保存并恢复 LayoutManager 状态的 RecyclerView
 */
public class StatefulRecyclerView extends RecyclerView {
    public StatefulRecyclerView(Context context) {
        super(context);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout state taken from a restored Bundle and kept until setAdapter applies it; null when
     * nothing is waiting.
     */
    private Parcelable layoutState;

    private void restoreLayoutState() {
        if (layoutState != null) {
            getLayoutManager().onRestoreInstanceState(layoutState);
            // Cleared so that a later adapter change does not apply the old state again.
            layoutState = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle passes unchanged to the superclass.
        if (state instanceof Bundle) {
            layoutState = ((Bundle) state).getParcelable("layout-manager-state");
            state = ((Bundle) state).getParcelable("super-state");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super-state", super.onSaveInstanceState());
        // getLayoutManager() is dereferenced here, so a layout manager must be set before state is
        // saved.
        state.putParcelable("layout-manager-state", getLayoutManager().onSaveInstanceState());
        return state;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        restoreLayoutState();
    }
}
