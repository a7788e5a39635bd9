package com.solvolia.twooranges.expert.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;

/**
 * A scrolling view under a pull-down header. Pulling down while the view is at its top opens the
 * header; letting go once it is fully open shows the refreshing state and calls the refresh
 * listener, until onRefreshComplete() closes it again.
 * <p>
 * The header is a child of this layout only while the mode allows pulling, so getChildCount() is 2
 * (header and view) when pull is on and 1 when it is DISABLED.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** No header: the view scrolls on its own. */
		DISABLED,
		/** Pulling down from the top refreshes. */
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header opens by the pull distance divided by this. */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private LinearLayout headerLayout;
	private TextView headerText;
	private ProgressBar headerProgress;
	/** Height of the fully open header; pulling this far triggers a refresh. */
	private int headerHeight;
	private int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean isRefreshing = false;
	private boolean isBeingDragged = false;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 50dp; at a density of 2 that is 100 px, which with FRICTION 2 means a 200 px pull past
		// the slop before a release refreshes.
		headerHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerLayout = new LinearLayout(context);
		headerLayout.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerLayout.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setPadding((int) (8 * density), 0, 0, 0);
		headerText.setText(R.string.pull_refresh_pull);
		headerLayout.addView(headerText);
		// Height 0 hides the header until a drag sets its height.
		addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the view take whatever height the header leaves.
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Creates the view shown under the header; called once, from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the view is scrolled to its very top, so that a pull down opens the header.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * DISABLED takes the header out of the layout; PULL_FROM_START puts it back on top.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if (mode == Mode.DISABLED) {
			removeView(headerLayout);
		} else if (headerLayout.getParent() == null) {
			addView(headerLayout, 0);
		}
	}

	/**
	 * Ends the refreshing state and closes the header.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_refresh_pull);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go straight to the view, so no second refresh starts before
		// onRefreshComplete().
		if (mode == Mode.DISABLED || isRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Only a downward move past the slop, steeper than it is wide, taken while the view is
			// at its top, starts a pull.
			if (dy > touchSlop && dy > Math.abs(event.getX() - downX) && isReadyForPull()) {
				// The header opens from here on, so it does not jump by the slop.
				downY = event.getY();
				isBeingDragged = true;
			}
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent instead of the view.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isBeingDragged) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// For example, 240 px below downY gives a 120 px header; moving back above downY keeps
			// it at 0.
			int height = (int) (Math.max(0, event.getY() - downY) / FRICTION);
			setHeaderHeight(height);
			headerText.setText(height >= headerHeight ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			// Reads the height the last move set. CANCEL always closes the header, and without a
			// listener no pull refreshes.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && headerLayout.getLayoutParams().height >= headerHeight
					&& onRefreshListener != null) {
				isRefreshing = true;
				// Snaps to exactly the open height, however far the finger went.
				setHeaderHeight(headerHeight);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.pull_refresh_refreshing);
				// Called last, so a listener that calls onRefreshComplete() at once finds the
				// refreshing state already set and closes it.
				onRefreshListener.onRefresh(this);
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
		params.height = height;
		headerLayout.setLayoutParams(params);
	}
}
