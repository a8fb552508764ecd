/*
 * Shows a slide-up filter panel with three tabs (time, company and type) whose option lists share
 * one ListView. attachActivity must run once after the layout's children exist. It sizes the panel
 * to half the screen, builds the four fixed time options and wires the tab, cancel, confirm and
 * reset buttons. Tapping a tab sets filterType and refills the adapter with that tab's list. Row
 * taps toggle isChoice on the listed objects themselves, so the three lists always hold the
 * current selection. showPopup and hidePopup animate visibility, and the listener gets onCancel or
 * onConfirm just after hiding starts.
 */
package com.pelrirex.mansinthe.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.airTicket.AirTicketPopData;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be inflated from XML with every child id it looks up already present; the constructors
 * do no setup, so nothing works until attachActivity is called.
 */
public class CnTicketFilterPopView extends LinearLayout {

    /**
     * The adapter is filled from these lists, so row taps change these same objects and onConfirm
     * hands these lists out. Index 0 of each list is expected to be the id-0 catch-all entry.
     */
    private ArrayList<AirTicketPopData> timeItems = new ArrayList<>();
    private ArrayList<AirTicketPopData> companyItems = new ArrayList<>();
    private ArrayList<AirTicketPopData> typeItems = new ArrayList<>();
    private Activity activity;
    private LinearLayout contentLayout;
    private ListView listView;
    private View lineView;

    /**
     * 0，时间<br>
     * 1, 公司<br>
     * 2, 舱位<br>
     */
    private int filterType = 0;

    private CommonAdapter adapter;

    /**
     * One listener serves the panel buttons, the tabs and this view itself. Tab cases must set
     * filterType before refilling the adapter, because handleChoice uses filterType to decide
     * which list a tapped row belongs to.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCancel:
                    hidePopup();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
                case R.id.tvOk:
                    hidePopup();
                    if (listener != null) {
                        // The lists are passed as they are, not copied; the receiver reads their
                        // isChoice flags, and later taps in the panel keep changing the same
                        // objects.
                        listener.onConfirm(timeItems, companyItems, typeItems);
                    }
                    break;
                // This case dismisses without notifying the listener, unlike tvCancel, which also
                // calls onCancel.
                case R.id.cnTicketFilter:
                    hidePopup();
                    break;
                case R.id.tvAllCancel:
                    resetFilters();
                    break;
                case R.id.tvAirTime:
                    filterType = 0;
                    selectTab(v);
                    adapter.clear();
                    adapter.addAll(timeItems);
                    break;
                case R.id.tvAirCompany:
                    filterType = 1;
                    selectTab(v);
                    adapter.clear();
                    adapter.addAll(companyItems);
                    break;
                case R.id.tvAirType:
                    filterType = 2;
                    selectTab(v);
                    adapter.clear();
                    adapter.addAll(typeItems);
                    break;

                default:
                    break;
            }
        }
    };

    public CnTicketFilterPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CnTicketFilterPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CnTicketFilterPopView(Context context) {
        super(context);
    }

    /**
     * The activity supplies the display metrics and the adapter's context. Returns this so
     * setFilterListener can be chained.
     */
    public CnTicketFilterPopView attachActivity(Activity activity) {
        this.activity = activity;

        // initAdapter sets the adapter on listView and bindTabListeners searches contentLayout,
        // and both fields are only assigned in initViews, so swapping the order would throw a
        // NullPointerException.
        initViews(); // must init views first
        initAdapter();
        bindTabListeners();

        return this;
    }

