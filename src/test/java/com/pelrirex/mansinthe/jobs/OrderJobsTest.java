/*
 * Drives the custom-trip order, checkout, evaluation and wallet screens end to end under
 * Robolectric, against the shared `server` the base class provides. Each test signs a user in,
 * seeds plans and orders through the server's API, launches activities, clicks their views and
 * waits for asynchronous results with waitUntil. Activities are chained by hand. A test takes the
 * intent an activity started, launches the target itself, then feeds the target's result intent
 * back with receiveResult, so these calls follow the real navigation order. Private helpers build
 * plans in a given state, read plan records back from the server, pull rows and texts out of
 * views, fake a pull-to-refresh drag and call the cashier page's JavaScript bridge by reflection.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.BindPhoneActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.TravelScheduleActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.order.CheckStandActivity_;
import com.pelrirex.mansinthe.activities.order.CheckStandPaySuccessActivity_;
import com.pelrirex.mansinthe.activities.order.EvaluationActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrderProjectDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrdersActivity_;
import com.pelrirex.mansinthe.activities.utils.PhotosMultipleActivity_;
import com.pelrirex.mansinthe.activities.wallet.WalletActivity_;
import com.pelrirex.mansinthe.activities.wallet.WalletRechargeActivity_;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.views.EmptyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with a phone number no other test here uses, so plans, SMS codes and balances
 * looked up by phone or uid belong to that test alone. The two tests about a missing phone sign in
 * with an empty number instead.
 */
public class OrderJobsTest extends AppTestCase {

