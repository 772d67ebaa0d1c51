/*
 * Guide screen that fills three step TextViews from HTML string resources and makes the links in
 * them clickable. It hides the video button on channel one and offers handlers that open
 * EditRuleActivity with a "ruleType" extra. ButterKnife binds tvBtnShowVideoInGuide and its click
 * handler through EditGuideActivity_ViewBinding. For that reason the bind must run after
 * setContentView and before initGuideSteps, which uses the field.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreplyen.R;

public class EditGuideActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @BindView(R.id.tvBtnShowVideoInGuide)
    TextView tvBtnShowVideoInGuide;


    /**
     * 设置指导步骤内容
     */
    private void initGuideSteps() {
        initGuide0Desc();
        initGuide02Desc();
        initGuide1Desc();
        initGuidePlaceholderA();
        initGuidePlaceholderB();
        // On channel one the video button is removed from the layout, so its confirmation dialog
        // cannot be reached.
        if (AppUtils.isChannelOne(this)) {
            tvBtnShowVideoInGuide.setVisibility(View.GONE);
        }
    }

    private void initGuide0Desc() {
        TextView textview = (TextView) findViewById(R.id.tvGuide0Desc);
        if (textview != null) {
            // String.format with no arguments only turns "%%" escapes into "%", and it throws if
            // the text contains a format specifier such as "%s". The result is then parsed as
            // HTML, and LinkMovementMethod makes its links clickable.
            textview.setText(Html.fromHtml(String.format(getString(R.string.guide_step0))));
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void initGuide02Desc() {
        TextView textview = (TextView) findViewById(R.id.tvGuide02Desc);
        if (textview != null) {
            textview.setText(Html.fromHtml(String.format(getString(R.string.guide_step02))));
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void initGuide1Desc() {
        TextView textview = (TextView) findViewById(R.id.tvGuide1Desc);
        if (textview != null) {
            textview.setText(Html.fromHtml(String.format(getString(R.string.guide_step1))));
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    private void initGuidePlaceholderA() {
    }

    private void initGuidePlaceholderB() {

    }


    @OnClick(R.id.tvBtnShowVideoInGuide)
    public void onClickBtnShowVideoInGuide() {
        // The confirmation dialog appears before anything else, and the video link opens only
        // after OK.
        ConfirmDialog.show(this, R.string.confirm_title, R.string.before_show_video, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int result) {
                // Only OK opens the video.
                if (result == ConfirmDialog.OK) {
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=4Afu3YGxGuo"));
                    startActivity(urlIntent);
                }
            }
        });
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_guide);
        // The binding needs the inflated layout to find the button, and must happen before
        // initGuideSteps reads the bound field.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        initGuideSteps();
        setTitle(getString(R.string.navGuide));
    }

    /**
     * Each setupRule handler takes a View, as click handlers do, and differs from the others only
     * in the ruleType extra it passes.
     */
    public void setupRuleByNumber(View view) {
        Intent detailIntent = new Intent(getBaseContext(), EditRuleActivity.class);
        detailIntent.putExtra("ruleType", SmsUrls.numberRuleType);
        startActivity(detailIntent);
    }

    public void setupRuleByContent(View view) {
        Intent detailIntent = new Intent(getBaseContext(), EditRuleActivity.class);
        detailIntent.putExtra("ruleType", SmsUrls.contentRuleType);
        startActivity(detailIntent);
    }

    public void setupRuleByComposite(View view) {
        Intent detailIntent = new Intent(getBaseContext(), EditRuleActivity.class);
        detailIntent.putExtra("ruleType", SmsUrls.compositeRuleType);
        startActivity(detailIntent);
    }

    public void setupRuleByAny(View view) {
        Intent detailIntent = new Intent(getBaseContext(), EditRuleActivity.class);
        // Passes the literal 3, unlike the other handlers, which use SmsUrls constants.
        detailIntent.putExtra("ruleType", 3);
        startActivity(detailIntent);
    }

}
