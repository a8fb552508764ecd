/*
 * Shows one travel project's details. Initialisation sets up pull-to-refresh and a transparent
 * title bar, then requests the project JSON for projectId. When a successful response differs from
 * the last one, it is parsed into projectData and the header, comment, basic-info, counselor,
 * schedule and similar-project sections are filled from it. projectData, lastJson, isLoading and
 * pendingProjectId are shared by the request path, the single responseCallback and the click
 * handlers; the book, favor, share and schedule-more handlers do nothing until projectData is set.
 * Booking fetches the counselor state once and caches it. Favoring bumps the local count, and Back
 * then returns the project id as a result.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.CommentDataItem;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.CounselorState;
import com.pelrirex.mansinthe.model.Project;
import com.pelrirex.mansinthe.model.ProjectData;
import com.pelrirex.mansinthe.model.ProjectSimilarItem;
import com.pelrirex.mansinthe.model.TouristItem;
import com.pelrirex.mansinthe.model.TravelScheduleDataItem;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 产品详情
 *
 */
public class ProjectDetailActivity extends BaseActivity implements OnRefreshListener {

    PullToRefreshLayout refreshLayout;

    TextView titleText;

    RelativeLayout titleBar;

    ImageView shareButton;

    ParallaxScrollView scrollView;

    RelativeLayout headerLayout;

    ImageView headerImage;

    TextView projectTitle;

    CircleImageView travelerAvatar;

    TextView travelerName;

    TextView dateText;

    Button favorButton;

    TextView viewCountText;

    RelativeLayout infoLayout;

    LinearLayout commentLayout;

    RatingBar ratingBar;

    TextView commentGrade;

    TextView evaluateText;

    GridView imageGrid;

    TextView daysText;

    TextView peopleText;

    TextView typeText;

    TextView priceText;

    TextView destinationsText;

    LinearLayout destinationsLayout;

    LinearLayout scheduleLayout;

    TextView scheduleTitle;

    LinearLayout scheduleContainer;

    LinearLayout scheduleMore;

    LinearLayout similarContainer;

    LinearLayout similarSection;

    LinearLayout counselorSection;

    CircleImageView counselorAvatar;

    TextView counselorProvider;

    TextView counselorIntro;

    Button bookButton;

    /**
     * Id of the project on screen: sent as the projectID parameter, used as the local favor key
     * and returned as "pid"; it only changes in responseCallback.onSuccess.
     */
    String projectId;

    /**
     * Body of the last successful detail response; an identical later response skips parsing and
     * rebinding.
     */
    private String lastJson = null;
    private ProjectData projectData = null;


    /**
     * True from the moment a detail request is issued until any responseCallback branch runs;
     * requestProject uses it to drop repeated requests.
     */
    private boolean isLoading;
    /**
     * Id of a similar project the user tapped; onSuccess adopts it as projectId, and every failure
     * branch clears it so the current id stays.
     */
    private String pendingProjectId = null;
    /**
     * Set only after a successful favor request; makes finishWithResult return RESULT_OK with the
     * project id.
     */
    private boolean favorChanged = false;
    /**
     * Result of isOwnCounselor, recomputed on every bind; decides whether the book button is
     * shown.
     */
    private boolean canBook = false;
    /**
     * Cached counselor state; null means it has not been fetched yet, so onBookClick fetches it
     * before opening booking.
     */
    private CounselorState counselorState = null;

    private OfflineDataStore offlineStore;
    private DialogApiClient loadingDialog;

    /**
     * Runs the view setup; every step touches view fields, so they must already be assigned when
     * this is called.
     */
    void init() {
        initViews();
    }

    /**
     * setupRefresh must run before loadProjectData, because that call uses refreshLayout's
     * refreshing state and the loadingDialog client that setupRefresh creates.
     */
    private void initViews() {
        setupRefresh();
        setupTitleBar();
        loadProjectData();
        bindListeners();
    }

    private void setupTitleBar() {
        // Title text and bar background start transparent; the scroll listener fades them in as
        // the content scrolls up.
        titleText.setText(getString(com.pelrirex.mansinthe.R.string.project_detail_title));
        titleText.setTextColor(getResources().getColor(com.pelrirex.mansinthe.R.color.transparent));

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(com.pelrirex.mansinthe.R.drawable.btn_share_counselor);

        titleBar.setBackgroundColor(getResources().getColor(com.pelrirex.mansinthe.R.color.transparent));
    }

