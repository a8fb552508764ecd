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
	 * child; the offsets are measured on the first call and again when the item count changes.
	 */
	public int getComputedScrollY() {
		if (!initialized || itemScrollOffsets.length != getAdapter().getCount()) {
			measureItemOffsets();
		}
		int pos = getFirstVisiblePosition();
		View item = getChildAt(0);
		int top = item.getTop();
		logDebug("getComputedScrollY + pos = " + pos + " value = " + itemScrollOffsets[pos]);
		return (itemScrollOffsets[pos] - top);
	}

	/**
	 * Measures every item of the adapter at the list's width and stores where each one starts;
	 * listHeight ends as the height of all items and dividers.
	 */
	private void measureItemOffsets() {
		int count = getAdapter().getCount();
		itemScrollOffsets = new int[count];
		listHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = getAdapter().getView(i, null, this);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemScrollOffsets[i] = listHeight;
			listHeight += item.getMeasuredHeight() + getDividerHeight();
		}
		initialized = true;
	}
}
