/*
 * A LinearLayout that inflates rule_detail into itself and exposes the description, from-to and
 * image-caption text views plus a title image. Each constructor inflates and binds the child
 * views, so they exist before any state is restored. Instead of letting the children save their
 * own state, the view freezes only itself and copies the three texts and the title image resource
 * id into a SavedState parcel. On restore it writes those values back into the children. The image
 * id is known to this save path only when it was set through setIvTitleImageResId.
 */
package com.syvotec.woreply.ui.rule;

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

public class RuleDetailView extends LinearLayout {

	TextView tvRuleDesc;
	TextView tvRuleFromTo;	

	TextView tvRuleImageText;	
	ImageView ivTitleImage;
	
	/**
	 * Remembered so the image can be saved. It stays 0 until setIvTitleImageResId is called;
	 * setting the image through getIvTitleImage does not update it.
	 */
	private int titleImageResId;
	
	public RuleDetailView(Context context) {
        super(context);
        initViews(context);
	}

	public RuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
	}

	public RuleDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
	}

	private void initViews(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater mlayoutinflate = (LayoutInflater) context.getSystemService(infService);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        mlayoutinflate.inflate(R.layout.rule_detail, this,true);
        
        tvRuleDesc = (TextView) findViewById(R.id.tvRuleDesc);
        tvRuleFromTo = (TextView) findViewById(R.id.tvRuleFromTo);

        
        tvRuleImageText = (TextView) findViewById(R.id.tvRuleImageText);
        ivTitleImage = (ImageView) findViewById(R.id.ivTitleImage);
        
        onViewsBound();
    }
	
    /**
     * Mirrors the save side: children receive no state of their own. This also stops children that
     * share ids across several RuleDetailView instances from overwriting each other's entries in
     * the container.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        this.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved; the children are restored from SavedState.
        this.dispatchFreezeSelfOnly(container);
    }

    private void onViewsBound() {
    }
    
    public ImageView getIvTitleImage() {
		return ivTitleImage;
	}

	public TextView getTvRuleDesc() {
		return tvRuleDesc;
	}

	public TextView getTvRuleFromTo() {
		return tvRuleFromTo;
	}

	public TextView getTvRuleImageText() {
		return tvRuleImageText;
	}

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas); 
    }

    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds only for a parcel produced by onSaveInstanceState. The super state is
        // handed up first; then the four saved values are written back into the child views, which
        // the constructors have already bound.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        
        this.setIvTitleImageResId(ss.getImageResId());
        this.tvRuleDesc.setText(ss.getDesc());
        this.tvRuleImageText.setText(ss.getImageText());
        this.tvRuleFromTo.setText(ss.getFromTo());
        
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The texts are copied as plain Strings via toString, so any styling spans on them are not
        // kept.
        SavedState ss = new SavedState(superState, this.titleImageResId, this.tvRuleDesc.getText().toString()
        		, this.tvRuleImageText.getText().toString(), this.tvRuleFromTo.getText().toString());
        
        return ss;
    }
    
    /**
     * Records the id along with setting the image, so a later save can restore the same image.
     */
    public void setIvTitleImageResId(int resId) {
    	this.titleImageResId = resId;
    	this.ivTitleImage.setImageResource(resId);
	}

	/**
	 * The field order in writeToParcel and in the Parcel constructor must match: the int first,
	 * then description, image text and from-to. Changing one without the other mixes up the values
	 * on restore.
	 */
	protected static class SavedState extends BaseSavedState {
		private final int imageResId;
		private final String desc;
		private final String imageText;
		private final String fromTo;
		
		private SavedState(Parcelable superState, int imageResId, String desc, String imageText, String fromTo) {
			super(superState);
			this.imageResId = imageResId;
			this.desc = desc;
			this.imageText = imageText;
			this.fromTo = fromTo;
		}
		
		/**
		 * Reads the fields in exactly the order writeToParcel writes them.
		 */
		private SavedState(Parcel in) {
			super(in);
			this.imageResId = in.readInt();
			this.desc = in.readString();
			this.imageText = in.readString();
			this.fromTo = in.readString();
		}
		
		public int getImageResId() {
			return imageResId;
		}

		public String getDesc() {
			return desc;
		}

		public String getImageText() {
			return imageText;
		}

		public String getFromTo() {
			return fromTo;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(imageResId);
			out.writeString(desc);
			out.writeString(imageText);
			out.writeString(fromTo);
		}
		
		/**
		 * Parcelable requires this public static CREATOR; the framework uses it to rebuild a
		 * SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR
        = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
