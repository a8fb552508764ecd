package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class QuickReturnListView extends ListView {
	
	private boolean initialized = false;
	private Context context;
	private int[] itemScrollOffsets;
	private int listHeight;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public int getListHeight(){
		return listHeight;
	}
	
	private void logDebug(String logContent){
		
	}
	
	/**
	 * Scroll distance of the list, found from the first visible item's stored offset minus its
	 * top. For example, an offset of 300 with a top of -20 gives 320. This needs at least one
	 * child and itemScrollOffsets filled for that position.
	 */
	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View item = getChildAt(0);
		int top = item.getTop();
		logDebug("getComputedScrollY + pos = " + pos + " value = " + itemScrollOffsets[pos]);
		return (itemScrollOffsets[pos] - top);
	}
}
