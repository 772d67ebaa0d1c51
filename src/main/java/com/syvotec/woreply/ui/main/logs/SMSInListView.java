/*
 * A ListView that adds a "load more" footer to itself when it is built, and asks its
 * SmsFlowAdapter for more rows when the footer label is tapped. The footer is inflated and bound
 * through ButterKnife inside each constructor, so it is in place before any adapter is set.
 * setAdapter keeps a typed reference to the adapter, and the footer click listener reads that
 * reference later. The view registers itself as its own scroll listener, but both scroll callbacks
 * are empty.
 */
package com.syvotec.woreply.ui.main.logs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvotec.woreplyen.R;

public class SMSInListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Label and progress bar inside the footer layout, filled in by ButterKnife.bind in
     * initFooter.
     */
    @BindView(R.id.load_more_lab_view)
    TextView mLabLoadMore;
    @BindView(R.id.load_more_progressBar)
    ProgressBar mProgressBarLoadMore;

    private boolean loading = false;
    /**
     * Set only by setAdapter and read by the footer click listener, so a tap before setAdapter
     * finds it null.
     */
    private SmsFlowAdapter adapter;

    public SMSInListView(Context context) {
        super(context);
        initFooter(context);
    }

    public SMSInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public SMSInListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }


    /**
     * Inflated with attachToRoot false, because ListView does not accept addView; the row goes in
     * through addFooterView instead.
     */
    private void initFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout footerLine = (RelativeLayout) inflater.inflate(R.layout.message_list_footer,
                this, false);
        // Binds the fields of this view against the footer hierarchy, not against the list itself,
        // since the ids live in message_list_footer.
        ButterKnife.bind(this, footerLine);
        mLabLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception here, including one from a tap that comes before an adapter is
                    // set, is caught and ignored, so the footer never crashes the list.
                    adapter.loadMore(true);
                } catch(Exception e) {
                }
            }
        });
        this.addFooterView(footerLine);
        // Calls super directly to register this view as the scroll listener.
        super.setOnScrollListener(this);
    }

    public View getLoadMoreButton() {
        return mLabLoadMore;
    }

    /** 监听状态，但这里只是状态监听这里不做操作 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any adapter other than SmsFlowAdapter, before
        // super.setAdapter runs.
        this.adapter = (SmsFlowAdapter) adapter;
        super.setAdapter(adapter);
    }


}
