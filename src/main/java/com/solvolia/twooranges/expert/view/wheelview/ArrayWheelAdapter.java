/*
 * Adapts an array for a WheelView: the row count is the array's length, each row is its element's
 * toString(), and the maximum length is whatever the caller passes in.
 */
package com.solvolia.twooranges.expert.view.wheelview;

/**
 * Shows the items of an array, each through its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int maxLength;

	public ArrayWheelAdapter(T[] items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
}
