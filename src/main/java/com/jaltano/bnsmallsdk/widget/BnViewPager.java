/*
 * A ViewPager whose height is fitted to its children instead of taken from the parent.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class BnViewPager extends ViewPager {

	public BnViewPager(Context context) {
		super(context);
	}
	
	public BnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Height follows the tallest child
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Each child is measured with the pager's width spec and an unspecified height, so it
			// reports its natural height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > maxHeight)
				maxHeight = h;
		}

		// EXACTLY forces the pager to that height; with the banner's 360-pixel pages it becomes
		// 360 tall, and with no children it becomes 0.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}



}
