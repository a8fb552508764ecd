package com.pelrirex.mansinthe.counselor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.my.MsgCenterSecretaryActivity_;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.data.PlaceholderData;
import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.db.Notice;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.msg.CounselorInfoSummary;
import com.pelrirex.mansinthe.model.msg.CounselorInfoSummaryDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EmojiManager;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.span.ClickableUrlSpan;
import com.pelrirex.mansinthe.views.TextViewFixTouchConsume;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 消息列表
 */
public class MsgCenterFragment extends Fragment implements OnRefreshListener {

	/** 获取最新消息 */
	private static final int MSG_GET_LATEST_MSG = 1;
	/**
	 * The view fields are assigned from outside this class by
	 * MsgCenterInjectedFragment.onViewChanged; they are null until the fragment's view exists, and
	 * every method that touches them assumes that has happened.
	 */
	TextView titleView;
	LinearLayout logoutView;
	PullToRefreshLayout refreshLayout;
	ImageView backView;
	Button loginButton;
	ListView listView;

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_GET_LATEST_MSG:
				logDebug("MSG_GET_LATEST_MSG");
				EventBus.getInstance().post(new EmptyRecord());

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Created in initHelpers, so these helpers are only usable after setupFragment has run.
	 */
	private DialogApiClient requestClient;
	private OfflineDataStore chatDatabase;
	private List<Chat> chats = new ArrayList<Chat>();
	private CommonAdapter<Chat> chatAdapter;
	/**
	 * Replaced wholesale by loadSummary and the online callback rather than edited in place; the
	 * adapter reads it by uid through findCounselor, so rows show no name or avatar until it holds
	 * a matching entry.
	 */
	private List<CounselorInfoSummaryDataItem> counselors = new ArrayList<CounselorInfoSummaryDataItem>();
	/**
	 * Written on a background thread in loadUnreadInBackground and read on the UI thread; no
	 * synchronization guards it, and the UI only reads it inside the runOnUiThread block that
	 * follows the write.
	 */
	private int unreadCount;
	private Notice latestNotice;
	private TextView timeView;
	private TextView unreadView;
	private TextViewFixTouchConsume contentView;
	/**
	 * Set when a pull or login starts a refresh and cleared only when an online summary load
	 * succeeds; updateMsgNum passes it as the force flag, so a refresh the user started bypasses
	 * the cached summary.
	 */
	private boolean refreshing = false;
	private EmojiManager spanHelper;

	void setupFragment() {
		initAll();
	}

	void openWxEntry() {
		Intent intent = WXEntryActivity.createIntent(getActivity(), "", "", "", 1);
		AppUtils.startActivitySlideIn(getActivity(), intent);
	}

	@Subscribe
	public void bindCounselorRefresh(BoolFlag result) {

		// A 200 ms delay before posting EmptyRecord; the handler posts it from the main thread,
		// whatever thread delivered the BoolFlag.
		messageHandler.sendEmptyMessageDelayed(MSG_GET_LATEST_MSG, 200);

	}

	/**
	 * Marked for unchecked warnings, though the listed calls take no generic arguments.
	 */
	@SuppressWarnings("unchecked")
	private void initAll() {
		initHelpers();
		initViews();
		setListeners();
	}

	public void refresh() {
		refreshList(false);
	}

	/**
	 * force true skips the cache check and always asks the server for counselor info. With no
	 * logged-in user nothing is loaded, and the list keeps whatever it held before.
	 */
	private void refreshList(boolean force) {
		if (MyApplication.getUser() != null) {
			// 加载会话
			chats.clear();
			chats.addAll(chatDatabase.getRecentChats(MyApplication.getUser()
					.getUid()));

			chatAdapter.notifyDataSetChanged();

			// 在线加载会话中各顾问的信息
			loadSummary(force);
			// 加载未读信息
			loadUnreadInBackground();

		}

	}

	/**
	 * Like refreshList(false) but does not reload the unread count or the latest notice in the
	 * header.
	 */
	public void reloadList() {

		if (MyApplication.getUser() != null) {
			// 加载会话
			chats.clear();
			chats.addAll(chatDatabase.getRecentChats(MyApplication.getUser()
					.getUid()));

			chatAdapter.notifyDataSetChanged();

			// 在线加载会话中各顾问的信息
			loadSummary(false);
		}

	}

	public void onDataChanged() {
	}

	/**
	 * Notice times are stored in seconds as a string, so they are multiplied by 1000 to get
	 * milliseconds. For example, "1400000000" becomes 1400000000000 ms. A time that is not numeric
	 * throws NumberFormatException.
	 */
	private void updateSecretaryHeader() {
		if (latestNotice != null) {
			timeView.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm", Long
					.parseLong(latestNotice.getTime()) * 1000));

