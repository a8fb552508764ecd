/*
 * Binds a list of HistoryItem groups, each with an optional list of HistoryItemSubItem children,
 * to an AnimatedExpandableListView as a two-level timeline. getGroupView fills a row through
 * GroupViewHolder with the record text, a time formatted by DateUtils, an icon picked from the
 * item's type code, an order marker and two left-edge icons. Those two icons depend on the row's
 * place in the list and on whether it is expanded. getRealChildView fills child rows the same way
 * through ChildViewHolder. Counts, items and ids are all read directly from the list given to the
 * constructor.
 */
package com.pelrirex.mansinthe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.mycounselor.HistoryItem;
import com.pelrirex.mansinthe.model.mycounselor.HistoryItemSubItem;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;

import java.util.List;

public class HistoryAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Held as passed in; the adapter never adds or removes entries, and every count and lookup
	 * reads this list directly.
	 */
	private List<HistoryItem> items;
	private Context context;
	
	public HistoryAdapter(Context context, List<HistoryItem> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getGroupCount() {
		log("getGroupCount = "+items.size());
		return items.size();
	}
	
	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A group whose sub-item list is null counts as having no children rather than throwing.
		List<HistoryItemSubItem> list = items.get(groupPosition).getList();
		if (list == null) {
			log(" groupPosition = "+groupPosition+"getRealChildrenCount = 0");
			return 0;
		} else {
			log(" groupPosition = "+groupPosition+"getRealChildrenCount = "+list.size());
			return list.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Follows the same rule as getRealChildrenCount: a null list gives a null child, while a
		// position past the end of a non-null list throws from List.get.
		List<HistoryItemSubItem> list = items.get(groupPosition).getList();
		if (list == null)
			return null;
		else
			return list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so the stable ids promised by hasStableIds hold only
		// while the list's order stays fixed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		HistoryItem group = (HistoryItem)getGroup(groupPosition);
		// Writes the list view's current expansion state back onto the model item each time the
		// row is drawn.
		group.setExpand(isExpanded);
		// Views are inflated and looked up once per row; a recycled row reuses the holder stored
		// in its tag.
		if(convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_path, parent, false);
			holder.contentText = (TextView) convertView.findViewById(R.id.tvPathContent);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvPathTime);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.ivPathLeft);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.ivPathRight);
			holder.leftTopIcon = (ImageView) convertView.findViewById(R.id.ivPathLeftTop);
			holder.leftBottomIcon = (ImageView) convertView.findViewById(R.id.ivPathLeftBottom);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		holder.contentText.setText(group.getRecord());
		holder.timeText.setText(DateUtils.formatTime(context, group.getTime()));
		
		// updateGroupIndicators calls getGroupCount and getChildrenCount, so it depends on items
		// and this group's sub-list at the moment the row is drawn.
		updateGroupIndicators(holder, isExpanded, groupPosition);
		updateOrderIndicator(holder, group);
		
		setTypeIcon(holder, group);
		
		return convertView;
	}
	
	private void setTypeIcon(GroupViewHolder holder, HistoryItem group) {
		// Compares the type string code by code. A null type throws, and a code other than "1" to
		// "5" sets no image on leftIcon.
		log("type = "+group.getType()+" item = "+group.getRecord());
		if (group.getType().equals("1"))	//绑定
			holder.leftIcon.setImageResource(R.drawable.ic_time_line_bind);
		else if (group.getType().equals("2"))	//聊天
			holder.leftIcon.setImageResource(R.drawable.ic_time_line_chat);
		else if (group.getType().equals("3")) //定制
			holder.leftIcon.setImageResource(R.drawable.ic_time_line_travelcustom);
		else if (group.getType().equals("4")) //机票
			holder.leftIcon.setImageResource(R.drawable.ic_time_line_plane);
		else if (group.getType().equals("5")) //酒店
			holder.leftIcon.setImageResource(R.drawable.ic_time_line_hotel);
		
	}
	
	private void updateOrderIndicator(GroupViewHolder holder, HistoryItem group) {
		// TextUtils.isEmpty treats both null and "" as having no order, which hides rightIcon and
		// frees its space.
		if (TextUtils.isEmpty(group.getOrderId()))
			holder.rightIcon.setVisibility(View.GONE);
		else
			holder.rightIcon.setVisibility(View.VISIBLE);
	}
	/**
	 * leftTopIcon is hidden, with its space kept, only on the first group. leftBottomIcon is
	 * hidden only on the last group, and only when that group is collapsed or has no children.
	 * With three groups, group 2 expanded with two children shows leftBottomIcon; once collapsed,
	 * it hides it.
	 */
	private void updateGroupIndicators(GroupViewHolder holder, boolean isExpanded, int groupPosition) {

		if (groupPosition == 0)
			holder.leftTopIcon.setVisibility(View.INVISIBLE);
		else
			holder.leftTopIcon.setVisibility(View.VISIBLE);
		if (groupPosition == getGroupCount()-1) {
			if (isExpanded && getChildrenCount(groupPosition) > 0)
				holder.leftBottomIcon.setVisibility(View.VISIBLE);
			else
				holder.leftBottomIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.leftBottomIcon.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// item must be non-null here, because a null from getChild would throw at getRecord below.
		HistoryItemSubItem item = (HistoryItemSubItem) getChild(groupPosition, childPosition);
		
		if(convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.child_item_path, parent, false);
			holder.contentText = (TextView) convertView.findViewById(R.id.tvPathChildContent);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvPathChildTime);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivPathChildLeftBottom);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.contentText.setText(item.getRecord());
		holder.timeText.setText(DateUtils.formatTime(context, item.getTime()));
		
		return convertView;
	}
	
	// Debug logging is turned off.
	private void log(String s) {
	}
	
	/**
	 * Caches a group row's six views so that findViewById runs only when a row is first inflated.
	 */
	private class GroupViewHolder {
		private TextView contentText, timeText;
		private ImageView leftIcon, rightIcon, leftTopIcon, leftBottomIcon;
	}
	
	private class ChildViewHolder {
		private TextView contentText, timeText;
		private ImageView icon;
	}
}
