/*
 * Serves a fixed list of ready-made views to a ViewPager and uses each view itself as the page
 * key. instantiateItem adds the view for a position, destroyItem removes it, and isViewFromObject
 * matches the two by identity.
 */
package com.pelrirex.mansinthe.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter{
	 
    
    private List<View> views = null;
    /**
     * 初始化数据源, 即View数组
     */
    public BannerPagerAdapter(List<View> views){
        this.views = views;

    }
    
    /**
     * 从容器中删除集合中对应索引的View对象
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup)container).removeView(views.get(position));
    }
    
    @Override
    public void finishUpdate(View container) {
    }
    /**
     * 获取View集合中的视图数量
     */
    @Override
    public int getCount() {
    	// A null list gives zero pages instead of failing.
    	if (views!=null){
    		return views.size();
    	}else 
    		return 0;
    }
    /**
     * 向ViewPager中添加集合对应索引的View对象
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position), 0);
         
        // The returned key is the same view that was just added, which is why isViewFromObject can
        // compare with ==.
        return views.get(position);
    }
    /**
     * 确认各个对象相互间的关联性, 即判断instantiateItem(View container, int position)
     * 方法返回的Object对象是否可由view参数直接引用
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
    
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    @Override
    public Parcelable saveState() {
        // No paging state is saved, and restoreState ignores whatever it is given.
        return null;
    }
    @Override
    public void startUpdate(View container) {
    }
     
      
}