    /**
     * must init views first
     */
    void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.rtlyTicketFilterContent);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept because hidePopup and showPopup slide the panel by this same half-screen distance;
        // for example, a 1920 px display gives a 960 px panel and a 960 px slide.
        screenHeight = dm.heightPixels;
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = screenHeight / 2;

        listView = (ListView) findViewById(R.id.lvData);
        lineView = findViewById(R.id.line_2);

        findViewById(R.id.tvAllCancel).setOnClickListener(clickListener);
        findViewById(R.id.tvOk).setOnClickListener(clickListener);
    }
    /**
     * Time options are added before the adapter is built. They are shown first to match filterType
     * 0 and the time tab that bindTabListeners marks as selected.
     */
    void initAdapter() {
        addTimeOptions();
        adapter = new CommonAdapter<AirTicketPopData>(activity, R.layout.item_airticket_filter_pop) {

            @Override
            protected void convert(ViewHolder holder, AirTicketPopData t, int position) {
                holder.setText(R.id.tvName, t.getName());
                if (t.isChoice()) {
                    holder.setImageResource(R.id.ivChoice, R.drawable.ic_airticket_filter_choice);
                } else {
                    holder.setImageResource(R.id.ivChoice, R.drawable.ic_airticket_filter_unchoice);
                }
                // set tag
                holder.getView(R.id.ivChoice).setTag(t);
                // The row and its icon both carry the data object as a tag and share one listener,
                // so a tap on either toggles the same item. Rebinding a recycled row replaces the
                // tag, so a tap always acts on the row's current item.
                holder.getView(R.id.rtlyItem).setTag(t);
                // set click listener
                holder.getView(R.id.ivChoice).setOnClickListener(itemClickListener);
                holder.getView(R.id.rtlyItem).setOnClickListener(itemClickListener);
            }

            private OnClickListener itemClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AirTicketPopData data = (AirTicketPopData) v.getTag();
                    switch (v.getId()) {
                        case R.id.rtlyItem:
                            handleChoice(data);
                            break;
                        case R.id.ivChoice:
                            handleChoice(data);
                            break;

                        default:
                            break;
                    }
                }
            };
            
            // The id-0 entry is the catch-all. For time and company, several entries can be
            // chosen: picking a specific entry clears entry 0, picking every specific entry
            // collapses back to entry 0 alone, and clearing the last one turns entry 0 back on.
            // Example with time ids 1, 3 and 4: pick 1 and 3 and entry 0 goes off; pick 4 and
            // isAllOthersSelected sees 3 == 4 - 1, so all are cleared and only entry 0 stays on.
            public void handleChoice(AirTicketPopData data) {
                if (data.isChoice()) {
                    // Tapping the catch-all while it is already chosen is ignored, so the list
                    // never ends with nothing chosen.
                    if (data.getId() == 0) {
                        // do nothing
                    } else {
                        data.setChoice(false);
                        if (filterType == 0) {
                            if (isAllOthersCleared(timeItems)) {
                                timeItems.get(0).setChoice(true);
                            }
                        } else if (filterType == 1) {
                            if (isAllOthersCleared(companyItems)) {
                                companyItems.get(0).setChoice(true);
                            }
                        } else {
                            if (isAllOthersCleared(typeItems)) {
                                clearChoices(typeItems);
                                typeItems.get(0).setChoice(true);
                            }
                        }
                    }
                } else {
                    // Choosing the catch-all clears every specific entry in the current tab's list
                    // first.
                    if (data.getId() == 0) {
                        if (filterType == 0) {
                            clearChoices(timeItems);
                        } else if (filterType == 1) {
                            clearChoices(companyItems);
                        } else {
                            clearChoices(typeItems);
                        }
                        data.setChoice(true);
                    } else {
                        if (filterType == 0) {
                            data.setChoice(true);
                            if (isAllOthersSelected(timeItems)) {
                                clearChoices(timeItems);
                                timeItems.get(0).setChoice(true);
                            } else {
                                timeItems.get(0).setChoice(false);
                            }
                        } else if (filterType == 1) {
                            data.setChoice(true);
                            if (isAllOthersSelected(companyItems)) {
                                clearChoices(companyItems);
                                companyItems.get(0).setChoice(true);
                            } else {
                                companyItems.get(0).setChoice(false);
                            }
                        } else {
                            // The type tab allows one choice: every entry, entry 0 included, is
                            // cleared before the tapped entry is chosen.
                            typeItems.get(0).setChoice(false);
                            clearChoices(typeItems);
                            data.setChoice(true);
                        }
                    }
                }
                
                // Resolves to the adapter's own method, since this is the anonymous adapter, so
                // the visible rows rebind and their icons show the new flags.
                notifyDataSetChanged();
            }
        };
        listView.setAdapter(adapter);

        adapter.addAll(timeItems);
    }

    /**
     * 数据中除全部外的其他条目是否全被选
     */
    boolean isAllOthersSelected(ArrayList<AirTicketPopData> items) {
        // Counts chosen entries whose id is not 0 and compares the count with size minus one, so
        // it assumes exactly one id-0 entry. With the four time options, it is true only when ids
        // 1, 3 and 4 are all chosen. An empty list is compared against -1 and gives false.
        int selectedCount = 0;

        for (AirTicketPopData data : items) {
            if (data.getId() != 0) {
                if (data.isChoice()) {
                    ++selectedCount;
                }
            }
        }
        // minus all item
        return selectedCount == (items.size() - 1);
    }
    
    boolean isAllOthersCleared(ArrayList<AirTicketPopData> items) {
        // Mirror of isAllOthersSelected, counting unchosen non-zero entries. For a list holding
        // only the id-0 entry, 0 == 0, so it returns true.
        int unselectedCount = 0;

        for (AirTicketPopData data : items) {
            if (data.getId() != 0) {
                if (!data.isChoice()) {
                    ++unselectedCount;
                }
            }
        }
        // minus all item
        return unselectedCount == (items.size() - 1);
    }

    void addTimeOptions() {
        // Only the id-0 entry starts chosen. The ids skip 2, which does not matter because the
        // selection logic only checks for id 0 and index 0.
        timeItems.add(new AirTicketPopData(0, true, "不限", 0));
        timeItems.add(new AirTicketPopData(1, false, "上午 00:00-12:00", "00:00-12:00", 0));
        timeItems.add(new AirTicketPopData(3, false, "下午 12:00-18:00", "12:00-18:00", 0));
        timeItems.add(new AirTicketPopData(4, false, "晚上 18:00-24:00", "18:00-24:00", 0));
    }

    /**
     * Keeps the same list objects that onConfirm later hands out and only replaces their contents.
     * The adapter is not refilled here, so new entries appear once a tab is tapped or resetFilters
     * runs.
     */
    public void setCompanyAndTypeData(List<AirTicketPopData> companyItems, List<AirTicketPopData> typeItems) {
        this.companyItems.clear();
        this.companyItems.addAll(companyItems);
        this.typeItems.clear();
        this.typeItems.addAll(typeItems);
    }
    
    /**
     * Leaves only entry 0 chosen in each list, then refills the adapter with the list for the
     * current filterType so the shown rows match. Company is guarded against an empty list, but
     * time and type are indexed directly, so type data must hold at least one entry before this
     * runs.
     */
    public void resetFilters() {
        clearChoices(timeItems);
        clearChoices(companyItems);
        clearChoices(typeItems);
        
        timeItems.get(0).setChoice(true);
        if (companyItems.size() > 0) companyItems.get(0).setChoice(true);
        typeItems.get(0).setChoice(true);
        
        adapter.clear();
        switch (filterType) {
            case 0:
                adapter.addAll(timeItems);
                break;
            case 1:
                adapter.addAll(companyItems);
                break;
            default:
                adapter.addAll(typeItems);
                break;
        }
    }
    
    /**
     * Clears every flag, entry 0 included. Callers then choose entry 0 or another entry, otherwise
     * the list shows nothing chosen.
     */
    void clearChoices(ArrayList<AirTicketPopData> items) {
        for (AirTicketPopData data : items) {
            data.setChoice(false);
        }
    }
    
    

    void bindTabListeners() {
        // bind listener
        contentLayout.findViewById(R.id.tvCancel).setOnClickListener(clickListener);
        contentLayout.findViewById(R.id.tvAirTime).setOnClickListener(clickListener);
        contentLayout.findViewById(R.id.tvAirCompany).setOnClickListener(clickListener);
        contentLayout.findViewById(R.id.tvAirType).setOnClickListener(clickListener);
        // Marks the time tab selected without going through selectTab, so its margin and lineView
        // keep their layout defaults until a tab is tapped.
        contentLayout.findViewById(R.id.tvAirTime).setSelected(true);
        // 整个布局设置点击事件,点击弹层消失
        setOnClickListener(clickListener);
        // contentLayout's id falls to the default case, but being clickable makes it consume
        // touches inside the panel, so they do not reach this view's listener and dismiss the
        // popup.
        contentLayout.setOnClickListener(clickListener);
    }

    void selectTab(View tabView) {
        // Only the TextView children of the tab column are considered. The chosen tab gets a right
        // margin of -1, so it extends one pixel past its slot, and the others go back to 0.
        // lineView is hidden for the time tab and shown for the other two.
        RelativeLayout tabContainer = (RelativeLayout) contentLayout.findViewById(R.id.llytLeftItem);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabContainer.getChildAt(i) instanceof TextView) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContainer.getChildAt(i).getLayoutParams();
                if (tabContainer.getChildAt(i).getId() == tabView.getId()) {
                    tabView.setSelected(true);
                    params.setMargins(0, 0, -1, 0);
                    tabContainer.getChildAt(i).setLayoutParams(params);
                    if (tabView.getId() == R.id.tvAirTime) {
                        lineView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                    }
                } else {
                    tabContainer.getChildAt(i).setSelected(false);
                    params.setMargins(0, 0, 0, 0);
                    tabContainer.getChildAt(i).setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Set in initViews. hidePopup and showPopup both read it, so before attachActivity it is 0 and
     * neither slides.
     */
    int screenHeight;

    /**
     * Slides the panel down by half the screen over 400 ms. The panel and the whole view are set
     * GONE only in onAnimationEnd, so the slide stays visible while it runs.
     */
    public void hidePopup() {
        TranslateAnimation subMenuAnimation = new TranslateAnimation(0, 0, 0, screenHeight / 2);
        subMenuAnimation.setDuration(400);
        contentLayout.clearAnimation();
        contentLayout.startAnimation(subMenuAnimation);
        subMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(View.GONE);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
                setVisibility(View.GONE);
                startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
            }
        });
    }

    /**
     * Reverse of hidePopup: the whole view fades from half to full opacity in 100 ms, and only
     * then is the panel made visible and slid up from half a screen below over 400 ms.
     * setFillAfter keeps the panel at its final position.
     */
    public void showPopup() {
        setVisibility(View.VISIBLE);
        contentLayout.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation subMenuAnimation = new TranslateAnimation(0, 0, screenHeight / 2, 0);
                subMenuAnimation.setFillAfter(true);
                subMenuAnimation.setDuration(400);
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.startAnimation(subMenuAnimation);
                subMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
            }
        });
        startAnimation(alphaAnimation);
    }

    /**
     * Returns this for chaining after attachActivity. With no listener set, Cancel and OK only
     * hide the panel.
     */
    public CnTicketFilterPopView setFilterListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    private FilterListener listener;

    /**
     * onCancel comes from tvCancel and onConfirm from tvOk; dismissing through the cnTicketFilter
     * case calls neither.
     */
    public interface FilterListener {
        public void onCancel();

        public void onConfirm(ArrayList<AirTicketPopData> timeItems,
                ArrayList<AirTicketPopData> companyItems,
                ArrayList<AirTicketPopData> typeItems);
    }
}
