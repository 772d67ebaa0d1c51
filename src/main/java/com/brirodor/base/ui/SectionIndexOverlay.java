/*
 * Draws a fading vertical letter bar over a ListView and turns touches on it into jumps to
 * sections of the list's SectionIndexer adapter. The owner must call setBounds before draw or
 * touches, forward its draw and touch events, and call show to bring the bar up. A four-state
 * machine driven by animHandler messages fades alpha in and out, invalidating the list every 10 ms
 * frame. Once shown, the bar waits about 3 seconds and then fades out. While a drag is under way,
 * the chosen letter is drawn large in the middle of the view.
 */
package com.brirodor.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SectionIndexOverlay {
	
	private ListView listView = null;
	private SectionIndexer sectionIndexer = null;
	private String[] sections = null;
	
	/**
	 * Null until setBounds runs; draw and the touch helpers read it directly.
	 */
	private RectF bounds = null;
	
	private float density;
	private float scaledDensity;
	/**
	 * Runs from 0 to 1 and scales the bar background up to 64 and the index letters up to 255.
	 */
	private float alpha;
	
	private boolean dragging = false;
	
	private float indexWidth;
	private float padding;
	private float textPadding;
	
	private int state = STATE_HIDDEN;
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWING = 1;
	private static final int STATE_SHOWN = 2;
	private static final int STATE_HIDING = 3;
	
	private int selectedIndex = -1;
	
	private int viewWidth;
	private int viewHeight;
	
	public SectionIndexOverlay (Context context, ListView listView) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.listView = listView;
		setAdapter(this.listView.getAdapter());
		indexWidth = 20 * density;
		padding = 10 * density;
		textPadding = 5 * density;
	}
	
	/**
	 * Divides the bar height, less padding at top and bottom, into equal slots; touches above the
	 * slots give 0 and touches below give the last section. Example: top 10, height 290, padding
	 * 10 and 27 sections give slots of 10, so y=55 maps to (55-10-10)/10, which is 3 ("C").
	 */
	private int getSectionForY (float y) {
		if (sections == null || sections.length == 0) {
			return 0;
		}
		if (y < bounds.top + padding) {
			return 0;
		}
		if (y >= bounds.top + bounds.height() - padding) {
			return sections.length - 1;
		}
		return (int) ((y - bounds.top - padding) / ((bounds.height() - padding * 2) / sections.length));
	}
	
	/**
	 * Out-of-range values are ignored. SHOWING restarts the fade from 0 at once, and HIDING starts
	 * at full alpha and waits 3000 ms before its first fade frame. HIDDEN and SHOWN cancel pending
	 * frames.
	 */
	private void setState(int state) {
		if (state < STATE_HIDDEN || state > STATE_HIDING) {
			return;
		}
		this.state = state;
		switch (this.state) {
		case STATE_HIDDEN:
			animHandler.removeMessages(0);
			break;
		case STATE_SHOWING:
			alpha = 0;
			scheduleNextFrame(0);
			break;
		case STATE_SHOWN:
			animHandler.removeMessages(0);
			break;
		case STATE_HIDING:
			alpha = 1;
			scheduleNextFrame(3000);
			break;
		default:
			return;
		}
	}
	
	/**
	 * Removing message 0 first keeps at most one frame pending.
	 */
	private void scheduleNextFrame(long delay) {
		animHandler.removeMessages(0);
		animHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}
	
	/**
	 * Any x right of the bar's left edge counts, including the right margin, as long as y lies
	 * within the bar's height.
	 */
	private boolean isInsideBar (float x, float y) {
		if (x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height()) {
			return true;
		}
		return false;
	}
	
	public void show() {
		if (state == STATE_HIDDEN) {
			setState(STATE_SHOWING);
		} else if (state == STATE_HIDING) {
			// restart the hide delay
			setState(STATE_HIDING);
		}
	}
	
	public void setBounds(int width, int height, int offsetX, int offsetY) {
		viewWidth = width;
		viewHeight = height;
		// The bar is indexWidth wide and inset by padding from the right, top and bottom edges of
		// the view.
		bounds = new RectF(width - padding - indexWidth, padding, width - padding, height - padding);
	}
	
	public void draw(Canvas canvas) {
		
		if (state == STATE_HIDDEN) {
			return;
		}
			
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha((int) (alpha * 64));
		backgroundPaint.setAntiAlias(true);
		canvas.drawRoundRect(bounds, 5 * density, 5 * density, backgroundPaint);
		
		if (sections == null || sections.length <= 0) {
			return;
		}
		
		// The highlight square is sized to the large text's height plus textPadding on each side
		// and centred in the view. It uses a fixed alpha of 96, not the fade alpha.
		if (selectedIndex >= 0) {
			Paint selectionPaint = new Paint();
			selectionPaint.setColor(Color.BLACK);
			selectionPaint.setAlpha(96);
			selectionPaint.setAntiAlias(true);
			selectionPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
			
			Paint textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(50 * scaledDensity);
			
			float textWidth = textPaint.measureText(sections[selectedIndex]);
			float size = textPaint.descent() - textPaint.ascent() + textPadding * 2;
			RectF selectionRect = new RectF((viewWidth - size) / 2, (viewHeight - size) / 2, (viewWidth - size) / 2 + size, (viewHeight - size) / 2 + size);
			canvas.drawRoundRect(selectionRect, 5 * density, 5 * density, selectionPaint);
			canvas.drawText(sections[selectedIndex], selectionRect.left + (size - textWidth) / 2 - 1, selectionRect.top + textPadding - textPaint.ascent() + 1, textPaint);
		}
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha((int) (alpha * 0xFF));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12 * scaledDensity);
		
		// Each letter gets an equal slot, and paddingTop centres the text line vertically within
		// it. Subtracting ascent, which is negative, turns the line's top into a baseline.
		float sectionHeight = (bounds.height() - padding * 2) / sections.length;
		float paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;

		for (int i = 0; i < sections.length; i++) {
			float paddingLeft = (indexWidth - textPaint.measureText(sections[i])) / 2;
			canvas.drawText(sections[i], bounds.left + paddingLeft, padding + bounds.top + i * sectionHeight + paddingTop - textPaint.ascent(), textPaint);
		}
	}
	
	public void setAdapter (Adapter adapter) {
		// Adapters without SectionIndexer leave the previous indexer and sections in place.
		if (adapter instanceof SectionIndexer) {
			this.sectionIndexer = (SectionIndexer) adapter;
			this.sections = (String[]) this.sectionIndexer.getSections();
		}
	}
	
	public boolean onTouchEvent (MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a visible bar captures a touch. Switching to SHOWN cancels any fade while the
			// finger is down.
			if (state != STATE_HIDDEN && isInsideBar(event.getX(), event.getY())) {
				setState(STATE_SHOWN);
				dragging = true;
				selectedIndex = getSectionForY(event.getY());
				listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				if (isInsideBar(event.getX(), event.getY())) {
					selectedIndex = getSectionForY(event.getY());
					listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				}
				// Moves are consumed for the whole drag, but the selection only updates while the
				// finger is over the bar.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				selectedIndex = -1;
			}
			// Lifting after a drag starts the 3-second wait before hiding; the event is still
			// reported as unhandled.
			if (state == STATE_SHOWN) {
				setState(STATE_HIDING);
			}
			break;
		}
		return false;
	}
	
	public void hide() {
		if (state == STATE_SHOWN) {
			setState(STATE_HIDING);
		}
	}
	
	/**
	 * Built with the default constructor, so it posts to the looper of the thread that creates the
	 * overlay.
	 */
	private Handler animHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (state) {
			case STATE_SHOWING:
				// Each 10 ms frame closes 20% of the remaining gap: from 0, alpha passes 0.9 on
				// the 11th frame (1 - 0.8^11 ≈ 0.914) and then snaps to 1.
				alpha += (1 - alpha) * 0.2;
				if (alpha > 0.9) {
					alpha = 1;
					setState(STATE_SHOWN);
				}
				break;
			case STATE_SHOWN:
				// The first frame after reaching SHOWN switches to HIDING, which schedules its own
				// 3-second delay, so this path skips the 10 ms reschedule below.
				setState(STATE_HIDING);
				return;
			case STATE_HIDING:
				// Alpha drops by 20% per frame; from 1 it falls below 0.1 on the 11th frame
				// (0.8^11 ≈ 0.086). The frame still scheduled afterward lands in HIDDEN and stops.
				alpha -= alpha * 0.2;
				if (alpha < 0.1) {
					alpha = 0;
					setState(STATE_HIDDEN);
				}
				break;
			default:
				return;
			}
			// Redrawing the list makes the owner call draw again with the new alpha.
			listView.invalidate();
			scheduleNextFrame(10);
		}
		
	};
	
}
