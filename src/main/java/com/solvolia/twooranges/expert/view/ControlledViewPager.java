/*
 * A ViewPager whose paging by touch can be switched off with setIsControlled(true); while it is
 * switched off, the pager neither intercepts nor handles touches, so they fall through to its
 * pages.
 */
package com.solvolia.twooranges.expert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 此类是一个类似ViewPager的类 作用就是加入禁止左右滑动操作
 */
public class ControlledViewPager extends ViewPager {
	/** 是否禁止滑动的标志 */
	private boolean isControlledToNoScrell = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public ControlledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 外部调用这个变量去控制 */
	public void setIsControlled(boolean isControlled) {
		this.isControlledToNoScrell = isControlled;
	}

	/**
	 * 全局事件的拦截
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for each event, so ancestors never take over a gesture that starts inside the
		// pager.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Touch事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isControlledToNoScrell ? false : super.onTouchEvent(ev);
	}

	/**
	 * 事件拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isControlledToNoScrell ? false : super
				.onInterceptTouchEvent(ev);
	}
}
