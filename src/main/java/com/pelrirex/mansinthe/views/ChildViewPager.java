/*
 * A ViewPager that decides, on each move, whether its parent may intercept the gesture, and that
 * turns a near-stationary tap into a single-touch callback. downPoint is set on ACTION_DOWN,
 * lastPoint is updated on every event, and their difference drives both decisions.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
	PointF downPoint = new PointF();
	PointF lastPoint = new PointF();
	/**
	 * Selects the horizontal rule: when true, a rightward drag past 10 pixels keeps the gesture
	 * and a leftward drag past 10 pixels releases it to the parent.
	 */
	private boolean valueLast = false;
	OnSingleTouchListener touchListener;
 
	public ChildViewPager( Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void log(String str) {
	}
 
	public void setValueLast(boolean valueLast){
		this.valueLast = valueLast;
	}

	public boolean getValueLast(){
		return valueLast;
	}

	//重写onTouchEvent这个方法，对touch事件进行一些处理
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastPoint.x = ev.getX();
		lastPoint.y = ev.getY();
		boolean result = false;
		if(ev.getAction() == MotionEvent.ACTION_DOWN){

			log("ACTION_DOWN");
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			//viewpager被点击时，请求父View不拦截点击事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}
 
		if(ev.getAction() == MotionEvent.ACTION_MOVE){ 
			float x = lastPoint.x - downPoint.x;
			float y = lastPoint.y - downPoint.y;
			log("ACTION_MOVE x = "+ x + " y = " + y);
			// In the default rule, horizontal movement past 20 pixels keeps the gesture. Otherwise
			// a downward drag past 5 pixels with horizontal drift under 40 releases it to the
			// parent.
			if(!valueLast){
				getParent().requestDisallowInterceptTouchEvent(true);
				if (Math.abs(x) > 20) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					// 父viewpager可以滑动
					if (y > 5 && Math.abs(x) < 40) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}else{
				if (x > 10) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					// 父viewpager可以滑动
					if (x < -10) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}
			
		}
		if(ev.getAction() == MotionEvent.ACTION_UP){
			log("ACTION_UP x = "+ Math.abs(downPoint.x - lastPoint.x) + " y = " + Math.abs(downPoint.y - lastPoint.y));
			// Movement under 5 pixels on both axes counts as a tap. The listener is called, and
			// the pager's own handling of that ACTION_UP is skipped.
			if(Math.abs(downPoint.x - lastPoint.x) < 5 && Math.abs(downPoint.y - lastPoint.y) < 5){
				//几乎没有移动，当作单击处理
				notifySingleTouch();
				result = true;
			}else{
				result = super.onTouchEvent(ev);
			}
		}else{
			result = super.onTouchEvent(ev);
		}
		return  result;
	}
 
	public void  notifySingleTouch(){
		if(touchListener!=null)
			touchListener.onSingleTouch();
	}
 
	public void setOnSingleTouchListener(OnSingleTouchListener listener){
		this.touchListener = listener;
	}
 
	public interface OnSingleTouchListener{
		public void onSingleTouch();
	}
 
 
}
