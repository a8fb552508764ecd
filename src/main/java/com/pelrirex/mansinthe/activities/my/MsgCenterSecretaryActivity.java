/*
 * Shows the current user's secretary notices from a local store in a paged list with
 * pull-to-refresh. The subclass assigns the view fields and then calls initialize, which sets up
 * the client, adapter, store, empty view and listeners and loads the first page. A pull, or a
 * launch with fromPush set, asks the server for messages since the saved time. A success stores
 * them on a background thread and reloads the list from page 0 on the UI thread. Scrolling to the
 * end loads further pages while more stored notices remain. Tapping an unread notice marks it read
 * locally and on the server and lowers the unread count shown in the title.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.Notice;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.LastestMsg;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.span.ClickableUrlSpan;
import com.pelrirex.mansinthe.utils.span.HighlightSpan;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MsgCenterSecretaryActivity
    extends Activity
    implements OnRefreshListener
{

    /**
     * These fields are package-private and set by the subclass before initialize runs.
     */
    EmptyView emptyView;
    boolean fromPush = false;
    ListView listView;
    PullToRefreshLayout pullLayout;
    /**
     * Shown in the title while above zero and lowered by one for each notice marked read here.
     */
    int unreadCount;
    TextView titleView;
    private CommonAdapter<Notice> adapter;
    /**
     * Every failure path clears loading and stops the refresh indicator, so a later pull can send
     * a new request.
     */
    private ApiClient.ApiCallback responseCallback = new ApiClient.ApiCallback() {

        @Override
        public void onException(Exception paramAnonymousException) {
            loading = false;
            pullLayout.setRefreshComplete();
        }

        @Override
        public void onFailure(String paramAnonymousString) {
            loading = false;
            pullLayout.setRefreshComplete();
        }

        @Override
        public void onNoNetwork() {
            loading = false;
            pullLayout.setRefreshComplete();
        }

        @Override
        public void onServiceError() {
            loading = false;
            pullLayout.setRefreshComplete();
        }

        @Override
        public void onSuccess(String response) {
            log((new StringBuilder("response_json_string = ")).append(response).toString());
            final LastestMsg lastMsg = AppUtils.fromJson(response, LastestMsg.class);
            // The store writes and the recount run off the UI thread. The list update is posted
            // back with runOnUiThread because the adapter and views are touched there.
            new Thread(new Runnable() {
                public void run() {
                    noticeStore.insertNotices(lastMsg.getData().getNotice(), MyApplication.getUser().getUid());
                    noticeStore.insertChats(lastMsg.getData().getMsg());
                    // The saved time becomes the since parameter of the next request, so later
                    // pulls ask only for newer messages.
                    AppPrefs.setPushLatestMsgTime(MsgCenterSecretaryActivity.this, lastMsg.getData().getTime(), MyApplication.getUser().getUid());
                    totalCount = noticeStore.countNotices(MyApplication.getUser().getUid());
                    MsgCenterSecretaryActivity.this.loading = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Page 0 makes refreshList clear the list and rebuild it from the
                            // first page, which now includes the inserted notices.
                            currentPage = 0;
                            refreshList();
                            pullLayout.setRefreshComplete();
                        }
                    });
                }
            }).start();
        }


    };
    private View footerView;
    private boolean hasNextPage;
    private OfflineDataStore noticeStore;
    private DialogApiClient apiClient;
    /**
     * Index of the next page to read from the store. updatePagination raises it only while more
     * notices remain.
     */
    private int currentPage;
    /**
     * Guards requestNotices against starting a second request while one is still open.
     */
    private boolean loading = false;
    private List<Notice> notices = new ArrayList<Notice>();
    /**
     * Number of the user's notices in the store. It is compared with notices.size() to decide
     * whether another page exists.
     */
    private int totalCount;

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView paramAnonymousAbsListView,
                                 int paramAnonymousInt1, int paramAnonymousInt2,
                                 int paramAnonymousInt3) {
            }

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Only the idle state does any work. Every other scroll state returns immediately.
                switch (scrollState) {
                    default:
                        return;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        log("SCROLL_STATE_IDLE");
                        log((new StringBuilder(String
                                .valueOf(view
                                        .getLastVisiblePosition()))).append("==")
                                .append(view.getCount())
                                .append(" mHasNextPage = ").append(hasNextPage).toString());
                        // Load the next page once the list is scrolled to its end
                        if ((view.getLastVisiblePosition() ==
                                view.getCount() - 1) && (hasNextPage)) {
                            // currentPage was already advanced by updatePagination, so this call
                            // appends the following page rather than reloading the same one.
                            refreshList();
                        }
                        return;
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView,
                                    int position, long paramAnonymousLong) {
                // The position is used directly as an index into notices; the footer row is skipped.
                if (position >= MsgCenterSecretaryActivity.this.notices.size()) {
                    return;
                }
                Notice notice = MsgCenterSecretaryActivity.this.notices.get(position);
                MsgCenterSecretaryActivity.this.onNoticeClicked(notice);
            }
        });
    }

    private void setupEmptyView() {
        updateTitle();
        // The unread count is put into the title before the empty view gets its text.
        emptyView.setEmptyInfo(3, R.string.msg_center_secretary_empty_warn, null);
    }

    private void updateTitle() {
        if (unreadCount > 0) {
            // For example, an unreadCount of 4 gives the title string followed by "(4)".
            titleView.setText(getString(R.string.my_msg_center_secretary_title) + "(" + unreadCount + ")");
        } else {
            titleView.setText(R.string.my_msg_center_secretary_title);
        }
    }

    private void setupAll() {
        initServices();
        setupEmptyView();
        refreshCounts();
        setListeners();
    }

    /**
     * The count is read on a background thread, then the first page is loaded on the UI thread. A
     * push launch also starts a server request right away, alongside the local load.
     */
    private void refreshCounts() {
        new Thread(new Runnable() {
            public void run() {
                currentPage = 0;
                totalCount = noticeStore.countNotices(MyApplication.getUser().getUid());
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });
            }
        }).start();
        if (fromPush) {
            pullLayout.setRefreshing(true);
            requestNotices();
        }
    }

    /**
     * The body is empty, so every log call in this class discards its text.
     */
    private void log(String logText) {
    }

    void initialize() {
        setupAll();
    }

    /**
     * Page 0 clears the list before appending. For example, if each page held 10 notices and
     * totalCount were 25, pages 0, 1 and 2 would give sizes 10, 20 and 25, and the footer would be
     * hidden after the third page.
     */
    private void refreshList() {
        if (currentPage == 0) {
            notices.clear();
        }
        notices.addAll(noticeStore.getNotices(MyApplication.getUser().getUid(), currentPage));
        adapter.notifyDataSetChanged();
        // Pagination is checked against the new size before the empty view is toggled.
        updatePagination();
        if (notices.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Page count and footer follow one rule: more stored notices than shown means advance the
     * page, set hasNextPage and show the footer, otherwise hide the footer and stop paging.
     */
    private void updatePagination() {
        if (totalCount > notices.size()) {
            currentPage += 1;
            hasNextPage = true;
            showFooter();
        } else {
            hideFooter();
            hasNextPage = false;
        }
        log((new StringBuilder("mTotal = ")).append(totalCount).toString());
    }

    private void showFooter() {
        int size = listView.getFooterViewsCount();
        log((new StringBuilder("addFooter size = ")).append(size).
                append(" vFooter = ").append(footerView).toString());
        // Adding only when no footer is present keeps the footer from being added twice.
        if (size == 0) {
            listView.addFooterView(footerView);
        }

    }

    private void hideFooter() {
        int size = listView.getFooterViewsCount();
        log((new StringBuilder("footer_size = ")).append(size).toString());
        if (size > 0) {
            // A failed removal is caught, and its message goes to log, whose body is empty.
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                log((new StringBuilder("e = ")).append(e.toString()).toString());
            }

        }
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The back key exits through goBack, the same path as the back button, and returning true
        // consumes the key.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keycode, event);
        }
    }

    private void onNoticeClicked(Notice notice) {
        log((new StringBuilder("id = ")).append(notice.getId()).append(" notice.getSt_local() = ").
                append(notice.getSt_local()).toString());
        // Only a local status of "0" counts as unread. Tapping a notice that is already read
        // changes nothing.
        if (notice.getSt_local().equals("0")) {
            notice.setSt_local("1");
            noticeStore.updateNotice(notice);
            markNoticeRead(notice);
            decrementUnread();
        }
    }

    private void decrementUnread() {
        unreadCount -= 1;
        updateTitle();
        // Redrawing the rows shows the read colours for the notice just changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the notice id as msgids. On success the server-side status st is set to "1" and
     * stored. Every failure callback does nothing, so st stays as it was while st_local is already
     * "1".
     */
    private void markNoticeRead(final Notice notice) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msgids", notice.getId());
        apiClient.get(ApiUrls.markMessageReadPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onException(Exception e) {

            }

            @Override
            public void onFailure(String str) {

            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onServiceError() {
            }

            @Override
            public void onSuccess(String str) {
                notice.setSt("1");
                noticeStore.updateNotice(notice);
            }
        });
    }

    /**
     * The adapter set-up uses listView, and the pull-to-refresh set-up makes listView pullable and
     * sends pulls to onRefreshStarted.
     */
    private void initServices() {
        hasNextPage = false;
        apiClient = new DialogApiClient(this);
        initAdapter();
        noticeStore = OfflineDataStore.getInstance(this);
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
                .options(uk.co.senab.actionbarpulltorefresh.library.Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build())
                .theseChildrenArePullable(listView)
                .listener(this).setup(pullLayout);
    }

    private void initAdapter() {
        // The adapter is built on the notices list itself, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new CommonAdapter<Notice>(this, R.layout.listitem_secretary, notices) {
            @Override
            protected void convert(ViewHolder holder, final Notice notice, final int position) {
                bindTitle(holder, notice);
                bindContent(holder, notice, position);
                bindTime(holder, notice, position);
                bindType(holder, notice);
            }

            // Type values "0", "1" and "2" choose the label and background. Any other value leaves
            // the text and background as they were.
            private void bindType(ViewHolder holder, Notice notice) {
                TextView tvType = (TextView) holder.getView(R.id.tvMsgType);
                String type = notice.getT1();
                if (type.equals("0")) {
                    tvType.setText(R.string.my_msg_center_secretary_event);
                    AppUtils.setBackgroundKeepPadding(tvType, R.drawable.bg_msg_text_event);
                } else if (type.equals("1")) {
                    tvType.setText(R.string.my_msg_center_secretary_system);
                    AppUtils.setBackgroundKeepPadding(tvType, R.drawable.bg_msg_text_system);
                } else if (type.equals("2")) {
                    tvType.setText(R.string.my_msg_center_secretary_order);
                    AppUtils.setBackgroundKeepPadding(tvType, R.drawable.bg_msg_text_order);
                }
            }

            private void bindTime(ViewHolder holder, Notice notice, int position) {
                try {
                    // Notice times are in seconds and are multiplied by 1000 for milliseconds. A
                    // value that is not a number leaves the time text unchanged.
                    holder.setText(
                            R.id.tvMsgTime,
                            DateUtils.formatDate("yyyy-MM-dd HH:mm",
                                    Long.parseLong(notice.getTime()) * 1000));
                } catch (NumberFormatException e) {
                }
                TextView tvTime = (TextView) holder.getView(R.id.tvMsgTime);
                if (notice.getSt_local().equals("0")) {
                    tvTime.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    tvTime.setTextColor(getResources().getColor(R.color.text_read));
                }
                // This runs after the formatted date is set and may replace it with formatTime
                // text, or hide the view.
                bindTimeVisibility(tvTime, notice, position);
            }

            // The time is shown on the first item and wherever it is far enough from the previous item's time
            private void bindTimeVisibility(TextView tvTime, Notice notice, int position) {
                if (position == 0) {
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(DateUtils.formatTime(MsgCenterSecretaryActivity.this,
                            notice.getTime()));
                } else {
                    long diff = DateUtils.secondsBetween(notices.get(position - 1).getTime(), notice.getTime());
                    // A gap of exactly 300 from the previous notice hides the time, and a gap of
                    // 301 shows it.
                    if (diff > 300) {
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(DateUtils.formatTime(
                                MsgCenterSecretaryActivity.this, notice.getTime()));
                    } else {
                        tvTime.setVisibility(View.GONE);
                    }
                }
            }

            private void bindTitle(ViewHolder holder, Notice notice) {
                holder.setText(R.id.tvMsgTitle, notice.getT());
                TextView tvTitle = (TextView) holder.getView(R.id.tvMsgTitle);
                // Unread titles are drawn in black and read ones in the read colour, matching the
                // content and time colours.
                if (notice.getSt_local().equals("0"))
                    tvTitle.setTextColor(getResources().getColor(R.color.text_black));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.text_read));
            }

            private void bindContent(ViewHolder holder, Notice notice, final int position) {
                log("content = " + notice.getCt());
                TextViewFixTouchConsume tvMsgContent = (TextViewFixTouchConsume) holder.getView(R.id.tvMsgContent);
                if (notice.getSt_local().equals("0"))
                    tvMsgContent.setTextColor(getResources().getColor(R.color.text_black));
                else
                    tvMsgContent.setTextColor(getResources().getColor(R.color.text_read));
                // The content is parsed as HTML, and the click movement method lets the link spans
                // receive taps.
                tvMsgContent.setText(Html.fromHtml(notice.getCt()));
                tvMsgContent.setMovementMethod(new TextViewFixTouchConsume.ClickSpanMovementMethod());
                CharSequence text = tvMsgContent.getText();
                if (text instanceof Spannable) {
                    log("text instanceof Spannable");
                    int len = text.length();
                    Spannable p = (Spannable) tvMsgContent.getText();
                    // The URL spans and their ranges are read from p before the copy's spans are
                    // cleared, and p keeps those ranges for the loop below.
                    final URLSpan[] urls = p.getSpans(0, len, URLSpan.class);
                    // Rebuild the spans: highlight extracted contacts and route links through the app
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.clearSpans();

                    // The HashSet removes repeated contacts, and each one is highlighted at the
                    // place where indexOf first finds it.
                    Set<String> numbers = new HashSet<>(AppUtils.extractContacts(text.toString()));
                    for (String number : numbers) {
                        int start = text.toString().indexOf(number);
                        int end = start + number.length();
                        log("String  = " + number + " start = " + start + " end = " + end);
                        ssb.setSpan(new HighlightSpan(number, MsgCenterSecretaryActivity.this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Each HTML link is replaced by a ClickableUrlSpan over the same range, so
                    // link taps are handled inside this activity.
                    for (URLSpan url : urls) {
                        log("url = " + url.getURL());
                        ssb.setSpan(
                                new ClickableUrlSpan(
                                        MsgCenterSecretaryActivity.this,
                                        url.getURL(),
                                        new ClickableUrlSpan.UrlClickListener() {
                                            @Override
                                            public void onUrlClick(Activity paramAnonymous2Activity, String url) {
                                                log("url = " + url);
                                                // A tap on a link also marks the notice at the
                                                // captured position as read.
                                                Notice notice = notices.get(position);
                                                onNoticeClicked(notice);
                                                Intent intent = AppUtils.getIntentForUrl(MsgCenterSecretaryActivity.this, url, true);
                                                // When getIntentForUrl returns null, no activity is
                                                // started.
                                                if (intent != null) {
                                                    AppUtils
                                                            .startActivitySlideIn(
                                                                    MsgCenterSecretaryActivity.this,
                                                                    intent);
                                                }
                                            }
                                        }), p.getSpanStart(url),
                                p.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvMsgContent.setText(ssb);
                }
            }
        };
        // The footer is inflated once and added before setAdapter. showFooter and hideFooter then
        // add and remove this same instance.
        footerView = getLayoutInflater().inflate(R.layout.footer, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    private void requestNotices() {
        // The call is skipped while a request is open or no user is signed in.
        if ((!loading) && (MyApplication.getUser() != null)) {
            loading = true;
            String latestMsgTime = AppPrefs.getPushLatestMsgTime(this, (MyApplication.getUser()).getUid());
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.getUser().getUid());
            map.put("since", latestMsgTime);
            apiClient.get(ApiUrls.latestMessagePath, map, responseCallback);
        }
    }

    @Override
    public void onRefreshStarted(View paramView) {
        requestNotices();
    }

}
