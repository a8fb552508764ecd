/*
 * Shows a trip schedule as one list row per day, plus a popup day index that jumps the list to a
 * chosen day. initialize() must run after the view fields and scheduleItems are set. It builds the
 * day adapter over scheduleItems, sets the title, converts the row padding to pixels, and wires
 * the overview button and the scroll tracker. The scroll listener and the popup share
 * firstVisiblePosition: the popup highlights that row, and picking a row in the popup sets it. The
 * popup is built once, on the first window focus, after the content height is measured; until then
 * showOverview does nothing.
 */
package com.pelrirex.mansinthe.activities;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.TravelScheduleDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.MyListView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 出游计划
 */
public class TravelScheduleActivity extends BaseActivity implements OnRefreshListener {

	/**
	 * Assigned from the layout before initialize() runs.
	 */
	ListView scheduleList;
	TextView titleView;
	ImageView overviewButton;
	/**
	 * Shared by the day adapter and the overview adapter; the overview adapter's divider logic
	 * looks items up in it by indexOf.
	 */
	ArrayList<TravelScheduleDataItem> scheduleItems;

	private CommonAdapter<TravelScheduleDataItem> scheduleAdapter;
	private CommonAdapter<TravelScheduleDataItem> overviewAdapter;
	private PopupWindow overviewPopup;
	private ListView overviewList;
	/**
	 * Stays 0 until onWindowFocusChanged measures the content area.
	 */
	private int popupHeight = 0;
	/**
	 * Holds dp until onWindowFocusChanged converts it in place to pixels; the conversion must
	 * happen only once.
	 */
	private int popupWidth = 130;
	private int footerHeightDp = 48;
	/**
	 * Holds 10 dp until computePadding replaces it with pixels, so computePadding must run only
	 * once per instance.
	 */
	private int itemPadding = 10;
	/**
	 * Index of the top visible day; written by the scroll listener and by a popup pick, read when
	 * the popup highlights a row.
	 */
	private int firstVisiblePosition = 0;

	void initialize() {
		setUp();
	}

	private void setUp() {
		setUpAdapter();
		showTitle();
		computePadding();
		setUpListeners();
	}

	private void showTitle() {
		titleView.setText(getString(R.string.travel_schedule_title));
	}

	private void setUpAdapter() {
		createScheduleAdapter();
	}

	private void computePadding() {
		itemPadding = AppUtils.dpToPx(getApplicationContext(), itemPadding);
	}