    @Test
    public void ordersListCancelWithReason() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012001");
        OrdersActivity_ list = launch(OrdersActivity_.class);
        EmptyView empty = (EmptyView) list.findViewById(R.id.llListEmpty);
        PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.ptr_layout);
        // The empty view is only trusted once refreshing has stopped, so a still-loading list is
        // not mistaken for an empty one.
        waitUntil("empty list", () -> !refresh.isRefreshing() && empty.getVisibility() == View.VISIBLE);
        // The empty view's first direct Button child is its call to action; clicking it must start
        // TravelCustomActivity_.
        buttonIn(empty).performClick();
        assertEquals(TravelCustomActivity_.class.getName(), nextStarted(list).getComponent().getClassName());

        // The plan is published after the list has loaded, so it only appears after a
        // pull-to-refresh.
        String planID = publishPlan(me, "510100");
        pull(refresh);
        ListView lv = (ListView) list.findViewById(R.id.lvOrder);
        // Footer views are subtracted so the count covers order rows only; the same expression
        // recurs in the other list tests.
        waitUntil("one order", () -> lv.getCount() - lv.getFooterViewsCount() == 1);
        View row = row(lv, 0);
        assertEquals("等待顾问接单", text(row, R.id.tvOrderItemStat));
        assertEquals("取消需求", text(row, R.id.tvOrderItemFunction));
        // The row's function button on a waiting order opens the cancel-reason dialog, which
        // ShadowDialog returns as the latest dialog.
        row.findViewById(R.id.tvOrderItemFunction).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.etPlanCancelReasonOther)).setText("行程有变");
        reason.findViewById(R.id.btnCommitToCancel).performClick();
        // The server marks the cancelled plan with stat "201", and its stored reason ends with the
        // typed text.
        waitUntil("plan closed on the server", () -> "201".equals(plan(planID).get("stat").getAsString()));
        assertTrue(plan(planID).get("cancelReason").getAsString().endsWith("行程有变"));
        // row(lv, 0) is called again rather than reusing `row`, because each call builds a fresh
        // view from the adapter's current data while the old view keeps the old text.
        waitUntil("row closed", () -> "已关闭".equals(text(row(lv, 0), R.id.tvOrderItemStat)));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tvOrderItemFunction).getVisibility());
    }

    @Test
    public void orderRowFollowsStatusAndRefreshReplacesRows() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012008");
        // Passing a counselor id as specifyGWID makes the new order start as "顾问确认中" rather than
        // the "等待顾问接单" seen with no counselor.
        String planID = publishPlan(me, "330100", "800001");
        OrdersActivity_ list = launch(OrdersActivity_.class);
        ListView lv = (ListView) list.findViewById(R.id.lvOrder);
        PullToRefreshLayout refresh = (PullToRefreshLayout) list.findViewById(R.id.ptr_layout);
        waitUntil("the order", () -> !refresh.isRefreshing() && lv.getCount() - lv.getFooterViewsCount() == 1);
        assertEquals("顾问确认中", text(row(lv, 0), R.id.tvOrderItemStat));
        assertEquals("查看需求", text(row(lv, 0), R.id.tvOrderItemFunction));
        assertTrue(text(row(lv, 0), R.id.tvOrderItemPosition).startsWith("北京-杭州"));

        // advancePlan returns the plan's new stat; one step from a fresh plan gives "22".
        assertEquals("22", server.advancePlan(planID));
        pull(refresh);
        waitUntil("refreshed", () -> "方案设计中".equals(text(row(lv, 0), R.id.tvOrderItemStat)));
        // Still one row after the refresh shows that refreshing replaces the rows instead of
        // appending to them.
        assertEquals(1, lv.getCount() - lv.getFooterViewsCount());
        row(lv, 0).findViewById(R.id.tvOrderItemFunction).performClick();
        OrderDetailActivity_ detail = follow(list, OrderDetailActivity_.class);
        waitUntil("detail", () -> text(detail, R.id.tvOrderScheduleTip).contains("正在为您设计方案"));
        assertEquals(View.GONE, detail.findViewById(R.id.llProject).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llConsultant).getVisibility());
        // the flow: the status line opens the steps, the current one with the status message
        detail.onWindowFocusChanged(true); // as the window manager does once the screen is shown
        detail.findViewById(R.id.tvOrderScheduleTip).performClick();
        PopupWindow flow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(flow.isShowing());
        ListView steps = (ListView) flow.getContentView().findViewById(R.id.lvOrderFlow);
        // The flow popup lists seven steps. Index 0 holds a fixed hint, and index 1, the current
        // step at stat "22", carries the status message shown on the detail screen.
        assertEquals(7, steps.getCount());
        assertTrue(text(steps.getAdapter().getView(1, null, steps), R.id.tvFlowHint).contains("正在为您设计方案"));
        assertEquals("告诉顾问您的旅行想法", text(steps.getAdapter().getView(0, null, steps), R.id.tvFlowHint));
    }

    @Test
    public void orderDetailConfirmProjectThenPayFromWallet() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012002");
        String planID = publishPlan(me, "510100");
        // Two advancePlan calls take a fresh plan to stat "23", where the project waits for the
        // user's confirmation.
        server.advancePlan(planID);
        assertEquals("23", server.advancePlan(planID));
        OrdersActivity_ list = launch(OrdersActivity_.class);
        ListView lv = (ListView) list.findViewById(R.id.lvOrder);
        waitUntil("the order", () -> lv.getCount() - lv.getFooterViewsCount() == 1);
        assertEquals("方案待确认", text(row(lv, 0), R.id.tvOrderItemStat));
        row(lv, 0).findViewById(R.id.llOrderItem).performClick();
        OrderDetailActivity_ detail = follow(list, OrderDetailActivity_.class);
        TextView status = (TextView) detail.findViewById(R.id.tvOrderScheduleTip);
        waitUntil("detail", () -> status.getText().toString().startsWith("请在"));
        assertEquals("成都3日定制行程", text(detail, R.id.tvProjectName));
        assertTrue(text(detail, R.id.tvCounselorName).contains(" · "));

        // Confirming asks first; tvDlgRight is the dialog's accepting button, and the accepted
        // confirmation moves the plan to stat "24" and turns the button into "付款".
        detail.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        waitUntil("project confirmed", () -> "付款".equals(text(detail, R.id.btnConfirm)));
        assertEquals("24", plan(planID).get("stat").getAsString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llCoupon).getVisibility());
        assertTrue(text(detail, R.id.tvCoupon).startsWith("100元优惠券"));
        // With the 100 coupon chosen by default, the 6000 total is shown as 6000 - 100 = 5900
        // followed by the coupon name.
        assertEquals(detail.getString(R.string.symbol_rmb) + "5900(100元优惠券)", text(detail, R.id.tvPay));
        // the detail's status event reaches the list
        assertEquals("待付款", text(row(lv, 0), R.id.tvOrderItemStat));

        detail.findViewById(R.id.btnConfirm).performClick();
        // The intent is kept so the checkout's result can later be delivered back to the detail
        // screen.
        Intent toCheckStand = nextStarted(detail);
        CheckStandActivity_ stand = launch(CheckStandActivity_.class, toCheckStand);
        // the web cashier opens at once; its "use the wallet" button calls the JS bridge
        Intent toCashier = nextStarted(stand);
        WebViewActivity_ cashier = launch(WebViewActivity_.class, toCashier);
        String orderID = plan(planID).get("orderID").getAsString();
        // The eight arguments go to the bridge in order; "back" with amount "5900" makes the
        // cashier finish and hand its result to the checkout.
        checkStandCallBack(cashier, "0", "", orderID, "back", "订单" + orderID, "0", "5900", "0");
        assertTrue(cashier.isFinishing());
        shadowOf(stand).receiveResult(toCashier, Activity.RESULT_OK, shadowOf(cashier).getResultIntent());

        // The first press after returning from the cashier loads the payment infos; only the press
        // after that asks for the SMS code.
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        TextView balance = (TextView) stand.findViewById(R.id.tvWalletBalance);
        waitUntil("payment infos", () -> balance.getText().toString().equals("\uffe510000"));
        assertEquals("\uffe55900", text(stand, R.id.tvCheckStandPayPrice));
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // The SMS code is read from the server once it has been sent, then typed into the code
        // dialog.
        waitUntil("SMS code", () -> server.lastSmsCode(me.getPhone()) != null);
        ((EditText) code.findViewById(R.id.etAuthCode)).setText(server.lastSmsCode(me.getPhone()));
        code.findViewById(R.id.tvConfirm).performClick();
        waitUntil("paid", () -> "26".equals(plan(planID).get("stat").getAsString()));
        // The wallet started at 10000, so paying 5900 leaves 10000 - 5900 = 4100.
        assertEquals("4100", server.balance(me.getUid()));
        Intent toSuccess = nextStarted(stand);
        CheckStandPaySuccessActivity_ success = launch(CheckStandPaySuccessActivity_.class, toSuccess);
        assertEquals("\uffe55900", text(success, R.id.tvCheckStandPayPrice));

        // a second payment of the same order is refused and the balance stays
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        ((EditText) code.findViewById(R.id.etAuthCode)).setText(server.lastSmsCode(me.getPhone()));
        code.findViewById(R.id.tvConfirm).performClick();
        waitUntil("refusal shown", () -> shows(stand, "该订单无需支付"));
        assertEquals("4100", server.balance(me.getUid()));
        assertNull(nextStarted(stand));

        // Results travel back in the order the screens opened: success to checkout, then checkout
        // to detail. The detail then shows the paid state.
        success.findViewById(R.id.btnCheckStandSuccessTravelBack).performClick();
        shadowOf(stand).receiveResult(toSuccess, Activity.RESULT_OK, shadowOf(success).getResultIntent());
        assertTrue(stand.isFinishing());
        shadowOf(detail).receiveResult(toCheckStand, Activity.RESULT_OK, shadowOf(stand).getResultIntent());
        assertEquals("待出行，祝您旅途愉快", status.getText().toString());
        assertEquals("确认出行并评价", text(detail, R.id.btnConfirm));
    }

    @Test
    public void couponChoiceInOrderDetail() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012009");
        String planID = publishPlan(me, "610100");
        server.advancePlan(planID);
        server.advancePlan(planID);
        // The project is confirmed through the API, so the detail opens directly at the payment
        // step, stat "24", without the confirmation dialog.
        api(me, "custom_trip::confirm_trip_project", "planID", planID);
        OrderDetailActivity_ detail = launch(OrderDetailActivity_.class,
                OrderDetailActivity_.builder(context()).withPlanId(planID).build());
        String rmb = detail.getString(R.string.symbol_rmb);
        // the best coupon is chosen for the user
        waitUntil("detail", () -> (rmb + "5900(100元优惠券)").equals(text(detail, R.id.tvPay)));
        detail.findViewById(R.id.llCoupon).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) choice.findViewById(R.id.lvChoices);
        // The coupon list has three rows. Index 0 means no coupon and index 2 is the 50 coupon.
        assertEquals(3, rows.getCount());
        // Picking a row closes the dialog. With no coupon the full 6000 is due.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertFalse(choice.isShowing());
        assertEquals("暂无可用优惠券", text(detail, R.id.tvCoupon));
        assertEquals(rmb + "6000", text(detail, R.id.tvPay));
        detail.findViewById(R.id.llCoupon).performClick();
        // The second pick goes through the list found in the first dialog. With the 50 coupon the
        // amount becomes 6000 - 50 = 5950.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertTrue(text(detail, R.id.tvCoupon).startsWith("50元优惠券"));
        assertEquals(rmb + "5950(50元优惠券)", text(detail, R.id.tvPay));
        detail.findViewById(R.id.btnConfirm).performClick();
        CheckStandActivity_ stand = launch(CheckStandActivity_.class, nextStarted(detail));
        // The cashier intent the checkout starts at once is discarded, so the next press on the
        // pay button shows the amount due.
        nextStarted(stand);
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        waitUntil("amount due with that coupon", () -> "\uffe55950".equals(text(stand, R.id.tvCheckStandPayPrice)));
    }

    @Test
    public void projectInOrderWithScheduleConfirmed() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012003");
        String planID = publishPlan(me, "460200");
        server.advancePlan(planID);
        server.advancePlan(planID);
        OrderDetailActivity_ detail = launch(OrderDetailActivity_.class,
                OrderDetailActivity_.builder(context()).withPlanId(planID).build());
        waitUntil("detail", () -> "三亚3日定制行程".equals(text(detail, R.id.tvProjectName)));
        detail.findViewById(R.id.btnProjectDetail).performClick();
        Intent toProject = nextStarted(detail);
        OrderProjectDetailActivity_ project = launch(OrderProjectDetailActivity_.class, toProject);
        LinearLayout days = (LinearLayout) project.findViewById(R.id.llScheduleContent);
        // The project page builds one child per day; this 3-day plan gives three children.
        waitUntil("schedule", () -> days.getChildCount() == 3);
        assertEquals("第1天 三亚", text(days.getChildAt(0), R.id.tvItemScheduleTitle));
        assertEquals("三亚3日定制行程", text(project, R.id.tvProjectName));
        assertTrue(text(project, R.id.tvTotalAmount).contains("6000"));
        project.findViewById(R.id.llScheduleDetail).performClick();
        // The schedule row opens TravelScheduleActivity_.
        assertEquals(TravelScheduleActivity_.class.getName(), nextStarted(project).getComponent().getClassName());

        assertEquals("确认方案", text(project, R.id.btnConfirm));
        project.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        waitUntil("confirmed", () -> "付款".equals(text(project, R.id.btnConfirm)));
        assertEquals("24", plan(planID).get("stat").getAsString());
        assertEquals(View.VISIBLE, project.findViewById(R.id.llCoupon).getVisibility());
        // Leaving the project page after confirming returns a result that makes the detail screen
        // switch its button to "付款" as well.
        project.findViewById(R.id.ivBack).performClick();
        shadowOf(detail).receiveResult(toProject, Activity.RESULT_OK, shadowOf(project).getResultIntent());
        assertEquals("付款", text(detail, R.id.btnConfirm));
    }

    @Test
    public void finishTripThenEvaluateWithPhotos() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012004");
        // The plan starts paid at stat "26", so its row offers "确认出行".
        String planID = paidPlan(me);
        OrdersActivity_ list = launch(OrdersActivity_.class);
        ListView lv = (ListView) list.findViewById(R.id.lvOrder);
        waitUntil("the order", () -> lv.getCount() - lv.getFooterViewsCount() == 1);
        assertEquals("确认出行", text(row(lv, 0), R.id.tvOrderItemFunction));
        row(lv, 0).findViewById(R.id.tvOrderItemFunction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        // Finishing the trip moves the plan to stat "28" and the row's button to "评价".
        waitUntil("trip finished", () -> "28".equals(plan(planID).get("stat").getAsString()));
        waitUntil("row to evaluate", () -> "评价".equals(text(row(lv, 0), R.id.tvOrderItemFunction)));
        row(lv, 0).findViewById(R.id.tvOrderItemFunction).performClick();
        Intent toEvaluation = nextStarted(list);
        EvaluationActivity_ eval = launch(EvaluationActivity_.class, toEvaluation);

        // two gallery photos, picked through the picker the app finds by its action
        File a = photo("a.png"), b = photo("b.png");
        // Two rows of path and id are served as the MediaStore image query result for the picker's
        // gallery.
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        gallery.addRow(new Object[]{a.getPath(), 1});
        gallery.addRow(new Object[]{b.getPath(), 2});
        // The provider is registered under MediaStore.AUTHORITY, and its cursor is set after
        // creation, before the picker queries it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get().cursor = gallery;
        GridView photos = (GridView) eval.findViewById(R.id.gvEvaluationImgs);
        // The first cell of the evaluation grid holds the add-image button.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.tvAddImg).performClick();
        Intent toPicker = nextStarted(eval);
        assertEquals(PhotosMultipleActivity_.class.getName(),
                context().getPackageManager().resolveActivity(toPicker, 0).activityInfo.name);
        PhotosMultipleActivity_ picker = launch(PhotosMultipleActivity_.class,
                new Intent(toPicker).setClass(context(), PhotosMultipleActivity_.class));
        GridView grid = (GridView) picker.findViewById(R.id.gvImg);
        waitUntil("gallery", () -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        picker.findViewById(R.id.btnSelectConfirm).performClick();
        shadowOf(eval).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // After two photos are picked the grid reports three cells.
        assertEquals(3, photos.getAdapter().getCount());

        ((RatingBar) eval.findViewById(R.id.rbEvaluateAttitude)).setRating(4);
        ((EditText) eval.findViewById(R.id.etEvaluationContent)).setText("行程安排得很好");
        eval.findViewById(R.id.btnUploadEvaluation).performClick();
        waitUntil("evaluation done", eval::isFinishing);
        // The first evaluation record is only a default. The loop then keeps the last record whose
        // uid matches this user.
        JsonObject ev = server.records("evaluations").get(0).getAsJsonObject();
        for (JsonElement e : server.records("evaluations"))
            if (e.getAsJsonObject().get("uid").getAsString().equals(me.getUid())) ev = e.getAsJsonObject();
        // The attitude rating of 4 is stored as type1 "4", and finishing the evaluation moves the
        // plan to stat "29".
        assertEquals("4", ev.get("type1").getAsString());
        assertEquals("行程安排得很好", ev.get("content").getAsString());
        assertEquals(2, ev.getAsJsonArray("images").size());
        assertEquals("29", plan(planID).get("stat").getAsString());
        shadowOf(list).receiveResult(toEvaluation, Activity.RESULT_OK, shadowOf(eval).getResultIntent());
        assertEquals("已完成", text(row(lv, 0), R.id.tvOrderItemStat));
    }

    @Test
    public void cashierCallbacksAndRebateEnvelope() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012005");
        String planID = publishPlan(me, "350200");
        server.advancePlan(planID);
        server.advancePlan(planID);
        // Confirming the project through the API returns the new order's id, which the checkout is
        // opened with.
        String orderID = api(me, "custom_trip::confirm_trip_project", "planID", planID).getAsJsonObject().get("id").getAsString();

        // "backToOrder" closes the checkout
        CheckStandActivity_ stand = launch(CheckStandActivity_.class,
                CheckStandActivity_.intentBuilder(context()).setOrderId(orderID).build());
        Intent toCashier = nextStarted(stand);
        WebViewActivity_ cashier = launch(WebViewActivity_.class, toCashier);
        // "backToOrder" from the cashier makes the checkout finish once it gets the cashier's
        // result.
        checkStandCallBack(cashier, "0", "", orderID, "backToOrder", "", "0", "", "");
        shadowOf(stand).receiveResult(toCashier, Activity.RESULT_OK, shadowOf(cashier).getResultIntent());
        assertTrue(stand.isFinishing());

        // "paid" on a new flight order (flag as its confirmation screen sets it) opens the success page with the
        // rebate and closes the checkout
        CheckStandActivity_ flightStand = launch(CheckStandActivity_.class,
                CheckStandActivity_.intentBuilder(context()).setOrderId(orderID).setFlag(272).build());
        toCashier = nextStarted(flightStand);
        cashier = launch(WebViewActivity_.class, toCashier);
        // The last three arguments are a flag, the amount "1280" and the rebate "30". The checkout
        // passes the rebate on in its own result intent and opens the success page.
        checkStandCallBack(cashier, "1", "", orderID, "paid", "机票订单", "1", "1280", "30");
        shadowOf(flightStand).receiveResult(toCashier, Activity.RESULT_OK, shadowOf(cashier).getResultIntent());
        assertTrue(flightStand.isFinishing());
        assertEquals("30", shadowOf(flightStand).getResultIntent().getStringExtra("rebate"));
        CheckStandPaySuccessActivity_ success = launch(CheckStandPaySuccessActivity_.class, nextStarted(flightStand));
        assertEquals("\uffe51280", text(success, R.id.tvCheckStandPayPrice));
        assertEquals(View.VISIBLE, success.findViewById(R.id.llAirTicket).getVisibility());

        // the rebate envelope: the coin flips four times, then the envelope's detail shows the rebate
        Dialog envelope = ShadowDialog.getLatestDialog();
        assertTrue(envelope.isShowing());
        envelope.findViewById(R.id.ivOpen).performClick();
        // Two seconds of main-looper time let the envelope's coin animation run out. The envelope
        // then closes and the detail dialog with the rebate opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(envelope.isShowing());
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tvGrantValue).startsWith("30"));
        success.findViewById(R.id.btnCheckStandSuccessAirBack).performClick();
        // The air-ticket back button opens the ticket's order detail and finishes the success
        // page.
        assertEquals(AirTicketOrderDetailActivity_.class.getName(), nextStarted(success).getComponent().getClassName());
        assertTrue(success.isFinishing());
    }

    @Test
    public void walletBalancesAndAlipayRechargeUnpaid() {
        UserInfoBindModelDataUser me = signIn("13700012006");
        WalletActivity_ wallet = launch(WalletActivity_.class,
                AppUtils.getIntentForUrl(context(), server.mobileBaseUrl() + "/applink/wallet", true));
        waitUntil("balances", () -> "\uffe510000".equals(text(wallet, R.id.tvWalletBalance)));
        assertEquals("\uffe50", text(wallet, R.id.tvWalletBalanceFreeze));
        // The available balance is shown in a different format from the total, with one decimal:
        // "10000.0" against "10000".
        assertEquals("\uffe510000.0", text(wallet, R.id.tvWalletBalanceAvailable));
        wallet.findViewById(R.id.tvWalletBalanceFreezeTitle).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "什么是冻结金额"));

        wallet.findViewById(R.id.btnWalletRecharge).performClick();
        Intent toRecharge = nextStarted(wallet);
        WalletRechargeActivity_ recharge = launch(WalletRechargeActivity_.class, toRecharge);
        EditText amount = (EditText) recharge.findViewById(R.id.etRechargeAmount);
        amount.setText("200");
        // No test result is set for PayTask here. The recharge stays open, its amount field is
        // cleared and the server balance stays 10000.
        recharge.findViewById(R.id.btnWalletRechargeConfirm).performClick();
        // the Alipay stand-in answers unpaid: the amount is cleared, nothing is returned, the balance stays
        waitUntil("unpaid", () -> amount.getText().length() == 0);
        assertFalse(recharge.isFinishing());
        assertEquals("10000", server.balance(me.getUid()));
    }

    @Test
    public void walletRechargePaidIsAddedToTheShownBalance() {
        signIn("13700012010");
        WalletActivity_ wallet = launch(WalletActivity_.class, WalletActivity_.intentBuilder(context()).build());
        waitUntil("balances", () -> "\uffe510000".equals(text(wallet, R.id.tvWalletBalance)));
        rechargePaid(wallet, "200");
        // The paid 200 is added to the shown 10000, giving "10200.0".
        assertEquals("\uffe510200.0", text(wallet, R.id.tvWalletBalance));
    }

    @Test
    public void walletAmountsAreSummedWithoutFloatArtefacts() {
        UserInfoBindModelDataUser me = signIn("13700012031");
        // 10000 - 9999.9 leaves 0.1, which the wallet shows as "0.10".
        server.addBalance(me.getUid(), -9999.9);
        WalletActivity_ wallet = launch(WalletActivity_.class, WalletActivity_.intentBuilder(context()).build());
        waitUntil("balances", () -> "\uffe50.10".equals(text(wallet, R.id.tvWalletBalance)));
        rechargePaid(wallet, "0.2");
        // Adding the 0.2 recharge must show "0.3", not a float sum such as 0.30000000000000004, in
        // both the total and the available balance.
        assertEquals("\uffe50.3", text(wallet, R.id.tvWalletBalance));
        assertEquals("\uffe50.3", text(wallet, R.id.tvWalletBalanceAvailable));
    }

    /** The user recharges the amount from the wallet and Alipay answers paid; the wallet gets the recharge screen's result. */
    private void rechargePaid(WalletActivity_ wallet, String amount) {
        wallet.findViewById(R.id.btnWalletRecharge).performClick();
        Intent toRecharge = nextStarted(wallet);
        WalletRechargeActivity_ recharge = launch(WalletRechargeActivity_.class, toRecharge);
        ((EditText) recharge.findViewById(R.id.etRechargeAmount)).setText(amount);
        // PayTask is given a canned paid answer before the confirm press. The finally block clears
        // it so later tests get no paid answer.
        com.alipay.sdk.app.PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        try {
            recharge.findViewById(R.id.btnWalletRechargeConfirm).performClick();
            waitUntil("paid", recharge::isFinishing);
        } finally {
            com.alipay.sdk.app.PayTask.setResultForTest(null);
        }
        // The wallet adds the recharge only once the recharge screen's result reaches it.
        shadowOf(wallet).receiveResult(toRecharge, Activity.RESULT_OK, shadowOf(recharge).getResultIntent());
    }

    @Test
    public void walletWithoutPhoneAsksToBindOne() {
        // An empty phone leaves the user without a number, so recharging shows the bind dialog
        // instead of the recharge screen.
        signIn("");
        WalletActivity_ wallet = launch(WalletActivity_.class, WalletActivity_.intentBuilder(context()).build());
        waitUntil("balances", () -> text(wallet, R.id.tvWalletBalance).startsWith("\uffe5"));
        wallet.findViewById(R.id.btnWalletRecharge).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.tvDlgRight).performClick();
        assertEquals(BindPhoneActivity_.class.getName(), nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void checkoutPaysThroughTheChosenRowsPage() {
        signIn("13700012011");
        // The order id is used only to build the page URLs.
        CheckStandActivity_ stand = launch(CheckStandActivity_.class, CheckStandActivity_.intentBuilder(context()).setOrderId("9001").build());
        nextStarted(stand);
        // Each entry pairs a row to click, the radio button it must check and the pay_type value
        // that must appear in the started page's URL.
        int[][] rows = {{R.id.llPayAlipay, R.id.rbPayAlipay, 51}, {R.id.llPayCreditCard, R.id.rbPayCreditCard, 52},
                {R.id.llPayDepositCard, R.id.rbPayDepositCard, 53}};
        for (int[] row : rows) {
            stand.findViewById(row[0]).performClick();
            assertTrue(((RadioButton) stand.findViewById(row[1])).isChecked());
            // Choosing any of these rows unchecks the wallet's radio button.
            assertFalse(((RadioButton) stand.findViewById(R.id.rbPayWallet)).isChecked());
            stand.findViewById(R.id.btnCheckStandPay).performClick();
            assertEquals("/finance/app_pay_order.php?orderid=9001&pay_type=" + row[2] + "&", nextStarted(stand).getStringExtra("url"));
        }
        // Choosing the wallet row unchecks the last chosen row. Paying then starts no activity.
        stand.findViewById(R.id.rlPayWallet).performClick();
        assertFalse(((RadioButton) stand.findViewById(R.id.rbPayDepositCard)).isChecked());
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        assertNull("the wallet pays on the page itself", nextStarted(stand));
    }

    @Test
    public void walletPayInCheckoutWithoutPhoneAsksToBindOne() throws Exception {
        UserInfoBindModelDataUser me = signIn("");
        // A user without a phone submits the plan with an explicit mobile and SMS code, but the
        // account itself stays without a phone.
        api(me, "custom_trip::get_cert_code", "mobile", "13700012012");
        String planID = api(me, "custom_trip::submit_plan", "mobile", "13700012012", "code", server.lastSmsCode("13700012012"),
                "fromZoneid", "110100", "toZoneid", "530100", "days", "3", "peopleNum", "2").getAsJsonObject().get("planID").getAsString();
        server.advancePlan(planID);
        server.advancePlan(planID);
        String orderID = api(me, "custom_trip::confirm_trip_project", "planID", planID).getAsJsonObject().get("id").getAsString();
        CheckStandActivity_ stand = launch(CheckStandActivity_.class, CheckStandActivity_.intentBuilder(context()).setOrderId(orderID).build());
        nextStarted(stand);
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        waitUntil("payment infos", () -> text(stand, R.id.tvCheckStandPayPrice).startsWith("\uffe5"));
        // The first press loads the payment infos; the second, with no phone to send a code to,
        // shows the bind dialog.
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.tvDlgRight).performClick();
        assertEquals(BindPhoneActivity_.class.getName(), nextStarted(stand).getComponent().getClassName());
    }

    @Test
    public void walletPaymentRefusedWhenBalanceTooLow() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700012007");
        // 10000 - 9000 leaves 1000, below the 6000 due.
        server.addBalance(me.getUid(), -9000);
        String planID = publishPlan(me, "530100");
        server.advancePlan(planID);
        server.advancePlan(planID);
        String orderID = api(me, "custom_trip::confirm_trip_project", "planID", planID).getAsJsonObject().get("id").getAsString();
        CheckStandActivity_ stand = launch(CheckStandActivity_.class,
                CheckStandActivity_.intentBuilder(context()).setOrderId(orderID).setStat("24").build());
        nextStarted(stand);
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        waitUntil("payment infos", () -> "\uffe56000".equals(text(stand, R.id.tvCheckStandPayPrice)));
        assertEquals("\uffe51000", text(stand, R.id.tvWalletBalance));
        stand.findViewById(R.id.btnCheckStandPay).performClick();
        // The SMS code is sent before the check on the balance, so the code dialog still appears.
        waitUntil("SMS code", () -> server.lastSmsCode(me.getPhone()) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etAuthCode)).setText(server.lastSmsCode(me.getPhone()));
        code.findViewById(R.id.tvConfirm).performClick();
        waitUntil("refusal shown", () -> shows(stand, "余额不足"));
        assertEquals("1000", server.balance(me.getUid()));
        // The refusal leaves the balance at 1000 and the plan at stat "24", and no success page
        // starts.
        assertEquals("24", plan(planID).get("stat").getAsString());
        assertNull(nextStarted(stand));
    }

    /** The phone's gallery: MediaStore images. */
    public static class Gallery extends ContentProvider {
        Cursor cursor;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return cursor; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a small solid-colour PNG into the cache dir and returns it. The path is what the
     * gallery cursor hands to the picker.
     */
    private static File photo(String name) throws Exception {
        File f = new File(context().getCacheDir(), name);
        Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static Context context() {
        // Robolectric's application object serves as the context for builders, files and the
        // package manager.
        return RuntimeEnvironment.getApplication();
    }

    // ---- helpers ----

    /** Publishes a custom-trip request as the signed-in user, through the server's API; returns the plan id. */
    private String publishPlan(UserInfoBindModelDataUser u, String toZone) throws Exception {
        return publishPlan(u, toZone, "");
    }

    /**
     * The start date is 30 days from now in epoch seconds: 30 * 86400 = 2592000 seconds added to
     * the current time. The origin zone is fixed, and an empty counselor string leaves specifyGWID
     * blank.
     */
    private String publishPlan(UserInfoBindModelDataUser u, String toZone, String counselor) throws Exception {
        return api(u, "custom_trip::submit_plan", "mobile", u.getPhone(), "fromZoneid", "110100", "toZoneid", toZone,
                "startDate", "" + (System.currentTimeMillis() / 1000 + 30 * 86400), "startDateExtra", "0", "days", "3",
                "peopleNum", "2", "children", "0", "budget", "3000", "contactName", "测试", "specifyGWID", counselor)
                .getAsJsonObject().get("planID").getAsString();
    }

    /** A plan made, designed, confirmed and paid from the wallet (stat 26), through the server's API. */
    private String paidPlan(UserInfoBindModelDataUser u) throws Exception {
        String planID = publishPlan(u, "510100");
        server.advancePlan(planID);
        server.advancePlan(planID);
        String orderID = api(u, "custom_trip::confirm_trip_project", "planID", planID).getAsJsonObject().get("id").getAsString();
        api(u, "phone::get_cert_code_for_wallet_pay", "orderID", orderID);
        api(u, "payment::pay_order_with_balance", "orderID", orderID, "phoneCode", server.lastSmsCode(u.getPhone()));
        assertEquals("26", plan(planID).get("stat").getAsString());
        return planID;
    }

    private static JsonObject plan(String id) {
        // Linear scan of the server's plan records by id. Returns null when no record has that id.
        for (JsonElement e : server.records("plans"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static View row(ListView lv, int i) {
        // Passing null as convertView makes the adapter build a new view from its current data
        // each call. The view is not attached to the list.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown text view of the activity's window holds this text (messages such as the error bar). */
    private static boolean shows(Activity a, String s) {
        return shows(a.getWindow().getDecorView(), s);
    }

    /**
     * Depth-first search over the whole view tree. It matches any TextView whose text contains the
     * string, without checking visibility.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /** What the cashier page's script does: calls the app's JS bridge "Login". */
    private static void checkStandCallBack(WebViewActivity_ page, String... args) throws Exception {
        // The bridge object is the one the page registered under the name "Login". Its
        // checkStandCallBack takes exactly eight strings, so callers must pass eight arguments or
        // invoke throws.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wvContent)).getJavascriptInterface("Login");
        Method m = bridge.getClass().getMethod("checkStandCallBack", String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private static View buttonIn(ViewGroup g) {
        // Only direct children are searched. Returns null when none is a Button.
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof android.widget.Button) return g.getChildAt(i);
        return null;
    }

    /** A pull down on a pull-to-refresh layout, as a finger does it. */
    private static void pull(View layout) {
        // One gesture sharing a down time of t, with events 10 ms apart: down at y 0, moves to 100
        // and then 5000, and up at 5000, a long downward drag at a fixed x.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 5000, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 5000, 0));
    }
}
