/*
 * A ListView that drives an optional SectionIndexOverlay of its own in place of the platform fast
 * scroller. setFastScrollEnabled creates or drops the overlay, and draw paints it over the rows.
 * onSizeChanged passes the new size to it, and onTouchEvent offers each event to it first and
 * shows it after a fling. setAdapter passes the adapter along.
 */
package com.brirodor.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {

	private boolean fastScrollEnabled;
	private SectionIndexOverlay fastScroller;
	private GestureDetector gestureDetector = null;

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (this.fastScroller != null)
			this.fastScroller.draw(canvas);
	}

	@Override
	public boolean isFastScrollEnabled() {
		// Reports this class's own flag, not ListView's built-in fast-scroll state, because
		// setFastScrollEnabled does not call super.
		return this.fastScrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every touch gesture to this view's onTouchEvent instead of to the
		// row views.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.fastScroller != null)
			this.fastScroller.setBounds(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the overlay consumes an event, the list neither scrolls nor sees it.
		if (this.fastScroller != null && this.fastScroller.onTouchEvent(ev))
			return true;
		// The detector is created on the first touch and then reused.
		if (this.gestureDetector == null) {
			this.gestureDetector = new GestureDetector(this.getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							if (IndexableListView.this.fastScroller != null)
								IndexableListView.this.fastScroller.show();
							return super.onFling(e1, e2, velocityX, velocityY);
						}
					});
		}
		this.gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// Only an overlay that already exists at this point gets the adapter here.
		if (this.fastScroller != null)
			this.fastScroller.setAdapter(adapter);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		this.fastScrollEnabled = enabled;

		if (this.fastScrollEnabled) {
			if (this.fastScroller == null) {
				this.fastScroller = new SectionIndexOverlay(this.getContext(),
						this);
				// Before the first layout, width and height are 0, and onSizeChanged sets the
				// bounds later.
				if (this.getWidth() > 0 && this.getHeight() > 0)
					this.fastScroller.setBounds(this.getWidth(), this.getHeight(), 0, 0);
			}
		} else {
			if (this.fastScroller != null) {
				this.fastScroller.hide();
				this.fastScroller = null;
			}
		}

		// Enabling shows the overlay right away.
		if (this.fastScroller != null)
			this.fastScroller.show();
	}

}
