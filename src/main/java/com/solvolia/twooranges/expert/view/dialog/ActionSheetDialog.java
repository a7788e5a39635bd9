/*
 * builder() must run before any other method, because it creates dialog and itemsLayout, which
 * setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use. The whole layout is
 * built in code. A padded vertical root holds a rounded white box that addSheetItem fills with
 * rows and dividers. Below it, a separate rounded box holds the bold cancel row. Sizes are given
 * in dp and turned into pixels with the density read in the constructor.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen, with a separate cancel row under them. Built as
 * <code>new ActionSheetDialog(context).builder()...addSheetItem(...).show()</code>; tapping an item
 * closes the sheet and calls that item's listener.
 */
public class ActionSheetDialog {

	/**
	 * ARGB with full alpha; item rows and the cancel row share this text colour.
	 */
	private static final int ITEM_TEXT_COLOR = 0xFF1E7FE0;
	private static final int DIVIDER_COLOR = 0xFFDDDDDD;
	private static final int PRESSED_COLOR = 0xFFDDDDDD;

	private Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;
	private float density;
	/**
	 * Decides both whether a divider goes before the new row and the which number that row's
	 * listener receives.
	 */
	private int itemCount = 0;

	public interface OnSheetItemClickListener {
		/**
		 * @param which the item's place in the sheet, counted from 1
		 */
		public void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Creates the dialog with an empty item list and the cancel row.
	 */
	public ActionSheetDialog builder() {
		// The padding around the sheet and the gap above the cancel box; at density 2.0 this is 16
		// px.
		int margin = dp(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin, margin, margin, margin);

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		// Rows are transparent except while pressed, so this white rounded box is what shows
		// behind them.
		itemsLayout.setBackgroundDrawable(newRoundRect(Color.WHITE));
		root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancelView = newRow(context.getString(android.R.string.cancel));
		cancelView.setTypeface(Typeface.DEFAULT_BOLD);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; no item listener is called.
				dialog.dismiss();
			}
		});
		LinearLayout cancelLayout = new LinearLayout(context);
		cancelLayout.setBackgroundDrawable(newRoundRect(Color.WHITE));
		cancelLayout.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = margin;
		root.addView(cancelLayout, cancelParams);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// The transparent window background replaces the default dialog frame, so the root padding
		// and rounded corners show the screen behind.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds a row under the ones already added, with a thin line between rows.
	 */
	public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
		// There is no divider before the first row, so n items get n-1 lines, each 1 px whatever
		// the density.
		if (itemCount > 0) {
			View divider = new View(context);
			divider.setBackgroundColor(DIVIDER_COLOR);
			itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		itemCount++;
		// Copied into a final local so each row's listener keeps its own number; the third item
		// added gets which = 3.
		final int which = itemCount;
		TextView itemView = newRow(text);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is already being dismissed when the listener runs.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		itemsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		return this;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * A centred, tappable row of text that turns grey while pressed.
	 */
	private TextView newRow(String text) {
		TextView row = new TextView(context);
		row.setText(text);
		// Counted in sp, the TextView default unit, so the size follows the font scale, unlike the
		// dp sizes.
		row.setTextSize(18);
		row.setTextColor(ITEM_TEXT_COLOR);
		row.setGravity(Gravity.CENTER);
		StateListDrawable background = new StateListDrawable();
		// The pressed state must come first: a StateListDrawable takes the first matching state
		// set, and the empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, newRoundRect(PRESSED_COLOR));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		row.setBackgroundDrawable(background);
		return row;
	}

	private GradientDrawable newRoundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(8));
		return drawable;
	}

	private int dp(int value) {
		// The cast truncates: dp(8) at density 1.5 is 12, and dp(48) at 2.625 is 126.
		return (int) (value * density);
	}
}