    private void setupRefresh() {
        // Both the offline store and the dialog client are created here and used later by
        // isOwnCounselor and every request, so nothing may call those before this method.
        offlineStore = OfflineDataStore.getInstance(this);
        loadingDialog = new DialogApiClient(this);
        loadingDialog.setParentView(headerLayout);

        // Registers this activity as the refresh listener with the scroll view as the pullable
        // child, so a pull on the content calls onRefreshStarted.
        ActionBarPullToRefresh.from(this)
                .options(Options.create()
                        .headerLayout(com.pelrirex.mansinthe.R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory()).build()
                )
                .theseChildrenArePullable(scrollView)
                .listener(this)
                .setup(refreshLayout);

    }


    /**
     * Loads the serialized MyCounselor cached under "my_counselor_" plus the logged-in uid and
     * compares its consultant uid with the project's consultant uid, e.g. "42" against "42" gives
     * true. It returns false when no user is logged in, nothing is cached, or anything in the
     * chain throws, since the final catch also takes runtime exceptions. It needs projectData to
     * be set; bindCounselor calls it only after parsing.
     */
    private boolean isOwnCounselor() {
        boolean ownCounselor = false;
        if (MyApplication.getUser() != null) {
            try {
                OfflineObject offlineObject = offlineStore.getOfflineObject("my_counselor_" + MyApplication.getUser().getUid());
                if (offlineObject != null) {
                    MyCounselor myCounselor = (MyCounselor) SerializationUtils.deserialize(offlineObject.getValue());
                    // logDebug has an empty body, so these two calls only evaluate their
                    // arguments; a missing nested object here still ends in the catch blocks
                    // below.
                    logDebug("bind_uid = " + myCounselor.getData().getConsultant().getUid());
                    logDebug("uid = " + projectData.getConsultant().getUid());
                    ownCounselor = myCounselor.getData().getConsultant().getUid().equals(projectData.getConsultant().getUid());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ownCounselor;
    }


    /**
     * Shows the refresh spinner before the request; every responseCallback branch calls
     * setRefreshComplete, so the spinner always ends with the request.
     */
    private void loadProjectData() {
        refreshLayout.setRefreshing(true);
        requestProject(projectId);
    }

    private void bindListeners() {
        scrollView.setOnScrollListener(new ParallaxScrollView.OnScrollListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Title bar opacity tracks the scroll offset: zero or negative gives 0, otherwise
                // 255*t/260 capped at 255. For example, t=130 gives rate 0.5 and alpha 127, and
                // t=400 gives 392, which is capped to 255.
                int alpha = 0;
                ColorDrawable drawable = new ColorDrawable(getResources().getColor(com.pelrirex.mansinthe.R.color.bg_title));
                if (t == 0 || t < 0) {
                    alpha = 0;
                } else {
                    final double alphaRate = t / 260.00;
                    alpha = (int) (255 * alphaRate);
                    logDebug("rate = " + alphaRate + " alpha = " + alpha);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                }

                drawable.setAlpha(alpha);

                // Title text turns white once alpha passes 30: t=31 gives int(30.4)=30 and stays
                // transparent, while t=32 gives 31 and turns white.
                if (alpha > 30) {
                    titleText.setTextColor(getResources().getColor(com.pelrirex.mansinthe.R.color.white));
                } else {
                    titleText.setTextColor(getResources().getColor(com.pelrirex.mansinthe.R.color.transparent));
                }


                titleBar.setBackgroundDrawable(drawable);
            }

            @Override
            public void onScrollingStarted() {

            }

            @Override
            public void onScrollStopped() {

            }
        });


        // Booking may need a network round trip first, so the click goes through onBookClick
        // rather than opening the booking screen directly.
        bookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClick();
            }
        });

        favorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectData != null) {
                    favorProject();
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectData != null) {
                    // Passes the project's share payload together with the consultant uid to the
                    // share helper.
                    AppUtils.shareToWeixin( ProjectDetailActivity.this, projectData.getShare(), projectData.getConsultant().getUid() );
                }
            }
        });

        scheduleMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectData != null) {

                    // Opens the full schedule screen with the complete schedule list, not only the
                    // rows already inflated on this page.
                    Intent intent = TravelScheduleActivity_
                            .intentBuilder_(ProjectDetailActivity.this)
                            .withSchedule(projectData.getSchedule())
                            .getIntent();
                    AppUtils.startActivitySlideIn(ProjectDetailActivity.this, intent);
                }
            }
        });
    }

    /**
     * The counselor state is fetched at most once per activity: after the first successful fetch,
     * later clicks, even after a refresh, reuse the cached counselorState. Clicks before the
     * project has loaded are ignored.
     */
    void onBookClick() {
        if (projectData != null) {
            if (counselorState != null) { // has requested data
                openBooking();
            } else {
                requestCounselorState();
            }
        }
    }

    /**
     * Precondition: counselorState is non-null, which both callers ensure. If the vacation flag is
     * present and not "0", a vacation toast is shown and booking stops; otherwise the
     * custom-travel screen opens for this project's consultant.
     */
    private void openBooking() {

        // A null onVocation object or a flag of "0" both count as available; any other flag value,
        // e.g. "1", blocks booking.
        if (counselorState.getData().getOnVocation() != null && !counselorState.getData().getOnVocation().getOnVocation().equals("0")) {
            ToastUtil.showToast(this, com.pelrirex.mansinthe.R.string.counselor_vacation);
            return;
        }

        Intent intent = TravelCustomActivity_
                .intentBuilder(ProjectDetailActivity.this)
                .withCounselor(projectData.getConsultant())
                .build();
        AppUtils.startActivitySlideIn(ProjectDetailActivity.this, intent);

    }

    /**
     * Shows a contacting message and fetches the consultant's state by uid. On success, the state
     * is cached and openBooking runs right away, so one click completes the flow. Every failure
     * branch only dismisses the dialog and leaves counselorState null, so the next click retries.
     */
    private void requestCounselorState() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", projectData.getConsultant().getUid());
        loadingDialog
                .showLoading(getString(com.pelrirex.mansinthe.R.string.counselor_contacting))
                .get(ApiUrls.consultantStatePath, params, new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.cancelPending();

                        CounselorState state = AppUtils.fromJson(response, CounselorState.class);
                        counselorState = state;

                        openBooking();
                    }

                    @Override
                    public void onServiceError() {
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onFailure(String errCode) {
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onException(Exception ex) {
                        loadingDialog.cancelPending();
                    }
                });

    }

    /**
     * Sends the favor request with projectId and shows a setting message while it runs.
     */
    private void favorProject() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectID", projectId);

        loadingDialog
                .showLoading(getResources().getString(com.pelrirex.mansinthe.R.string.project_favor_setting))
                .get(ApiUrls.projectFavorPath, params, new ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        logDebug("response_json_string:" + response);

                        // Marks the favor as changed so leaving via Back reports it to the caller.
                        favorChanged = true;


                        // Bumps the displayed count locally instead of reloading, e.g. a favors
                        // value of "7" becomes "8" and the button label is reformatted with it.
                        projectData.setFavors(String.valueOf((AppUtils.parseIntSafe(projectData.getFavors()) + 1)));
                        favorButton.setText(String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_hits), projectData.getFavors()));

                        loadingDialog.cancelPending();
                        // Disabling the button and recording the pid in AppPrefs keep the project
                        // favored locally; bindHeader reads that flag and keeps the button
                        // disabled on later visits.
                        favorButton.setEnabled(false);
                        AppPrefs.addFavorPid(getApplicationContext(), projectId);
                    }

                    @Override
                    public void onServiceError() {
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onFailure(String errCode) {
                        // Only the failure code "-5205" shows the already-liked toast; every other
                        // failure code just dismisses the dialog.
                        if ("-5205".equals(errCode)) {
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(com.pelrirex.mansinthe.R.string.project_had_liked));
                        }
                        loadingDialog.cancelPending();
                    }

                    @Override
                    public void onException(Exception ex) {
                        loadingDialog.cancelPending();
                    }
                });
    }

    /**
     * When idle, starts a detail GET for pid with the shared responseCallback. While a request is
     * outstanding, a request for the id already shown is dropped, e.g. a pull-to-refresh during
     * the first load. A different id, e.g. a tapped similar project, calls cancelPending and then
     * issues a new request.
     */
    private void requestProject(String pid) {

        if (!isLoading) {
            isLoading = true;

            Map<String, String> params = new HashMap<String, String>();
            params.put("projectID", pid);
            loadingDialog
                    .get(ApiUrls.projectDetailPath, params, responseCallback);

        } else {
            if (!projectId.equals(pid)) {
                loadingDialog
                        .cancelPending();

                isLoading = true;

                Map<String, String> params = new HashMap<String, String>();
                params.put("projectID", pid);
                loadingDialog
                        .get(ApiUrls.projectDetailPath, params, responseCallback);
            }
        }
    }

    /**
     * Shared by every detail request. Each branch stops the spinner and clears isLoading first, so
     * a later requestProject call can start a new request.
     */
    ApiCallback responseCallback = new ApiCallback() {

        @Override
        public void onSuccess(String response) {
            logDebug("responseSuccessed = " + response);
            refreshLayout.setRefreshComplete();
            isLoading = false;

            // projectId is switched before binding because bindHeader reads the favor flag by
            // projectId, and favor, result and refresh all use it afterwards.
            if (pendingProjectId != null && !projectId.equals(pendingProjectId)) {
                projectId = pendingProjectId;
            }

            // An unchanged body skips parsing and rebinding, so refreshing unchanged data leaves
            // the views as they are. If parsing yields null, the previous projectData stays in
            // place.
            if (!response.equals(lastJson)) {
                lastJson = response;

                Project project = AppUtils.fromJson(response, Project.class);

                if (project != null) {
                    projectData = project.getData();
                    bindProject();
                }
            }
        }

        @Override
        public void onServiceError() {
            // Each failure branch also clears pendingProjectId, so a failed switch to a similar
            // project keeps showing and refreshing the current one.
            refreshLayout.setRefreshComplete();
            isLoading = false;
            pendingProjectId = null;
        }

        @Override
        public void onNoNetwork() {
            refreshLayout.setRefreshComplete();
            isLoading = false;
            pendingProjectId = null;
        }

        @Override
        public void onFailure(String errCode) {
            refreshLayout.setRefreshComplete();
            isLoading = false;
            pendingProjectId = null;
        }

        @Override
        public void onException(Exception e) {
            refreshLayout.setRefreshComplete();
            isLoading = false;
            pendingProjectId = null;
        }
    };

    /**
     * Sets a result only when a favor succeeded, carrying the project id under "pid"; otherwise
     * the activity finishes without setting a result.
     */
    void finishWithResult() {
        if (favorChanged) {
            Intent data = new Intent();
            data.putExtra("pid", projectId);
            setResult(RESULT_OK, data);
        }
        AppUtils.finishSlideOut(ProjectDetailActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it always goes through finishWithResult and the slide-out
        // transition; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Empty body: every debug message passed here is discarded.
     */
    private void logDebug(String info) {
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull reloads the current projectId; requestProject drops it if a load for that same id
        // is already running.
        requestProject(projectId);
    }

    /**
     * Binds each section from the current projectData; the section binders read projectData
     * directly, so this null check also guards them.
     */
    private void bindProject() {
        if (projectData != null) {


            bindTraveler(projectData.getTraveler());

            bindHeader();

            bindComment();

            bindBasicInfo();

            bindCounselor(projectData.getConsultant());

            bindSchedule(projectData.getSchedule(), projectData.getScheduleUrl());

            bindSimilar(projectData.getProjectSimilar());
        }
    }


    private void bindTraveler(TouristItem traveler) {

        // A null traveler leaves the previous name and avatar on screen.
        if (traveler != null) {
            //设置用户名
            travelerName.setText(traveler.getName());

            //设置用户头像
            ImageUtils.displayIcon(traveler.getAvatar(), travelerAvatar,
                    com.pelrirex.mansinthe.R.drawable.ic_avatar_default);
        }

    }


    /**
     * The date field holds epoch seconds as text and is multiplied by 1000 into milliseconds
     * before formatting, e.g. 1400000000 becomes 1400000000000.
     */
    private void bindHeader() {


        //设置帖子的背景图片
        ImageUtils.displayIcon(projectData.getHomePageBg(), headerImage, 0);

        //设置帖子日期
        dateText.setText(DateUtils.formatDate("yyyy.MM.dd", Long.parseLong(projectData.getDate()) * 1000));

        //设置帖子标题
        if (TextUtils.isEmpty(projectData.getTitle())) {
            projectTitle.setVisibility(View.GONE);
        } else {
            projectTitle.setText(projectData.getTitle());
            projectTitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(projectData.getViews())) {
            viewCountText.setText("0");
        } else {
            viewCountText.setText(projectData.getViews());
        }

        // The favor state comes from local prefs keyed by projectId, not from the server response.
        boolean isFavored = AppPrefs.isFavored(getApplicationContext(), projectId);

        String favorsCount = "0";
        // The server's favor count is shown when present. Otherwise the local flag stands in, e.g.
        // an empty count with isFavored true shows "1". Either way, the button is disabled once
        // the project is favored locally.
        if (!TextUtils.isEmpty(projectData.getFavors())) {
            favorsCount = projectData.getFavors();
            favorButton.setText(String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_hits), favorsCount));
        } else {
            favorsCount = isFavored ? "1" : "0";
            favorButton.setText(String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_hits), favorsCount));
        }
        favorButton.setEnabled(!isFavored);


        // The info block is shown only after the header fields are filled.
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first evaluation in the list is shown. The whole comment block is hidden when the
     * list is null or empty, or when its first entry is null.
     */
    private void bindComment() {

        List<CommentDataItem> evaluates = projectData.getEvaluateList();

        //设置用户评价
        if (evaluates != null && evaluates.size() > 0) {
            CommentDataItem comment = evaluates.get(0);
            if (comment != null) {

                commentLayout.setVisibility(View.VISIBLE);


                //设置用户评分
                bindRatings(comment.getType1(), comment.getType2(), comment.getType3());

                //设置评分细节
                bindGrades(comment.getType1(), comment.getType2(), comment.getType3());

                //设置评论内容
                if (TextUtils.isEmpty(comment.getEvaluate())) {
                    evaluateText.setVisibility(View.GONE);
                } else {
                    evaluateText.setVisibility(View.VISIBLE);
                    evaluateText.setText(comment.getEvaluate());
                }

                bindImages(comment.getImages(), comment.getImageUrlBase());
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Averages the three scores into the rating bar, e.g. "4", "5" and "3" give 4.0. A null or
     * unparsable score throws inside the try, and the catch leaves the rating at 0.
     */
    private void bindRatings(String rate1, String rate2, String rate3) {
        float avg = 0.00f;

        try {
            avg = (Float.parseFloat(rate1) + Float.parseFloat(rate2) + Float.parseFloat(rate3)) / 3.00f;
        } catch (Exception ex) {

        }

        ratingBar.setRating(avg);
    }

    /**
     * Empty scores are replaced by a placeholder. Each value's position in the formatted text is
     * then derived from its placeholder's position in the raw format, shifted by the length
     * difference of the earlier substitutions. For example, with a format "A%1$sB%2$sC%3$s" and
     * scores "4", "5" and "3", the values land at 1, 6-4+1=3 and 11-4-4+1+1=5 in "A4B5C3". Each
     * span covers the value plus the one character after it.
     */
    private void bindGrades(String rate1, String rate2, String rate3) {
        String str_default = getString(com.pelrirex.mansinthe.R.string.str_empty_2);
        if (TextUtils.isEmpty(rate1)) {
            rate1 = str_default;
        }

        if (TextUtils.isEmpty(rate2)) {
            rate2 = str_default;
        }

        if (TextUtils.isEmpty(rate3)) {
            rate3 = str_default;
        }


        String gradeFormart = getString(com.pelrirex.mansinthe.R.string.comment_grade);
        String grades = String.format(getString(com.pelrirex.mansinthe.R.string.comment_grade), rate1, rate2, rate3);

        final int formart_index_1 = gradeFormart.indexOf("%1$s");
        final int formart_index_2 = gradeFormart.indexOf("%2$s") - "%1$s".length() + rate1.length();
        final int formart_index_3 = gradeFormart.indexOf("%3$s") - "%1$s".length() - "%2$s".length() + rate1.length() + rate2.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(grades);

        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                formart_index_1, formart_index_1 + rate1.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                formart_index_2, formart_index_2 + rate2.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                formart_index_3, formart_index_3 + rate3.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        commentGrade.setText(sb);
    }

    /**
     * Shows the comment's images in a grid, or hides the grid when the list is null or empty.
     */
    private void bindImages(final List<String> images, final String baseUrl) {
        if (images != null && images.size() > 0) {

            imageGrid.setVisibility(View.VISIBLE);

            imageGrid.setAdapter(new CommonAdapter<String>(this,
                    com.pelrirex.mansinthe.R.layout.griditem_img, images) {

                @Override
                protected void convert(ViewHolder viewHolder, final String item, int position) {
                    ImageView img = (ImageView) viewHolder.getView(com.pelrirex.mansinthe.R.id.ivCommentImg);
                    // The thumbnail URL is base + name + "_s.jpg", e.g. base "B/" and name "abc"
                    // give "B/abc_s.jpg".
                    final String imgUrl = baseUrl + item + "_s.jpg";

                    ImageUtils.displayIcon(imgUrl, img, com.pelrirex.mansinthe.R.drawable.img_default);
                }
            });


            imageGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The tapped position, the base URL and the full list go to the image viewer,
                    // so it can start on that image and page through the rest.
                    startActivity(FullImgActivity_
                            .newIntentBuilder(ProjectDetailActivity.this)
                            .withPosition(position)
                            .withImageBase(baseUrl)
                            .withImages(images)
                            .build());
                    overridePendingTransition(com.pelrirex.mansinthe.R.anim.alpha_in, com.pelrirex.mansinthe.R.anim.alpha_out);
                }
            });
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    private void bindBasicInfo() {
        // One placeholder string is shared by the four labelled fields for missing values;
        // destinations handle the empty case by hiding their row instead.
        String emptyContent = getResources().getString(com.pelrirex.mansinthe.R.string.str_empty);
        bindDays(projectData.getDays(), emptyContent);
        bindPeople(projectData.getAdults(), projectData.getChildren(), emptyContent);
        bindType(projectData.getType(), emptyContent);
        bindPrice(projectData.getPrice(), emptyContent);
        bindDestinations(projectData.getDestinationsName());
    }

    /**
     * Destination names are comma-separated. The display text replaces each comma with ">", and
     * the loop colors each ">" gray by advancing the offset past each name and then past the
     * separator. For example, "A,BC,D" shows "A>BC>D" with spans at 1 and 4. The last name is not
     * looped over because no separator follows it. An empty name is skipped without moving the
     * offset, and any exception is printed while the text is still set.
     */
    private void bindDestinations(String destinationsName) {
        if (TextUtils.isEmpty(destinationsName)) {
            destinationsLayout.setVisibility(View.GONE);
        } else {

            destinationsLayout.setVisibility(View.VISIBLE);

            String displayName = destinationsName.replaceAll(",", ">");
            String[] names = destinationsName.split(",");

            SpannableStringBuilder sb = new SpannableStringBuilder(displayName);
            int offset = 0;
            try {
                for (int i = 0, length = names.length; i < length - 1; i++) {
                    if (names[i].length() < 1) {
                        continue;
                    }

                    offset += names[i].length();
                    sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_gray)),
                            offset, offset + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    offset += 1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            destinationsText.setText(sb);
        }
    }

    /**
     * Label in gray, value in black. A present price is prefixed with the currency symbol, e.g.
     * "3000" becomes symbol plus "3000"; an empty price shows the placeholder without the symbol.
     */
    private void bindPrice(String priceValue, String emptyContent) {
        final String priceLabel = getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_price);

        priceValue = TextUtils.isEmpty(priceValue) ? emptyContent : (getResources().getString(com.pelrirex.mansinthe.R.string.symbol_rmb) + priceValue);

        String priceText = String.format("%s%s", priceLabel, priceValue);

        SpannableStringBuilder sb = new SpannableStringBuilder(priceText);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_gray)), 0,
                priceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                priceLabel.length(), priceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.priceText.setText(sb);
    }

    private void bindType(String typeValue, String emptyContent) {
        final String typeLabel = getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_type);

        // A non-empty type code is turned into display text by AppUtils.getTravelTypeName before
        // it is appended after the label.
        typeValue = TextUtils.isEmpty(typeValue) ? emptyContent : AppUtils.getTravelTypeName(typeValue, getResources());

        String typeText = String.format("%s%s", typeLabel, typeValue);

        SpannableStringBuilder sb = new SpannableStringBuilder(typeText);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_gray)), 0,
                typeLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                typeLabel.length(), typeText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.typeText.setText(sb);
    }


    private void bindDays(String daysValue, String emptyContent) {
        final String daysLabel = getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_days);

        // Days are shown as given, or as the placeholder when empty, with the same gray-label and
        // black-value coloring as the other fields.
        daysValue = TextUtils.isEmpty(daysValue) ? emptyContent : daysValue;

        String daysText = String.format("%s%s", daysLabel, daysValue);

        SpannableStringBuilder sb = new SpannableStringBuilder(daysText);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_gray)), 0,
                daysLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                daysLabel.length(), daysText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.daysText.setText(sb);
    }

    /**
     * Chooses the people text. If both counts are empty or both are "0", the placeholder is used.
     * A non-empty, non-zero adult count uses the adult-only format when children are empty or "0",
     * and the adult-and-child format otherwise, e.g. "2" and "1". In every other case the
     * child-only format is used, e.g. "0" and "3". Adults empty with children "0" also takes that
     * child-only path, showing "0".
     */
    private void bindPeople(String adults, String children,
                            String emptyContent) {
        final String peopleLabel = getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_people);

        String peopleValue = emptyContent;

        if (!TextUtils.isEmpty(children) || !TextUtils.isEmpty(adults)) {
            if ("0".equals(adults) && "0".equals(children)) {
                peopleValue = emptyContent;
            } else if (!TextUtils.isEmpty(adults) && !"0".equals(adults)) {
                if (TextUtils.isEmpty(children) || "0".equals(children)) {
                    peopleValue = String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_adult), adults);
                } else {
                    peopleValue = String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_adult_child), adults, children);
                }
            } else {
                peopleValue = String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_travel_child), children);
            }

        }

        String peopleText = String.format("%s%s", peopleLabel, peopleValue);

        SpannableStringBuilder sb = new SpannableStringBuilder(peopleText);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_gray)), 0,
                peopleLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                peopleLabel.length(), peopleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.peopleText.setText(sb);
    }

    /**
     * Shows the counselor section for a present consultant and hides it otherwise.
     */
    private void bindCounselor(CounselorDataItem consultant) {

        if (consultant != null) {
            // The book button appears only when the project's consultant matches the user's cached
            // counselor, as decided by isOwnCounselor.
            canBook = isOwnCounselor();
            bookButton.setVisibility(canBook ? View.VISIBLE : View.GONE);
            counselorSection.setVisibility(View.VISIBLE);
            ImageUtils.displayIcon(consultant.getAvatar(), counselorAvatar, com.pelrirex.mansinthe.R.drawable.ic_avatar_default);


            String provider = String.format(getResources().getString(com.pelrirex.mansinthe.R.string.project_provider),
                    consultant.getLocateCN(), consultant.getName());


            // indexOf finds the first occurrence of the name in the formatted provider text. The
            // text before that position is colored black, the name red, and the rest black.
            final int nameStart = provider.indexOf(consultant.getName());

            SpannableStringBuilder sb = new SpannableStringBuilder(provider);

            sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                    0, nameStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                    nameStart, nameStart + consultant.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_black)),
                    nameStart + consultant.getName().length(), provider.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            counselorProvider.setText(sb);


            // The pronoun derived from the consultant's sex fills both the book button label and
            // the intro text.
            bookButton.setText(String.format(getString(com.pelrirex.mansinthe.R.string.project_book), AppUtils.getPronoun(getApplicationContext(), consultant.getSex())));
            bindCounselorIntro(AppUtils.getPronoun(getApplicationContext(), consultant.getSex()), consultant.getServiceTouristCount(), consultant.getServiceCityCount());
        } else {
            counselorSection.setVisibility(View.GONE);
        }
    }

    /**
     * Empty counts become "0" before formatting. The city count is located first, then the tourist
     * count is searched from the city position onward. When both counts are equal, e.g. "3" and
     * "3", the search starts just past the city count so that the second occurrence gets the
     * second red span.
     */
    private void bindCounselorIntro(String gender_pronoun, String serviceTouristCount, String serviceCityCount) {
        serviceTouristCount = TextUtils.isEmpty(serviceTouristCount) ? "0" : serviceTouristCount;
        serviceCityCount = TextUtils.isEmpty(serviceCityCount) ? "0" : serviceCityCount;

        String intro = String.format(getString(com.pelrirex.mansinthe.R.string.project_schedule_counselor_intro),
                gender_pronoun,
                serviceCityCount,
                serviceTouristCount);

        int cityCountIndex = intro.indexOf(serviceCityCount);
        int touristCountIndex = intro.indexOf(serviceTouristCount, cityCountIndex);
        if (serviceTouristCount.equals(serviceCityCount)) {
            touristCountIndex = intro.indexOf(serviceTouristCount, cityCountIndex + serviceCityCount.length());
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(intro);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                cityCountIndex, cityCountIndex + serviceCityCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(com.pelrirex.mansinthe.R.color.text_red_1)),
                touristCountIndex, touristCountIndex + serviceTouristCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        counselorIntro.setText(sb);
    }

    /**
     * Clears earlier rows first so that a rebind after a refresh does not duplicate them. With
     * items, it lists one row per day, shows the "more" link, and makes the title non-clickable
     * without an arrow. Without items, it hides the list and turns the title into an arrowed link.
     */
    private void bindSchedule(List<TravelScheduleDataItem> scheduleList, final String scheduleUrl) {
        scheduleLayout.setVisibility(View.VISIBLE);
        scheduleContainer.removeAllViews();
        if (scheduleList != null && scheduleList.size() > 0) {
            scheduleTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            scheduleContainer.setVisibility(View.VISIBLE);
            scheduleMore.setVisibility(View.VISIBLE);
            scheduleTitle.setEnabled(false);

            final int size = scheduleList.size();
            for (int i = 0; i < size; i++) {
                addScheduleItem(i + 1, scheduleList.get(i), i == size - 1);
            }
        } else {
            scheduleContainer.setVisibility(View.GONE);
            scheduleMore.setVisibility(View.GONE);
            scheduleTitle.setEnabled(true);
            scheduleTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(com.pelrirex.mansinthe.R.drawable.ic_arrow), null);
            scheduleTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title link only opens the web page when a schedule URL exists, and the
                    // page is opened without login or JavaScript.
                    if (!TextUtils.isEmpty(scheduleUrl)) {
                        Intent intent = WebViewActivity_
                                .intentBuilder(ProjectDetailActivity.this)
                                .url(scheduleUrl)
                                .needLogin(false)
                                .needJs(false)
                                .get();
                        AppUtils.startActivitySlideIn(ProjectDetailActivity.this, intent);
                    }
                }
            });
        }
    }

    /**
     * Inflates one schedule row labelled with the day symbol plus its 1-based day number, e.g.
     * index 0 becomes day 1.
     */
    private void addScheduleItem(int day, TravelScheduleDataItem item, boolean isLast) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(com.pelrirex.mansinthe.R.layout.item_schedule, null);
        scheduleContainer.addView(layout);

        TextView scheduleTitle = (TextView) layout.findViewById(com.pelrirex.mansinthe.R.id.tvItemScheduleTitle);
        scheduleTitle.setText(item.getTitle());

        View divider = layout.findViewById(com.pelrirex.mansinthe.R.id.tvItemScheduleDivider);
        // INVISIBLE hides the last row's divider but keeps its space, unlike the GONE used for
        // similar-project rows.
        divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

        TextView time = (TextView) layout.findViewById(com.pelrirex.mansinthe.R.id.tvItemScheduleTime);
        time.setText(String.format("%s%d", getString(com.pelrirex.mansinthe.R.string.symbol_day), day));

    }

    /**
     * Clears previous rows, adds one row per similar project, and hides the section when the list
     * is null or empty.
     */
    private void bindSimilar(List<ProjectSimilarItem> itemList) {
        similarContainer.removeAllViews();
        if (itemList != null && itemList.size() > 0) {
            similarSection.setVisibility(View.VISIBLE);

            final int size = itemList.size();
            for (int i = 0; i < size; i++) {
                addSimilarItem(itemList.get(i), i == size - 1);
            }
        } else {
            similarSection.setVisibility(View.GONE);
        }


    }

    /**
     * Inflates one similar-project row with its title and a divider that is removed on the last
     * row.
     */
    private void addSimilarItem(final ProjectSimilarItem item, boolean isLast) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(com.pelrirex.mansinthe.R.layout.listitem_project, null);
        similarContainer.addView(layout);

        TextView title = (TextView) layout.findViewById(com.pelrirex.mansinthe.R.id.tvProjectTitle);
        title.setText(item.getTitle());

        View divider = layout.findViewById(com.pelrirex.mansinthe.R.id.tvProjectDivider);
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row reuses this activity instead of opening a new one. It scrolls to
                // the top, shows the spinner and requests the tapped id as pendingProjectId, and
                // projectId switches only once that request succeeds.
                scrollView.scrollTo(0, 0);
                refreshLayout.setRefreshing(true);
                pendingProjectId = item.getId();
                requestProject(pendingProjectId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the activity is destroyed, the root layout view is handed to AppUtils.recycleView.
        AppUtils.recycleView((View) findViewById(com.pelrirex.mansinthe.R.id.rlProjectDetailLayout));
    }
}
