/*
 * Shows one order: the travel plan, the assigned counselor, the project with its price, and the
 * current order status, which decides what the screen shows and which actions it offers. Loading
 * starts in setupViews: initialize sets up the pull-to-refresh layout, the dialogs and the
 * adapters, then requestDetail posts the order or plan id, and requestCallback parses the reply
 * into orderData and calls bindOrder. updateStatus turns the order's stat into a type code and
 * lets each OrderStatusListener callback set section visibility, flowStep, the primary button and
 * the pay mode. Results from the checkout screen (request 2) and from the evaluation or
 * project-detail screens (request 1) either trigger a full reload or change orderData locally and
 * call updateStatus again. The service-flow popup is built on the first window focus, because its
 * height comes from the measured content area.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.callbacks.OrderStatusListener;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.Coupon;
import com.pelrirex.mansinthe.model.order.Order;
import com.pelrirex.mansinthe.model.order.OrderData;
import com.pelrirex.mansinthe.model.order.OrderDataPlan;
import com.pelrirex.mansinthe.model.order.OrderDataProjectBrief;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.DialogFactory.CancelPlanCallback;
import com.pelrirex.mansinthe.utils.DialogFactory.WarnCallback;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so that the pull gesture on scrollView calls onRefreshStarted,
 * which asks the server for the detail again.
 */
public class OrderDetailActivity extends Activity implements OnRefreshListener {
    // 页面元素
    RelativeLayout rootLayout;// 最外层布局

    TextView titleText;// 标题

    ScrollView scrollView;// 可滚动的父布局

    PullToRefreshLayout pullToRefreshLayout;// 下拉刷新布局

    TextView statusText;// 订单流程状态

    Button cancelPlanButton;

    LinearLayout counselorLayout;// 顾问布局

    CircleImageView avatarView;// 顾问头像

    TextView counselorInfoText;// 顾问信息

    TextView serviceCountText;// 顾问服务次数

    TextView consultantTipText;// 顾问提示

    TextView projectStatusText;// 简易项目状态

    LinearLayout projectLayout;// 项目布局

    TextView projectTitleText; // 项目标题

    TextView departureText; // 项目出发

    TextView projectTypeText; // 项目类型

    TextView amountText; // 项目金额

    LinearLayout couponLayout;// 优惠券布局

    TextView couponText;// 优惠券详情

    LinearLayout payLayout;// 支付布局

    TextView totalAmountText;// 支付总额

    TextView payLabel;// 支付标签

    Button primaryButton;// 主要按钮

    Button secondaryButton;

    TextView planHeaderText;// 计划头部文本

    LinearLayout planLayout; // 计划布局

    TextView destinationText; // 目的地

    TextView planDateText; // 计划时间

    TextView travelersText; // 人数

    TextView budgetText; // 预算

    LinearLayout servicesLayout; // 选择的服务

    TextView servicesText; // 选择服务

    LinearLayout themesLayout; // 选择主题

    TextView themesText; // 主题

    TextView tripStyleText; // 旅行方式

    TextView contactText; // 联系信息

    LinearLayout extraLayout; // 计划补充说明布局

    TextView extraText; // 计划补充说明

    /**
     * Used only when planId is empty: requestDetail sends planID if it has one and falls back to
     * orderID otherwise.
     */
    String orderId;

    /**
     * Preferred request key for the detail call; requestProjectConfirm and requestCancelPlan also
     * send it as planID.
     */
    String planId;

    /**
     * Stops requestDetail from posting twice at once; every requestCallback branch sets it back to
     * false, and onActivityResult clears it by force before a reload.
     */
    private boolean loading;

    /**
     * Shared by all requests here; each callback ends with cancelPending so that the loading
     * indicator opened by showLoading is closed whatever the outcome.
     */
    private DialogApiClient apiClient;

    private DialogFactory dialogHelper;

    /**
     * Created once in initDialogs and reused, so the coupon dialog always shows the same
     * couponAdapter over the coupons list.
     */
    private Dialog cancelPlanDialog, couponDialog;

    /**
     * Backed directly by the coupons list, so showCoupons and onNewIntent change the list and then
     * call notifyDataSetChanged.
     */
    private CommonAdapter<Coupon> couponAdapter;

    /**
     * 上次获取的数据，相同时不重复刷新
     */
    private String lastResponse = null;

    /**
     * Null until the first successful parse in requestCallback. setPayAmount, openCheckStand,
     * openChat and onActivityResult read it without a null check, so they can only be reached once
     * a load has finished.
     */
    private OrderData orderData = null;

    /**
     * When true, updatePlanToggle shows planLayout with the ic_plan_unexpland icon; when false it
     * hides the layout. onWaiting and onClosed set it to true so the plan is shown for those
     * statuses.
     */
    private boolean planCollapsed = false;

    // 上次的旅行状态，用于判断状态是否改变
    private String lastStat = null;

    /**
     * When set, goBack opens the orders list before finishing, so the user lands on the list and
     * not on the screen below.
     */
    boolean openOrdersOnBack = false;
    /**
     * 优惠券
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    /**
     * 选择中的优惠券
     */
    private Coupon selectedCoupon = new Coupon();

    /**
     * 项目流程当前步骤
     */
    private int flowStep = -1;

    /**
     * Filled from R.array.order_flow_title by initFlowPopup; the row adapter compares positions
     * against its size to find the last row.
     */
    private List<String> flowTitles = new ArrayList<String>();

    /**
     * Stays null until onWindowFocusChanged builds it, and until then showFlowPopup does nothing.
     */
    private PopupWindow flowPopup;

    private MyListView flowListView;

    private CommonAdapter<String> flowAdapter;

    /**
     * Pixel height computed in onWindowFocusChanged; it stays 0 if measuring throws.
     */
    private int popupHeight = 0;

    /**
     * Starts as a dp count and is converted in place to pixels once, just before the popup is
     * created.
     */
    private int popupWidth = 230;

    /**
     * Dp amount subtracted from the content height so the popup does not cover the whole content
     * area.
     */
    private int popupOffset = 48;

    /**
     * Plain status text without the trailing icon; the flow popup shows it as the hint of the
     * current step.
     */
    private String mStatusMessage = null;

    /**
     * Per-step hints read by position for every flow row except the current one and the last, so
     * it needs at least flowTitles.size() - 1 entries.
     */
    String[] flowHints;

    /**
     * Entry point for all loading; the view fields must already be assigned, because initialize
     * touches them straight away.
     */
    void setupViews() {
        initialize();
    }

