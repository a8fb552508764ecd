/*
 * Shows one counselor's detail screen: a collapsible header with avatar, name, favor count and
 * bind/share controls above a ViewPager with four pages (profile, services, comments, and a
 * qualification web page), each switched by a tab. init() must run once the package-visible view
 * fields and counselorItem are assigned, because it wires pull-to-refresh, inflates the pages,
 * attaches adapters and installs listeners that use them. refreshCounselor() first fills the
 * header from the list item, then requests the full detail, caches it offline and binds it.
 * Services and comments load lazily when their tab is first shown and page further when the list
 * is scrolled to the bottom. Per-request loading flags and page counters are shared between the
 * loaders, updateLoadMore and the scroll listener.
 */
package com.pelrirex.mansinthe.counselor2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.AboutCounselorActivity_;
import com.pelrirex.mansinthe.activities.BindCounselorActivity_;
import com.pelrirex.mansinthe.activities.FullImgActivity_;
import com.pelrirex.mansinthe.activities.PhotosActivity_;
import com.pelrirex.mansinthe.activities.ProjectDetailActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.data.UserId;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.AlbumDataItem;
import com.pelrirex.mansinthe.model.Comment;
import com.pelrirex.mansinthe.model.CommentDataItem;
import com.pelrirex.mansinthe.model.CommentDataScore;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.CounselorDetail;
import com.pelrirex.mansinthe.model.CounselorDetailData;
import com.pelrirex.mansinthe.model.CounselorState;
import com.pelrirex.mansinthe.model.EventShare;
import com.pelrirex.mansinthe.model.ReviewTagDataItem;
import com.pelrirex.mansinthe.model.Service;
import com.pelrirex.mansinthe.model.ServiceDataItem;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.ScrollUtils;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.DragTopLayout;
import com.pelrirex.mansinthe.views.FooterView;
import com.pelrirex.mansinthe.views.MyWebView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Also the pull-to-refresh listener: a pull calls onRefreshStarted, which re-requests the
 * counselor detail.
 */
public class CounselorDetailFragment extends Fragment implements OnRefreshListener {
    private static final String TAG = CounselorDetailFragment.class.getSimpleName();

    ViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    private TextView[] tabTextViews;
    private ImageView[] tabIconViews;

    private CounselorState counselorState = null;
    /**
     * Raw body of the last successful detail response; an identical later response is skipped so
     * the screen is not rebound for unchanged data.
     */
    private String lastDetailJson = null;

    /**
     * The four page views in tab order; index i here matches tabTextViews[i] and tabIconViews[i],
     * and the pager adapter reads pages from this list.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Backing lists for the adapters are filled in place, so every adapter sees changes after
     * notifyDataSetChanged without being rebuilt.
     */
    private List<ServiceDataItem> services = new ArrayList<ServiceDataItem>();
    private List<CommentDataItem> comments = new ArrayList<CommentDataItem>();
    private List<ReviewTagDataItem> reviewTags = new ArrayList<ReviewTagDataItem>();
    /**
     * Big-image URLs built by buildAlbumUrls, kept index-parallel with albums so a thumbnail
     * position maps straight to its full-size URL.
     */
    private List<String> albumUrls = new ArrayList<String>();
    /**
     * Holds at most four album entries because bindAlbum trims the server list to the first four.
     */
    private ArrayList<AlbumDataItem> albums = new ArrayList<>();

    private EventShare shareInfo;
    private String imgUrlBase = null;
    /**
     * Total photo count reported by the server, which can exceed albums.size(); above four it
     * turns the fourth thumbnail into a "more" link.
     */
    private int albumTotal;
    /**
     * Thumbnail position opened in the full-image screen, used when that screen returns with
     * request code 1.
     */
    private int clickedAlbumIndex;

    private DialogApiClient requestHelper;
    private OfflineDataStore offlineCache;
    private DialogFactory dialogHelper;
    /**
     * Each flag is set when a request starts and cleared in every callback, so a second request of
     * the same kind is ignored while one is in flight.
     */
    private boolean loadingComments, loadingServices, loadingDetail;
    /**
     * Set by updateLoadMore when the server total exceeds the rows loaded so far; the scroll
     * listener only loads another page while it is true.
     */
    private boolean hasMoreComments, hasMoreServices;
    /**
     * Read once in initData, so a login that happens while this screen is open does not change tag
     * clicks or binding state here.
     */
    private boolean isLoggedIn;
    private Dialog unbindDialog;
    private PopupWindow morePopup;
    /**
     * Turned true by the web view's page-finished callback; selectTab stops reloading the
     * qualification page once it is set.
     */
    private boolean webLoaded = false;

    /**
     * Entry point that builds the whole screen; call it once, after the view fields and
     * counselorItem are in place.
     */
    void init() {
        initAll();
    }

    /**
     * Order matters: initData creates the dialog helper and request client, initViewState inflates
     * the pages and the tab arrays, and initListeners then attaches to the lists and tabs those
     * steps created.
     */
    private void initAll() {
        initData();
        initViewState();
        initListeners();
    }

    /**
     * Creates the helpers the rest of the class shares and wires pull-to-refresh onto the drag
     * layout.
     */
    private void initData() {
        dialogHelper = new DialogFactory(getActivity());
        isLoggedIn = MyApplication.getUser() != null;
        // Registration lets the @Subscribe methods receive events; onDestroyView unregisters to
        // pair with it.
        EventBus.getInstance().register(this);
        offlineCache = OfflineDataStore.getInstance(getActivity());
        requestHelper = new DialogApiClient(getActivity());
        // Only dragTopLayout is pullable; a completed pull calls onRefreshStarted on this
        // fragment.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build())
                .theseChildrenArePullable(dragTopLayout)
                .listener(this)
                .setup(pullToRefreshLayout);
        // Both dialogs depend on dialogHelper and the inflater, so they are built after the
        // helpers above.
        initUnbindDialog();
        initPopupMenu();
    }


    /**
     * 0 hides the back icon in initViewState; 1 makes a successful unbind rebind the header and
     * delete the cached binding. No other value is checked.
     */
    int bindMode = 0;

    private void initViewState() {
        headerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Dragging is off and the header collapses by 198 dp; the scroll and touch listeners feed
        // it scroll offsets instead.
        dragTopLayout.setDragEnabled(false).setCollapseOffset(-AppUtils.dpToPx(getActivity().getApplicationContext(), 198.0F)).setAutoCollapse(true);
        headerTitle.setText("");
        if (bindMode == 0) {
            backIcon.setVisibility(View.GONE);
        }

        // Tab arrays are indexed 0 to 3 in the same order as pageViews, which selectTab and
        // bindTabClicks rely on.
        tabTextViews = new TextView[] {tabProfileText, tabServiceText, tabCommentText, tabAptitudeText};
        tabIconViews = new ImageView[] {tabProfileIcon, tabServiceIcon, tabCommentIcon, tabAptitudeIcon};
        // Pages are inflated without a parent; ProfilePagerAdapter adds and removes them from the
        // pager.
        LayoutInflater inf = LayoutInflater.from(getActivity());
        View profilePage = inf.inflate(R.layout.layout_profile, null);
        View servicePage = inf.inflate(R.layout.layout_services, null);
        View commentPage = inf.inflate(R.layout.layout_comments, null);
        View qualificationPage = inf.inflate(R.layout.layout_quali, null);
        pageViews.add(profilePage);
        pageViews.add(servicePage);
        pageViews.add(commentPage);
        pageViews.add(qualificationPage);
        pagerAdapter = new ProfilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Each page's views are looked up before initAdapters runs, because it attaches adapters
        // to commentList, serviceList, photoGrid and tagGrid.
        initProfileViews(profilePage);
        initCommentList(commentPage);
        initServiceList(servicePage);
        initContentWeb(qualificationPage);
        initAdapters();
        viewPager.setCurrentItem(0);
        // Page 0 is the profile page, which triggers no lazy load in selectTab.
        selectTab(0);
    }


