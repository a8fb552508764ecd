/*
 * Shows the result of a successful publish: an avatar and hint that depend on whether a counselor
 * was chosen, an optional action button driven by the response's share or event data, and a route
 * to the created order. start runs setupPage, which binds publishData and counselor; both are
 * assigned outside this class, and publishData must be non-null.
 */
package com.pelrirex.mansinthe.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.PublishRetData;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

public class TravelCustomPublishSuccessedActivity extends BaseActivity {

    CircleImageView avatarView;
    TextView hintText;
    TextView titleText;

    PublishRetData publishData;

    CounselorDataItem counselor;

    Button actionButton;
    LinearLayout actionLayout;

    /**
     * Set by bindAction; SHARE_APP is the default, and onActionClick does nothing for it.
     */
    private static enum ActionType { SHARE_APP, SHARE_CUSTOM, LINK }

    private ActionType actionType;

    void start() {
        setupPage();
    }

    private void setupPage() {
        initSubviews();
        bindData();
        initExtras();
        initListeners();
    }

    private void initListeners() {

    }

    private void initExtras() {
    }

    private void bindData() {

        bindAction();

        if (counselor != null) {
            ImageUtils.displayIcon(counselor.getAvatar(), avatarView, R.drawable.ic_avatar_default);
            hintText.setText(R.string.publish_successed_special_counselor);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_publish);
            hintText.setText(getString(R.string.publish_successed_matching));
        }

        // A non-empty hint from the response replaces the counselor or matching text set just
        // above.
        if (!TextUtils.isEmpty(publishData.getHint())) {
            hintText.setText(publishData.getHint());
        }

        titleText.setText(R.string.publish_successed_title);

    }

    private void bindAction() {
        actionType = ActionType.SHARE_APP;
        // Share data takes priority over event data; the layout is hidden only when both are null.
        // An event with an empty btn keeps the button's existing text.
        if (publishData.getShare() != null) {
            actionLayout.setVisibility(View.VISIBLE);
            actionButton.setText(publishData.getShare().getBtn());
            actionType = ActionType.SHARE_CUSTOM;
        } else if (publishData.getEvent() != null) {
            actionLayout.setVisibility(View.VISIBLE);
            actionType = ActionType.LINK;
            if (!TextUtils.isEmpty(publishData.getEvent().getBtn())) {
                actionButton.setText(publishData.getEvent().getBtn());
            }
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    void onActionClick() {
        // Share and event fields are used without checks; this holds because bindAction picks
        // SHARE_CUSTOM or LINK only when that object is non-null.
        switch (actionType) {
            case SHARE_APP:
                break;
            case SHARE_CUSTOM:
                //可定制化的分享行为
                startActivity(WXEntryActivity.createIntent(this,publishData.getShare().getTitle(),publishData.getShare().getContent(),publishData.getShare().getLink(),0));
                break;
            case LINK:
                //打开指定的链接
                AppUtils.startActivitySlideIn(this, WebViewActivity_.intentBuilder(this).url(publishData.getEvent().getLink()).get());
                break;
        }
    }

    void closePage() {
        AppUtils.finishSlideOut(this);
    }

    void openOrder() {
        // Opens the order details with fromPublish set and the plan id, then finishes so back from
        // the order screen skips this page.
        AppUtils.startActivitySlideIn(this, OrderDetailActivity_.builder(this).withFromPublish(true).withPlanId(publishData.getPlanID()).build());
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the page with the slide-out transition; other keys go to
        // super.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void initSubviews() {

    }

}
