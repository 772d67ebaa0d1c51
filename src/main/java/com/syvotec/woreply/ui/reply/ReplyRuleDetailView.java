/*
 * A compound LinearLayout that inflates the rule_detail_reply layout into itself and exposes its
 * title image and three text fields so callers can fill them. It keeps its own instance state. On
 * save it records the image resource id and the current text of the three fields in a
 * RuleDetailSavedState, and on restore it writes them back. Its children are kept out of the
 * framework's per-id state saving, so only this view's saved state restores them.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotec.woreplyen.R;

public class ReplyRuleDetailView extends LinearLayout {

    TextView tvRuleDesc;
    TextView tvRuleImageText;
    TextView tvRuleReplyContent;
    ImageView ivTitleImage;
    /**
     * Only the id set through setIvTitleImageResId is held here. An image set directly on
     * getIvTitleImage() is not recorded and so is not saved. The value is zero until set.
     */
    private int titleImageResId;

    public ReplyRuleDetailView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ReplyRuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ReplyRuleDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * The layout is attached to this view, so the children are found with this view's
     * findViewById. Each constructor calls this, so every instance holds the four references.
     */
    private void inflateLayout(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rule_detail_reply, this, true);

        tvRuleDesc = (TextView) findViewById(R.id.tvRuleDesc);
        tvRuleImageText = (TextView) findViewById(R.id.tvRuleImageText);
        tvRuleReplyContent = (TextView) findViewById(R.id.tvRuleReplyContent);
        ivTitleImage = (ImageView) findViewById(R.id.ivTitleImage);
        onInflated();
    }

    private void onInflated() {

    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state, not the children's; the text views get their
        // contents from onRestoreInstanceState instead.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's state, so child views with the same ids in several instances of
        // this view do not overwrite each other's saved state.
        dispatchFreezeSelfOnly(container);
    }


    public ImageView getIvTitleImage() {
        return ivTitleImage;
    }

    public TextView getTvRuleDesc() {
        return tvRuleDesc;
    }

    public TextView getTvRuleImageText() {
        return tvRuleImageText;
    }

    public TextView getTvRuleReplyContent() {
        return tvRuleReplyContent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built by onSaveInstanceState below. The super state is
        // handed on first, then each field is reapplied.
        final RuleDetailSavedState savedState = (RuleDetailSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        titleImageResId = savedState.getTitleImageResId();
        ivTitleImage.setImageResource(titleImageResId);
        tvRuleDesc.setText(savedState.getRuleDesc());
        tvRuleImageText.setText(savedState.getImageText());
        tvRuleReplyContent.setText(savedState.getReplyContent());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The texts are stored as plain strings, so any styling on them is not kept.
        final Parcelable superState = super.onSaveInstanceState();
        final RuleDetailSavedState savedState = new RuleDetailSavedState(superState, titleImageResId,
                tvRuleDesc.getText().toString(), tvRuleImageText.getText().toString(), tvRuleReplyContent.getText().toString());
        return savedState;
    }

    /**
     * Stores the id so it survives a save and restore, and shows the image at once.
     */
    public void setIvTitleImageResId(int titleImageResId) {
        this.titleImageResId = titleImageResId;
        ivTitleImage.setImageResource(titleImageResId);
    }

    public void setTvRuleReplyContent(TextView tvRuleReplyContent) {
        // Swaps only the field, and the given view is not added to this layout. From then on, save
        // and restore read and write that view instead of the inflated one.
        this.tvRuleReplyContent = tvRuleReplyContent;
    }

    /**
     * Parcelable holder for this view's saved state, chained to the LinearLayout's own state
     * through BaseSavedState.
     */
    protected static class RuleDetailSavedState extends BaseSavedState {
        /**
         * Lets the framework rebuild the state from a Parcel through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<RuleDetailSavedState> CREATOR = new Parcelable.Creator<RuleDetailSavedState>() {
            public RuleDetailSavedState createFromParcel(Parcel in) {
                return new RuleDetailSavedState(in);
            }

            public RuleDetailSavedState[] newArray(int size) {
                return new RuleDetailSavedState[size];
            }
        };

        private final int titleImageResId;
        private final String ruleDesc;
        private final String imageText;
        private final String replyContent;

        private RuleDetailSavedState(Parcelable superState, int titleImageResId, String ruleDesc, String imageText, String replyContent) {
            super(superState);
            this.titleImageResId = titleImageResId;
            this.ruleDesc = ruleDesc;
            this.imageText = imageText;
            this.replyContent = replyContent;
        }

        private RuleDetailSavedState(Parcel in) {
            // Fields are read in the order writeToParcel writes them: the int first, then the
            // three strings. Both methods must change together.
            super(in);
            this.titleImageResId = in.readInt();
            this.ruleDesc = in.readString();
            this.imageText = in.readString();
            this.replyContent = in.readString();
        }

        public int getTitleImageResId() {
            return titleImageResId;
        }

        public String getRuleDesc() {
            return ruleDesc;
        }

        public String getImageText() {
            return imageText;
        }

        public String getReplyContent() {
            return replyContent;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.titleImageResId);
            out.writeString(this.ruleDesc);
            out.writeString(this.imageText);
            out.writeString(this.replyContent);
        }
    }
}
