/*
 * Shows a help screen whose title and body come from the launching intent. The title is the
 * "helpTitle" string extra and the body is the string resource named by the "helpContentResId"
 * extra, rendered as HTML with tappable links. The screen reports that no access check is
 * required.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreplyen.R;

public class EditHelpActivity extends BaseSubActivity{

    private TextView titleView;
    private TextView contentView;

    /**
     * Both extras are read only when the intent carries at least one extra. A blank title keeps
     * the layout's text in the title view. A missing resource id falls back to -1, so the content
     * view is left as laid out.
     */
    private void loadHelp() {
        this.titleView = (TextView) findViewById(R.id.tvHelpTitle);
        this.contentView = (TextView) findViewById(R.id.tvHelpContent);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            String helpTitle = getIntent().getStringExtra("helpTitle");
            int helpContentResId = getIntent().getIntExtra("helpContentResId", -1);
            if (StringUtils.isNotBlank(helpTitle)) {
                this.titleView.setText(helpTitle);
            }
            if (helpContentResId >= 0) {
                final String helpContent = getString(helpContentResId);
                // help text is HTML with clickable links
                this.contentView.setText(Html.fromHtml(String.format(helpContent)));
                this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_help);
        super.onCreate(savedInstanceState);
        loadHelp();
        // The toolbar title is set after loadHelp, so it always shows navHelp; the helpTitle extra
        // only fills the title view inside the layout.
        setTitle(this.getString(R.string.navHelp));
    }
    @Override
    protected boolean isAccessCheckRequired() {
        return false;
    }
}
