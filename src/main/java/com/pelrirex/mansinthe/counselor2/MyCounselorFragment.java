/*
 * Shows one counselor: a header with name, avatar, specialties, service days and a remote menu of
 * functions, above a list of that counselor's events that is filled in pages from a local cache
 * and from the feeds API. init must run before bindCounselor, because it creates the cache, the
 * requester, the header views and the adapter that binding uses. Paging is a small state machine:
 * dataType picks the source for the next scroll-to-end load, while hasNextOffline, hasNextOnline
 * and hasDataChange decide whether to stay on that source, switch to the other one, or stop at
 * END. The sections list keeps timestamp ranges (top/bottom) that still have to be fetched online,
 * and it is saved to the cache after each change. Pull-to-refresh fetches the counselor summary
 * again, rebinds the header and reloads events from the start.
 */
package com.pelrirex.mansinthe.counselor2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.FullImgActivity_;
import com.pelrirex.mansinthe.activities.HistoryRecordsActivity_;
import com.pelrirex.mansinthe.data.UserId;
import com.pelrirex.mansinthe.db.CounselorEvent;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModel;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModelData;
import com.pelrirex.mansinthe.model.mycounselor.CounselorEventSection;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorEvent;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorEventData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorSummary;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.ExploreNavigator;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.span.ClickableUrlSpan;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.FooterView;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.views.TextViewFixTouchConsume;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyCounselorFragment extends Fragment implements OnRefreshListener {

    ImageView shareImage;

    ListView listView;

    RelativeLayout titleBar;

    TextView titleText;

    PullToRefreshLayout refreshLayout;

    LinearLayout stickyBar;

    private FooterView footerView;

    private ExploreNavigator functionLoader;

    private CommonAdapter<CounselorEvent> eventAdapter;

    private Button chatButton;
    private Button detailButton;
    private TextView nameText;
    private TextView goodAtText;
    private ItemText servicesItem;
    private TextView eventTitleText;

    private CircleImageView avatarView;
    private LinearLayout configContainer;
    private LinearLayout emptyEventLayout;
    private ProgressBar configProgress;
    /**
     * Ranges of events still to fetch online. New ranges are inserted at index 0, and lastSection
     * reads index 0. The list is reloaded from the cache whenever events is empty in loadEvents,
     * and written back at the end of updateSections.
     */
    private List<CounselorEventSection> sections = new ArrayList<>();

    /**
     * Source used when the list is scrolled to its end. END means neither source has more, so
     * further scrolls only show a toast.
     */
    private enum DataSource {
        ONLINE, OFFLINE, END
    }

    private OfflineDataStore eventCache;

    /**
     * Zero-based offline page of 10 events. It is reset to 0 when the last page is reached or on a
     * forced load.
     */
    private int pageIndex = 0;
    /**
     * Set by updateLoadState when the current source is used up but the other source may still
     * hold events. The scroll listener reads it to decide between switching source and going to
     * END.
     */
    private boolean hasDataChange = false;
    private boolean hasNextOffline = false;
    private boolean hasNextOnline = false;
    private DataSource dataType = DataSource.OFFLINE;

    /**
     * Stops a second online request from starting while one is in flight. Every callback of that
     * request clears it.
     */
    private boolean requesting = false;

    private DialogApiClient requester;

    private MyCounselorsDataItem counselor;

    /**
     * "-1" marks that the last load continued an existing section (any offline load, or an online
     * continuation). Otherwise updateCursors sets it to the first event's time, or "0" when the
     * list was empty, to serve as the bottom of a new section.
     */
    private String addSectionBottomTag = "0";
    /**
     * Time of the last event in the most recent from-start page, or "-1" when that page was empty.
     * It is used as the top of a new section.
     */
    private String addSectionTopTag = "0";
    /**
     * Cursor passed to the cache's count and load queries. After an online continuation it becomes
     * the time of the last event in events.
     */
    private String sinceTime = "0";

    /**
     * Maps an adapter position to the day label of the first row bound for that day. Only
     * resetAndReload clears it.
     */
    private Map<Integer, String> timeLabels = new HashMap<>();

    final List<String> gridImages = new ArrayList<>();

    /**
     * The backing list of eventAdapter. Every change to it is followed by notifyEventsChanged.
     */
    private List<CounselorEvent> events = new ArrayList<>();
    
    /**
     * When true, the next online request asks for events newer than the first loaded event instead
     * of continuing the first section. It is cleared after a successful response.
     */
    private boolean loadFromStart = false;

    void init() {
        initAll();
    }

    /**
     * initLoaders must come first, because it creates eventCache and requester. initViews adds the
     * header and footer before setAdapter, which ListView requires on platform versions before
     * 4.4.
     */
    private void initAll() {
        initLoaders();
        initViews();
        setupScrollListener();
    }

    // debug logging is disabled
    private void log(String msg) {
    }

    /**
     * Passing refresh as true makes both the function menu and the events load again, and clears
     * any events already in the list.
     */
    public void bindCounselor(MyCounselorsDataItem item, boolean refresh) {
        counselor = item;
        log(" name = " + counselor.getName());
        bindHeader();
        loadFunctions(refresh);
        loadEvents(refresh);
    }

    private void bindHeader() {
        bindName();
        bindAvatar();
        bindInfo();
    }

    private void bindName() {
        titleText.setText(counselor.getName());
    }

    void openProfile() {
        AppUtils.shareToWeixin(getActivity(), null, counselor.getUid());
    }

    private void bindAvatar() {
        ImageUtils.displayIcon(counselor.getAvatar(), avatarView, R.drawable.ic_avatar_default);
    }

    private void bindInfo() {
        nameText.setText(counselor.getName());
        goodAtText.setText(counselor.getBeGoodAt());
        bindServiceDays();
    }

    /**
     * Fills the service-days row from the pronoun for the counselor's sex and the day count. An
     * empty day count is shown as "0". The same pronoun also goes into the event section title.
     */
    private void bindServiceDays() {
        String title = AppUtils.getPronoun(getActivity(), counselor.getSex());
        String days = null;
        if (!TextUtils.isEmpty(counselor.getDays())) {
            days = counselor.getDays();
        } else {
            days = "0";
        }

        String serviceDays = getString(R.string.my_counselor_service_days, title, days);
        log("service_days = " + serviceDays);
        servicesItem.setTitle(serviceDays);

        TextView textview = servicesItem.getTextViewTitle();
        textview.setTextSize(16);
        textview.setTextColor(getResources().getColor(R.color.black_text_chat));
        textview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_service_days, 0, 0, 0);
        textview.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(), 10));
        eventTitleText.setText(getString(R.string.my_counselor_event_title, title));
    }

    /**
     * Removes the items from an earlier load first, so the container holds exactly one item per
     * menu entry.
     */
    private void showFunctions(ExploreConfigModel cf) {
        configProgress.setVisibility(View.GONE);
        configContainer.setVisibility(View.VISIBLE);
        configContainer.removeAllViews();
        List<ExploreConfigModelData.ListEntity> menus = cf.getData().getList();
        int size = menus.size();
        for (int i = 0; i < size; i++) {
            addFunctionItem(menus.get(i));
        }
    }

    private void addFunctionItem(final ExploreConfigModelData.ListEntity entity) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_function, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView icon = (ImageView) view.findViewById(R.id.ivFunctionIcon);
        TextView name = (TextView) view.findViewById(R.id.tvFunctionName);
        name.setText(entity.getTitleShort());

        loadFunctionIcon(icon, entity);
        // Clicks on the item are handled by the ExploreNavigator created by the latest
        // loadFunctions call.
        functionLoader.bindEntryClick(view, entity);
        configContainer.addView(view, params);
    }

    /**
     * With no icon2 URL, the icon is chosen from the entry type. Otherwise the remote image is
     * loaded and the view stays invisible until it has finished, and also stays invisible if the
     * load fails or is cancelled.
     */
    private void loadFunctionIcon(final ImageView icon, ExploreConfigModelData.ListEntity entity) {
        if (TextUtils.isEmpty(entity.getIcon2())) {
            functionLoader.setTypeIcon(icon, entity.getType());
        } else {
            ImageUtils.displayImageWithListener(entity.getIcon2(), icon, 0, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    icon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    icon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    icon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    icon.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * A new ExploreNavigator is created for each call with the current counselor. The progress bar
     * replaces the container while loading. On failure the container comes back with whatever
     * items it already held.
     */
    private void loadFunctions(boolean forceLoad) {
        functionLoader = new ExploreNavigator(getActivity(), counselor);
        functionLoader.loadExploreConfig(new ExploreNavigator.ExploreConfigCallback() {

            @Override
            public void onLoadStart() {
                configProgress.setVisibility(View.VISIBLE);
                configContainer.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {
                configProgress.setVisibility(View.GONE);
                configContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess(ExploreConfigModel cf) {
                showFunctions(cf);
            }

        }, forceLoad);
    }

    /**
     * A forced call clears the list and resets the offline cursor and page. When the list is
     * empty, sections are reloaded from the cache and the cached events are counted. If any are
     * cached, paging starts offline; if not, it starts online from the beginning. A call that is
     * not forced while events are already shown does nothing.
     */
    private void loadEvents(boolean force) {
        if (force) {
            events.clear();
            sinceTime = "0";
            pageIndex = 0;
        }
        if (events.size() == 0) {
            sections.clear();
            sections.addAll(eventCache.getCounselorEvents(counselor.getUid()));
            logSections(sections);
            // Counts this counselor's cached events using sinceTime and the top of the first
            // section ("0" when there are no sections) as the range arguments.
            long count = eventCache.countCounselorEvents(counselor.getUid(), sinceTime, sections.size() == 0 ? "0"
                    : sections.get(0).getTop());
            log("count = " + count);
            if (count > 0) {
                setDataType(DataSource.OFFLINE);
                loadOfflineEvents();
            } else {
                loadFromStart = true;
                setDataType(DataSource.ONLINE);
                loadOnlineEvents();
            }
        }
    }

    private void logSections(List<CounselorEventSection> sec) {
        if (sec != null) {
            log("mGetDataType = " + dataType + " mSections = " + sec.size());
            int size = sec.size();
            for (int i = 0; i < size; i++) {
                // The argument is built even though log does nothing, so top is always parsed. It
                // is read as epoch seconds and multiplied by 1000 for millisecond formatting.
                log("logSection i = " + i + " top = "
                        + DateUtils.formatDate("yyyy/MM/dd HH:mm", Long.parseLong(sec.get(i).getTop().trim()) * 1000)
                        + " bottom = " + sec.get(i).getBottom());
            }
        }
    }

    private void notifyEventsChanged() {
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * Every offline load marks the state as continuing an existing section ("-1"). The cache then
     * returns page pageIndex together with a total count.
     */
    private void loadOfflineEvents() {
        addSectionBottomTag = "-1";
        eventCache.loadCounselorEvents(counselor.getUid(), pageIndex, sinceTime, sections.size() == 0 ? "0" : sections
                .get(0).getTop(), new OfflineDataStore.CounselorEventsCallback() {

            @Override
            public void onCounselorEventsLoaded(final int count, final List<CounselorEvent> list) {
                // Image URLs are stored apart from the events in the cache, so they are attached
                // to each event before it is shown.
                attachImages(list);
                // The list and the adapter are only changed inside this runnable, which the list
                // view runs 200 ms after the cache callback.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        events.addAll(list);
                        log("getMyCounselorEventOffline mList  = " + events.size());
                        notifyEventsChanged();
                        updatePaging(count, list.size());
                        updateLoadState();
                    }

                }, 200);
            }

            private void attachImages(List<CounselorEvent> list) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setImgs(eventCache.getCounselorEventImgUrls(list.get(i).getId()));
                }
            }

            // Example with count 25: page 0 returns 10 and 25 is not 10, so pageIndex becomes 1.
            // Page 1 returns 10 and 25 is not 20, so pageIndex becomes 2. Page 2 returns 5, which
            // is fewer than 10, so paging ends. With count 20, page 1 returning 10 ends paging
            // because 20 equals (1+1)*10.
            private void updatePaging(int count, int n) {
                if (n < 10) {
                    hasNextOffline = false;
                    pageIndex = 0;// last page has now been loaded
                } else {
                    if (count == (pageIndex + 1) * 10) {
                        hasNextOffline = false;
                        pageIndex = 0;// last page has now been loaded
                    } else {
                        hasNextOffline = true;
                        pageIndex += 1;
                        // more than (pageIndex + 1) * 10 cached events means
                        // there are more pages to load
                    }
                }
            }
        });
    }

    /**
     * Decides footer visibility and hasDataChange. When offline is used up, remaining sections
     * mean online may still fill gaps. When online is used up, cached events still in range mean
     * offline has more. In either case the footer stays and hasDataChange is set. The empty-state
     * layout is shown only when no events are loaded.
     */
    private void updateLoadState() {
        logSections(sections);
        hasDataChange = false;
        if (dataType == DataSource.OFFLINE) {
            if (hasNextOffline) {
                showFooter();
            } else {
                if (sections.size() == 0) {
                    hasDataChange = false;
                    hideFooter();
                } else {
                    hasDataChange = true;
                    showFooter();
                }
            }
        } else if (dataType == DataSource.ONLINE) {
            if (hasNextOnline) {
                showFooter();
            } else {
                if (eventCache.countCounselorEvents(counselor.getUid(), sinceTime,
                        sections.size() == 0 ? "0" : sections.get(0).getTop()) == 0) {
                    hasDataChange = false;
                    hideFooter();
                } else {
                    hasDataChange = true;
                    showFooter();
                }
            }

        }
        
        if(events.size() > 0) {
            emptyEventLayout.setVisibility(View.GONE);
        } else {
            emptyEventLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A from-start request sends since equal to the first event's time, or "0" for an empty list.
     * A continuation uses the first section: before is its top unless that top is "0", and since
     * is its bottom. For example, a section with top "200" and bottom "100" gives before=200 and
     * since=100. With no sections, only since=0 is sent.
     */
    private Map<String, String> buildEventParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", counselor.getUid());
        if(loadFromStart) {
            if(events.size() > 0) {
                params.put("since", events.get(0).getTime()); 
            } else {
                params.put("since", "0");
            }
            
        } else {
            CounselorEventSection last = lastSection();
            if (last != null && !last.getTop().equals("0")) {
                params.put("before", last.getTop());
            }

            if (last != null) {
                params.put("since", last.getBottom());
            } else {
                params.put("since", "0");
            }
        }
        
        return params;
    }

    /**
     * Only one request runs at a time. Each outcome clears the guard and stops the pull-to-refresh
     * animation.
     */
    private void loadOnlineEvents() {
        if (requesting) {
            return;
        }

        requesting = true;
        Map<String, String> params = buildEventParams();
        requester.get(ApiUrls.feedsPath, params, new ApiClient.ApiCallback() {

            @Override
            public void onServiceError() {
                requesting = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onNoNetwork() {
                requesting = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onException(Exception e) {
                requesting = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onFailure(String response) {
                requesting = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                requesting = false;
                refreshLayout.setRefreshComplete();
                final MyCounselorEvent event = AppUtils.fromJson(response, MyCounselorEvent.class);
                // updateCursors runs before events changes, so the bottom cursor captures the time
                // of the old first event. An empty page only informs the user. A page of 10 or
                // more replaces the list, and may record the gap between it and the old events as
                // a new section. A smaller page is prepended with no new section.
                if(loadFromStart) {
                    updateCursors(event);
                    int size = event.getData().getList().size();
                    if(size == 0) {
                        if (events.size() > 0) {
                            ToastUtil.showToast(getActivity(), R.string.no_more_new_data);
                        } else {
                            hideFooter();
                            emptyEventLayout.setVisibility(View.VISIBLE);
                        }
                    } else if(size >= 10) {
                        events.clear();
                        events.addAll(event.getData().getList());   
                        updateHasNext(event.getData());
                        updateSections();
                    } else {
                        events.addAll(0, event.getData().getList());
                    }
                    loadFromStart = false;
                } else {
                    // Continuation: the page is appended after the existing events, and
                    // updateSections then moves or removes the first section.
                    addSectionBottomTag = "-1";
                    events.addAll(event.getData().getList());
                    updateHasNext(event.getData());
                    updateSections();
                }

                
                // After a from-start load the cursor is not "-1", so the load state is updated
                // only when more online data is expected. In that case the source is also switched
                // to ONLINE.
                if (addSectionBottomTag.equals("-1")) {
                    updateLoadState();
                } else if (hasNextOnline) {
                    setDataType(DataSource.ONLINE);
                    updateLoadState();
                }

                notifyEventsChanged();
                // The received page is written to the cache for this counselor on a separate
                // thread, so the write happens off the UI thread.
                if (event != null && event.getData() != null) {// cache the list
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            eventCache.saveCounselorEventsForUser(counselor.getUid(), event.getData().getList());
                        }
                    }).start();
                }
            }

            // Only an endOfSegment of exactly "1" ends online paging. An empty value or any other
            // value means more pages follow.
            private void updateHasNext(MyCounselorEventData data) {
                if (TextUtils.isEmpty(data.getEndOfSegment()) || !data.getEndOfSegment().equals("1")) {
                    hasNextOnline = true;
                } else {
                    hasNextOnline = false;
                }
            }
        });

    }

    /**
     * Example: old first event time "500" and a new page whose last event time is "300" give a
     * bottom of "500" and a top of "300", which is the range between the new page and the old
     * list.
     */
    private void updateCursors(MyCounselorEvent event) {
        if (events.size() == 0) {
            addSectionBottomTag = "0";
        } else {
            addSectionBottomTag = events.get(0).getTime();
            // update the begin value
        }

        int size = event.getData().getList().size();
        if (size == 0) {
            addSectionTopTag = "-1";
        } else {
            addSectionTopTag = event.getData().getList().get(size - 1).getTime();
            // update the end value
        }

    }
    
    /**
     * On a continuation, sinceTime becomes the last event's time. If more online pages follow, the
     * first section's top moves down to that time; if not, the section is removed as fully
     * fetched. On a from-start page, a new section is added only when more pages follow. The
     * section list is saved in every case.
     */
    private void updateSections() {
        log(" updateSection mAddSectionBottomTag = " + addSectionBottomTag + " mAddSectionTopTag = "
                + addSectionTopTag + " mHasNextOnline = " + hasNextOnline);
        if (addSectionBottomTag.equals("-1")) {// this means we have loaded an
            // existing section, maybe update
            // the top value of that section
            CounselorEventSection section = lastSection();
            int size = events.size();
            sinceTime = events.get(size - 1).getTime();// this is the new end
            // value to use for later
            // query
            if (hasNextOnline) {
                log("updateSection size = " + size);
                section.setTop(sinceTime);// now the section has now grown
                // larger
            } else if (section != null) {
                sections.remove(section);// the section has been fully loaded
            }

        } else {// this means we have loaded a new page of contents, we
            // need to create a new section only if there are more
            // pages to load
            if (hasNextOnline) {
                CounselorEventSection section = new CounselorEventSection();
                section.setTop(addSectionTopTag);
                section.setBottom(addSectionBottomTag);
                sections.add(0, section);
            }
        }
        eventCache.saveCounselorEvents(sections, counselor.getUid());
    }

    /**
     * Returns index 0, where updateSections inserts new sections, or null when there are none.
     */
    private CounselorEventSection lastSection() {
        return sections.size() == 0 ? null : sections.get(0);
    }

    private void setDataType(DataSource type) {
        dataType = type;
    }

    /**
     * The title bar starts to fade in once the header has scrolled 120dp, and reaches full opacity
     * 26 pixels later. For example, at density 2, 120dp is 240px, so a headerScroll of 253 gives
     * 13/26*255 = 127. The title text appears when alpha is above 30, which is from 4 px past the
     * start (39).
     */
    private void updateTitleAlpha(int headerScroll) {
        int startScroll = headerScroll - AppUtils.dpToPx(getActivity(), 120);
        ColorDrawable background = new ColorDrawable(getResources().getColor(R.color.bg_title));
        int alpha;
        if (startScroll == 0 || startScroll < 0) {
            alpha = 0;
        } else {
            alpha = (int) ((double) startScroll / 26 * 255);

            if (alpha > 255) {
                alpha = 255;
            }
        }
        background.setAlpha(alpha);

        if (alpha > 30) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        titleBar.setBackgroundDrawable(background);
    }

    /**
     * On idle with the bottom row visible, the next load depends on dataType. If the current
     * source has more, it loads again. If that source is used up but hasDataChange is set, it
     * switches to the other source. Otherwise it moves to END, where each later scroll shows a "no
     * more" toast when events exist.
     */
    private void setupScrollListener() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    log("SCROLL_STATE_IDLE");
                    log((view.getLastVisiblePosition()) + "==" + view.getCount() + " firstPosition = "
                            + view.getFirstVisiblePosition() + " getHeight = " + listView.getChildAt(0).getHeight()
                            + " getTop = " + listView.getChildAt(0).getTop() + " mHasNextOffline = " + hasNextOffline
                            + " mHasNextOnline " + hasNextOnline + " mGetDataType " + dataType + " mHasDataChange "
                            + hasDataChange);
                    // getCount includes the header and the footer when it is attached, so this
                    // checks that the very last row is visible.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (dataType == DataSource.OFFLINE) {

                            if (hasNextOffline) {
                                loadOfflineEvents();
                            } else {

                                if (hasDataChange) {
                                    setDataType(DataSource.ONLINE);
                                    loadOnlineEvents();
                                } else {
                                    setDataType(DataSource.END);
                                }

                            }

                        } else if (dataType == DataSource.ONLINE) {

                            if (hasNextOnline) {
                                loadOnlineEvents();
                            } else {

                                if (hasDataChange) {
                                    setDataType(DataSource.OFFLINE);
                                    loadOfflineEvents();
                                } else {
                                    setDataType(DataSource.END);
                                }

                            }

                        }  else if (dataType == DataSource.END) {
                            if(events.size() > 0) {
                                ToastUtil.showToast(getActivity(), R.string.no_more_data);
                            }
                            
                        }

                    }
                    break;
                }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header is the first visible item, its negated top is how far it has
                // scrolled. Past the header, 1000 is passed so the title bar is shown fully
                // opaque.
                if (firstVisibleItem == 0) {// first item

                    if (listView.getChildAt(0) != null) {
                        int headerScroll = -listView.getChildAt(0).getTop();

                        updateTitleAlpha(headerScroll);

                        updateStickyVisibility(headerScroll);

                    }
                } else {
                    updateTitleAlpha(1000);
                    stickyBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The sticky bar appears once the header has scrolled more than 145dp, and is hidden at or
     * before that point.
     */
    private void updateStickyVisibility(int headerScroll) {
        int lastScroll = headerScroll - AppUtils.dpToPx(getActivity(), 145);
        if (lastScroll == 0 || lastScroll < 0) {
            stickyBar.setVisibility(View.GONE);
        } else {
            stickyBar.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        shareImage.setVisibility(View.GONE);
        initHeaderViews();
        initFooter();
        initAdapter();
    }

    private void initFooter() {
        footerView = new FooterView(getActivity());
        footerView.setBackgroundResource(R.color.white);
        listView.addFooterView(footerView);
    }

    /**
     * hideFooter may have removed the footer, so it is added back before being shown.
     */
    private void showFooter() {
        int size = listView.getFooterViewsCount();
        log("addFooter size = " + size + " vFooter = " + footerView);
        if (size == 0) {
            listView.addFooterView(footerView);
        }
        footerView.show();
    }

    /**
     * With fewer than two events the footer is removed from the list completely. Otherwise it
     * stays attached and only hides its content. An exception from removal is caught and logged.
     */
    private void hideFooter() {
        if (events.size() < 2) {
            int size = listView.getFooterViewsCount();
            log("footer_size = " + size);
            if (size > 0) {
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception e) {
                    log("e = " + e.toString());
                }
            }
        } else {
            footerView.hide();
        }

    }

    private void initAdapter() {
        eventAdapter = new CommonAdapter<CounselorEvent>(getActivity(), R.layout.item_my_counselor_event, events) {

            @Override
            protected void convert(ViewHolder holder, CounselorEvent t, int position) {
                // The title is wrapped in brackets. A missing title becomes a single space, so
                // empty brackets still show.
                holder.setText(R.id.tvCounselorEventTitle, "【" + (TextUtils.isEmpty(t.getTitle()) ? " " : t.getTitle()) + "】");
                bindContent(holder, t);
                bindImages(holder, t);
                bindTime(holder, t, position);
                bindLink(holder, t);
            }

            // The HTML content is parsed, then rebuilt with every span cleared and each URLSpan
            // replaced by a ClickableUrlSpan over the same range. Only the link spans survive, so
            // other HTML styling is dropped. A tapped link opens the activity that AppUtils
            // resolves for its URL, if one is found.
            private void bindContent(ViewHolder holder, CounselorEvent t) {
                TextViewFixTouchConsume tv = (TextViewFixTouchConsume) holder.getView(R.id.tvCounselorEventContent);

                tv.setText(Html.fromHtml(!TextUtils.isEmpty(t.getContent()) ? t.getContent() : ""));
                tv.setMovementMethod(new TextViewFixTouchConsume.ClickSpanMovementMethod());

                CharSequence text = tv.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) tv.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans

                    for (URLSpan url : urls) {
                        log("url = " + url.getURL());
                        ClickableUrlSpan myURLSpan = new ClickableUrlSpan(getActivity(), url.getURL(),
                                new ClickableUrlSpan.UrlClickListener() {

                                    @Override
                                    public void onUrlClick(Activity activity, String url) {

                                        log("url = " + url);
                                        Intent i = AppUtils.getIntentForUrl(getActivity(), url, true);
                                        if (i != null) {
                                            AppUtils.startActivitySlideIn(getActivity(), i);
                                        }

                                    }

                                });
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(style);

                }

            }

            // At most four thumbnails are shown. cellSize keeps the full count, so with 6 images
            // the fourth cell (position 3) shows the "more" overlay. With 4 or fewer, no overlay
            // is shown. Tapping a cell opens the full-image viewer with the complete list at that
            // position.
            private void bindImages(ViewHolder holder, final CounselorEvent t) {
                int size = 0;
                // gridImages is a new list for each bound row, and that row's grid adapter keeps a
                // reference to it.
                final List<String> gridImages = new ArrayList<>();
                if (t.getImgs() != null) {
                    if (t.getImgs().size() > 4) {
                        gridImages.addAll(t.getImgs().subList(0, 4));
                    } else {
                        gridImages.addAll(t.getImgs());
                    }
                }

                if (t.getImgs() != null) {
                    size = t.getImgs().size();
                }

                if (size > 0) {
                    holder.setVisibility(R.id.gvCounselorEventImgs, View.VISIBLE);
                    GridView gv = (GridView) holder.getView(R.id.gvCounselorEventImgs);
                    final int cellSize = size;
                    gv.setAdapter(new CommonAdapter<String>(getActivity(), R.layout.item_counselor_event_img, gridImages) {

                        @Override
                        protected void convert(ViewHolder holder, String t, int position) {
                            ImageView pic = (ImageView) holder.getView(R.id.ivCounselorAvatar);
                            ImageView more = (ImageView) holder.getView(R.id.ivCounselorAvatarMore);
                            ImageUtils.displayIcon(t, pic, R.drawable.img_default);
                            if (position < 3) {
                                more.setVisibility(View.GONE);
                            } else if (position == 3) {
                                if (cellSize > 4) {
                                    more.setVisibility(View.VISIBLE);
                                } else {
                                    more.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> popView, View view, int position, long id) {
                            startActivity(FullImgActivity_.newIntentBuilder(getActivity()).withPosition(position)
                                    .withImages(t.getImgs()).build());
                            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    });
                } else {
                    holder.setVisibility(R.id.gvCounselorEventImgs, View.GONE);
                }
            }

            // The link row is hidden when there is no ext title. When it is shown, tapping it
            // opens the activity that AppUtils resolves for the ext link, if any.
            private void bindLink(ViewHolder holder, final CounselorEvent t) {
                if (TextUtils.isEmpty(t.getExtTitle())) {
                    holder.setVisibility(R.id.tvCounselorEventLink, View.GONE);
                    holder.setText(R.id.tvCounselorEventLink, t.getExtTitle());
                } else {
                    holder.setVisibility(R.id.tvCounselorEventLink, View.VISIBLE);
                    holder.setText(R.id.tvCounselorEventLink, t.getExtTitle());
                    holder.getView(R.id.tvCounselorEventLink).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = AppUtils.getIntentForUrl(getActivity(), t.getExtLink(), true);

                            if (i != null) {
                                AppUtils.startActivitySlideIn(getActivity(), i);
                            }

                        }
                    });
                }

            }

            // A row that starts a day shows the label and the parent marker. Other rows of the
            // same day show only the child marker.
            private void bindTime(ViewHolder holder, CounselorEvent t, int position) {
                String time = computeTimeLabel(t.getTime(), position);

                holder.setVisibility(R.id.tvCounselorEventTime, !TextUtils.isEmpty(time) ? View.VISIBLE : View.INVISIBLE);
                holder.setVisibility(R.id.ivCounselorEventTopChild, TextUtils.isEmpty(time) ? View.VISIBLE : View.INVISIBLE);
                holder.setVisibility(R.id.ivCounselorEventTopParent, !TextUtils.isEmpty(time) ? View.VISIBLE : View.INVISIBLE);

                bindTimeLabel(holder, time);
            }

            // "Today" and "Yesterday" appear as 22sp bold. Any other label has its first two
            // characters drawn at 26dip bold and the rest at 12dip.
            private void bindTimeLabel(ViewHolder holder, String time) {
                TextView timeText = (TextView) holder.getView(R.id.tvCounselorEventTime);
                if (!TextUtils.isEmpty(time)) {
                    if (time.equals(getString(R.string.today)) || time.equals(getString(R.string.yesterday))) {
                        timeText.setTextSize(22f);
                        timeText.setTypeface(null, Typeface.BOLD);
                        timeText.setText(time);

                    } else {
                        timeText.setTypeface(null, Typeface.NORMAL);
                        SpannableString spannableString = new SpannableString(time);
                        spannableString.setSpan(new AbsoluteSizeSpan(26, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 2, time.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeText.setText(spannableString);
                    }

                } else {
                    timeText.setText("");
                }
            }

            // The day label is returned only for the position first recorded for that day.
            // Example: if rows 0 and 1 are both "Today" and row 0 binds first, timeLabels gets
            // 0→Today, row 1 gets "", and rebinding row 0 returns "Today" again. The recorded
            // position depends on which row bound first.
            private String computeTimeLabel(String timestamp, int position) {
                int sectionPos = -1;
                String day = DateUtils.formatRelativeDate(timestamp, getActivity());
                for (Iterator<Map.Entry<Integer, String>> it = timeLabels.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<Integer, String> entry = it.next();
                    sectionPos = entry.getValue().equals(day) ? entry.getKey() : sectionPos;
                }
                if (sectionPos == -1) {
                    // first item showing this day label
                    timeLabels.put(position, day);
                } else {
                    day = sectionPos == position ? day : "";
                }

                return day;
            }
        };
        listView.setAdapter(eventAdapter);
    }

    /**
     * The content header is inflated and added as a list header. All header widgets are looked up
     * from it, so they exist only after this has run.
     */
    private void initHeaderViews() {
        View headerContentView = getActivity().getLayoutInflater().inflate(R.layout.header_mycounselor_content, null);
        listView.addHeaderView(headerContentView);

        chatButton = (Button) headerContentView.findViewById(R.id.btnCounselorChatOnline);
        detailButton = (Button) headerContentView.findViewById(R.id.btnCounselorDetail);
        nameText = (TextView) headerContentView.findViewById(R.id.tvCounselorName);
        eventTitleText = (TextView) headerContentView.findViewById(R.id.tvMyCounselorEventTitle);
        goodAtText = (TextView) headerContentView.findViewById(R.id.tvCounselorGoodAt);
        avatarView = (CircleImageView) headerContentView.findViewById(R.id.civAvatar);
        configContainer = (LinearLayout) headerContentView.findViewById(R.id.llCounselorConfig);
        emptyEventLayout = (LinearLayout) headerContentView.findViewById(R.id.llCounselorEventEmpty);
        configProgress = (ProgressBar) headerContentView.findViewById(R.id.pbHeaderFunctions);
        servicesItem = (ItemText) headerContentView.findViewById(R.id.itCounselorServices);
        initHeaderClicks();
    }

    private void openHistory() {
        AppUtils.startActivitySlideIn(
                getActivity(),
                HistoryRecordsActivity_.intentBuilder(getActivity()).days(counselor.getDays()).uid(counselor.getUid())
                        .sex(counselor.getSex()).build());
    }

    private void initHeaderClicks() {
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openDetail();
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChat();
            }

        });
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openDetail();
            }

        });
        servicesItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openHistory();
            }

        });
    }

    /**
     * The phone number is passed to the chat screen only when it is not empty.
     */
    void openChat() {
        if (counselor != null) {
            if (TextUtils.isEmpty(counselor.getPhone())) {
                AppUtils.startActivitySlideIn(
                        getActivity(),
                        ChatActivity_.createIntentBuilder(getActivity()).avatar(counselor.getAvatar()).uid(counselor.getUid())
                                .name(counselor.getName()).build());
            } else {
                AppUtils.startActivitySlideIn(
                        getActivity(),
                        ChatActivity_.createIntentBuilder(getActivity()).avatar(counselor.getAvatar()).uid(counselor.getUid())
                                .name(counselor.getName()).phone(counselor.getPhone()).build());
            }

        }

    }

    /**
     * Only the avatar, name and uid are copied into the item passed to the detail screen.
     */
    void openDetail() {
        if (counselor != null) {
            CounselorDataItem c = new CounselorDataItem();
            c.setAvatar(counselor.getAvatar());
            c.setName(counselor.getName());
            c.setUid(counselor.getUid());
            AppUtils.startActivitySlideIn(getActivity(),
                    CounselorDetailActivity_.createIntentBuilder(getActivity()).withCounselor(c).build());
        }
    }

    /**
     * The EventBus registration made here is undone in onDestroyView. Pull-to-refresh is attached
     * to the list view only and reports to this fragment.
     */
    private void initLoaders() {
        EventBus.getInstance().register(this);
        requester = new DialogApiClient(getActivity());
        ActionBarPullToRefresh
            .from(getActivity())
            .options(
                    Options.create().headerLayout(
                            R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory()).build())
                    .theseChildrenArePullable(listView)
                    .listener(this).setup(refreshLayout);

        eventCache = OfflineDataStore.getInstance(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onRefreshStarted(View arg0) {
        if (counselor != null) {
            refreshCounselor(counselor.getUid());
        }

    }

    /**
     * A summary with data and a binding other than "0" replaces the counselor, which is then
     * cached under a key that includes the current user's uid. The header, menu and events are
     * then reloaded. In any other case a UserId event for this id is posted on the bus.
     */
    private void refreshCounselor(final String id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", id);
        requester.get(ApiUrls.summaryPath, params, new ApiClient.ApiCallback() {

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
            public void onFailure(String response) {
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                refreshLayout.setRefreshComplete();
                MyCounselorSummary summary = AppUtils.fromJson(response, MyCounselorSummary.class);
                if (summary != null && summary.getData() != null && !"0".equals(summary.getData().getBinding())) {
                    counselor = summary.getData();
                    try {
                        MyCounselor my = new MyCounselor();
                        MyCounselorData data = new MyCounselorData();
                        data.setConsultant(counselor);
                        my.setData(data);
                        eventCache.insertOrReplaceObject(my, "my_counselor_" + MyApplication.getUser().getUid(), "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bindHeader();
                    loadFunctions(true);
                    resetAndReload();
                } else {
                    EventBus.getInstance().post(new UserId(id));
                }

            }
        });
    }

    /**
     * Day labels are cleared so that positions are recomputed. The events already loaded are kept,
     * and the from-start request then prepends newer events to them or replaces them.
     */
    private void resetAndReload() {
        timeLabels.clear();
        loadFromStart = true;
        loadOnlineEvents();
    }

}