    private void initListeners() {
        // One listener serves both lists and tells them apart by view id; anything that is not the
        // service list is treated as the comment list.
        OnScrollListener scrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer, so this fires when the footer row is
                        // visible after a fling stops; the more flag and loading flag then decide
                        // whether a page is fetched.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (view.getId() == R.id.lvService) {
                                if (hasMoreServices && !loadingServices) {
                                    loadServices();
                                }
                            } else {
                                if (hasMoreComments && !loadingComments) {
                                    loadComments();
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes how far the list scrolled to the drag layout so the header collapses or
                // expands with the list.
                int scrollOffset = ScrollUtils.getScrollOffset(view.getId() == R.id.lvService ? serviceList : commentList);
                dragTopLayout.setScrollOffset(scrollOffset);
            }
        };
        serviceList.setOnScrollListener(scrollListener);
        commentList.setOnScrollListener(scrollListener);

        bindTabClicks();
        serviceList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(view instanceof FooterView)) {
                    // Subtracts the header row added on the first service page; for example
                    // position 1 with one header maps to services index 0, and header clicks give
                    // a negative index that is ignored.
                    int serviceIndex = position - serviceList.getHeaderViewsCount();
                    if (serviceIndex >= 0) {
                        ServiceDataItem service = services.get(serviceIndex);
                        // Only a visibility of "0" blocks opening the project; any other value,
                        // including empty, opens it.
                        if (!"0".equals(service.getVisibility())) {
                            // Remembered so onActivityResult (request code 2) can update this
                            // row's favor count.
                            clickedServiceIndex = serviceIndex;
                            Intent intent = ProjectDetailActivity_.intentBuilder(getActivity()).setProjectId(service.getProjectId()).get();
                            AppUtils.startActivityForResultSlide(getActivity(), intent, 2);
                        }
                    }
                }
            }
        });

        aptitudeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Relative path with the counselor uid; the same path is loaded through
                // loadWebLogin on the qualification tab.
                String url = String.format("/guwen/%s/zizhi?", counselorItem.getUid());
                Intent intent = WebViewActivity_.intentBuilder(getActivity()).url(url).get();
                AppUtils.startActivitySlideIn(getActivity(), intent);
            }
        });

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Entering the comment or service page scrolls that list back to its first row
                // before the tab state and lazy load run.
                if (position == 2) {
                    commentList.setSelection(0);
                } else if (position == 1) {
                    serviceList.setSelection(0);
                }
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Both touch listeners return false so the web view and scroll view still handle the
        // gesture; they only report the current offset to the drag layout.
        contentWebView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dragTopLayout.setScrollOffset(ScrollUtils.getScrollOffset(contentWebView));
                return false;
            }
        });

        scrollMain.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dragTopLayout.setScrollOffset(ScrollUtils.getScrollOffset(scrollMain));
                return false;
            }
        });

        // The detail URL comes from the view tag, which setSelfIntro sets only when the server
        // sends a non-empty URL; without it the click does nothing.
        selfIntroText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String aboutCounselorUrl = (String) v.getTag();
                if (!TextUtils.isEmpty(aboutCounselorUrl)) {
                    Intent intent = AboutCounselorActivity_.createIntentBuilder(getActivity()).setUrl(aboutCounselorUrl).getIntent().putExtra("need_login", true);
                    AppUtils.startActivityScaleIn(getActivity(), intent);
                }
            }
        });
    }

    /**
     * Opens the full photo album for this counselor; used when the fourth thumbnail stands for
     * more photos.
     */
    private void openPhotos() {
        Intent intent = PhotosActivity_.intentBuilder(getActivity()).setUid(counselorItem.getUid()).get();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    /**
     * The header view is only inflated here; loadServices adds it to the list when the first page
     * arrives.
     */
    private void initServiceList(View page) {
        serviceHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_service_record, null);
        serviceFooter = new FooterView(getActivity());
        serviceFooter.setBackgroundResource(R.color.transparent);
        serviceList = (ListView) page.findViewById(R.id.lvService);
        serviceRecordNum = (TextView) serviceHeaderView.findViewById(R.id.tvServiceRecordListNum);
        // Turns off the overscroll glow, available from GINGERBREAD onward; the other pages do the
        // same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serviceList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

    private TextView commentGradeText;
    private RatingBar commentRatingBar;
    private TextView commentRateText;

    /**
     * Same setup as the service list; the score widgets live in the header that loadComments adds
     * on the first page.
     */
    private void initCommentList(View page) {
        commentHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_comment_record, null);
        commentFooter = new FooterView(getActivity());
        commentFooter.setBackgroundResource(R.color.transparent);
        commentList = (ListView) page.findViewById(R.id.lvComment);
        commentGradeText = (TextView) commentHeaderView.findViewById(R.id.tvCommentGrade);
        commentRatingBar = (RatingBar) commentHeaderView.findViewById(R.id.rbComment);
        commentRateText = (TextView) commentHeaderView.findViewById(R.id.tvCommentRate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            commentList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

    private MyWebView contentWebView;
    private TextView loadingText;

    /**
     * Finds the loading label and web view of the qualification page and configures the web view.
     */
    private void initContentWeb(View page) {
        loadingText = (TextView) page.findViewById(R.id.tvLoading);
        contentWebView = (MyWebView) page.findViewById(R.id.wvContent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            contentWebView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        initWebView();
    }

    private LinearLayout photoLayout;
    private LinearLayout introLayout;
    private LinearLayout busiLayout;
    private TextView photoCountText;
    private GridView photoGrid;
    private GridView tagGrid;
    private ScrollView scrollMain;
    private TextView selfIntroText;
    private LinearLayout aptitudeLayout;
    private TextView busiServiceAreaText;
    private TextView busiThemesText;
    private TextView busiAgencyText;
    private TextView busiAbroadText;
    private TextView busiInlandText;
    private TextView busiProvinceText;
    private TextView busiGoodAtText;

    /**
     * Caches every profile-page view used later when the detail is bound.
     */
    private void initProfileViews(View page) {
        introLayout = (LinearLayout) page.findViewById(R.id.llIntro);
        busiLayout = (LinearLayout) page.findViewById(R.id.llBusi);
        photoLayout = (LinearLayout) page.findViewById(R.id.llPhoto);
        photoCountText = (TextView) page.findViewById(R.id.tvPhotoCount);
        photoGrid = (GridView) page.findViewById(R.id.gvPhotos);
        tagGrid = (GridView) page.findViewById(R.id.gvTags);
        selfIntroText = (TextView) page.findViewById(R.id.tvSelfIntro);
        aptitudeLayout = (LinearLayout) page.findViewById(R.id.llCounselorAptitude);
        scrollMain = (ScrollView) page.findViewById(R.id.svMain);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scrollMain.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        busiServiceAreaText = (TextView) page.findViewById(R.id.tvBusiServiceArea);
        busiThemesText = (TextView) page.findViewById(R.id.tvBusiThemes);
        busiAgencyText = (TextView) page.findViewById(R.id.tvBusiAgency);
        busiAbroadText = (TextView) page.findViewById(R.id.tvBusiAbroad);
        busiInlandText = (TextView) page.findViewById(R.id.tvBusiInland);
        busiProvinceText = (TextView) page.findViewById(R.id.tvBusiProvince);
        busiGoodAtText = (TextView) page.findViewById(R.id.tvBusiGoodat);
    }

    private CommonAdapter<ServiceDataItem> serviceAdapter;
    private CommonAdapter<CommentDataItem> commentAdapter;
    private CommonAdapter<AlbumDataItem> albumAdapter;
    private CommonAdapter<ReviewTagDataItem> tagAdapter;

    /**
     * Each adapter wraps one of the shared backing lists, so loaders and binders only mutate the
     * list and call notifyDataSetChanged.
     */
    private void initAdapters() {
        serviceAdapter = new CommonAdapter<ServiceDataItem>(getActivity(), R.layout.listitem_service, services) {
            @Override
            protected void convert(ViewHolder viewHolder, ServiceDataItem item, int position) {
                bindTexts(item, viewHolder);
                bindImages(item, viewHolder);
                bindState(item, viewHolder);
            }

            private void bindTexts(ServiceDataItem item, ViewHolder holder) {
                holder.setText(R.id.tvServiceTitle, item.getProjectName());
                holder.setText(R.id.tvServiceFavors, item.getFavors());
                holder.setText(R.id.tvServiceViews, item.getViews());
            }

            private void bindImages(ServiceDataItem item, ViewHolder holder) {
                ImageUtils.displayIcon(item.getAvatar(), (ImageView) holder.getView(R.id.civServiceAvatar), R.drawable.ic_avatar_default);
                ImageUtils.displayIcon(item.getImgUrl(), (ImageView) holder.getView(R.id.ivServicePic), 0);
            }

            private void bindState(ServiceDataItem item, ViewHolder holder) {
                // Empty or "1" counts as enabled; any other value greys the row and shows the
                // disabled and lock marks.
                if (TextUtils.isEmpty(item.getVisibility()) || "1".equals(item.getVisibility())) {
                    holder.getView(R.id.rlSerivce).setEnabled(true);
                    holder.getView(R.id.ivDisabled).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.ivLock).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.rlSerivce).setEnabled(false);
                    holder.getView(R.id.ivDisabled).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ivLock).setVisibility(View.VISIBLE);
                }
            }
        };

        commentAdapter = new CommonAdapter<CommentDataItem>(getActivity(), R.layout.listitem_comment, comments) {

            @Override
            protected void convert(ViewHolder holder, CommentDataItem item, int position) {
                holder.setText(R.id.tvCommentName, item.getName());
                // The time field holds seconds and is multiplied by 1000 for millisecond
                // formatting; Long.parseLong throws on a non-numeric value.
                holder.setText(R.id.tvCommentTime, DateUtils.formatDate("yyyy-MM-dd HH:mm", Long.parseLong(item.getTime()) * 1000));
                holder.setText(R.id.tvCommentContent, item.getEvaluate());
                bindAvatar(holder, item);
                bindGrade(holder, item);
                bindImages(holder, item);
            }

            // Shows at most five thumbnails per comment; tapping any of them opens the full,
            // untrimmed image list.
            private void bindImages(ViewHolder holder, final CommentDataItem item) {
                if (item.getImages() != null && item.getImages().size() > 0) {
                    holder.setVisibility(R.id.gvCommentImgs, View.VISIBLE);

                    List<String> show_list = new ArrayList<String>();
                    final int fullsize = item.getImages().size();
                    // For example 8 images: the first 5 are shown and the fifth cell gets the
                    // "more" mark since 8 > 5.
                    if (fullsize > 5) {
                        show_list.addAll(item.getImages().subList(0, 5));
                    } else {
                        show_list.addAll(item.getImages());
                    }
                    logMessage("origin imgs size = " + fullsize + " show_list size = " + show_list.size());

                    GridView gvCommentImgs = (GridView) holder.getView(R.id.gvCommentImgs);
                    // A new inner adapter is set on every bind, because list rows are recycled
                    // between comments.
                    gvCommentImgs.setAdapter(new CommonAdapter<String>(getActivity(), R.layout.griditem_img, show_list) {

                        @Override
                        protected void convert(ViewHolder holder, String singleImgUrl, int indexListItem) {
                            ImageView imgView = (ImageView) holder.getView(R.id.ivCommentImg);
                            ImageView mark = (ImageView) holder.getView(R.id.ivCommentImgMore);
                            // Small variant: image base plus name plus "_s.jpg".
                            ImageUtils.displayIcon(item.getImageUrlBase() + singleImgUrl + "_s.jpg", imgView, R.drawable.img_default);

                            // Index 4 is the last visible cell, so it alone can carry the "more"
                            // mark.
                            if (indexListItem == 4) {
                                if (fullsize > 5) {
                                    mark.setVisibility(View.VISIBLE);
                                } else {
                                    mark.setVisibility(View.GONE);
                                }
                            } else {
                                mark.setVisibility(View.GONE);
                            }
                        }
                    });

                    gvCommentImgs.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Passes the comment's full image list and the tapped cell position;
                            // the result comes back under request code 1.
                            Intent intent =
                                    FullImgActivity_.newIntentBuilder(getActivity()).withPosition(position).withImageBase(item.getImageUrlBase()).withImages(item.getImages())
                                            .build();
                            AppUtils.startActivityForResultSlide(getActivity(), intent, 1);
                        }
                    });
                } else {
                    holder.setVisibility(R.id.gvCommentImgs, View.GONE);
                }
            }

            // The first value is located with indexOf; later starts assume exactly eight
            // characters between the end of one value and the start of the next. For example type1
            // "4.5" at index 3 gives type2Start = 3 + 8 + 3 = 14. Each red span runs one character
            // past its value.
            private void bindGrade(ViewHolder holder, CommentDataItem item) {
                TextView gradeText = (TextView) holder.getView(R.id.tvCommentGrade);
                String showText = getString(R.string.comment_grade, item.getType1(), item.getType2(), item.getType3());
                int type1Start = showText.indexOf(item.getType1());
                int type2Start = type1Start + 8 + item.getType1().length();
                int type3Start = type2Start + 8 + item.getType2().length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(showText);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type1Start, type1Start + item.getType1().length() + 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type2Start, type2Start + item.getType2().length() + 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type3Start, type3Start + item.getType3().length() + 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                gradeText.setText(ssb);
            }

            private void bindAvatar(ViewHolder holder, CommentDataItem item) {
                ImageView avatar = (ImageView) holder.getView(R.id.civCommentAvatar);
                ImageUtils.displayIcon(item.getAvatar(), avatar, R.drawable.ic_avatar_default);
            }

        };

        // Album grid shows up to four thumbnails, since bindAlbum trims albums to four.
        albumAdapter = new CommonAdapter<AlbumDataItem>(getActivity(), R.layout.item_thumbnail_s, albums) {

            @Override
            protected void convert(ViewHolder holder, AlbumDataItem item, final int position) {
                bindThumb(item, position, holder);
                holder.setVisibility(R.id.tvThumbNailName, View.INVISIBLE);
                bindClick(position, holder);
            }

            private void bindThumb(AlbumDataItem item, final int position, ViewHolder holder) {
                ImageView more_mark = (ImageView) holder.getView(R.id.ivThumbMore);
                // Positions 0 to 2 never show the mark; position 3 shows it only when the server
                // total exceeds four, for example total 9 with four thumbnails shown.
                if (position < 3) {
                    more_mark.setVisibility(View.GONE);
                } else if (position == 3) {
                    if (albumTotal > 4) {
                        more_mark.setVisibility(View.VISIBLE);
                    } else {
                        more_mark.setVisibility(View.GONE);
                    }
                }

                // Small variant URL: base, item name, "_s." and extension; for example name "abc"
                // and extension "jpg" give base + "abc_s.jpg".
                String url = String.format("%s%s_s.%s", imgUrlBase, item.getUrl(), item.getExt());
                ImageUtils.displayIcon(url, (ImageView) holder.getView(R.id.ivThumbNailUrl), 0);
            }


            private void bindClick(final int position, ViewHolder holder) {
                holder.getView(R.id.rlContent).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Position 3 opens the whole album when more photos exist and otherwise
                        // opens that photo like the first three.
                        if (position < 3) {
                            openPhotoAt(position);
                        } else if (position == 3) {
                            if (albumTotal > 4) {
                                openPhotos();
                            } else {
                                openPhotoAt(position);
                            }
                        }
                    }

                    // Opens one photo in the full-image screen, using the big URL at the same
                    // index in albumUrls and position 0 in the single-item lists.
                    private void openPhotoAt(final int position) {
                        clickedAlbumIndex = position;
                        List<String> urls = new ArrayList<String>();
                        ArrayList<AlbumDataItem> photoList = new ArrayList<AlbumDataItem>();
                        urls.clear();
                        photoList.clear();
                        urls.add(albumUrls.get(position));
                        photoList.add(albums.get(position));
                        Intent intent = FullImgActivity_.newIntentBuilder(getActivity()).withImages(urls).withPhotos(photoList).withPosition(0).build();
                        AppUtils.startActivityForResultSlide(getActivity(), intent, 1);
                    }
                });
            }
        };


        // Each tag reads "name(count)", is styled by whether the viewer has favored it, and
        // toggles that favor on tap.
        tagAdapter = new CommonAdapter<ReviewTagDataItem>(getActivity(), R.layout.listitem_tag, reviewTags) {

            @Override
            protected void convert(ViewHolder holder, final ReviewTagDataItem tag, int position) {
                TextView btnTag = (TextView) holder.getView(R.id.tvTag);
                btnTag.setText(String.format("%s(%s)", tag.getTag(), tag.getCount()));

                if ("1".equals(tag.getFavored())) {
                    AppUtils.setBackgroundKeepPadding(btnTag, R.drawable.btn_pay_n);
                    btnTag.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                } else {
                    AppUtils.setBackgroundKeepPadding(btnTag, R.drawable.btn_tag);
                    btnTag.setTextColor(getActivity().getResources().getColorStateList(R.color.text_city_choice_more_1));
                }

                btnTag.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses the login state captured at init; logged-out users are sent to the
                        // login page instead.
                        if (isLoggedIn) {
                            toggleTagFavor(tag);
                        } else {
                            openLoginPage();
                        }
                    }
                });
            }
        };

        // Footers are added before setAdapter, since ListView expects header and footer views
        // before its adapter on older platforms; the headers are added later in the loaders, which
        // then set the adapter again.
        commentList.addFooterView(commentFooter);
        commentList.setAdapter(commentAdapter);
        serviceList.addFooterView(serviceFooter);
        serviceList.setAdapter(serviceAdapter);
        photoGrid.setAdapter(albumAdapter);
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * Fills the comment header from the first page's score; nothing changes when the score is
     * absent.
     */
    private void showCommentScore(Comment response) {
        CommentDataScore score = response.getData().getScore();
        if (score != null) {
            // Colors the three values with the same offsets as bindGrade: eight characters between
            // values, each span one character longer than its value.
            String showText = getString(R.string.comment_grade, score.getType1(), score.getType2(), score.getType3());
            int type1Start = showText.indexOf(score.getType1());
            int type2Start = type1Start + 8 + score.getType1().length();
            int type3Start = type2Start + 8 + score.getType2().length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(showText);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type1Start, type1Start + score.getType1().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type2Start, type2Start + score.getType2().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), type3Start, type3Start + score.getType3().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            commentGradeText.setText(ssb);

            NumberFormat fmt = NumberFormat.getPercentInstance();
            // The rate score is a fraction formatted as a percent, for example "0.95" becomes
            // "95%" in common locales; parseDouble throws on a non-numeric value.
            commentRateText.setText(fmt.format(Double.parseDouble(response.getData().getRateScore())));
            // The total score is used directly as the star count.
            float rateScore = Float.parseFloat(response.getData().getTotalScore());
            commentRatingBar.setRating(rateScore);
        }
    }


    /**
     * Message 1 restores the favor count on the button after updateFavorButton briefly shows the
     * "favored" label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateFavorCount();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * For an already favored counselor the button shows the "favored" label for 2000 ms and then
     * returns to the count; removing pending messages first keeps only one restore queued.
     * Otherwise a favor request is sent, and there is no unfavor path here.
     */
    void updateFavorButton() {
        if (counselorDetail != null) {
            if ("1".equals(counselorDetail.getFavored())) {
                favorButton.setText(getString(R.string.counselor_detail_favored));
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2000);
            } else {
                favorCounselorRequest();
            }
        }
    }

    void onShowPage() {
    }

    void onHidePage() {
    }

    /**
     * Opens the login screen with empty arguments and mode 1.
     */
    private void openLoginPage() {
        Intent intent = WXEntryActivity.createIntent(getActivity(), "", "", "", 1);
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    /**
     * Reads the viewer's bound counselor from the offline store under "my_counselor_" plus the
     * user uid; read or deserialize errors, and a null user, leave binding null.
     */
    void checkBindCounselor() {
        MyCounselorsDataItem binding = null;
        try {
            OfflineObject offObj = OfflineDataStore.getInstance(getActivity()).getOfflineObject("my_counselor_" + MyApplication.getUser().getUid());
            if (offObj != null) {
                MyCounselor myCounselor = (MyCounselor) SerializationUtils.deserialize(offObj.getValue());
                if (myCounselor.getData() != null) {
                    binding = myCounselor.getData().getConsultant();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
        }

        // With a cached binding: if it is this counselor and the detail says "0", a toast is
        // shown; any other cached binding shows a dialog. With no cached binding the bind screen
        // opens with a summary copied from counselorItem.
        if (binding != null && counselorItem != null) {
            if (counselorItem.getUid().equals(binding.getUid()) && "0".equals(counselorDetail.getBinding())) {
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.local_bind_counselor_modify));
            } else {
                dialogHelper.messageDialog(getString(R.string.counselor_detail_unbind_ori)).show();
            }
        } else {
            MyCounselorsDataItem addCounselor = new MyCounselorsDataItem();
            addCounselor.setSex(counselorItem.getSex());
            addCounselor.setName(counselorItem.getName());
            addCounselor.setUid(counselorItem.getUid());
            addCounselor.setAvatar(counselorItem.getAvatar());
            addCounselor.setLevel(counselorItem.getLevel());
            BindCounselorActivity_.newBuilder(getActivity()).setCounselorSummary(addCounselor).start();
        }
    }

    private void logMessage(String msg) {
    }

    /**
     * Any BoolFlag event closes the host activity.
     */
    @Subscribe
    public void bindSuccessed(BoolFlag flag) {
        logMessage("bindSuccessed");
        getActivity().finish();
    }

    /**
     * A CounselorHolder event also closes the host activity.
     */
    @Subscribe
    public void LoginSuccessed(CounselorHolder counselor) {
        getActivity().finish();
    }

    /**
     * Runs only while no detail has been bound: it shows the list item's avatar as a placeholder,
     * seeds a detail object with the fields the list already has, shows the refresh spinner and
     * requests the full detail. Later refreshes come from pulling.
     */
    public void refreshCounselor() {
        if (counselorDetail == null) {
            initProfilePlaceholder();
            counselorDetail = new CounselorDetailData();
            counselorDetail.setAvatar(counselorItem.getAvatar());
            counselorDetail.setName(counselorItem.getName());
            counselorDetail.setLevel(counselorItem.getLevel());
            counselorDetail.setCredit(counselorItem.getCredit());
            counselorDetail.setGrabCount(counselorItem.getGrabCount());
            counselorDetail.setTotalScore(counselorItem.getTotalScore());
            pullToRefreshLayout.setRefreshing(true);
            requestCounselorDetail();
        }
    }

    private CounselorDetailData counselorDetail;
    CounselorDataItem counselorItem;

    /**
     * The field is assigned first because updateFavorCount, bindAlbum, bindReviewTags and
     * bindBusiness read the field rather than the parameter.
     */
    private void bindCounselorDetail(CounselorDetailData counselorDetail) {
        this.counselorDetail = counselorDetail;
        ImageUtils.displayIcon(this.counselorDetail.getAvatar(), avatarView, R.drawable.ic_avatar_default);
        nameText.setText(this.counselorDetail.getName());
        nameText.setVisibility(View.VISIBLE);
        // Location appears only when non-empty; otherwise it keeps whatever the placeholder set.
        if (!TextUtils.isEmpty(this.counselorDetail.getLocateCN())) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(this.counselorDetail.getLocateCN());
        }
        setTitle(counselorDetail.getTitle());
        updateFavorCount();
        setSelfIntro(counselorDetail.getSelfIntro(), counselorDetail.getSelfIntroDetailUrl());
        updateBindingState(counselorDetail.getBinding());
        bindAlbum();
        bindReviewTags();
        bindBusiness();
        // Used by both share paths in onShareButtonClick and the more menu.
        shareInfo = counselorDetail.getShare();
    }

    /**
     * Shows the button, its count ("0" when empty) and the filled or outline icon according to the
     * favored flag "1".
     */
    private void updateFavorCount() {
        if (favorButton.getVisibility() != View.VISIBLE) {
            favorButton.setVisibility(View.VISIBLE);
        }
        favorButton.setText(TextUtils.isEmpty(counselorDetail.getFavorCount()) ? "0" : counselorDetail.getFavorCount());
        if ("1".equals(counselorDetail.getFavored())) {
            favorButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_p), null, null, null);
        } else {
            favorButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_sel), null, null, null);
        }
    }

    /**
     * A leading "s" and, with a detail URL, a trailing "e" act as placeholder characters that
     * ImageSpans replace with icons. For example "Hi" with a URL gives "s  Hi  e" of length 8,
     * with the about icon over index 7.
     */
    private void setSelfIntro(String selfIntro, String selfIntroDetailUrl) {
        introLayout.setVisibility(View.VISIBLE);
        ImageSpan startSpan = new ImageSpan(getActivity(), R.drawable.ic_content_start);
        ImageSpan aboutSpan = new ImageSpan(getActivity(), R.drawable.ic_content_about, ImageSpan.ALIGN_BASELINE);
        if (TextUtils.isEmpty(selfIntro)) {
            // An empty intro is replaced by a stock message so the section never shows only icons.
            selfIntro = getString(R.string.counselor_detail_self_intro_empty);
        }
        SpannableString ss;
        if (!TextUtils.isEmpty(selfIntroDetailUrl)) {
            ss = new SpannableString("s  " + selfIntro + "  e");
            ss.setSpan(startSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(aboutSpan, ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            selfIntroText.setTag(selfIntroDetailUrl);
        } else {
            ss = new SpannableString("s  " + selfIntro);
            ss.setSpan(startSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        selfIntroText.setText(ss);
    }

    TextView tabProfileText, tabServiceText, tabCommentText, tabAptitudeText;

    ImageView tabProfileIcon, tabServiceIcon, tabCommentIcon, tabAptitudeIcon;

    PullToRefreshLayout pullToRefreshLayout;

    CircleImageView avatarView;

    TextView titleText;

    ImageView companyNameIcon;

    TextView locationText;

    TextView nameText;

    TextView favorButton;

    DragTopLayout dragTopLayout;

    View headerView;

    TextView headerTitle;

    ImageView shareButton;

    ImageView backIcon;

    private ListView serviceList;

    private ListView commentList;

    TextView bindStatusText;

    /**
     * The title and its icon are shown or hidden together.
     */
    private void setTitle(final String title) {
        if (TextUtils.isEmpty(title)) {
            companyNameIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            companyNameIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    private FooterView commentFooter, serviceFooter;
    private View commentHeaderView, serviceHeaderView;
    private TextView serviceRecordNum;

    /**
     * Shows the bind prompt built from a pronoun for the counselor's sex and turns the top-right
     * button into a share button.
     */
    private void showBindState() {
        bindStatusText.setText(String.format(getResources().getString(R.string.counselor_detail_bind), AppUtils.getPronoun(getActivity().getApplicationContext(), counselorDetail.getSex())));
        bindStatusText.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.btn_share_counselor);
        shareButton.setContentDescription("分享");
    }

    /**
     * Hides the bind prompt and turns the top-right button into the more-menu button;
     * onShareButtonClick checks the prompt's visibility to choose its action.
     */
    private void showUnbindState() {
        bindStatusText.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_my_counselor_more);
        shareButton.setContentDescription("更多");
    }

    /**
     * Logged in, "0" shows the bind prompt and "1" shows the more button; any other value changes
     * nothing. Logged out always shows the bind prompt.
     */
    private void updateBindingState(String binding) {
        if (isLoggedIn) {
            if (binding.equals("0")) {
                showBindState();
            } else if (binding.equals("1")) {
                showUnbindState();
            }
        } else {
            showBindState();
        }
    }

    /**
     * Empty fields show the "unsupported" string, except good-at, which falls back to the
     * empty-text string.
     */
    private void bindBusiness() {
        busiLayout.setVisibility(View.VISIBLE);
        busiAbroadText.setText(TextUtils.isEmpty(counselorDetail.getBusiAbroad()) ? getString(R.string.counselor_detail_busi_unsupported) : counselorDetail.getBusiAbroad());
        busiAgencyText.setText(TextUtils.isEmpty(counselorDetail.getAgency()) ? getString(R.string.counselor_detail_busi_unsupported) : counselorDetail.getAgency());
        busiGoodAtText.setText(TextUtils.isEmpty(counselorDetail.getBeGoodAt()) ? getString(R.string.str_empty) : counselorDetail.getBeGoodAt());
        busiInlandText.setText(TextUtils.isEmpty(counselorDetail.getBusiInland()) ? getString(R.string.counselor_detail_busi_unsupported) : counselorDetail.getBusiInland());
        busiProvinceText.setText(TextUtils.isEmpty(counselorDetail.getBusiProvince()) ? getString(R.string.counselor_detail_busi_unsupported) : counselorDetail.getBusiProvince());
        setServiceAreas(counselorDetail.getServiceArea(), busiServiceAreaText);
        busiThemesText.setText(TextUtils.isEmpty(counselorDetail.getThemes()) ? getString(R.string.counselor_detail_busi_unsupported) : counselorDetail.getThemes());
    }

    void closePage() {
        AppUtils.finishSlideOut(getActivity());
    }

    /**
     * The area is a comma list of zone ids looked up as cities and joined with "、" after a lead
     * tag; for example "11,12" matching two cities gives the tag followed by "A、B". If no city
     * matches, the text becomes empty.
     */
    private void setServiceAreas(String serviceArea, TextView areaTextView) {
        if (TextUtils.isEmpty(serviceArea)) {
            areaTextView.setText(getString(R.string.counselor_detail_busi_unsupported));
        } else {
            String[] areaIds = serviceArea.split(",");
            StringBuffer areas = new StringBuffer();
            List<City> cities = offlineCache.getCitiesByZoneIds(areaIds);
            int total = cities.size();
            if (total > 0) {
                areas.append(getString(R.string.counselor_detail_service_areas_tag_1));
                for (int i = 0; i < total; i++) {
                    if (i != 0) {
                        areas.append("、");
                    }
                    areas.append(cities.get(i).getCn());
                }
            }
            areaTextView.setText(areas.toString());
        }
    }

    /**
     * Shows the list item's avatar and hides the name, location and title until the full detail is
     * bound.
     */
    private void initProfilePlaceholder() {
        if (counselorItem != null) {
            ImageUtils.displayIcon(counselorItem.getAvatar(), avatarView, R.drawable.ic_avatar_default);
            nameText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
            companyNameIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * In this dialog the cancel callback performs the unbind; confirm does nothing.
     */
    private void initUnbindDialog() {
        unbindDialog = dialogHelper.unbindWarnDialog(new DialogFactory.WarnCallback() {

            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                unbindCounselor();
            }
        });
    }

    /**
     * Every failure path shows the same toast and dismisses the loading dialog through
     * cancelPending.
     */
    private void unbindCounselor() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", counselorItem.getUid());
        requestHelper.showLoading(getString(R.string.my_counselor_unbinding)).get(ApiUrls.unbindConsultantPath, params, new ApiClient.ApiCallback() {

            @Override
            public void onServiceError() {
                ToastUtil.showToast(getActivity(), getString(R.string.unbind_error));
                requestHelper.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                ToastUtil.showToast(getActivity(), getString(R.string.unbind_error));
                requestHelper.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                ToastUtil.showToast(getActivity(), getString(R.string.unbind_error));
                requestHelper.cancelPending();
            }

            @Override
            public void onFailure(String responseFailure) {
                ToastUtil.showToast(getActivity(), getString(R.string.unbind_error));
                requestHelper.cancelPending();
            }

            @Override
            public void onSuccess(String responseSuccessed) {
                ToastUtil.showToast(getActivity().getApplicationContext(), getString(R.string.unbind_success));
                // Marks the binding as "0" in both the offline copy and the in-memory detail so
                // later reads agree with the server.
                offlineCache.updateCounselorDetailBinding(counselorItem.getUid(), "0");
                requestHelper.cancelPending();
                counselorDetail.setBinding("0");
                // Only bind mode 1 rebinds the header, which shows the bind prompt for binding
                // "0", and deletes the cached my-counselor entry.
                if (bindMode == 1) {
                    bindCounselorDetail(counselorDetail);
                    removeLocalBinding();
                }
                // Posts the counselor uid so other subscribers can react to the unbind.
                EventBus.getInstance().post(new UserId(counselorItem.getUid()));
            }
        });
    }

    /**
     * Deletes the viewer's cached bound-counselor entry, the same key checkBindCounselor reads.
     */
    private void removeLocalBinding() {
        offlineCache.deleteObjectAsync("my_counselor_" + MyApplication.getUser().getUid());
    }

    void onShareButtonClick() {
        // Bound counselor: the button opens the more menu; otherwise it shares directly
        if (bindStatusText.getVisibility() == View.GONE) {
            if (morePopup != null) {
                // Drops the menu 85 dp left and 10 dp up relative to the button.
                morePopup.showAsDropDown(shareButton, -AppUtils.dpToPx(getActivity(), 85.0F), -AppUtils.dpToPx(getActivity(), 10.0F));
                morePopup.update();
            }
        } else {
            AppUtils.shareToWeixin(getActivity(), shareInfo, counselorItem.getUid());
        }
    }

    private void dismissPopup() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    /**
     * The popup is focusable and has a transparent background; both menu items dismiss it before
     * acting.
     */
    private void initPopupMenu() {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_counselor_detial_more, null, true);
        morePopup = new PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setOutsideTouchable(false);
        customView.findViewById(R.id.tvCounselorMoreUnBind).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                showUnbindDialog();
            }
        });

        customView.findViewById(R.id.tvCounselorMoreShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                AppUtils.shareToWeixin(getActivity(), shareInfo, counselorItem.getUid());
            }
        });
    }

    private void showUnbindDialog() {
        if (unbindDialog != null) {
            unbindDialog.show();
        }
    }

    /**
     * Clears the in-flight flag first so a pull always sends a fresh request; the callbacks stop
     * the spinner.
     */
    @Override
    public void onRefreshStarted(View view) {
        loadingDetail = false;
        requestCounselorDetail();
    }

    /**
     * A missing album throws inside the try and leaves the list null, which hides the photo
     * section.
     */
    private void bindAlbum() {
        List<AlbumDataItem> albums = null;
        try {
            albums = counselorDetail.getAlbum().getList();
        } catch (Exception npe) {

        }
        if (albums != null && !albums.isEmpty()) {
            photoLayout.setVisibility(View.VISIBLE);
            this.albums.clear();
            // Keeps the first four entries; for example nine server photos give four thumbnails
            // and albumTotal 9 still drives the count and the "more" mark.
            if (albums.size() > 4) {
                this.albums.addAll(albums.subList(0, 4));
            } else {
                this.albums.addAll(albums);
            }
            this.imgUrlBase = counselorDetail.getAlbum().getImgUrlBase();
            albumAdapter.notifyDataSetChanged();
            albumTotal = AppUtils.parseIntSafe(counselorDetail.getAlbum().getTotal());
            buildAlbumUrls();
            // Text is the album label, a newline, then the total; the count is enlarged to 20 dp,
            // greyed and bolded from its first index to the end, for example "12".
            String showPhotoCount = String.format("%s%s%d", getString(R.string.counselor_detail_album), "\n", albumTotal);
            SpannableStringBuilder ssb = new SpannableStringBuilder(showPhotoCount);
            ssb.setSpan(new AbsoluteSizeSpan(20, true), showPhotoCount.indexOf(String.valueOf(albumTotal)), showPhotoCount.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), showPhotoCount.indexOf(String.valueOf(albumTotal)), showPhotoCount.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), showPhotoCount.indexOf(String.valueOf(albumTotal)), showPhotoCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            photoCountText.setText(ssb);
        } else {
            photoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Big variant URLs ("_b.") for the kept albums, rebuilt after each bind so indices match
     * albums.
     */
    private void buildAlbumUrls() {
        albumUrls.clear();
        if (albums != null && !albums.isEmpty()) {
            int total = albums.size();
            for (int i = 0; i < total; i++) {
                String url = String.format("%s%s_b.%s", imgUrlBase, albums.get(i).getUrl(), albums.get(i).getExt());
                albumUrls.add(url);
            }
        }
    }

    /**
     * A missing tag list is caught and hides the grid; otherwise the tags are sorted by count and
     * replace the shared list.
     */
    private void bindReviewTags() {
        List<ReviewTagDataItem> tags = null;
        try {
            tags = counselorDetail.getReviewTags().getList();
        } catch (Exception npe) {

        }
        if (tags != null && !tags.isEmpty()) {
            tagGrid.setVisibility(View.VISIBLE);
            sortReviewTags(tags);
            reviewTags.clear();
            reviewTags.addAll(tags);
            tagAdapter.notifyDataSetChanged();
        } else {
            tagGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Exchange sort into descending count order, in place; for example counts "3", "10", "7"
     * become 10, 7, 3.
     */
    private void sortReviewTags(List<ReviewTagDataItem> serTags) {
        int len = serTags.size();
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (AppUtils.parseIntSafe(serTags.get(i).getCount()) < AppUtils.parseIntSafe(serTags.get(j).getCount())) {
                    ReviewTagDataItem tmp = serTags.get(i);
                    serTags.set(i, serTags.get(j));
                    serTags.set(j, tmp);
                }
            }
        }
    }

    /**
     * Ignored while a detail request is running; every callback clears the flag and stops the
     * refresh spinner.
     */
    private void requestCounselorDetail() {
        if (!loadingDetail) {
            loadingDetail = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", counselorItem.getUid());
            requestHelper.get(ApiUrls.consultantDetailPath, params, new ApiClient.ApiCallback() {

                @Override
                public void onServiceError() {
                    loadingDetail = false;
                    pullToRefreshLayout.setRefreshComplete();
                }

                @Override
                public void onNoNetwork() {
                    loadingDetail = false;
                    pullToRefreshLayout.setRefreshComplete();
                }

                @Override
                public void onException(Exception e) {
                    loadingDetail = false;
                    pullToRefreshLayout.setRefreshComplete();
                }

                @Override
                public void onFailure(String responseFailure) {
                    loadingDetail = false;
                    pullToRefreshLayout.setRefreshComplete();
                }

                @Override
                public void onSuccess(String responseSuccessed) {
                    loadingDetail = false;
                    pullToRefreshLayout.setRefreshComplete();
                    if (!responseSuccessed.equals(lastDetailJson)) {
                        lastDetailJson = responseSuccessed;
                        CounselorDetail response = AppUtils.fromJson(responseSuccessed, CounselorDetail.class);
                        // The cache key includes the viewer's uid when logged in ("cd_" +
                        // counselor + "_" + user) and only the counselor uid otherwise.
                        if (MyApplication.getUser() != null) {
                            offlineCache.saveObject(response, "cd_" + counselorItem.getUid() + "_" + MyApplication.getUser().getUid());
                        } else {
                            offlineCache.saveObject(response, "cd_" + counselorItem.getUid());
                        }
                        bindCounselorDetail(response.getData());
                    }
                }
            });
        }
    }

    /**
     * Fetches comment page commentPage; updateLoadMore advances the page number after each
     * success.
     */
    private void loadComments() {
        if (!loadingComments) {
            loadingComments = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", counselorItem.getUid());
            params.put("page", String.valueOf(commentPage));
            requestHelper.get(ApiUrls.reviewsPath, params, new ApiClient.ApiCallback() {

                @Override
                public void onServiceError() {
                    loadingComments = false;
                }

                @Override
                public void onNoNetwork() {
                    loadingComments = false;
                }

                @Override
                public void onException(Exception e) {
                    loadingComments = false;
                }

                @Override
                public void onFailure(String responseFailure) {
                    loadingComments = false;
                }

                @Override
                public void onSuccess(String responseSuccessed) {
                    AppUtils.logMessage(TAG, "responseSuccessed = " + responseSuccessed);
                    loadingComments = false;
                    Comment response = AppUtils.fromJson(responseSuccessed, Comment.class);
                    // The first page clears the list, adds the score header once and makes sure
                    // the footer is present; the adapter is set again after adding views so the
                    // list includes them.
                    if (commentPage == 1) {
                        comments.clear();
                        if (commentList.getHeaderViewsCount() <= 0) {
                            commentList.addHeaderView(commentHeaderView);
                            if (commentList.getFooterViewsCount() <= 0) {
                                commentList.addFooterView(commentFooter);
                            }
                            commentList.setAdapter(commentAdapter);
                        } else {
                            if (commentList.getFooterViewsCount() <= 0) {
                                commentList.addFooterView(commentFooter);
                                commentList.setAdapter(commentAdapter);
                            }
                        }
                        showCommentScore(response);
                    }
                    // Later pages only append, then updateLoadMore decides whether more pages
                    // exist.
                    comments.addAll(response.getData().getList());
                    commentAdapter.notifyDataSetChanged();
                    updateLoadMore(AppUtils.parseIntSafe(response.getData().getTotal()), true);
                }
            });
        }
    }

    /**
     * Starts at 1 and is advanced only by updateLoadMore.
     */
    private int commentPage = 1;

    /**
     * Same flow as loadComments for the service list, with the record-count header on the first
     * page.
     */
    private void loadServices() {
        if (!loadingServices) {
            loadingServices = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", counselorItem.getUid());
            params.put("page", String.valueOf(servicePage));
            requestHelper.get(ApiUrls.tripPlanListPath, params, new ApiClient.ApiCallback() {

                @Override
                public void onServiceError() {
                    loadingServices = false;
                }

                @Override
                public void onNoNetwork() {
                    loadingServices = false;
                }

                @Override
                public void onException(Exception e) {
                    loadingServices = false;
                }

                @Override
                public void onFailure(String responseFailure) {
                    loadingServices = false;
                }

                @Override
                public void onSuccess(String responseSuccessed) {
                    AppUtils.logMessage(TAG, "responseSuccessed = " + responseSuccessed);
                    loadingServices = false;
                    Service response = AppUtils.fromJson(responseSuccessed, Service.class);
                    if (servicePage == 1) {
                        services.clear();
                        if (serviceList.getHeaderViewsCount() <= 0) {
                            serviceList.addHeaderView(serviceHeaderView);
                            if (serviceList.getFooterViewsCount() <= 0) {
                                serviceList.addFooterView(serviceFooter);
                            }
                            serviceList.setAdapter(serviceAdapter);
                        } else {
                            if (serviceList.getFooterViewsCount() <= 0) {
                                serviceList.addFooterView(serviceFooter);
                                serviceList.setAdapter(serviceAdapter);
                            }
                        }

                        // Header text shows the total and the service count from the first page.
                        setServiceHeader(response.getData().getTotal(), response.getData().getServiceNum());
                    }
                    services.addAll(response.getData().getList());
                    serviceAdapter.notifyDataSetChanged();
                    updateLoadMore(AppUtils.parseIntSafe(response.getData().getTotal()), false);
                }
            });
        }
    }

    private int servicePage = 1;

    /**
     * When the server total exceeds the loaded rows, the page number advances and the footer shows
     * loading; for example total 23 with 10 comments sets commentPage to 2. Otherwise short lists
     * (under 5 comments or 7 services) drop the footer and longer ones keep it without the
     * spinner.
     */
    private void updateLoadMore(int total, boolean isComment) {
        if (isComment) {
            if (total > comments.size()) {
                commentPage++;
                hasMoreComments = true;
                setFooterState(true, true);
            } else {
                if (comments.size() < 5) {
                    removeFooter(true);
                } else {
                    setFooterState(false, true);
                }
                hasMoreComments = false;
            }
        } else {
            if (total > services.size()) {
                servicePage++;
                hasMoreServices = true;
                setFooterState(true, false);
            } else {
                if (services.size() < 7) {
                    removeFooter(false);
                } else {
                    setFooterState(false, false);
                }
                hasMoreServices = false;
            }
        }
    }

    /**
     * Re-adds the footer if removeFooter took it off, then shows or hides its spinner.
     */
    private void setFooterState(boolean isLoading, boolean isComment) {
        if (isComment) {
            if (commentList.getFooterViewsCount() == 0) {
                commentList.addFooterView(commentFooter);
            }
            if (isLoading) {
                commentFooter.showLoading();
            } else {
                commentFooter.hideLoading();
            }
        } else {
            if (serviceList.getFooterViewsCount() == 0) {
                serviceList.addFooterView(serviceFooter);
            }
            if (isLoading) {
                serviceFooter.showLoading();
            } else {
                serviceFooter.hideLoading();
            }
        }
    }

    /**
     * Removal errors are only logged, so the caller continues either way.
     */
    private void removeFooter(boolean isComment) {

        try {
            if (isComment) {
                if (commentList.getFooterViewsCount() > 0) {
                    commentList.removeFooterView(commentFooter);
                }
            } else {
                if (serviceList.getFooterViewsCount() > 0) {
                    serviceList.removeFooterView(serviceFooter);
                }
            }
        } catch (Exception e) {
            AppUtils.logTag(TAG, "e =" + e);
        }
    }

    /**
     * Empty numbers become "0". The second number is assumed to start five characters after the
     * first ends, and each span runs one character past its number; for example total "12" at
     * index 4 gives start[1] = 4 + 2 + 1 + 4 = 11.
     */
    private void setServiceHeader(String totalService, String serviceNum) {
        if (TextUtils.isEmpty(serviceNum)) {
            serviceNum = "0";
        }
        if (TextUtils.isEmpty(totalService)) {
            totalService = "0";
        }
        String showText = getString(R.string.service_header, AppUtils.getPronoun(getActivity(), counselorItem.getSex()), totalService, serviceNum);

        int start[] = new int[]{showText.indexOf(totalService), showText.indexOf(totalService) + totalService.length() + 1 + 4};
        SpannableStringBuilder ssb = new SpannableStringBuilder(showText);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_service_record_num)), start[0], start[0] + totalService.length() + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_service_record_num)), start[1], start[1] + serviceNum.length() + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        serviceRecordNum.setText(ssb);
    }

    private void loadWebUrl(String url) {
        contentWebView.loadUrl(url);
    }

    /**
     * Wraps a relative page in the mobile login redirect with the target URL-encoded, for example
     * "/guwen/7/zizhi?" becomes "%2Fguwen%2F7%2Fzizhi%3F"; if encoding failed the unwrapped URL
     * would load.
     */
    private void loadWebLogin(String url) {
        try {
            url = ApiUrls.mobileBaseUrl + "/applogin/app_request?goto=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadWebUrl(url);
    }

    /**
     * On success the favor state and count change locally, for example "5" becomes "6", rather
     * than being re-read from the server.
     */
    private void favorCounselorRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", counselorItem.getUid());
        requestHelper.showLoading(getString(R.string.project_favor_setting)).get(ApiUrls.favorPath, params, new ApiClient.ApiCallback() {

            @Override
            public void onServiceError() {
                requestHelper.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                requestHelper.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                requestHelper.cancelPending();
            }

            @Override
            public void onFailure(String responseFailure) {
                requestHelper.cancelPending();
            }

            @Override
            public void onSuccess(String responseSuccessed) {
                requestHelper.cancelPending();
                counselorDetail.setFavored("1");
                counselorDetail.setFavorCount(String.valueOf(AppUtils.parseIntSafe(counselorDetail.getFavorCount()) + 1));
                updateFavorCount();
            }
        });
    }

    /**
     * A favored tag ("1") calls the cancel endpoint and decrements its count; any other value
     * calls the add endpoint and increments it. Both rebind the tags so the grid re-sorts by the
     * new counts.
     */
    private void toggleTagFavor(final ReviewTagDataItem tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", counselorItem.getUid());
        params.put("id", tag.getId());
        if ("1".equals(tag.getFavored())) {
            requestHelper.showLoading(getString(R.string.project_favor_setting)).get(ApiUrls.cancelReviewTagPath, params, new ApiClient.ApiCallback() {

                @Override
                public void onServiceError() {
                    requestHelper.cancelPending();
                }

                @Override
                public void onNoNetwork() {
                    requestHelper.cancelPending();
                }

                @Override
                public void onException(Exception e) {
                    requestHelper.cancelPending();
                }

                @Override
                public void onFailure(String responseFailure) {
                    requestHelper.cancelPending();
                }

                @Override
                public void onSuccess(String responseSuccessed) {
                    AppUtils.logMessage(TAG, "response_json_string--" + responseSuccessed);
                    requestHelper.cancelPending();
                    tag.setCount(String.valueOf(AppUtils.parseIntSafe(tag.getCount()) - 1));
                    tag.setFavored("0");
                    bindReviewTags();
                }

            });
        } else {
            requestHelper.showLoading(getString(R.string.project_favor_setting)).get(ApiUrls.addReviewTagPath, params, new ApiClient.ApiCallback() {

                @Override
                public void onServiceError() {
                    requestHelper.cancelPending();
                }

                @Override
                public void onNoNetwork() {
                    requestHelper.cancelPending();
                }

                @Override
                public void onException(Exception e) {
                    requestHelper.cancelPending();
                }

                @Override
                public void onFailure(String responseFailure) {
                    requestHelper.cancelPending();
                }

                @Override
                public void onSuccess(String responseSuccessed) {
                    AppUtils.logMessage(TAG, "response_json_string--" + responseSuccessed);
                    requestHelper.cancelPending();
                    tag.setCount(String.valueOf(AppUtils.parseIntSafe(tag.getCount()) + 1));
                    tag.setFavored("1");
                    bindReviewTags();
                }

            });
        }
    }

    /**
     * Tab clicks jump without animation; the page-change listener then updates the tab state.
     */
    private void bindTabClicks() {
        if (tabTextViews != null) {
            final int total = tabTextViews.length;
            for (int i = 0; i < total; i++) {
                final int tabIndex = i;
                tabTextViews[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(tabIndex, false);
                    }
                });
            }
        }
    }

    /**
     * Highlights the tab at position, then lazily loads content for the pager's current item: the
     * web page until it has finished once, and comments or services while their list is empty. The
     * loading flag is cleared first so that load is not skipped.
     */
    private void selectTab(int position) {
        if (tabTextViews != null) {
            final int total = tabTextViews.length;
            for (int i = 0; i < total; i++) {
                if (i == position) {
                    tabTextViews[i].setSelected(true);
                    tabIconViews[i].setSelected(true);
                } else {
                    tabTextViews[i].setSelected(false);
                    tabIconViews[i].setSelected(false);
                }
            }
        }
        int index = viewPager.getCurrentItem();
        if (index == 3) {
            if (!webLoaded) {
                loadWebLogin(String.format("/guwen/%s/zizhi?", counselorItem.getUid()));
            }
        } else if (index == 2) {
            if (comments.isEmpty()) {
                loadingComments = false;
                loadComments();
            }
        } else if (index == 1) {
            if (services.isEmpty()) {
                loadingServices = false;
                loadServices();
            }
        }
    }

    /**
     * Keeps all four page views alive in pageViews; instantiateItem adds the view and returns it
     * as the page key, so isViewFromObject is an identity check.
     */
    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * JavaScript is enabled and caching is off, so each load fetches the qualification page again.
     */
    private void initWebView() {
        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until the page finishes, then are allowed in
        // onPageFinished.
        contentWebView.getSettings().setBlockNetworkImage(true);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentWebView.setWebViewClientCallBack(new MyWebView.WebViewCallback() {

            @Override
            public void onTitleReceived(WebView view, String title) {
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Mail, map and phone links go to the system; if no app handles them the exception
                // is printed. Returning true in both cases keeps the web view from loading them.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> arg0, String arg1) {
            }

            // Marks the web page as loaded, swaps the loading text for the web view and lets
            // network images load.
            @Override
            public void onPageFinished() {
                webLoaded = true;
                contentWebView.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
                contentWebView.getSettings().setBlockNetworkImage(false);
            }
        });
    }

    /**
     * Drops any pending favor-count restore and stops receiving bus events once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(1);
        EventBus.getInstance().unregister(this);
    }

    private int clickedServiceIndex = 0;

    /**
     * Request code 2 returns from project detail: if the returned "pid" matches the clicked
     * service, its favor count rises by one ("" becomes "1", "4" becomes "5"). Request code 1
     * copies the favored flag and like count from the first returned photo into the thumbnail at
     * clickedAlbumIndex (0 to 3). Everything else goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            if (clickedServiceIndex >= 0 && clickedServiceIndex < services.size()) {
                String projectId = data.getStringExtra("pid");
                ServiceDataItem clickedService = services.get(clickedServiceIndex);
                if (!TextUtils.isEmpty(projectId) && projectId.equals(clickedService.getProjectId())) {
                    if (TextUtils.isEmpty(clickedService.getFavors())) {
                        clickedService.setFavors("1");
                    } else {
                        clickedService.setFavors(String.valueOf(Integer.parseInt(clickedService.getFavors()) + 1));
                    }
                    serviceAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            // 收藏了就修改收藏状态
            List<AlbumDataItem> photos = (ArrayList) data.getSerializableExtra("photos");
            if (photos != null && !photos.isEmpty() && clickedAlbumIndex >= 0 && clickedAlbumIndex <= 3) {
                albums.get(clickedAlbumIndex).setFavored(photos.get(0).getFavored());
                albums.get(clickedAlbumIndex).setLikeNum(photos.get(0).getLikeNum());
                albumAdapter.notifyDataSetChanged();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

}