    /**
     * The order matters: initPullRefresh creates dialogHelper and apiClient, which initUi (through
     * initDialogs) and loadData need.
     */
    private void initialize() {
        initPullRefresh();
        initUi();
        loadData();
        initExtra();
    }

    /**
     * initCouponAdapter has to run before initDialogs, because the coupon dialog is built around
     * couponAdapter and would get null otherwise.
     */
    private void initUi() {
        titleText.setText(getString(R.string.order_title));
        initCouponAdapter();
        initDialogs();
        resetViews();
    }

    /**
     * Only scrollView can start the pull, and this activity receives onRefreshStarted; apiClient
     * gets rootLayout as its parent view.
     */
    private void initPullRefresh() {
        dialogHelper = new DialogFactory(this);
        apiClient = new DialogApiClient(this);
        apiClient.setParentView(rootLayout);
        ActionBarPullToRefresh.from(this).options(Options.create()
                .headerLayout(R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory())
                .build()).theseChildrenArePullable(scrollView).listener(this).setup(pullToRefreshLayout);
    }

    /**
     * Shows the pull-to-refresh indicator and requests without the blocking progress dialog;
     * requestCallback clears the indicator on every outcome.
     */
    private void loadData() {
        pullToRefreshLayout.setRefreshing(true);// 自动刷新
        requestDetail(false);// 获取数据
    }

    // -----------------------------------------------额外处理---------------
    private void initExtra() {}

