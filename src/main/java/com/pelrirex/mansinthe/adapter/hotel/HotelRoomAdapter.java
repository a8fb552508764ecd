/*
 * Shows a hotel's room types in an AnimatedExpandableListView, where each HotelRoomDetailInfo is a
 * group and each HotelRoomPriceInfo in its price list is a child. Group rows load the room image
 * behind a placeholder and build the name from the room name and the first rate plan's breakfast
 * text. They also list wired and wifi terms and show the first plan's average price in mixed text
 * styles. Child rows show a plan's name, cashback and price, plus a book button whose look and
 * clicks depend on the room's inventory code and the plan's guarantee code. Clicks go to the
 * RoomActionListener passed to the constructor.
 */
package com.pelrirex.mansinthe.adapter.hotel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelRoomDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomPriceInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HotelRoomAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Context context;
	/**
	 * Tag for every AppUtils.logMessage call in this adapter.
	 */
	private static String TAG = "HotelRoomExpandableListAdapter";
	
	private List<HotelRoomDetailInfo> rooms;
	private LayoutInflater inflater;
	
	/**
	 * May be null; every click handler checks it before calling.
	 */
	private RoomActionListener listener = null;
	
	/**
	 * onRoomClick receives the group's room object, while onBookClick receives the bookLayout view
	 * that was tapped; both also get the group and child indices.
	 */
	public interface RoomActionListener {
		public void onRoomClick(HotelRoomDetailInfo room, int groupPos, int position);
		public void onBookClick(View view, int groupPos, int position);
	}
	
	public HotelRoomAdapter (Context context, List<HotelRoomDetailInfo> rooms, RoomActionListener listener) {
		AppUtils.logMessage(TAG, "The HotelRoomExpandableListAdapter is created.");
		this.context = context;
		this.rooms = rooms;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}
	
	@Override
	public View getRealChildView(int groupPos, final int position, boolean isLastChild,
			View view, ViewGroup parent) {
		
		ChildViewHolder childViewHolder = null;
		
		// Inflates and looks up views only for a new row; recycled rows reuse the holder kept in
		// the tag.
		if (view == null) {
			childViewHolder = new ChildViewHolder ();
			
			view = inflater.inflate(R.layout.item_hotel_detail_child, parent, false);
			childViewHolder.container = (RelativeLayout) view.findViewById(R.id.rlHotelDetailChild);
			childViewHolder.ratePlanName = (TextView) view.findViewById(R.id.tvHotelRoomPlanName);
			childViewHolder.cashBack = (TextView) view.findViewById(R.id.tvHotelDetailCashBack);
			childViewHolder.childPrice = (TextView) view.findViewById(R.id.tvHotelRoomChildPrice);
			childViewHolder.bookTop = (TextView) view.findViewById(R.id.tvHotelDetailBookTop);
			childViewHolder.bookBottom = (TextView) view.findViewById(R.id.tvHotelDetailBookBottom);
			childViewHolder.bookLayout = (LinearLayout) view.findViewById(R.id.llHotelDetailBook);
			view.setTag(childViewHolder);
			
		} else {
			childViewHolder = (ChildViewHolder) view.getTag();
		}
		
		// A null price entry is only logged, which leaves a recycled row showing whatever it held
		// before.
		HotelRoomPriceInfo hotelRoomPriceInfo = (HotelRoomPriceInfo)getChild(groupPos, position);
		if (hotelRoomPriceInfo != null) {
			
			String ratePlanName = hotelRoomPriceInfo.getRatePlanName();
			setTextIfNotEmpty(childViewHolder.ratePlanName, ratePlanName);
			
			// The raw cashback value is placed into a resource template before styling, and
			// formatCashBack then shrinks the first character of the result.
			String cashBack = hotelRoomPriceInfo.getCashBack();
			cashBack = String.format(context.getString(R.string.hotel_group_price_2), cashBack);
			formatCashBack(childViewHolder.cashBack, cashBack);
			
			// The average price is placed into its own template; formatChildPrice skips the
			// styling and only logs when the result is empty.
			String price = hotelRoomPriceInfo.getAvgPrice();
			price = String.format(context.getString(R.string.hotel_group_price_1), price);
			formatChildPrice(childViewHolder.childPrice, price);
			
			// Buttons are rebound on every call so that a recycled row's listeners and button
			// style match this group and position.
			bindChildButtons(childViewHolder, groupPos, position);
			
		} else {
			AppUtils.logMessage(TAG, "the hotelRoomPriceInfo is empty!");
		}
		
		return view;
	}
	
	/**
	 * For a 4-character price string, characters 1 to 3 are bold and character 0 is drawn at 14dp.
	 * An empty string is only logged and leaves the old text in place.
	 */
	private void formatChildPrice(TextView view, String price) {
		if (!TextUtils.isEmpty(price)) {
			SpannableStringBuilder style = new SpannableStringBuilder(price);
			style.setSpan(new StyleSpan(Typeface.BOLD), 1, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(style);
		} else {
			AppUtils.logMessage(TAG, "the price is empty.");
		}
	}
	
	/**
	 * Sets character 0 to 8dp, so the string must be non-empty or setSpan throws.
	 */
	private void formatCashBack(TextView view, String cashBack) {
		SpannableStringBuilder style = new SpannableStringBuilder(cashBack);
		style.setSpan(new AbsoluteSizeSpan(8, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(style);
	}
	
	/**
	 * 绑定点击事件
	 */
	private void bindChildButtons(final ChildViewHolder childViewHolder, final int groupPos, final int position) {
	
		// Status 2 means sold out: the button is greyed and any click listeners from an earlier
		// binding of a recycled row are cleared.
		int roomInvStatusCode = rooms.get(groupPos).getRoomInvStatusCode();
		if (2 == roomInvStatusCode) {
			//该房间已订完
			childViewHolder.bookLayout.setOnClickListener(null);
			childViewHolder.container.setOnClickListener(null);
			childViewHolder.bookTop.setVisibility(View.VISIBLE);
			childViewHolder.bookBottom.setVisibility(View.GONE);
			childViewHolder.bookTop.setBackgroundResource(R.drawable.square_circle_gray);
			childViewHolder.bookTop.setText(R.string.hotel_room_mang);
			childViewHolder.bookTop.setTextColor(context.getResources().getColor(R.color.text_divider));
		} else {
			// Reads the plan straight from rooms instead of through getChild, so the group's price
			// list must be non-null and must contain this position.
			HotelRoomPriceInfo hotelRoomPriceInfo = rooms.get(groupPos).getPriceList().get(position);
			// Guarantee code 1 shows both bookTop and bookBottom with a top-rounded red
			// background. Any other code shows bookTop alone with a fully rounded one.
			int roomStatusCode = hotelRoomPriceInfo.getRateDanBao();
			if (1 == roomStatusCode) {
				//要求担保类型
				childViewHolder.bookTop.setVisibility(View.VISIBLE);
				childViewHolder.bookBottom.setVisibility(View.VISIBLE);
				childViewHolder.bookTop.setBackgroundResource(R.drawable.square_circle_top_red);
				childViewHolder.bookTop.setText(R.string.hotel_detail_book);
				childViewHolder.bookTop.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				//不要求担保类型和已担保类型
				childViewHolder.bookTop.setVisibility(View.VISIBLE);
				childViewHolder.bookBottom.setVisibility(View.GONE);
				childViewHolder.bookTop.setBackgroundResource(R.drawable.square_circle_red);
				childViewHolder.bookTop.setText(R.string.hotel_detail_book);
				childViewHolder.bookTop.setTextColor(context.getResources().getColor(R.color.white));
			}
				
			// 绑定子项的预定事件
			childViewHolder.bookLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// groupPos and position are captured as finals, so the click reports the
					// indices this row was bound for.
					if (listener != null) {
						listener.onBookClick(childViewHolder.bookLayout, groupPos, position);
					}
				}
			});
			childViewHolder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The room is looked up from rooms when the click happens, not when the row
					// was bound.
					if (listener != null)
						listener.onRoomClick(rooms.get(groupPos), groupPos, position);
				}
			});
		}
	}

	@Override
	public int getRealChildrenCount(int groupPos) {
		// Returns 0 when rooms is null or empty, or when the group's price list is null.
		int size = 0;
		if (rooms != null && rooms.size() >= 1) {
			List<HotelRoomPriceInfo> hotelRoomPriceInfos = rooms.get(groupPos).getPriceList();
			if (hotelRoomPriceInfos != null) { 
				size = hotelRoomPriceInfos.size();
			}
		}
		return size;
	}

	@Override
	public int getGroupCount() {
		AppUtils.logMessage(TAG, "The group of size is " + ((rooms == null) ? 0 : rooms.size()));
		// A null rooms list counts as zero groups.
		return ((rooms == null) ? 0 : rooms.size());
	}

	@Override
	public Object getGroup(int groupPos) {
		// Returns null for a null or empty rooms list; getGroupView then hides the row's
		// container.
		if (rooms != null && rooms.size() >= 1) {
			return rooms.get(groupPos);
		}
		return null;
	}

	@Override
	public Object getChild(int groupPos, int position) {
		// A null price list gives a null child, which getRealChildView only logs.
		if (rooms != null && rooms.size() >= 1) {
			List<HotelRoomPriceInfo> priceList = rooms.get(groupPos).getPriceList();
			if (priceList != null) {
				return priceList.get(position);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPos) {
		// Ids are positions: group ids here, and child ids that restart at 0 in each group.
		return groupPos;
	}

	@Override
	public long getChildId(int groupPos, int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View view,
			ViewGroup parent) {
		
		AppUtils.logMessage(TAG, "the getGroupView isExpanded =" + isExpanded + ",groupPostion=" + groupPos);
		GroupViewHolder groupViewHolder = null;
		
		// Standard holder reuse: views are looked up only for a newly inflated row.
		if (view == null) {
			groupViewHolder = new GroupViewHolder ();
			
			view = inflater.inflate(R.layout.item_hotel_detail_group, parent, false);
			groupViewHolder.container = (RelativeLayout) view.findViewById(R.id.rlHotelRoom);
			groupViewHolder.icon = (ImageView) view.findViewById(R.id.ivHotelRoomIcon);
			groupViewHolder.iconDefault = (ImageView) view.findViewById(R.id.ivHotelRoomIconDefault);
			groupViewHolder.name = (TextView) view.findViewById(R.id.tvHotelRoomName);
			groupViewHolder.area = (TextView) view.findViewById(R.id.tvHotelRoomArea);
			groupViewHolder.freeText = (TextView) view.findViewById(R.id.tvHotelRoomFree);
			groupViewHolder.price = (TextView) view.findViewById(R.id.tvHotelRoomPrice);
			groupViewHolder.chargeIcon = (ImageView) view.findViewById(R.id.ivHotelCharge);
			view.setTag(groupViewHolder);
			
		} else {
			groupViewHolder = (GroupViewHolder) view.getTag();
		}
		
		// The arrow's image follows isExpanded, and it is hidden whenever the group has no
		// children.
		updateGroupArrow(groupViewHolder, isExpanded, groupPos);
		
		HotelRoomDetailInfo hotelRoomDetailInfo = (HotelRoomDetailInfo)getGroup(groupPos);
		if (hotelRoomDetailInfo != null) {
			
			// Shown again here because a recycled row may have been hidden earlier for a null
			// group.
			groupViewHolder.container.setVisibility(View.VISIBLE);
			
			String url = hotelRoomDetailInfo.getImageUrl();
			// The placeholder stays in view until loadRoomImage's listener receives a non-null
			// bitmap.
			loadRoomImage(groupViewHolder.icon, groupViewHolder.iconDefault, url);
	
			String roomName = hotelRoomDetailInfo.getRoomName();
			// Breakfast and group price are read from the first rate plan; a room with an empty
			// or null price list shows only its name and no price.
			List<HotelRoomPriceInfo> priceList = hotelRoomDetailInfo.getPriceList();
			HotelRoomPriceInfo firstPrice = (priceList != null && !priceList.isEmpty()) ? priceList.get(0) : null;
			if (firstPrice != null) {
				String zaoCan = firstPrice.getZaoCan();
				roomName = String.format(context.getString(R.string.hotel_group_room_format), roomName, zaoCan);
			}
			// The room name keeps its previous text on a recycled row if the formatted name is
			// empty.
			setTextIfNotEmpty(groupViewHolder.name, roomName);
			
			String area = hotelRoomDetailInfo.getArea();
			String chuang = hotelRoomDetailInfo.getChuang();
			// Area and bed text fill a second template in that order.
			area = String.format(context.getString(R.string.hotel_group_room_format_1), area, chuang);
			setTextIfNotEmpty(groupViewHolder.area, area);
			
			setFacilitiesText(groupViewHolder.freeText, hotelRoomDetailInfo);
			
			if (firstPrice != null) {
				String price = firstPrice.getAvgPrice();
				price = String.format(context.getString(R.string.hotel_group_price), price);
				formatGroupPrice(groupViewHolder.price, price);
			} else {
				// Cleared so that a recycled row does not keep another room's price.
				groupViewHolder.price.setText("");
			}
			
		} else {
			groupViewHolder.container.setVisibility(View.GONE);
			AppUtils.logMessage(TAG, "the hotelRoomDetailInfo is empty!");
		}

		return view;
	}
	
	/**
	 * Builds one comma-joined line. hasBroadnet "1" or "0" adds the free or charged wired text,
	 * and any other value adds nothing; hasWifi does the same for wifi after an empty check. For
	 * hasBroadnet "1" and hasWifi "0", the result is the free wired text, a comma, then the
	 * charged wifi text. hasBroadnet must be non-null, because equals is called on it without a
	 * check.
	 */
	private void setFacilitiesText(TextView freeText, HotelRoomDetailInfo hotelRoomDetailInfo) {
		StringBuffer facilities = new StringBuffer();
		boolean hasBroadnetText = false;
		if (hotelRoomDetailInfo.getHasBroadnet().equals("1")) {
			facilities.append(context.getString(R.string.hotel_free_youxian));
			hasBroadnetText = true;
		} else if (hotelRoomDetailInfo.getHasBroadnet().equals("0")){
			facilities.append(context.getString(R.string.hotel_charge_youxian));
			hasBroadnetText = true;
		}
	
		if (!TextUtils.isEmpty(hotelRoomDetailInfo.getHasWifi())) {
			if (hotelRoomDetailInfo.getHasWifi().equals("1")) {
				if (hasBroadnetText)
					facilities.append(",");
				facilities.append(context.getString(R.string.hotel_free_wifi));	
			}  else if (hotelRoomDetailInfo.getHasWifi().equals("0")) {
				if (hasBroadnetText)
					facilities.append(",");
				facilities.append(context.getString(R.string.hotel_charge_wifi));
			}
		}
		
		freeText.setText(facilities.toString());
	}
	
	private void updateGroupArrow(GroupViewHolder groupViewHolder, 
			boolean isExpanded, int groupPosition) {
		
		if (isExpanded) {
			groupViewHolder.chargeIcon.setImageResource(R.drawable.btn_hotel_detail_room_open);
		} else 
			groupViewHolder.chargeIcon.setImageResource(R.drawable.btn_hotel_detail_room_close);
		
		// Uses getRealChildrenCount, so a room with a null or empty price list shows no arrow.
		if (getRealChildrenCount(groupPosition) == 0) {
			groupViewHolder.chargeIcon.setVisibility(View.GONE);
		} else {
			groupViewHolder.chargeIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first character is 14dp, the middle is bold, and the last character is gray at 10dp. For
	 * a 5-character string that means character 0 at 14dp, characters 1 to 3 bold and character 4
	 * gray and small. The text needs at least two characters for these ranges to be valid.
	 */
	private void formatGroupPrice(TextView price, String text) {
		if (!TextUtils.isEmpty(text)) {
			
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray)), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new StyleSpan(Typeface.BOLD), 1, text.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(10, true), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.setText(style);
			
		} else {
			AppUtils.logMessage(TAG, "the price is empty.");
		}
	}
	
	/**
	 * An empty value is only logged and leaves the view's current text in place.
	 */
	private void setTextIfNotEmpty(TextView nameTextView, String name) {
		if (!TextUtils.isEmpty(name)) {
			nameTextView.setText(name);
		} else {
			AppUtils.logMessage(TAG, "the name is empty.");
		}
	}
	
	// Debug logging is turned off.
	private void log(String message) {
	}
	
	/**
	 * Swaps between the two image views: iconDefault stays visible and icon stays INVISIBLE
	 * (keeping its space) on start, failure, cancel or a null bitmap. Only a completed load with a
	 * bitmap shows icon.
	 */
	private void loadRoomImage(final ImageView icon, final ImageView iconDefault, final String imageUrl) {
		ImageUtils.displayImageWithListener(imageUrl, icon, R.drawable.img_hotel_room_type_default, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				log("onLoadingStarted imageUri = " + imageUri);
				iconDefault.setVisibility(View.VISIBLE);
				icon.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				log("onLoadingFailed imageUri = " + imageUri);
				iconDefault.setVisibility(View.VISIBLE);
				icon.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				log("onLoadingComplete imageUri = " + imageUri + " loadedImage = " + loadedImage);
				// A completed load without a bitmap is treated the same as a failure.
				if (loadedImage == null) {
					iconDefault.setVisibility(View.VISIBLE);
					icon.setVisibility(View.INVISIBLE);
				} else {
					iconDefault.setVisibility(View.INVISIBLE);
					icon.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				log("onLoadingCancelled imageUri = " + imageUri);
				iconDefault.setVisibility(View.VISIBLE);
				icon.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, while clicks are also handled by the listeners bound in
		// bindChildButtons.
		return true;
	}
	
	/**
	 * Holds the group row's views so that findViewById runs only once per inflated row.
	 */
	private class GroupViewHolder {
		RelativeLayout container;
		ImageView icon, iconDefault;
		TextView name;
		TextView area;
		TextView freeText;
		TextView price;
		ImageView chargeIcon;
	}
	
	private class ChildViewHolder {
		RelativeLayout container;
		TextView ratePlanName;
		TextView cashBack;
		TextView childPrice;
		LinearLayout bookLayout;
		TextView bookTop;
		TextView bookBottom;
	}

}
