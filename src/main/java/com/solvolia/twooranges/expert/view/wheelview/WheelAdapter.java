package com.solvolia.twooranges.expert.view.wheelview;

/**
 * Supplies the rows of a WheelView.
 */
public interface WheelAdapter {
	/**
	 * With zero items the wheel draws only its lines and ignores touches.
	 */
	public int getItemsCount();

	public String getItem(int index);

	/**
	 * The longest item text, in characters, the wheel should make room for.
	 */
	public int getMaximumLength();
}
