/*
 * A GridView that, unless setHaveScrollbar(true) is called, measures its height with a very large
 * AT_MOST limit, so it takes the height of all its rows instead of scrolling.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	private boolean haveScrollbar = false;
	
	public MyGridView(Context context) {
		super(context);
	}
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHaveScrollbar(boolean haveScrollbar) {
	    this.haveScrollbar = haveScrollbar;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(haveScrollbar == false) {
			// The value is shifted right by two because a measure spec keeps its mode in the top
			// two bits, so the size has to fit in the lower 30 bits.
			int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