    /**
     * Builds both reusable dialogs; the cancel dialog hands the typed reason to requestCancelPlan.
     */
    private void initDialogs() {
        cancelPlanDialog = dialogHelper.cancelPlanDialog(new CancelPlanCallback() {

            @Override
            public void onReasonConfirm(String reason) {
                // Without a planId the reason is dropped and nothing is sent.
                if (!TextUtils.isEmpty(planId)) {
                    requestCancelPlan(planId, reason);
                }
            }

            @Override
            public void onCancel() {}
        });
        couponDialog = dialogHelper.singleChoice400Dialog(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A coupon that carries an invalid tip cannot be chosen; the tip is shown in a
                // message dialog and the selection stays as it was.
                if (TextUtils.isEmpty(coupons.get(position).getInvalidTip())) {
                    couponDialog.dismiss();
                    selectedCoupon = coupons.get(position);
                    // The empty Coupon that showCoupons puts at index 0 has no id and stands for
                    // using no coupon, so it shows the "no coupon" text.
                    if (!TextUtils.isEmpty(selectedCoupon.getCouponID())) {
                        couponText.setText(String.format(getString(R.string.order_coupon_tv), selectedCoupon.getValue(), DateUtils.formatDate(selectedCoupon.getDeadline())));
                    } else {
                        couponText.setText(getResources().getString(R.string.order_coupon_null));
                    }
                    // Recomputes the total with the chosen value; a value that is empty or "0"
                    // gives the undiscounted amount in setPayAmount.
                    setPayAmount(selectedCoupon.getValue());
                } else {
                    dialogHelper.messageDialog(coupons.get(position).getInvalidTip()).show();
                }
            }

        }, couponAdapter, getString(R.string.order_coupon_title));
    }

    /**
     * Rows come in three kinds: the id-less "no coupon" entry, usable coupons in black, and
     * coupons with an invalid tip, which use the unable format in gray.
     */
    private void initCouponAdapter() {
        couponAdapter = new CommonAdapter<Coupon>(this, R.layout.listitem_single_choice, coupons) {
            @Override
            protected void convert(ViewHolder helper, Coupon item, int position) {
                TextView tvChoice = helper.getView(R.id.tvChoice);
                if (TextUtils.isEmpty(item.getCouponID())) {
                    helper.setText(R.id.tvChoice, getResources().getString(R.string.order_coupon_null));
                } else if (TextUtils.isEmpty(item.getInvalidTip())) {
                    helper.setText(R.id.tvChoice,
                            String.format(getString(R.string.order_coupon_tv), item.getValue(), DateUtils.formatDate(item.getDeadline())));
                    tvChoice.setTextColor(getResources().getColor(R.color.text_black));
                } else {
                    helper.setText(R.id.tvChoice, String.format(getString(R.string.order_coupon_tv_unable), item.getValue(),
                            DateUtils.formatDate(item.getDeadline())));
                    tvChoice.setTextColor(getResources().getColor(R.color.text_gray));
                }
                CheckBox cbItemChecked = helper.getView(R.id.cbItemChecked);
                // The check mark follows selectedCoupon through equals, so notifyDataSetChanged
                // after a selection change moves it.
                cbItemChecked.setChecked(item.equals(selectedCoupon));
            }
        };
    }

    /**
     * Refills flowTitles from resources on each call, then builds a focusable popup of fixed size
     * from the dimensions computed in onWindowFocusChanged.
     */
    private void initFlowPopup() {
        flowTitles.clear();
        for (String s : getResources().getStringArray(R.array.order_flow_title)) {
            flowTitles.add(s);
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_order_flow_path, null, true);
        flowPopup = new PopupWindow(popupView, popupWidth, popupHeight, true);
        flowPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        flowPopup.setAnimationStyle(R.style.anim_menu_slide_from_right);
        flowPopup.setOutsideTouchable(false);
        flowListView = (MyListView) popupView.findViewById(R.id.lvOrderFlow);
        flowAdapter = new CommonAdapter<String>(this, R.layout.listitem_order_flow, flowTitles) {

            @Override
            protected void convert(ViewHolder helper, String item, int position) {
                // The last row hides both lower divider pieces and the first row hides the top
                // piece, so the drawn timeline ends at the first and last nodes.
                if (position + 1 == flowTitles.size()) {
                    helper.getView(R.id.tvFlowDivider).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.tvFlowDividerBottom).setVisibility(View.INVISIBLE);
                } else {
                    helper.getView(R.id.tvFlowDivider).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tvFlowDividerBottom).setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    helper.getView(R.id.tvFlowDividerTop).setVisibility(View.INVISIBLE);
                } else {
                    helper.getView(R.id.tvFlowDividerTop).setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.tvFlow, item);
                bindFlowState(helper, position);
            }

            // Each row is compared with flowStep: lower positions get the passed icon, the equal
            // position gets the current icon with green text and mStatusMessage, and higher
            // positions get the future icon. For example, with flowStep 3, rows 0 to 2 show as
            // passed and row 3 as current; with -1 every row shows as future, and a flowStep past
            // the last index marks every row as passed.
            private void bindFlowState(ViewHolder helper, int position) {
                TextView tvFlowHint = helper.getView(R.id.tvFlowHint);
                TextView tvFlow = helper.getView(R.id.tvFlow);
                ImageView ivFlow = helper.getView(R.id.ivFlow);
                if (position == flowStep) {
                    ivFlow.setImageResource(R.drawable.ic_flow_current);
                } else if (position < flowStep) {
                    ivFlow.setImageResource(R.drawable.ic_flow_pass);
                } else {
                    ivFlow.setImageResource(R.drawable.ic_flow_future);
                }
                if (position == flowStep) {
                    tvFlow.setTextColor(getResources().getColor(R.color.text_green_bind_search));
                    tvFlowHint.setTextColor(getResources().getColor(R.color.text_green_bind_search));
                    tvFlowHint.setText(mStatusMessage);
                } else {
                    tvFlow.setTextColor(getResources().getColor(R.color.white));
                    // The last step never shows a hint; the other non-current rows take their
                    // fixed hint from flowHints.
                    tvFlowHint.setText(position + 1 == flowTitles.size() ? "" : flowHints[position]);
                    tvFlowHint.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        };
        flowListView.setAdapter(flowAdapter);
    }

    /**
     * Puts the screen into its empty state: data sections hidden, status cleared, no current flow
     * step, and the plan hidden through updatePlanToggle.
     */
    private void resetViews() {
        projectLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
        counselorLayout.setVisibility(View.GONE);
        projectStatusText.setVisibility(View.GONE);

        statusText.setText("");

        flowStep = -1;
        planCollapsed = false;
        updatePlanToggle();
    }

    /**
     * showProgress picks the blocking loading dialog over the silent post; requestCallback handles
     * both.
     */
    private void requestDetail(boolean showProgress) {
        // 如果正在加载
        if (loading) { return; }
        // Set before posting so a pull that arrives during the request returns at the guard above.
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        // planId wins when both ids are present; otherwise orderID is sent, even when it is null.
        if (!TextUtils.isEmpty(planId)) {
            params.put("planID", planId);
        } else {
            params.put("orderID", orderId);
        }
        if (showProgress) {
            apiClient.showLoading(getString(R.string.loading)).post(ApiUrls.orderDetailPath, params, requestCallback);
        } else {
            apiClient.post(ApiUrls.orderDetailPath, params, requestCallback);
        }
    }

    /**
     * Discards its argument, so the debug strings built by callers have no effect.
     */
    private void logDebug(String s) {}

    // -----------------------------------------------点击事件----------------
    void goBack() {
        // Opens the orders list first, then finishes with the slide-out transition.
        if (openOrdersOnBack) {
            AppUtils.startActivitySlideIn(this, OrdersActivity_.builder(this).getIntent());
        }
        AppUtils.finishSlideOut(this);
    }

    /**
     * Binds the plan, the counselor and the project first, then updateStatus, which overrides the
     * section visibility those binders leave behind.
     */
    private void bindOrder() {
        if (orderData != null) {
            bindPlan(orderData.getPlan());
            bindCounselor(orderData.getConsultant());
            bindProject(orderData.getProject());
            updateStatus();

        }
    }

    /**
     * Adds " [more]" and covers its last six characters, which are exactly "[more]", with the more
     * icon. For example, "Waiting" becomes "Waiting [more]" (14 chars), and the span covers 8 to
     * 14. mStatusMessage is only updated here, so callers that set statusText directly leave the
     * previous message in the flow popup.
     */
    private void setStatusText(String statusString) {
        mStatusMessage = statusString;
        ImageSpan moreIcon = new ImageSpan(this, R.drawable.ic_flow_more, ImageSpan.ALIGN_BOTTOM);
        statusString = statusString + " [more]";
        SpannableString text = new SpannableString(statusString);
        text.setSpan(moreIcon, statusString.length() - 6, statusString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        statusText.setText(text);
    }

    /**
     * Reapplies the whole status layout from orderData's stat; it is called after every load and
     * after every local stat change.
     */
    private void updateStatus() {
        if (orderData != null) {
            // The first stat seen since the last load or new intent becomes the baseline.
            if (TextUtils.isEmpty(lastStat)) {
                lastStat = orderData.getStat();
            }
            // lastStat is not advanced here, so every later call whose stat differs from that
            // baseline posts a CounselorDetail2 again, tagged with the stat and labelled with
            // planId. The consultant is attached only for stat "28".
            if (!orderData.getStat().equals(lastStat)) { // 如果旅行状态改变
                CounselorDetail2 counselorDetail = new CounselorDetail2();
                counselorDetail.setTag(orderData.getStat());
                counselorDetail.setLabel(planId);
                if ("28".equals(orderData.getStat())) {
                    counselorDetail.setCounselor(orderData.getConsultant());
                }
                EventBus.getInstance().post(counselorDetail);
            }
            // The defaults below show the counselor, the project and both buttons and hide the
            // plan; each status callback then hides or shows what its status needs.
            int type = AppUtils.getTravelTypeCode(orderData.getStat());
            cancelPlanButton.setVisibility(View.GONE);
            projectStatusText.setVisibility(View.GONE);
            counselorLayout.setVisibility(View.VISIBLE);
            projectLayout.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.VISIBLE);
            planCollapsed = false;
            // dispatchOrderStatus selects the callback for the type code; each callback sets
            // flowStep for the flow popup and may call setPayMode and setPrimaryAction.
            AppUtils.dispatchOrderStatus(type, new OrderStatusListener() {

                @Override
                public void onWaiting() {
                    // status : 等待中
                    setStatusText(getResources().getString(R.string.order_schedule_1));
                    // Shows the plan, since no counselor or project exists yet to display.
                    planCollapsed = true;

                    cancelPlanButton.setVisibility(View.VISIBLE);
                    counselorLayout.setVisibility(View.GONE);
                    projectLayout.setVisibility(View.GONE);
                    // First row of the flow popup is the current step.
                    flowStep = 0;
                }

                @Override
                public void onDesigning() {
                    // status: 设计中
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_2), orderData.getConsultant().getName()));
                    projectStatusText.setVisibility(View.VISIBLE);
                    projectStatusText.setText(R.string.order_project_designing);

                    counselorLayout.setVisibility(View.VISIBLE);
                    // The project stays hidden while it is being designed; projectStatusText shows
                    // a fixed note instead.
                    projectLayout.setVisibility(View.GONE);
                    flowStep = 1;
                }

                @Override
                public void onProjectConfirm() {
                    // status: 方案待确认
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_3),
                            DateUtils.formatDate(orderData.getProjectConfirmExpireAt())));
                    flowStep = 2;
                    // 项目按钮
                    setPrimaryAction(R.string.order_pj_btn_view_project, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmProject();
                        }
                    });
                }

                @Override
                public void onTripDone() {
                    // status : 旅行完成，待评价或确认
                    flowStep = 4;
                    // Sets the text directly, without the more icon, so mStatusMessage keeps the
                    // earlier status message.
                    statusText.setText(getResources().getString(R.string.order_schedule_7));
                    // Mode 3 shows the amount already paid, using the coupon value stored on the
                    // project.
                    setPayMode(3);
                    // 确认旅行或评价按钮
                    setPrimaryAction(R.string.order_pj_btn_confirm_travel_and_comment, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmTrip();
                        }
                    });
                }

                @Override
                public void onPayAll() {
                    // 待付款（全款）
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_4),
                            DateUtils.formatDate(orderData.getProject().getDepartureDate())));
                    flowStep = 3;
                    // Modes 1 and 2 both offer coupons; mode 0 uses no coupon.
                    setPayMode(1);
                    setPrimaryAction(R.string.order_pj_btn_pay, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checkout returns through onActivityResult with request code 2.
                            openCheckStand();
                        }
                    });
                }

                @Override
                public void onPayDeposit() {
                    // 待付款（定金）
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_5),
                            DateUtils.formatDate(orderData.getProject().getDepartureDate())));
                    flowStep = 3;
                    setPayMode(0);
                    setPrimaryAction(R.string.order_pj_btn_pay_deposit, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCheckStand();
                        }
                    });
                }

                @Override
                public void onPayBalance() {
                    // 待付款 （尾款）
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_6),
                            DateUtils.formatDate(orderData.getProject().getDepartureDate())));
                    flowStep = 3;
                    setPayMode(2);
                    setPrimaryAction(R.string.order_pj_btn_pay_balance, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCheckStand();
                        }
                    });
                }

                @Override
                public void onComment() {
                    // status :待评价
                    setStatusText(getResources().getString(R.string.order_schedule_8));
                    // The primary button opens the evaluation screen, which reports back on
                    // request code 1.
                    flowStep = 5;
                    setPayMode(3);
                    setPrimaryAction(R.string.order_pj_btn_comment, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openEvaluation();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    // status :已完结
                    setStatusText(getResources().getString(R.string.order_schedule_success));
                    // No primary action remains; the pay section shows the final paid amount.
                    flowStep = 7;
                    setPayMode(3);
                    primaryButton.setVisibility(View.GONE);
                }

                @Override
                public void onClosed() {
                    // status :已关闭
                    setStatusText(getResources().getString(R.string.order_close));
                    // No step is current, so every row of the flow popup renders as a future step.
                    flowStep = -1;
                    planCollapsed = true;

                    primaryButton.setVisibility(View.GONE);
                    counselorLayout.setVisibility(View.GONE);
                    projectLayout.setVisibility(View.GONE);
                }

                @Override
                public void onCounselorConfirming() {
                    // 顾问确认中
                    setStatusText(String.format(getResources().getString(R.string.order_schedule_2_2), orderData.getConsultant().getName()));
                    // Same layout as designing, with a different note and status text.
                    projectStatusText.setVisibility(View.VISIBLE);
                    projectStatusText.setText(R.string.order_project_counselor_confirming);

                    counselorLayout.setVisibility(View.VISIBLE);
                    projectLayout.setVisibility(View.GONE);
                    flowStep = 1;
                }
            });
            // Applied only after the callback, which may have changed planCollapsed.
            updatePlanToggle();
            // Must follow the callbacks, because it styles the buttons by their final visibility.
            updateButtons();
        }
    }

    /**
     * Both buttons visible gives the left gray and right red halves; only the primary visible
     * gives a full-width red button; anything else gives the secondary full gray. The primary is
     * never restyled in that last case.
     */
    private void updateButtons() {
        int vPrimary = primaryButton.getVisibility();
        int vSecondary = secondaryButton.getVisibility();
        if (vPrimary == View.VISIBLE && vSecondary == View.VISIBLE) {
            secondaryButton.setBackgroundResource(R.drawable.btn_gray_left_bottom_round);
            primaryButton.setBackgroundResource(R.drawable.btn_red_right_bottom_round);
        } else if (vPrimary == View.VISIBLE && vSecondary == View.GONE) {
            primaryButton.setBackgroundResource(R.drawable.btn_red_bottom_round);
        } else {
            secondaryButton.setBackgroundResource(R.drawable.btn_gray_bottom_round);
        }
    }

    /**
     * Request code 2; the coupon id is empty when the "no coupon" entry or no coupon is selected.
     */
    private void openCheckStand() {
        AppUtils.startActivityForResultSlide(this, CheckStandActivity_
                .intentBuilder(this)
                .setOrderId(orderData.getId()).setCouponId(selectedCoupon.getCouponID())
                .setOrderName(orderData.getProject().getTitle()).setStat(orderData.getStat()).build(), 2);
    }

    /**
     * Request code 1, which onActivityResult shares with the project-detail screen.
     */
    private void openEvaluation() {
        AppUtils.startActivityForResultSlide(this, EvaluationActivity_
                .intentBuilder(this)
                .setProjectId(orderData.getProject().getId())
                .setCounselor(orderData.getConsultant()).build(), 1);
    }

    /**
     * Replaces any earlier listener, so each status keeps only its own action on the button.
     */
    private void setPrimaryAction(int actionTextId, OnClickListener l) {
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(actionTextId);
        primaryButton.setOnClickListener(l);
    }

    /**
     * The right-hand arrow icon tracks the planCollapsed flag so the header shows which way a tap
     * will toggle.
     */
    private void updatePlanToggle() {
        if (planCollapsed) {
            planLayout.setVisibility(View.VISIBLE);
            planHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plan, 0, R.drawable.ic_plan_unexpland, 0);
        } else {
            planLayout.setVisibility(View.GONE);
            planHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plan, 0, R.drawable.ic_plan_expland, 0);
        }
    }

    /**
     * The coupon row is hidden first; only modes 1 and 2 call showCoupons, which shows it again if
     * coupons exist. Mode 3 reads the coupon value already recorded on the project, not the
     * current selection.
     */
    private void setPayMode(int mode) { // 支付状态(0：付定金、1：付全款、2：付尾款、3：已付款)
        payLayout.setVisibility(View.VISIBLE);
        couponLayout.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                payLabel.setText(R.string.order_pay_deposit);
                setPayAmount(null);
                break;
            case 1:
                payLabel.setText(R.string.order_pay_all);
                showCoupons();
                setPayAmount(selectedCoupon.getValue());
                break;
            case 2:
                payLabel.setText(R.string.order_pay_balance);
                showCoupons();
                setPayAmount(selectedCoupon.getValue());
                break;
            case 3:
                payLabel.setText(R.string.order_pay_all);
                setPayAmount(orderData.getProject().getCouponValue());
                break;
            default:
                break;
        }
    }

    /**
     * 设置支付金额及优惠券信息
     */
    private void setPayAmount(String couponValue) {
        // Builds the amount string and keeps in end the position where the amount stops, so only
        // the amount turns red and the coupon note after it keeps the default color. Type 6
        // subtracts the deposit from the total, type 5 shows only the deposit and ignores the
        // coupon, and every other type subtracts the coupon from the total.
        int type = AppUtils.getTravelTypeCode(orderData.getStat());
        StringBuffer sb = new StringBuffer();
        int end = 0;
        if (type == 4) {
            if (!TextUtils.isEmpty(couponValue) && !"0".equals(couponValue)) {
                // With total "5000" and coupon "200", total is 4800 and the text reads the
                // currency symbol, then 4800, then "(200" and the coupon label with a closing
                // parenthesis.
                int total = AppUtils.parseIntSafe(orderData.getProject().getTotalAmount()) - AppUtils.parseIntSafe(couponValue);
                sb.append(getString(R.string.symbol_rmb));
                sb.append(total);
                end = sb.length();
                sb.append(String.format("(%s%s)", couponValue, getString(R.string.order_coupon_2)));
            } else {
                sb.append(String.format("%s%s", getString(R.string.symbol_rmb), orderData.getProject().getTotalAmount()));
                end = sb.length();
            }
        } else if (type == 6) {
            if (!TextUtils.isEmpty(couponValue) && !"0".equals(couponValue)) {
                // With total "5000", deposit "1000" and coupon "200", the amount is 5000 - 1000 -
                // 200 = 3800.
                int total = AppUtils.parseIntSafe(orderData.getProject().getTotalAmount()) - AppUtils.parseIntSafe(orderData.getProject().getDeposit())
                        - AppUtils.parseIntSafe(couponValue);
                sb.append(getString(R.string.symbol_rmb));
                sb.append(total);
                end = sb.length();
                sb.append(String.format("(%s%s)", couponValue, getString(R.string.order_coupon_2)));
            } else {
                // Without a coupon, the amount is total minus deposit, for example 5000 - 1000 =
                // 4000.
                int balanceDue = AppUtils.parseIntSafe(orderData.getProject().getTotalAmount()) - AppUtils.parseIntSafe(orderData.getProject().getDeposit());
                sb.append(String.format("%s%d", getString(R.string.symbol_rmb), balanceDue));
                end = sb.length();
            }
        } else if (type == 5) {
            sb.append(String.format("%s%s", getString(R.string.symbol_rmb), orderData.getProject().getDeposit()));
            end = sb.length();
        } else {
            if (!TextUtils.isEmpty(couponValue) && !"0".equals(couponValue)) {
                int total = AppUtils.parseIntSafe(orderData.getProject().getTotalAmount()) - AppUtils.parseIntSafe(couponValue);
                sb.append(getString(R.string.symbol_rmb));
                sb.append(total);
                end = sb.length();
                sb.append(String.format("(%s%s)", couponValue, getString(R.string.order_coupon_2)));
            } else {
                sb.append(String.format("%s%s", getString(R.string.symbol_rmb), orderData.getProject().getTotalAmount()));
                end = sb.length();
            }
        }

        SpannableStringBuilder mBuilder = new SpannableStringBuilder(sb.toString());
        // Every branch appends the symbol first, so end is positive whenever the symbol string is
        // not empty.
        if (end > 0) {
            // 字体颜色
            mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        totalAmountText.setText(mBuilder);
    }

    /**
     * Only when the order has available coupons: rebuilds the list with the id-less "no coupon"
     * entry at index 0, then picks the highest value and enables the dialog. When there are none,
     * the row stays hidden and selectedCoupon stays as it was.
     */
    private void showCoupons() {
        if (orderData.getAvailableCoupons() != null && orderData.getAvailableCoupons().size() > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            coupons.clear();
            coupons.add(new Coupon());
            coupons.addAll(orderData.getAvailableCoupons());
            selectBestCoupon();
            couponAdapter.notifyDataSetChanged();
            couponLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponDialog.show();
                }
            });
        }
    }

    /**
     * Keeps the highest value, starting from the current selection; a later item must be strictly
     * larger to replace it, so ties keep the earlier one. For example, with the selection at value
     * 0 and coupons worth 50, 200 and 100, the result is the 200 coupon.
     */
    private void selectBestCoupon() {
        for (Coupon item : coupons) {
            if (AppUtils.parseIntSafe(selectedCoupon.getValue()) < AppUtils.parseIntSafe(item.getValue())) {
                selectedCoupon = item;
            }
        }
        if (!TextUtils.isEmpty(selectedCoupon.getCouponID())) {
            couponText.setText(String.format(getString(R.string.order_coupon_tv), selectedCoupon.getValue(), DateUtils.formatDate(selectedCoupon.getDeadline())));
        } else {
            couponText.setText(getResources().getString(R.string.order_coupon_null));
        }
        // Adds the arrow that shows the row can be tapped.
        couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_2, 0);
    }

    /**
     * Nothing is bound when the order has no project; the date uses the plain month-day format
     * because no extra code is passed.
     */
    private void bindProject(OrderDataProjectBrief project) {
        if (project != null) {
            projectTitleText.setText(project.getTitle());
            projectTypeText.setText(AppUtils.getTravelTypeName(project.getType(), getResources()));
            bindPrice(project.getTotalAmount(), project.getDeposit());
            bindDate(project.getDepartureDate(), null, project.getTripDays(), departureText);
        }
    }

    /**
     * The counselor's name must be non-null here, because bindConsultantTip searches the tip text
     * for it.
     */
    private void bindCounselor(CounselorDataItem counselor) {
        if (counselor != null) {
            bindConsultantTip(counselor.getName());
            bindServiceCounts(counselor.getServiceTouristCount(), counselor.getServiceCityCount());
            counselorInfoText.setText(counselor.getName() + " · " + counselor.getLocateCN());
            ImageUtils.displayIcon(counselor.getAvatar(), avatarView, R.drawable.ic_avatar_default);
        }
    }

    /**
     * The extra notes, services and themes rows are hidden when their text is empty, so the plan
     * only lists what was filled in.
     */
    private void bindPlan(OrderDataPlan plan) {
        if (plan != null) {
            bindBudget(plan.getBudgetPerPerson());
            bindDate(plan.getDepartureDate(), plan.getDepartureDateExtra(), plan.getTripDays(), planDateText);
            bindTravelers(plan.getAdults(), plan.getChildren());
            contactText.setText(String.format(getResources().getString(R.string.order_plan_contact_info), plan.getContactName(), plan.getContactPhone()));
            bindTripStyle(plan.getTripType(), tripStyleText);

            if (TextUtils.isEmpty(plan.getExtraRequirement())) {
                extraLayout.setVisibility(View.GONE);
            } else {
                extraLayout.setVisibility(View.VISIBLE);
                extraText.setText(plan.getExtraRequirement());
            }
            if (TextUtils.isEmpty(plan.getNeedServices())) {
                servicesLayout.setVisibility(View.GONE);
            } else {
                servicesLayout.setVisibility(View.VISIBLE);
                servicesText.setText(plan.getNeedServices());
            }
            if (TextUtils.isEmpty(plan.getTripThemes())) {
                themesLayout.setVisibility(View.GONE);
            } else {
                themesLayout.setVisibility(View.VISIBLE);
                themesText.setText(plan.getTripThemes());
            }
            destinationText.setText(plan.getDestinationCities());
        }
    }

    /**
     * Prepends the currency symbol to the total, and when there is a non-zero deposit, appends the
     * formatted deposit phrase. depositIndex is the deposit's position inside the phrase plus the
     * total's length, because the total comes first. For example, with "¥5000" of length 5 and
     * "¥1000" found at index 3 of the phrase, depositIndex is 8. The second red span ends one
     * character before the end of the string.
     */
    private void bindPrice(String totalAmount, String deposit) {
        String total = totalAmount;
        String depositText = deposit;
        int depositIndex = -1;

        total = TextUtils.isEmpty(total) ? "" : (getResources().getString(R.string.symbol_rmb) + total);

        String dep = null;// 定金
        if (TextUtils.isEmpty(depositText) || "0".equals(depositText)) {
            depositText = "";
        } else {
            depositText = getResources().getString(R.string.symbol_rmb) + depositText;
            dep = String.format(getResources().getString(R.string.order_project_deposit), depositText);
            // 包含定金时,定金的起始位置
            depositIndex = dep.indexOf(depositText) + total.length();
            dep = String.format("%s%s", total, dep);
        }
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(dep == null ? total : dep);
        // An empty total gives an empty span from 0 to 0, so only a deposit, if any, is colored.
        mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), 0, total.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (depositIndex != -1) {
            mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), depositIndex, dep.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        amountText.setText(mBuilder);
    }

    /**
     * An id that does not parse becomes 0 and is searched like any other. When nothing matches,
     * the last travel_style entry is shown, which needs travel_style_id and travel_style to line
     * up index by index.
     */
    private void bindTripStyle(String styleId, TextView styleView) {
        boolean isStyle = false;
        int tripTypeId = 0;
        try {
            tripTypeId = Integer.parseInt(styleId);
        } catch (Exception e) {}
        int[] travelStyleIds = getResources().getIntArray(R.array.travel_style_id);
        String[] travelStyleValues = getResources().getStringArray(R.array.travel_style);
        for (int i = 0; i < travelStyleIds.length; i++) {
            if (travelStyleIds[i] == tripTypeId) {
                isStyle = true;
                styleView.setText(travelStyleValues[i]);
                break;
            }
        }
        if (!isStyle) {
            styleView.setText(travelStyleValues[travelStyleValues.length - 1]);
        }
    }

    /**
     * An empty or "0" budget shows the uncertainty text in black; otherwise the symbol and amount
     * are red and the per-person suffix is gray. For example, "3000" gives the symbol and 3000 in
     * red, followed by the suffix in gray.
     */
    private void bindBudget(String budgetPerPerson) {
        String budgetPeriod = "";
        String budget = budgetPerPerson;
        if (TextUtils.isEmpty(budget) || "0".equals(budget)) {
            budget = getResources().getString(R.string.order_plan_budget_uncertainty);
            SpannableStringBuilder mBuilder = new SpannableStringBuilder(budget);
            mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)), 0, budget.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            budgetText.setText(mBuilder);
        } else {

            budgetPeriod = getResources().getString(R.string.order_plan_budget_per);
            budget = getResources().getString(R.string.symbol_rmb) + budget;
            budget = String.format("%s%s", budget, budgetPeriod);

            SpannableStringBuilder mBuilder = new SpannableStringBuilder(budget);
            mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), 0, budget.length()
                    - budgetPeriod.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), budget.length() - budgetPeriod.length(),
                    budget.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            budgetText.setText(mBuilder);
        }
    }

    /**
     * startDate is in seconds and is multiplied by 1000 for milliseconds. Without an extra code,
     * or with extra "0", the pattern is month then day; any other code keeps the month and
     * replaces the day with a day-section label. A start date that does not parse shows the error
     * text only in the first case; in the second case nothing is appended.
     */
    private void bindDate(String startDate, String startDateExtra, String days, TextView dateView) {
        StringBuffer dateString = new StringBuffer();
        if (TextUtils.isEmpty(startDateExtra)) {
            try {
                dateString.append(DateUtils.formatDate("MM" + getString(R.string.month) + "dd" + getString(R.string.day),
                        Long.parseLong(startDate) * 1000));
            } catch (NumberFormatException e) {
                dateString.append(getString(R.string.error_format));
            }
        } else {
            String pattern;
            if (startDateExtra.equals("0")) {
                pattern = "MM" + getString(R.string.month) + "dd" + getString(R.string.day);
            } else {
                pattern = "MM" + getString(R.string.month) + getDaySection(startDateExtra);
            }
            try {
                dateString.append(DateUtils.formatDate(pattern, Long.parseLong(startDate) * 1000));
            } catch (NumberFormatException e) {}
        }
        // Three spaces separate the date from the trip length; empty days leave only the day
        // suffix.
        dateString.append(" ").append(" ").append(" ").append(TextUtils.isEmpty(days) ? "" : days).append(getString(R.string.day2));
        dateView.setText(dateString.toString());
    }

    /**
     * Maps codes "1" to "4" onto entries 0 to 3 of date_day_section; any other code gives "", so
     * the date shows just the month.
     */
    private String getDaySection(String dayCode) {
        String result = "";
        String[] array = getResources().getStringArray(R.array.date_day_section);
        if (dayCode.equals("1")) {
            result = array[0];
        } else if (dayCode.equals("2")) {
            result = array[1];
        } else if (dayCode.equals("3")) {
            result = array[2];
        } else if (dayCode.equals("4")) {
            result = array[3];
        }
        return result;
    }

    /**
     * Both counts empty or both "0" show nothing. A non-zero adult count uses the adult format, or
     * the adult-and-child format when children are also non-zero. Otherwise the child-only format
     * gets whatever the children value is.
     */
    private void bindTravelers(String adultHeadcount, String children) {
        String traveler = "";
        if ((TextUtils.isEmpty(children) && TextUtils.isEmpty(adultHeadcount)) || ("0".equals(adultHeadcount) && "0".equals(children))) {
            traveler = "";
        } else if (!TextUtils.isEmpty(adultHeadcount) && !"0".equals(adultHeadcount)) {
            if (!TextUtils.isEmpty(children) && !"0".equals(children)) {
                traveler = String.format(getResources().getString(R.string.project_travel_adult_child), adultHeadcount, children);
            } else {
                traveler = String.format(getResources().getString(R.string.project_travel_adult), adultHeadcount);
            }
        } else {
            traveler = String.format(getResources().getString(R.string.project_travel_child), children);
        }
        travelersText.setText(traveler);
    }

    /**
     * Empty counts become "0". The city count is placed before the people count, so the people
     * count is searched for from the city's index onward.
     */
    private void bindServiceCounts(String peopleCount, String cityCount) {
        String peopleCounts = peopleCount, cityCounts = cityCount;
        peopleCounts = TextUtils.isEmpty(peopleCounts) ? "0" : peopleCounts;
        cityCounts = TextUtils.isEmpty(cityCounts) ? "0" : cityCounts;

        String countsText = String.format(getString(R.string.order_pj_counselor_service_count), cityCounts, peopleCounts);
        int indexCityCount = countsText.indexOf(cityCounts);
        int indexPeopleCount = countsText.indexOf(peopleCounts, indexCityCount);

        // When the counts are equal, indexOf finds the city position again, so it is shifted: with
        // both "3" and indexCityCount 5, indexPeopleCount becomes 5 + 1 + 5 - 1 = 10.
        if (peopleCounts.equals(cityCounts)) {
            indexPeopleCount += cityCounts.length() + indexCityCount - 1;
        }

        SpannableStringBuilder mBuilder = new SpannableStringBuilder(countsText);
        mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), indexCityCount, indexCityCount + cityCounts.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), indexPeopleCount, indexPeopleCount + peopleCounts.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        serviceCountText.setText(mBuilder);
    }

    /**
     * Colors the first occurrence of the name inside the formatted tip.
     */
    private void bindConsultantTip(String name) {
        String tip = String.format(getResources().getString(R.string.order_consultant_tip), name);
        int index = tip.indexOf(name);
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(tip);
        mBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), index, index + name.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        consultantTipText.setText(mBuilder);
    }

    /**
     * Request code 1; passes the current selection and the coupon list so the detail screen works
     * with the same choices. The plan must be present, because its id is read.
     */
    void openProjectDetail() {
        if (orderData != null && orderData.getProject() != null) {
            AppUtils.startActivityForResultSlide(this, OrderProjectDetailActivity_.builder(this).withPlanId(orderData.getPlan().getId())
                    .withOrderId(orderData.getId()).withCounselor(orderData.getConsultant()).withCoupon(selectedCoupon).withAvailableCoupons(coupons)
                    .withProjectId(orderData.getProject().getId()).getIntent(), 1);
        }
    }

    /**
     * Shows a warning first; only the confirm button sends the finish request.
     */
    private void confirmTrip() {
        dialogHelper.warnDialog(getString(R.string.order_confirm_trip_warn), getString(R.string.order_confirm_trip_cancel),
                getString(R.string.order_confirm_trip_confirm), new WarnCallback() {

                    @Override
                    public void onConfirm() {
                        requestTripFinish();
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    /**
     * Shows a warning first; only the confirm button sends the confirmation.
     */
    private void confirmProject() {
        dialogHelper.warnDialog(getString(R.string.order_confirm_project_warn), getString(R.string.cancel), getString(R.string.confirm),
                new WarnCallback() {

                    @Override
                    public void onConfirm() {
                        requestProjectConfirm();
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    /**
     * On success, the new order id and stat from the reply are copied into orderData and the
     * screen re-renders without a reload. Coupons are replaced only when the reply carries a
     * non-empty list, so older ones survive otherwise.
     */
    private void requestProjectConfirm() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("planID", planId);
        apiClient.showLoading(getString(R.string.order_project_confirming)).post(ApiUrls.confirmProjectPath, params, new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                Order order = AppUtils.fromJson(response, Order.class);
                // 获取优惠券
                if (order.getData().getAvailableCoupons() != null && order.getData().getAvailableCoupons().size() > 0) {
                    orderData.setAvailableCoupons(order.getData().getAvailableCoupons());
                }
                orderData.setId(order.getData().getId());// 更新订单号
                orderData.setStat(order.getData().getStat());
                updateStatus();
                apiClient.cancelPending();
            }

            @Override
            public void onServiceError() {
                apiClient.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                apiClient.cancelPending();
            }

            @Override
            public void onFailure(String msg) {
                apiClient.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                apiClient.cancelPending();
            }
        });
    }

    /**
     * The reply is not parsed; on success the stat moves to AppUtils.nextOrderStatus of the
     * current one, and the screen re-renders locally.
     */
    private void requestTripFinish() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectID", orderData.getProject().getId());
        apiClient.showLoading(getString(R.string.order_project_trip_finish_confirming)).post(ApiUrls.confirmFinishPath, params, new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                orderData.setStat(AppUtils.nextOrderStatus(orderData.getStat(), null));
                updateStatus();
                apiClient.cancelPending();
            }

            @Override
            public void onServiceError() {
                apiClient.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                apiClient.cancelPending();
            }

            @Override
            public void onFailure(String msg) {
                apiClient.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                apiClient.cancelPending();
            }
        });
    }

    /**
     * The dialog is built in initDialogs, so this does nothing if that has not run.
     */
    void showCancelDialog() {
        if (cancelPlanDialog != null) {
            cancelPlanDialog.show();
        }
    }

    /**
     * On success, shows a toast, sets the stat to the literal "201" and re-renders without asking
     * the server again.
     */
    private void requestCancelPlan(String planId, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("planID", planId);
        params.put("content", reason);
        apiClient.showLoading(getString(R.string.dlg_plan_cancel_ing)).post(ApiUrls.cancelPlanPath, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string " + response);
                ToastUtil.showToast(OrderDetailActivity.this, getString(R.string.dlg_plan_cancel_success));
                apiClient.cancelPending();
                orderData.setStat("201");
                updateStatus();
            }

            @Override
            public void onServiceError() {
                apiClient.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                apiClient.cancelPending();
            }

            @Override
            public void onFailure(String msg) {
                apiClient.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                apiClient.cancelPending();
            }
        });
    }

    /**
     * Flips the flag and redraws only the plan section and its header icon.
     */
    void togglePlanExpanded() {
        planCollapsed = !planCollapsed;
        updatePlanToggle();
    }

    // -----------------------------------顾问事件---------------------------------------------
    void openChat() {
        // Needs the consultant to be present, because every chat extra is read from it.
        AppUtils.startActivitySlideIn(this, ChatActivity_
                .createIntentBuilder(this)
                .avatar(orderData.getConsultant().getAvatar())
                .uid(orderData.getConsultant().getUid()).name(orderData.getConsultant().getName())
                .phone(orderData.getConsultant().getPhone()).build());
    }

    // -----------------------------------服务流程---------------------------------------------
    void showFlowPopup() {
        // The popup exists only after the first window focus; before that the call does nothing.
        logDebug("showOverview mPwOrderFlow= " + flowPopup);
        if (flowPopup != null) {
            // statusText only supplies the window token; the popup sits at the window's
            // bottom-right corner.
            flowPopup.showAtLocation(statusText, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            flowPopup.update();
        }
    }

    /**
     * Runs only while no popup exists and the window has focus, the first time the content view
     * has a measured size. For example, if content spans 0 to 1800 px and dpToPx returns 690 for
     * 230 and 144 for 48, the popup is 690 by 1656. If measuring throws, the popup is still built
     * with the values so far, such as height 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (flowPopup == null && hasFocus) {
            try {
                int contentBottom = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getBottom();
                int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                popupWidth = AppUtils.dpToPx(getApplicationContext(), popupWidth);
                popupHeight = (contentBottom - contentTop) - AppUtils.dpToPx(getApplicationContext(), popupOffset);
            } catch (Exception e) {}
            initFlowPopup();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so that openOrdersOnBack and the slide-out transition apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // --------------------------------下拉刷新相关---------------------------------------------
    @Override
    public void onRefreshStarted(View view) {
        // Passes false because the pull header already shows progress; a pull during an ongoing
        // request is ignored by the loading guard.
        requestDetail(false);
    }

    /**
     * Every failure branch ends the refresh, closes pending loading and clears loading, so the
     * next pull or reload can post again.
     */
    private ApiCallback requestCallback = new ApiCallback() {

        @Override
        public void onServiceError() {
            pullToRefreshLayout.setRefreshComplete();
            apiClient.cancelPending();
            loading = false;
        }

        @Override
        public void onNoNetwork() {
            pullToRefreshLayout.setRefreshComplete();
            apiClient.cancelPending();
            loading = false;
        }

        @Override
        public void onFailure(String msg) {
            pullToRefreshLayout.setRefreshComplete();
            apiClient.cancelPending();
            loading = false;
        }

        @Override
        public void onException(Exception e) {
            pullToRefreshLayout.setRefreshComplete();
            apiClient.cancelPending();
            loading = false;
        }

        @Override
        public void onSuccess(String response) {
            // Cleanup runs before parsing, so the indicator and the guard are cleared even when
            // the reply is the same or fails to parse.
            apiClient.cancelPending();
            pullToRefreshLayout.setRefreshComplete();
            loading = false;
            // An identical reply is skipped to avoid rebinding; paths that change orderData
            // locally set lastResponse to null so the next identical reply still rebinds.
            if (!response.equals(lastResponse)) {// 检查是否刷新
                lastResponse = response;
                Order order = AppUtils.fromJson(response, Order.class);
                // A reply that does not parse leaves the earlier orderData and screen as they
                // were.
                if (order != null) {
                    orderData = order.getData();
                    bindOrder();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the whole root layout to AppUtils.recycleView.
        AppUtils.recycleView(rootLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the evaluation or project-detail screen. A "Fresh" extra forces a
        // full reload with the progress dialog; loading is cleared by force so an in-flight pull
        // cannot block it, and that earlier reply will still reach requestCallback.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            boolean needRefresh = data.getBooleanExtra("Fresh", false);
            if (needRefresh) {
                if (loading) {
                    pullToRefreshLayout.setRefreshComplete();
                }
                loading = false;
                requestDetail(true);
            } else {
                // Without a reload, the result's stat is applied only when it differs from the
                // current stat.
                String newStat = data.getStringExtra("stat");
                String couponValue = data.getStringExtra("couponValue");
                if (!orderData.getStat().equals(newStat)) {
                    // Only for the current stat "23" does the result also supply coupons and the
                    // order id.
                    if ("23".equals(orderData.getStat())) {
                        ArrayList<Coupon> newCoupons = (ArrayList<Coupon>) data.getSerializableExtra("availableCoupons");
                        if (newCoupons != null) {
                            orderData.setAvailableCoupons(newCoupons);
                        }
                        orderData.setId(data.getStringExtra("orderID"));
                    }
                    // A returned coupon value is stored on the project for the paid display, and
                    // the selection is reset to the empty coupon.
                    if (!TextUtils.isEmpty(couponValue)) {
                        orderData.getProject().setCouponValue(couponValue);
                        selectedCoupon = new Coupon();
                    }
                    lastResponse = null;
                    orderData.setStat(newStat);
                    updateStatus();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Request 2 comes from checkout; it is handled like request 1 when "Fresh" is set.
            boolean needRefresh = data.getBooleanExtra("Fresh", false);
            if (needRefresh) {
                if (loading) {
                    pullToRefreshLayout.setRefreshComplete();
                }
                loading = false;
                requestDetail(true);
            } else {
                // Otherwise payment is assumed done: the stat advances locally, and a chosen
                // coupon moves onto the project so mode 3 shows the discounted amount.
                orderData.setStat(AppUtils.nextOrderStatus(orderData.getStat(), null));

                if (!TextUtils.isEmpty(selectedCoupon.getCouponID())) {
                    orderData.getProject().setCouponValue(selectedCoupon.getValue());
                    selectedCoupon = new Coupon();
                }

                lastResponse = null;
                updateStatus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses this instance for another order: setIntent makes getIntent return the new intent, and
     * clearing lastStat, lastResponse, the coupons and the selection stops the previous order's
     * state from leaking into the new one before the reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        lastStat = null;
        lastResponse = null;
        selectedCoupon = new Coupon();
        coupons.clear();
        couponAdapter.notifyDataSetChanged();
        resetViews();
        loadData();
    }
}
