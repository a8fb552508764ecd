/*
 * Shows a sliding panel for choosing star ratings and a price range, and returns the choice as an
 * activity result. initialize builds the tab array, restores the tabs and range bar from the
 * rating, lowRate and highRate fields, posts a delayed message to slide the panel in, and keeps
 * the range-bar thumbs apart. confirm turns the current tab and thumb state into rating, low_rate
 * and high_rate extras. confirm, cancel and back all slide the panel out and post a message that
 * finishes the activity once the animation is done.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.edmodo.rangebar.RangeBar;

public class HotelPricePickActivity extends Activity {

    /**
     * Message codes handled by handler.
     */
    final int SHOW_PANEL = 1;
    final int HIDE_PANEL = 2;

    LinearLayout panel;

    TextView allTab;

    TextView tab1;

    TextView tab3;

    TextView tab4;

    TextView tab5;

    /**
     * Starting selection. For rating, "0" selects allTab. For the rates, "0" puts the left thumb
     * at 0 and the right thumb at 4.
     */
    String rating = "0";

    String lowRate = "0";

    String highRate = "0";

    private TextView[] tabs;

    RangeBar rangeBar;

    void placeholder() {

    }

    void resetTabs() {
        allTab.setSelected(true);
        tab1.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab5.setSelected(false);
    }

    void toggleTab1() {
        toggleTab(tab1);
    }

    void toggleTab3() {
        toggleTab(tab3);
    }

    void toggleTab4() {
        toggleTab(tab4);
    }

    void toggleTab5() {
        toggleTab(tab5);
    }

    /**
     * Deselecting the last selected rating tab turns allTab back on. Selecting a tab when none is
     * selected turns allTab off. Selecting a fourth tab resets to allTab alone. Example: with
     * tab1, tab3 and tab4 on, tapping tab5 leaves only allTab selected.
     */
    private void toggleTab(TextView tab) {
        if (tab.isSelected()) {
            if (countSelectedTabs() == 1) {
                allTab.setSelected(true);
            }
            tab.setSelected(false);
        } else {
            if (countSelectedTabs() == 0) {
                allTab.setSelected(false);
                tab.setSelected(true);
            } else if (countSelectedTabs() == 3) {
                allTab.setSelected(true);
                tab1.setSelected(false);
                tab3.setSelected(false);
                tab4.setSelected(false);
                tab5.setSelected(false);
            } else {
                tab.setSelected(true);
            }
        }
    }

    void cancel() {
        hidePanel();
    }

    /**
     * The extras are read from the current tabs and thumbs, not from the rating and rate fields,
     * which only seed the starting state.
     */
    void confirm() {
        String rating = buildRatingString();

        String lowRate = indexToPrice(rangeBar.getLeftIndex());
        String highRate = indexToPrice(rangeBar.getRightIndex());

        Intent intent = new Intent();
        intent.putExtra("rating", rating);
        intent.putExtra("low_rate", lowRate);
        intent.putExtra("high_rate", highRate);
        setResult(RESULT_OK, intent);

        hidePanel();

        log("rating = " + rating + " low_rate= " + lowRate + " high_rate = " + highRate);
    }

    /**
     * The finish message is posted 500 ms later, after the 400 ms slide-out animation has run.
     */
    void hidePanel() {
        animatePanelOut();
        handler.sendEmptyMessageDelayed(HIDE_PANEL, 500);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hidePanel();
                return true;

            default:
                return super.onKeyUp(keyCode, event);

        }

    }

    private void setupRangeBarListener() {
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            // Keeps at least one step between the thumbs. Equal indices at the ends become 0,1 or
            // 3,4. Elsewhere they move apart against the left thumb's motion: both at 2 with
            // previousLeft 1 gives 1,2, and with previousLeft 3 it gives 2,3.
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
                          int rightThumbIndex) {
                log("left = " + leftThumbIndex + " right = " + rightThumbIndex);
                if (leftThumbIndex == rightThumbIndex) {

                    if (leftThumbIndex == 0) {
                        HotelPricePickActivity.this.rangeBar.setThumbIndices(0, 1);
                    } else if (leftThumbIndex == 4) {
                        HotelPricePickActivity.this.rangeBar.setThumbIndices(3, 4);
                    } else {
                        if (previousLeft < leftThumbIndex) {
                            HotelPricePickActivity.this.rangeBar.setThumbIndices(rightThumbIndex - 1, rightThumbIndex);
                        } else {
                            HotelPricePickActivity.this.rangeBar.setThumbIndices(leftThumbIndex, leftThumbIndex + 1);
                        }
                    }

                }
                previousLeft = leftThumbIndex;
            }

        });
    }

    /**
     * initTabs must come first because toggleTab, countSelectedTabs and buildRatingString read the
     * tabs array.
     */
    private void initViews() {
        initTabs();
        restoreSelection();
        reserved();
        setupRangeBarListener();
    }

    void initialize() {
        initViews();
    }

    private void reserved() {
    }

    /**
     * Slides the panel down by its own height. setFillAfter holds the final offset, and the view
     * is marked invisible.
     */
    private void animatePanelOut() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, panel.getHeight());
        anim.setDuration(400);
        anim.setFillAfter(true);
        panel.clearAnimation();
        panel.setAnimation(anim);
        panel.setVisibility(View.INVISIBLE);
    }

    private void animatePanelIn() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, panel.getHeight(), 0);
        anim.setDuration(400);
        anim.setFillAfter(true);
        panel.setVisibility(View.VISIBLE);
        panel.setAnimation(anim);
    }

    /**
     * The show message is delayed 100 ms. animatePanelIn reads panel.getHeight(), which is 0 until
     * the panel has been laid out.
     */
    private void restoreSelection() {
        setupRangeBar();
        applyRatingSelection();
        handler.sendEmptyMessageDelayed(SHOW_PANEL, 100);
    }

    private void applyRatingSelection() {
        // An empty or "0" rating selects allTab. Otherwise a list such as "1,4,5" selects tab1,
        // tab4 and tab5, and any other value is skipped.
        if (TextUtils.isEmpty(rating) || rating.equals("0")) {
            allTab.setSelected(true);
        } else {
            String[] ratings = rating.split(",");
            int length = ratings.length;
            for (int i = 0; i < length; i++) {
                String selection = ratings[i];
                if (selection.equals("1")) {
                    tab1.setSelected(true);
                } else if (selection.equals("3")) {
                    tab3.setSelected(true);
                } else if (selection.equals("4")) {
                    tab4.setSelected(true);
                } else if (selection.equals("5")) {
                    tab5.setSelected(true);
                }
            }
        }
    }

    private void setupRangeBar() {
        // Five ticks give thumb indices 0 to 4, the range that indexToPrice and priceToIndex
        // cover.
        rangeBar.setTickCount(5);
        rangeBar.setTickHeight(0);
        rangeBar.setBarWeight(4);
        rangeBar.setConnectingLineWeight(6);
        rangeBar.setConnectingLineColor(getResources().getColor(R.color.text_red));
        rangeBar.setThumbImageNormal(R.drawable.ic_slider);
        rangeBar.setThumbImagePressed(R.drawable.ic_slider);
        rangeBar.setThumbIndices(priceToIndex(lowRate, true), priceToIndex(highRate, false));
    }

    /**
     * Indices 0 and 4 both map to "0", so both ends of the bar yield "0". Indices outside 0 to 4
     * also give "0".
     */
    private String indexToPrice(int index) {
        String price = "0";
        switch (index) {
            case 0:
                price = "0";
                break;
            case 1:
                price = "150";
                break;
            case 2:
                price = "300";
                break;
            case 3:
                price = "500";
                break;
            case 4:
                price = "0";
                break;
            default:
                break;
        }
        return price;
    }

    /**
     * Reverse of indexToPrice. "0" depends on which thumb asks, giving 0 for the left and 4 for
     * the right, so the defaults "0" and "0" put the thumbs at the two ends. Unknown or empty
     * prices map to 0.
     */
    private int priceToIndex(String price, boolean isLeft) {
        int index = 0;
        if (!TextUtils.isEmpty(price)) {
            if (price.equals("0")) {
                index = isLeft ? 0 : 4;
            } else if (price.equals("150")) {
                index = 1;
            } else if (price.equals("300")) {
                index = 2;
            } else if (price.equals("500")) {
                index = 3;
            }
        }
        return index;
    }

    /**
     * This order fixes the positions that buildRatingString and countSelectedTabs rely on: index 0
     * is allTab, and 1 to 4 are tab1, tab3, tab4 and tab5.
     */
    private void initTabs() {
        tabs = new TextView[] {
                allTab, tab1, tab3, tab4, tab5
        };
    }

    /**
     * Builds the comma-separated rating selection; "0" stands for all ratings.
     *
     * @return the rating selection string
     */
    private String buildRatingString() {
        // A selected allTab returns "0" at once. Otherwise the ratings follow tab order with
        // commas between them, so tab3 and tab5 give "3,5", and no tab selected gives an empty
        // string.
        StringBuffer sb = new StringBuffer();
        boolean hasAny = false;
        int length = tabs.length;
        for (int i = 0; i < length; i++) {
            log("confirmRatingPrice i= " + i + " isSelected= " + tabs[i].isSelected());
            if (i == 0) {
                if (tabs[i].isSelected()) {
                    return sb.append("0").toString();
                }
            } else {
                if (tabs[i].isSelected()) {
                    if (i == 1) {
                        sb.append("1");
                        hasAny = true;
                    } else if (i == 2) {
                        if (hasAny) {
                            sb.append(",");
                        }
                        sb.append("3");
                        hasAny = true;
                    } else if (i == 3) {
                        if (hasAny) {
                            sb.append(",");
                        }
                        sb.append("4");
                        hasAny = true;
                    } else if (i == 4) {
                        if (hasAny) {
                            sb.append(",");
                        }
                        sb.append("5");
                    }
                }
            }
        }
        return sb.toString();
    }

    private void log(String msg) {
        // Debug output is discarded.
    }

    private int previousLeft = 0;

    /**
     * Runs on the thread that creates the activity. SHOW_PANEL slides the panel in, and HIDE_PANEL
     * finishes the activity with a fade transition.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PANEL:
                    animatePanelIn();
                    break;
                case HIDE_PANEL:
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Counts only the rating tabs, starting at 1 to skip allTab.
     */
    private int countSelectedTabs() {
        int count = 0;
        final int len = tabs.length;
        for (int i = 1; i < len; i++) {
            final TextView tab = tabs[i];
            log("getRatingSelectedNum i= " + i + " isSelected= " + tab.isSelected());
            if (tab.isSelected())
                count++;
        }
        log("getRatingSelectedNum = " + count);
        return count;
    }
}
