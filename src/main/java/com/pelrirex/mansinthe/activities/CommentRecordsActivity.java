/*
 * Shows a user's paged list of reviews with a score summary, fetching pages from the reviews
 * endpoint and drawing each review as a list row. Loading starts from init, which runs once the
 * views are bound, and the first request also shows the pull-to-refresh indicator. The fields
 * page, loading, totalCount and comments are shared state: loadComments sends the current page,
 * the callback appends the results, and updateFooter moves page forward only while the total is
 * larger than what is loaded. Pulling down restarts at page 1, and stopping a scroll at the last
 * row fetches the next page. Every request goes through the loading flag, so only one runs at a
 * time.
 */
package com.pelrirex.mansinthe.activities;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Comment;
import com.pelrirex.mansinthe.model.CommentDataItem;
import com.pelrirex.mansinthe.model.CommentDataScore;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.FooterView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CommentRecordsActivity extends BaseActivity implements OnRefreshListener {

	TextView tvCommentRate;

	TextView tvTitle;

	RatingBar rbComment;

	ListView lvComment;

	TextView tvCommentGrade;

	PullToRefreshLayout ptr_layout;

	/**
	 * Read from the uid extra. It is sent as the uid request parameter and compared with the
	 * logged-in user's id to pick the title.
	 */
	String userId;
	/**
	 * Set when a request is sent and cleared by every callback path. Any load attempt while it is
	 * true is dropped.
	 */
	private boolean loading;
	private FooterView footerView;
	/**
	 * True while the server total is larger than the number of loaded comments. The scroll
	 * listener only fetches more while this holds.
	 */
	private boolean hasNextPage;
	private DialogApiClient requester;
	private CommonAdapter<CommentDataItem> adapter;

	/**
	 * Every outcome stops the refresh indicator and clears loading; otherwise later pulls and
	 * scroll loads would be ignored for good. Only onSuccess changes the list, page or footer, so
	 * after a failure the same page is requested again next time.
	 */
	ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {

		@Override
		public void onServiceError() {
			ptr_layout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onNoNetwork() {
			ptr_layout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onException(Exception e) {
			ptr_layout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onFailure(String failureReason) {
			ptr_layout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onSuccess(String responseSuccessed) {
			logDebug("responseSuccessed = " + responseSuccessed);
			Comment comment = AppUtils.fromJson(responseSuccessed, Comment.class);
			// Page 1 means a first load or a refresh: the list is rebuilt from scratch and the
			// total is taken again.
			if (page == 1) {
				setTotalCount(comment.getData().getTotal());
				comments.clear();

				// The footer is added only when the total changed and none is attached. On a first
				// load with total 25, previousTotal is 0, so it is added; with total 0 it is not,
				// since 0 equals 0.
				if (previousTotal != totalCount && lvComment.getFooterViewsCount() == 0) {
					lvComment.addFooterView(footerView);
				}

				// Adding the footer before setAdapter follows the ordering that older ListView
				// versions require for footers.
				lvComment.setAdapter(adapter);
			}
			comments.addAll(comment.getData().getList());
			adapter.notifyDataSetChanged();
			ptr_layout.setRefreshComplete();
			loading = false;
			// This may advance page, so it must run after the new items are in comments, because
			// it compares the total against comments.size().
			updateFooter(totalCount);
			showScore(comment);
		}
	};

	/**
	 * previousTotal keeps the total from before the latest page-1 response, so a changed total can
	 * be detected.
	 */
	private int totalCount = 0;
	private int previousTotal = 0;
	private List<CommentDataItem> comments = new ArrayList<CommentDataItem>();
	/**
	 * The page to request next. It starts at 1, is reset to 1 by a refresh, and grows only in
	 * updateFooter.
	 */
	private int page = 1;

	void init() {
		initViews();
	}

	/**
	 * setupPullToRefresh must come first: it creates requester, adapter and footerView, which
	 * refresh and the success callback use.
	 */
	private void initViews() {
		setupPullToRefresh();
		updateTitle();
		refresh();
		setupScrollListener();
	}

	private void refresh() {
		ptr_layout.setRefreshing(true);
		loadComments();
	}

	/**
	 * Builds the uid and page query and sends it through the dialog client. The result arrives in
	 * callback, which clears loading.
	 */
	private void loadComments() {
		if (loading) {
			return;
		}
		loading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("page", page + "");
		requester.get(ApiUrls.reviewsPath, params, callback);
	}

	/**
	 * With no score block the method returns before the rate and rating bar are set, so those keep
	 * their previous values.
	 */
	private void showScore(Comment comment) {
		CommentDataScore score = comment.getData().getScore();
		if (score == null) {
			return;
		}
		String desc = getString(R.string.comment_grade, score.getType1(), score.getType2(), score.getType3());
		int type1Pos = desc.indexOf(score.getType1());
		// The second and third positions are not searched for. They are counted from the first
		// value's position, so they depend on the fixed text between placeholders in the
		// comment_grade resource. With type1 "4.5" found at index 3, type2Pos is 3 + 8 + 3 = 14.
		int type2Pos = desc.indexOf(score.getType1()) + 8 + score.getType1().length();
		int type3Pos = desc.indexOf(score.getType1()) + 8 + score.getType1().length()+ 8 + score.getType2().length();

		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		// 将第一项评分的颜色设为红色
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
		// Each span runs one character past the value's length. For type1Pos 3 and a 3-character
		// value it covers indices 3 to 6 (end index 7).
		builder.setSpan(span, type1Pos, type1Pos + score.getType1().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 将第二项评分的颜色设为红色
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
		builder.setSpan(span1, type2Pos, type2Pos + score.getType2().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 将第三项评分的颜色设为红色
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
		builder.setSpan(span2, type3Pos, type3Pos + score.getType3().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvCommentGrade.setText(builder);

		// The rate string is parsed as a fraction and shown as a percent in the default locale, so
		// "0.95" is shown as 95%.
		NumberFormat nf = NumberFormat.getPercentInstance();
		tvCommentRate.setText(nf.format(Double.parseDouble(comment.getData().getRateScore())));

		// The total score string goes straight to the rating bar as a float. A non-numeric string
		// throws NumberFormatException here.
		float totalScore = Float.parseFloat(comment.getData().getTotalScore());
		rbComment.setRating(totalScore);
	}

	/**
	 * Removal exceptions are caught, so the pre-draw listener that calls this keeps running.
	 */
	private void removeEmptyFooter() {
		int size = lvComment.getFooterViewsCount();
		logDebug("size = " + size);
		if (size > 0) {
			try {
				lvComment.removeFooterView(footerView);
			} catch (Exception e) {
				logDebug("e = " + e.toString());
			}
		}
	}

	/**
	 * With a total of 25: after the first page of 10 items, 25 > 10, so page becomes 2 and the
	 * loading footer shows. Once all 25 are loaded, no-more is shown and hasNextPage turns false.
	 */
	private void updateFooter(int total) {
		if (total > comments.size()) {
			page++;
			hasNextPage = true;
			footerView.showLoading();
		} else {
			footerView.showNoMore();
			hasNextPage = false;
		}
	}

	/**
	 * An empty or null total counts as 0. Any other non-numeric text makes Integer.parseInt throw.
	 */
	private void setTotalCount(String total) {
		previousTotal = totalCount;
		if (TextUtils.isEmpty(total)) {
			totalCount = 0;
		} else {
			totalCount = Integer.parseInt(total);
		}
	}

	private void logDebug(String msg) {
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Paging is only checked when scrolling stops (idle state), not on every scroll frame.
	 */
	private void setupScrollListener() {
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						logDebug("SCROLL_STATE_IDLE");
						logDebug(view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = " + hasNextPage);
						// getCount includes the footer, so this matches when the footer row is the
						// last visible one. If a load is running or no next page exists, nothing
						// is requested.
						if (view.getLastVisiblePosition() == (view.getCount() - 1) && hasNextPage == true && loading == false) {
							loadComments();
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Runs before every draw of the list.
		lvComment.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// With totalCount 5, five rows and one footer: the last visible position is 5,
				// childCount minus footers is 6 - 1 = 5, so the footer is removed.
				int last = lvComment.getLastVisiblePosition();
				int footerSize = lvComment.getFooterViewsCount();
				// 全部数据都已显示时移除底部视图
				if (last == totalCount && last == lvComment.getChildCount() - footerSize) {
					removeEmptyFooter();
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	/**
	 * userId must be set when a user is logged in, since equals is called on it.
	 */
	private void updateTitle() {
		if (MyApplication.getUser() != null && userId.equals(MyApplication.getUser().getUid())) {
			tvTitle.setText(getString(R.string.my_comments_title));
		} else {
			tvTitle.setText(getString(R.string.comments_title));
		}
	}

	/**
	 * The requester is created here rather than at field setup, so it exists before the first
	 * refresh sends a request.
	 */
	private void setupPullToRefresh() {
		requester = new DialogApiClient(this);
		setupAdapter();

		// Only lvComment reacts to pulls, and pulls are reported to this activity's
		// onRefreshStarted.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this).options(uk.co.senab.actionbarpulltorefresh.library.Options.create().headerLayout(R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(lvComment).listener(this).setup(ptr_layout);
	}

	/**
	 * The adapter is bound to the comments list itself, so clear and addAll followed by
	 * notifyDataSetChanged update the rows without a new adapter.
	 */
	private void setupAdapter() {
		adapter = new CommonAdapter<CommentDataItem>(this, R.layout.listitem_comment, comments) {

			@Override
			protected void convert(ViewHolder holder, final CommentDataItem item, int position) {
				holder.setText(R.id.tvCommentName, item.getName());
				// The time field holds seconds. It is multiplied by 1000 to get milliseconds, so
				// "60" becomes 60000 ms before formatting.
				holder.setText(R.id.tvCommentTime, DateUtils.formatDate("yyyy-MM-dd HH:mm", Long.parseLong(item.getTime()) * 1000));
				holder.setText(R.id.tvCommentContent, item.getEvaluate());
				setAvatar(holder, item);
				setGrade(holder, item);
				setImages(holder, item);
			}

			// A row reused from another review gets a fresh grid adapter or a hidden grid, so the
			// earlier review's images do not stay visible.
			private void setImages(ViewHolder holder, final CommentDataItem item) {
				if (item.getImages() != null && item.getImages().size() > 0) {
					holder.setVisibility(R.id.gvCommentImgs, View.VISIBLE);
					GridView gridView = (GridView) holder.getView(R.id.gvCommentImgs);
					gridView.setAdapter(new CommonAdapter<String>(CommentRecordsActivity.this, R.layout.griditem_img, item.getImages()) {
						@Override
						protected void convert(ViewHolder itemHolder, String imageName, int itemPosition) {
							ImageView ivImg = (ImageView) itemHolder.getView(R.id.ivCommentImg);
							// Thumbnail URLs are the item's base URL plus the image name plus
							// "_s.jpg".
							ImageUtils.displayIcon(item.getImageUrlBase() + imageName + "_s.jpg", ivImg, R.drawable.img_default);
						}
					});
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The viewer gets the tapped position and the whole image list, so it
							// can page through every image of this review.
							startActivity(FullImgActivity_.newIntentBuilder(CommentRecordsActivity.this).withPosition(position).withImageBase(item.getImageUrlBase()).withImages(item.getImages()).build());
							overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
						}
					});
				} else {
					holder.setVisibility(R.id.gvCommentImgs, View.GONE);
				}
			}

			// Uses the same fixed-offset coloring as showScore, here for the three values of a
			// single review.
			private void setGrade(ViewHolder holder, final CommentDataItem item) {
				TextView tvCommentGrade = (TextView) holder.getView(R.id.tvCommentGrade);
				String desc = getString(R.string.comment_grade, item.getType1(), item.getType2(), item.getType3());
				int type1Pos = desc.indexOf(item.getType1());
				int type2Pos = desc.indexOf(item.getType1()) + 8 + item.getType1().length();
				int type3Pos = desc.indexOf(item.getType1()) + 8 + item.getType1().length()+ 8 + item.getType2().length();

				SpannableStringBuilder builder = new SpannableStringBuilder(desc);
				// 将第一项评分的颜色设为红色
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
				builder.setSpan(span, type1Pos, type1Pos + item.getType1().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// 将第二项评分的颜色设为红色
				ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
				builder.setSpan(span1, type2Pos, type2Pos + item.getType2().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// 将第三项评分的颜色设为红色
				ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_red_1));
				builder.setSpan(span2, type3Pos, type3Pos + item.getType3().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvCommentGrade.setText(builder);
			}

			private void setAvatar(ViewHolder holder, final CommentDataItem item) {
				ImageView ivAvatar = (ImageView) holder.getView(R.id.civCommentAvatar);
				ImageUtils.displayIcon(item.getAvatar(), ivAvatar, R.drawable.ic_avatar_default);
			}
		};
		// Created once and reused. The page-1 branch adds it and the pre-draw listener removes it.
		footerView = new FooterView(this);
	}

	@Override
	public void onRefreshStarted(View view) {
		// A refresh restarts at page 1. If a load is already running, the refresh is dropped and
		// page is left as it is.
		if (loading) {
			return;
		}
		page = 1;
		loadComments();
	}
}
