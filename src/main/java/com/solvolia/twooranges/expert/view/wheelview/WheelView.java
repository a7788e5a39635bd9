package com.solvolia.twooranges.expert.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits between two lines in the middle, with its neighbours
 * above and below and the label just after it. Dragging up or down moves one item per item height.
 */
public class WheelView extends View {

	/** Rows shown: the current item and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int CURRENT_TEXT_COLOR = 0xFF222222;
	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	/** Text size in pixels; read on every measure and draw, so it can be set after setAdapter. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();

	/** How far the rows are dragged from their rest position, at most half an item height. */
	private float scrollOffset = 0;
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (20 * getResources().getDisplayMetrics().density);
		linePaint.setColor(LINE_COLOR);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Text drawn right after the current item.
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// A jump made from code drops any part-way drag.
		scrollOffset = 0;
		changeCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Makes index the current item (wrapped when cyclic, else kept within the items) and tells the
	 * listeners if it differs from the old one.
	 */
	private void changeCurrentItem(int index) {
		// Needs an adapter set, and a cyclic wheel needs at least one item for the modulo.
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Java's % keeps the sign, so it is taken twice: with 10 items, -1 becomes 9 and 13
			// becomes 3.
			index = (index % count + count) % count;
		} else {
			// With 10 items, 12 becomes 9 and -2 becomes 0.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int oldValue = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, oldValue, currentItem);
			}
		}
		// Redraws even when the item is unchanged, since the drag offset may have moved.
		invalidate();
	}

	private int getItemHeight() {
		// At 20dp and a density of 2: 40 px text, 80 px rows, 400 px for the five rows.
		return TEXT_SIZE * 2;
	}

	private float getLabelWidth() {
		// TEXT_SIZE / 4 is integer division: a 40 px text size leaves a 10 px gap before the
		// label.
		return label == null ? 0 : textPaint.measureText(label) + TEXT_SIZE / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		// Items are taken to be Chinese characters, about one text size wide each.
		int itemsWidth = adapter == null ? 0 : TEXT_SIZE * adapter.getMaximumLength();
		int width = getPaddingLeft() + getPaddingRight() + itemsWidth + (int) getLabelWidth();
		int height = getPaddingTop() + getPaddingBottom() + getItemHeight() * VISIBLE_ITEMS;
		// resolveSize lets an exact size from the parent win and caps the wanted size at an
		// at-most limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}

		// The items are centred in the room the label leaves.
		float centerX = left + (right - left - getLabelWidth()) / 2f;
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Moves the baseline so the text's middle sits on y. With an ascent of -30 and a descent
		// of 8, the baseline is 11 px below the row centre.
		float baseline = -(metrics.ascent + metrics.descent) / 2f;
		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		// One extra row on each side fills the gap a drag opens.
		for (int i = -half - 1; i <= half + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// A cyclic wheel with fewer than seven items draws some items more than once.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Only the row at the rest position is dark, even part-way through a drag.
			textPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : ITEMS_TEXT_COLOR);
			canvas.drawText(adapter.getItem(index), centerX, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}

		if (label != null) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setColor(CURRENT_TEXT_COLOR);
			// Placed by the current item's real text width, not by the room reserved for the
			// longest item.
			float x = centerX + textPaint.measureText(adapter.getItem(currentItem)) / 2 + TEXT_SIZE / 4;
			canvas.drawText(label, x, centerY + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming the touch leaves it to the parents.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Keep a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			drag(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the current item; no fling follows.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels. Each half item height passed selects the next item: dragging down
	 * brings the earlier items in. A wheel that is not cyclic stops at its first and last item.
	 */
	private void drag(float dy) {
		int itemHeight = getItemHeight();
		scrollOffset += dy;
		// Rounding switches items at half an item height. With 80 px rows, an offset of 45 gives
		// one step and leaves -35, so the offset stays within ±40.
		int steps = Math.round(scrollOffset / itemHeight);
		scrollOffset -= steps * itemHeight;
		int target = currentItem - steps;
		if (!isCyclic) {
			int last = adapter.getItemsCount() - 1;
			// At either end a further drag outward is refused and the offset cleared, so the rows
			// never move past the first or last item.
			if (target < 0 || (target == 0 && scrollOffset > 0)) {
				target = 0;
				scrollOffset = 0;
			}
			if (target > last || (target == last && scrollOffset < 0)) {
				target = last;
				scrollOffset = 0;
			}
		}
		changeCurrentItem(target);
	}
}