			fillNoticeContent(contentView, latestNotice);
		} else {
			timeView.setText("");
			contentView.setText(getActivity().getString(
					R.string.my_msg_center_show_default));
		}
	}

	private void fillNoticeContent(TextView textView, Notice notice) {
		textView.setText(Html.fromHtml(notice.getCt()));
		textView.setMovementMethod(new TextViewFixTouchConsume.ClickSpanMovementMethod());

		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			// replace the URL spans with clickable ones

			logDebug("text instanceof Spannable");

			int end = text.length();
			// Spans are read from the text as set, while the builder below is stripped of all
			// spans. Only the URL links are put back as ClickableUrlSpan, at the same offsets,
			// because the builder has the same characters as sp.
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans(); // should clear old spans

			for (URLSpan url : urls) {
				logDebug("url = " + url.getURL());

				ClickableUrlSpan clickableUrlSpan = new ClickableUrlSpan(
						getActivity(), url.getURL(), null);
				style.setSpan(clickableUrlSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style);
		}
	}

	/**
	 * Builds the comma-separated cuid list sent as the "uid" parameter and stored as the cache
	 * tag. For example, cuids 12 and 7 give "12,7". An empty chat list gives "".
	 */
	private String joinChatUids() {
		StringBuffer uids = new StringBuffer();
		int chatsSize = chats.size();
		for (int i = 0; i < chatsSize; i++) {
			if (i > 0) {
				uids.append(",");
			}
			uids.append(chats.get(i).getCuid());
		}

		return uids.toString();
	}

	/**
	 * 检测缓存中是否有没找到的顾问
	 */
	private boolean hasMissingCounselor(String cachedUids) {
		int chatsSize = chats.size();
		for (int i = 0; i < chatsSize; i++) {
			if (!cachedUids.contains(chats.get(i).getCuid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载顾问信息列表
	 * 
	 * @param forceOnline
	 *            是否强制在线加载
	 */
	private void loadSummary(boolean forceOnline) {
		// 直接在线加载
		if (forceOnline) {
			loadSummaryOnline();
			return;
		}

		// 根据缓存数据检测是否需要更新
		try {
			// The cache key is per user. Its tag holds the cuid list that was current when the
			// summary was stored, which hasMissingCounselor compares against the chats now shown.
			OfflineObject offlineObj = chatDatabase.getOfflineObject(
					"CounselorInfoSummary_" + MyApplication.getUser().getUid());
			if (offlineObj == null) {
				// 从未加载，直接在线加载
				loadSummaryOnline();
			} else if (hasMissingCounselor(offlineObj.getTag())) {
				// 缓存中有未加载的项，说明缓存已过期，在线加载
				loadSummaryOnline();
			} else {
				// 从缓存中加载数据
				CounselorInfoSummary summary = (CounselorInfoSummary) SerializationUtils
						.deserialize(offlineObj.getValue());
				logDebug("updateCounselorInfoOffline");
				counselors = summary.getData().getInfos();
				chatAdapter.notifyDataSetChanged();
				refreshLayout.setRefreshComplete();

			}
		} catch (Exception e) {
			// 缓存数据出错，在线更新
			e.printStackTrace();
			// Any failure reading the cache falls back to the network, including deserialization
			// errors, a null summary, or a null user.
			loadSummaryOnline();
		}
	}

	/**
	 * 从网络加载顾问信息列表
	 */
	private void loadSummaryOnline() {
		logDebug("updateCounselorInfoOnline");

		// The cuids are captured before the request so that the tag stored with the response
		// matches what was asked for, even if chats changes in the meantime.
		final String chatUids = joinChatUids();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", chatUids);
		requestClient.get(ApiUrls.summaryListPath, params,
				new ApiClient.ApiCallback() {

					@Override
					public void onServiceError() {
						refreshLayout.setRefreshComplete();
					}

					@Override
					public void onNoNetwork() {
						refreshLayout.setRefreshComplete();
					}

					@Override
					public void onException(Exception e) {
						refreshLayout.setRefreshComplete();
					}

					@Override
					public void onFailure(String reason) {
						refreshLayout.setRefreshComplete();
					}

					@Override
					public void onSuccess(String response) {
						logDebug("response_json_string = " + response);
						// refreshing is cleared only on success; after a failure, the next
						// updateMsgNum still forces an online load.
						refreshing = false;
						CounselorInfoSummary summary = AppUtils
								.fromJson(response,
										CounselorInfoSummary.class);
						counselors = summary.getData().getInfos();

						chatAdapter.notifyDataSetChanged();
						refreshLayout.setRefreshComplete();
						// 缓存顾问列表
						chatDatabase.insertOrReplaceObjectAsync(
								summary,
								"CounselorInfoSummary_"
										+ MyApplication.getUser().getUid(),
								chatUids);

					}

				});

	}

	private void logDebug(String msg) {
	}

	/**
	 * 加载未读信息条数、获取最新一条的文本
	 */
	private void loadUnreadInBackground() {
		if (MyApplication.getUser() != null) {
			// Database reads run off the UI thread, and views are touched only inside
			// runOnUiThread. getActivity() returns null if the fragment is detached before the
			// reads finish.
			new Thread(new Runnable() {

				@Override
				public void run() {
					unreadCount = chatDatabase.countUnreadNotices(MyApplication
							.getUser().getUid());

					// 最新通知消息
					List<Notice> notices = chatDatabase.getNotices( //
							MyApplication.getUser().getUid(), 0);
					if (notices != null && notices.size() > 0) {
						latestNotice = notices.get(0);
					} else {
						latestNotice = null;
					}

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateSecretaryHeader();
							if (unreadCount > 0) {
								unreadView.setVisibility(View.VISIBLE);
								unreadView.setText(unreadCount + "");
							} else {
								unreadView.setVisibility(View.GONE);
							}
							chatAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {

				// The header row sits before the chat rows, so subtracting the header count maps
				// the list position to an index in chats. The notice header is at position 0,
				// which becomes -headersCount.
				int headersCount = listView.getHeaderViewsCount();
				position -= headersCount;
				// 点击了通知
				if (position == -headersCount) {
					AppUtils.startActivitySlideIn(
							getActivity(),
							MsgCenterSecretaryActivity_.createIntentBuilder(getActivity())
									.withUnreadNum(unreadCount).getIntent());
					return;
				}

				// 点击了聊天
				CounselorInfoSummaryDataItem counselor = findCounselor(
						counselors, chats.get(position).getCuid());
				if (counselor != null) {
					if (TextUtils.isEmpty(counselor.getPhone())) {
						AppUtils.startActivitySlideIn(
								getActivity(),
								ChatActivity_.createIntentBuilder(getActivity())
										.avatar(counselor.getAvatar())
										.uid(counselor.getUid())
										.name(counselor.getName()).build());
					} else {
						AppUtils.startActivitySlideIn(
								getActivity(),
								ChatActivity_.createIntentBuilder(getActivity())
										.avatar(counselor.getAvatar())
										.uid(counselor.getUid())
										.name(counselor.getName())
										.phone(counselor.getPhone()).build());
					}
				} else {
					ToastUtil.showToast(getActivity(),
							R.string.error_counselor_info_miss);
				}
			}
		});
	}

	private void initViews() {
		addListHeader();

		setupAdapter();

		setTitleText();

		backView.setVisibility(View.GONE);

		updateLoginState();
	}

	private void updateLoginState() {
		if (MyApplication.getUser() != null) {
			logoutView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		} else {
			logoutView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
	}

	private void addListHeader() {
		// The guard stops a second header being added when the view is rebuilt on the same
		// ListView, which would shift every position by one more.
		if (listView.getHeaderViewsCount() < 1) {
			View header = getActivity().getLayoutInflater().inflate(
					R.layout.header_msg_center_secretary, null);

			timeView = (TextView) header.findViewById(R.id.tvMsgSecretaryTime);
			unreadView = (TextView) header
					.findViewById(R.id.tvMsgCenterSecretaryUnReadNum);
			contentView = (TextViewFixTouchConsume) header
					.findViewById(R.id.tvMsgSecretaryContent);

			contentView.setMaxLines(2);
			listView.addHeaderView(header);
		}
	}

	private void setTitleText() {
		titleView.setText(R.string.my_msg_center);
	}

	private void initHelpers() {
		requestClient = new DialogApiClient(MsgCenterFragment.this.getActivity());
		chatDatabase = OfflineDataStore.getInstance(MsgCenterFragment.this
				.getActivity());
		spanHelper = EmojiManager.getInstance();
		spanHelper.loadEmojis(MsgCenterFragment.this.getActivity());

		EventBus.getInstance().register(this);

		ActionBarPullToRefresh.from(MsgCenterFragment.this.getActivity())
				.options(
						Options.create()
								.headerLayout(R.layout.header_refreash)
								.headerTransformer(
										new RefreshHeaderFactory()).build())
				.theseChildrenArePullable(listView).listener(this)
				.setup(refreshLayout);

	}

	private CounselorInfoSummaryDataItem findCounselor(
			List<CounselorInfoSummaryDataItem> items, String uid) {
		int itemsSize = items.size();
		for (int i = 0; i < itemsSize; i++) {
			if (items.get(i).getUid().equals(uid)) {
				return items.get(i);
			}
		}
		return null;
	}

	private void setupAdapter() {
		// The adapter is created once and keeps a reference to the chats list, so chats must be
		// changed in place with clear/addAll, never reassigned.
		if (chatAdapter == null) {
			chatAdapter = new CommonAdapter<Chat>(MsgCenterFragment.this.getActivity(),
					R.layout.listitem_msg_center_chat, chats) {

				@Override
				protected void convert(ViewHolder helper, Chat item,
						int position) {
					bindUnread(helper, item);
					bindCounselor(helper, item);
					bindContent(helper, item);
					bindTime(helper, item);
				}

				private void bindUnread(ViewHolder helper, Chat item) {
					// The unread count is queried from the database on every row bind, on the UI
					// thread.
					int unreadCount = chatDatabase.countUnreadChats(item
							.getCuid());

					if (unreadCount > 0) {
						helper.setVisibility(R.id.tvMsgUnRead, View.VISIBLE);
						helper.setText(R.id.tvMsgUnRead, unreadCount + "");
					} else {
						helper.setVisibility(R.id.tvMsgUnRead, View.GONE);
					}
				}

				private void bindTime(ViewHolder helper, Chat item) {
					helper.setText(R.id.tvMsgTime,
							DateUtils.formatTime(MsgCenterFragment.this.getActivity(),
									item.getTime()));
				}

				private void bindCounselor(ViewHolder helper, Chat chat) {

					final CounselorInfoSummaryDataItem counselor = findCounselor(
							counselors, chat.getCuid());

					final ImageView avatarImageView = (ImageView) helper
							.getView(R.id.civAvatar);

					// When no counselor matches, the name, avatar and click listener are left as
					// they are, so a recycled row can keep the previous counselor's values.
					if (counselor != null) {

						logDebug("cuid = " + chat.getCuid() + " name = "
								+ counselor.getName());

						helper.setText(R.id.tvMsgFromName, counselor.getName());

						com.pelrirex.mansinthe.utils.net.ImageUtils.displayIcon(counselor.getAvatar(), avatarImageView,R.drawable.ic_avatar_default);

						avatarImageView.setOnClickListener(new View.OnClickListener() {


							@Override
							public void onClick(View v) {
								CounselorDataItem counselorData = new CounselorDataItem();
								counselorData.setAvatar(counselor.getAvatar());
								counselorData.setName(counselor.getName());
								counselorData.setUid(counselor.getUid());

								AppUtils.startActivitySlideIn(getActivity(),
										CounselorDetailActivity_.createIntentBuilder(
												MsgCenterFragment.this.getActivity())
												.withCounselor(counselorData).build());
							}
						});
					}

				}

				private void bindContent(ViewHolder helper, Chat chat) {
					TextViewFixTouchConsume contentView = (TextViewFixTouchConsume) helper
							.getView(R.id.tvMsgContent);

					contentView.setMaxLines(2);

					// Newlines become <br> before HTML parsing, because Html.fromHtml collapses
					// plain newlines.
					String content = chat.getCt().replaceAll("\\n", "<br>");
					contentView.setText(Html.fromHtml(content));

					contentView.setMovementMethod(new TextViewFixTouchConsume.ClickSpanMovementMethod());

					CharSequence text = contentView.getText();
					if (text instanceof Spannable) {
						logDebug("text instanceof Spannable");
						int end = text.length();
						Spannable sp = (Spannable) contentView.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

						// Emoji spans are built from the plain string, and the URL spans are
						// copied over at offsets from sp. This assumes buildSpannableText keeps
						// the character offsets unchanged.
						SpannableStringBuilder style = spanHelper
								.buildSpannableText(MsgCenterFragment.this.getActivity(),
										text.toString());
						for (URLSpan url : urls) {
							logDebug("url = " + url.getURL());

							ClickableUrlSpan clickableUrlSpan = new ClickableUrlSpan(
									getActivity(), url.getURL(), null);
							style.setSpan(clickableUrlSpan,
									sp.getSpanStart(url), sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						contentView.setText(style);
					}
				}
			};
		}
		listView.setAdapter(chatAdapter);
	}
 
	@Override
	public void onResume() {
		super.onResume();
		updateLoginState();
		loadUnreadInBackground();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering here pairs with register in initHelpers, which runs on each onViewChanged,
		// so every view creation registers exactly once.
		EventBus.getInstance().unregister(this);
	}

	@Subscribe
	public void updateMsgNum(PlaceholderData record) {
		refreshList(refreshing);
	}

	@Subscribe
	public void LoginSuccessed(CounselorHolder record) {
		// Shows the spinner and marks the refresh as forced; the actual reload arrives through the
		// event flow as a PlaceholderData event.
		refreshLayout.setRefreshing(true);
		refreshing = true;

		EventBus.getInstance().post(new EmptyRecord());
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshing = true;
		EventBus.getInstance().post(new EmptyRecord());
	}

}