	private void setUpListeners() {
		overviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hidden while the popup is open; the popup's dismiss listener makes it visible
				// again.
				overviewButton.setVisibility(View.INVISIBLE);
				showOverview();

			}
		});

		scheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Tracked continuously so the overview can mark the current day.
				firstVisiblePosition = firstVisibleItem;
			}
		});
	}

	void handleBack() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the key pressed is the back button on the phone/tablet
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here (true), so super never sees it and the activity leaves through
			// finishSlideOut.
			handleBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void createScheduleAdapter() {
		scheduleAdapter = new CommonAdapter<TravelScheduleDataItem>(this,
				R.layout.listitem_schedule, scheduleItems) {

			@Override
			protected void convert(ViewHolder holder, TravelScheduleDataItem item,
					int position) {

				// Day label is the symbol_day text followed by position + 1, so the first row
				// reads the symbol then 1.
				holder.setText(
						R.id.tvScheduleTime,
						String.format(
								"%s%d",
								getString(R.string.symbol_day),
								position + 1));
				holder.setText(R.id.tvScheduleTitle, item.getTitle());
				// A null or empty hotel shows str_empty instead.
				holder.setText(
						R.id.tvScheduleHotel,
						TextUtils.isEmpty(item.getHotel()) ? getResources()
								.getString(R.string.str_empty) : item.getHotel());
				// Rows are recycled, so both branches set all four sides; only the first row gets
				// top padding.
				if (position == 0) {

					holder.getView(R.id.llItemSchedule).setPadding(
							itemPadding, itemPadding, itemPadding, 0);
				} else {
					holder.getView(R.id.llItemSchedule).setPadding(itemPadding, 0,
							itemPadding, 0);
				}
				// Html.fromHtml parses the content and toString drops the markup, leaving plain
				// text.
				holder.setText(R.id.tvScheduleContent,
						Html.fromHtml(item.getContent()).toString());
				bindMeals(holder, item);
				bindImages(holder, item);
			}

			private void bindImages(ViewHolder holder,
					final TravelScheduleDataItem scheduleItem) {
				// A null or empty image list hides the nested list; otherwise a new adapter is set
				// on each bind.
				if (scheduleItem.getImages() != null
						&& scheduleItem.getImages().size() > 0) {
					holder.setVisibility(R.id.lvScheduleImgs, View.VISIBLE);
					MyListView listView = (MyListView) holder
							.getView(R.id.lvScheduleImgs);
					listView.setAdapter(new CommonAdapter<String>(TravelScheduleActivity.this,
							R.layout.listitem_img, scheduleItem.getImages()) {

						@Override
						protected void convert(ViewHolder holder, String item,
								int position) {
							ImageView imgView = (ImageView) holder
									.getView(R.id.ivScheduleImg);
							// URL is the item's base plus the image name plus ".jpg", so name p1
							// gives base + "p1.jpg".
							ImageUtils.displayIcon(scheduleItem.getImageUrlBase() + item
									+ ".jpg", imgView, 0);
						}
					});
				} else {
					holder.setVisibility(R.id.lvScheduleImgs,
							View.GONE);
				}
			}

			/**
			 * 设置is have is not have
			 */
			private void bindMeals(ViewHolder holder,
					TravelScheduleDataItem item) {
				getResources().getString(
						R.string.travel_schedule_no);
				// Holds one text marker per meal, passed as arguments to the travel_schedule_eat
				// format and later replaced by icons.
				String imgStrs[] = new String[3];

				Drawable hasDrawable = getResources().getDrawable(
						R.drawable.ic_has);
				// ImageSpan draws the drawable within its bounds, so bounds are set to the
				// intrinsic size first.
				hasDrawable.setBounds(0, 0, hasDrawable.getIntrinsicWidth(),
						hasDrawable.getIntrinsicHeight());
				Drawable noneDrawable = getResources().getDrawable(
						R.drawable.ic_none);
				noneDrawable.setBounds(0, 0, noneDrawable.getIntrinsicWidth(),
						noneDrawable.getIntrinsicHeight());
				// A meal counts as present when its value is non-empty and not "0"; breakfast "1",
				// lunch "0", supper "" give [has1], [none2], [none3].
				if (!TextUtils.isEmpty(item.getBreakfast()) && !"0".equals(item.getBreakfast())) {
					imgStrs[0] = "[has1]";
				} else {
					imgStrs[0] = "[none1]";
				}
				if (!TextUtils.isEmpty(item.getLunch()) && !"0".equals(item.getLunch())) {
					imgStrs[1] = "[has2]";
				} else {
					imgStrs[1] = "[none2]";
				}
				if (!TextUtils.isEmpty(item.getSupper()) && !"0".equals(item.getSupper())) {
					imgStrs[2] = "[has3]";
				} else {
					imgStrs[2] = "[none3]";
				}
				
				String eatString = getString(R.string.travel_schedule_eat,imgStrs);
				// Each marker carries its meal's digit, so indexOf finds each meal's own spot even
				// when two meals share the same state.
				int breakfastIndex = eatString.indexOf(imgStrs[0]);
				int lunchIndex = eatString.indexOf(imgStrs[1]);
				int supperIndex = eatString.indexOf(imgStrs[2]);
				SpannableStringBuilder builder = new SpannableStringBuilder(eatString);
				// A marker that the format string does not show gives index -1 and gets no span.
				if (breakfastIndex != -1){
					if (imgStrs[0].contains("none")){
						ImageSpan noneSpan = new ImageSpan(noneDrawable,ImageSpan.ALIGN_BASELINE);
						// The span covers the marker's full length, so the icon replaces the whole
						// marker text.
						builder.setSpan(noneSpan,breakfastIndex,breakfastIndex + imgStrs[0].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}else{
						ImageSpan hasSpan = new ImageSpan(hasDrawable,ImageSpan.ALIGN_BASELINE);
						builder.setSpan(hasSpan,breakfastIndex,breakfastIndex + imgStrs[0].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				if (lunchIndex != -1){
					if (imgStrs[1].contains("none")){
						ImageSpan noneSpan = new ImageSpan(noneDrawable,ImageSpan.ALIGN_BASELINE);
						builder.setSpan(noneSpan,lunchIndex,lunchIndex + imgStrs[1].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}else{
						ImageSpan hasSpan = new ImageSpan(hasDrawable,ImageSpan.ALIGN_BASELINE);
						builder.setSpan(hasSpan,lunchIndex,lunchIndex + imgStrs[1].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				if (supperIndex != -1){
					if (imgStrs[2].contains("none")){
						ImageSpan noneSpan = new ImageSpan(noneDrawable,ImageSpan.ALIGN_BASELINE);
						builder.setSpan(noneSpan,supperIndex,supperIndex + imgStrs[2].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}else{
						ImageSpan hasSpan = new ImageSpan(hasDrawable,ImageSpan.ALIGN_BASELINE);
						builder.setSpan(hasSpan,supperIndex,supperIndex + imgStrs[2].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				holder.setText(R.id.tvScheduleEat, builder);
			}

		};
		scheduleList.setAdapter(scheduleAdapter);
	}

	@Override
	public void onRefreshStarted(View arg0) {
	}

	/**
	 * Built on the first window focus, once popupWidth and popupHeight hold pixels; the third
	 * PopupWindow argument makes the popup focusable.
	 */
	private void createOverviewPopup() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_schedule_overview, null, true);
		overviewPopup = new PopupWindow(contentView, popupWidth, popupHeight,
				true);
		overviewPopup.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent)));
		overviewPopup.setAnimationStyle(R.style.anim_menu_slide_from_right);
		overviewPopup.setOutsideTouchable(false);
		overviewList = (ListView) contentView
				.findViewById(R.id.lvScheduleOverview);
		overviewAdapter = new CommonAdapter<TravelScheduleDataItem>(this,
				R.layout.listitem_schedule_overview, scheduleItems) {

			@Override
			protected void convert(ViewHolder holder, TravelScheduleDataItem item,
					int position) {
				// Uses indexOf rather than position, so with three days the first hides its top
				// divider, the last hides its bottom one, and a single day hides both; equal items
				// all match the first occurrence.
				if (scheduleItems.indexOf(item) + 1 == scheduleItems.size()) {
					holder.getView(R.id.tvDividerBottom).setVisibility(
							View.INVISIBLE);
				} else {
					holder.getView(R.id.tvDividerBottom).setVisibility(
							View.VISIBLE);
				}
				if (scheduleItems.indexOf(item) == 0) {
					holder.getView(R.id.tvDividerTop).setVisibility(
							View.INVISIBLE);
				} else {
					holder.getView(R.id.tvDividerTop).setVisibility(
							View.VISIBLE);
				}
				holder.setText(
						R.id.tvScheduleOvTitle,
						String.format(getString(R.string.travel_schedule_day_index), position + 1));
				bindSelection(holder, item,position);
			}

			private void bindSelection(ViewHolder holder,
					TravelScheduleDataItem item,int position) {
				TextView titleView = (TextView) holder
						.getView(R.id.tvScheduleOvTitle);
				ImageView imgView = (ImageView) holder.getView(R.id.ivDayIndex);
				// Only the row equal to firstVisiblePosition is shown selected; every other row is
				// reset, because row views are recycled.
				if (position == firstVisiblePosition){
					titleView.setSelected(true);
					imgView.setImageResource(R.drawable.ic_day_index_sel);
				}else{
					titleView.setSelected(false);
					imgView.setImageResource(R.drawable.ic_day_index);
				}
			}

		};
		overviewList.setAdapter(overviewAdapter);
		overviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Dismissing first also restores the overview button through the dismiss listener;
				// then the main list jumps to the chosen day.
				dismissOverview();
				firstVisiblePosition = position;
				scheduleList.setSelection(position);
			}
		});
		overviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				overviewButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void dismissOverview() {
		if (overviewPopup != null) {
			overviewPopup.dismiss();
		}
	}

	private void showOverview() {
		if (overviewPopup != null) {
			// The anchor view only supplies the window; the popup is pinned to the bottom-right
			// corner with no offset.
			overviewPopup.showAtLocation(overviewButton,
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			overviewPopup.update();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The root layout is handed to AppUtils.recycleView after super.onDestroy.
		AppUtils.recycleView((View) findViewById(R.id.rlTravelScheduleLayout));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs only until the popup exists and only on gaining focus, so the sizes are measured
		// and converted once.
		if (overviewPopup == null && hasFocus) {
			try {
				int contentBottom = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getBottom();
				int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
				popupWidth = AppUtils.dpToPx(getApplicationContext(),
						popupWidth);
				// Height is the content view's height minus the footer height in pixels; with top
				// 0, bottom 1000 and a footer of 96 px, the height is 904.
				popupHeight = contentBottom - contentTop
						- AppUtils.dpToPx(getApplicationContext(),
								footerHeightDp);
			} catch (Exception e) {
			}
			// Any exception above is swallowed, and the popup is still built with whatever values
			// were reached.
			createOverviewPopup();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
