package com.solvolia.twooranges.expert.view.wheelview;

/**
 * Told every time the current item of a WheelView changes, whether by code or by dragging.
 */
public interface OnWheelChangedListener {
	/**
	 * oldValue and newValue are item indexes and always differ.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
