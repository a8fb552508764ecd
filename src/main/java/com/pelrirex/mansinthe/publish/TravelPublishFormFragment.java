/*
 * Drives the departure step of a trip form hosted by TravelCustomActivity: start city, year, month
 * and day, trip length, adult and child counts, an adjust flag and a charge. Each user change is
 * written at once into the activity's travelForm, and day choices also report page readiness
 * through setPageReady(1, ...). A subclass fills the view fields and calls init, which prepares
 * dependencies, header and popups, date state and listeners in that order. Picking a year rebuilds
 * the month options, and picking a month rebuilds the day options and clears the day. Choices are
 * kept in fields, so a later init redraws them instead of resetting.
 */
package com.pelrirex.mansinthe.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.ItemNumPickerChildNum;
import com.pelrirex.mansinthe.views.ItemNumPickerTravelDayNum;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.views.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TravelPublishFormFragment extends Fragment {
    /**
     * Package-private so the subclass can assign them when the view is bound.
     */
    ItemText cityItem;
    MyLinearLayout mainLayout;
    ScrollView scrollView;
    CircleImageView avatarView;
    TextView summaryView;
    TextView travelNumAdjust;
    ItemNumPickerTravelDayNum dayNumPicker;
    ItemNumPickerChildNum childNumPicker;
    ItemNumPickerChildNum adultNumPicker;
    EditText chargeInput;
    TextView monthText;
    TextView yearText;
    TextView dayText;
    /**
     * The day list puts these labels first, and positions below 4 - dayOffset are treated as
     * ranges, which lines up with these entries when the array holds four labels.
     */
    String[] dayNames;

    private OfflineDataStore cityDao;
    private City startCity;
    /**
     * Each adapter is built over the list field of the same kind below; those lists are cleared
     * and refilled in place, never replaced.
     */
    private CommonAdapter<String> yearAdapter;
    private CommonAdapter<String> monthAdapter;
    private CommonAdapter<String> dayAdapter;
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    private List<String> dayList = new ArrayList<>();
    /**
     * How many leading range labels are skipped for the current month: 0, 1 or 2, set in
     * setupDayOptions.
     */
    private int dayOffset;
    /**
     * Counts cached from the picker listeners, so setupNumPickers can restore them when the view
     * is rebuilt.
     */
    private int dayNum = 1;
    private int adultNum = 1;
    private int childNum = 0;
    /**
     * An empty string means not chosen yet; setupDate uses this to pick defaults or to redraw
     * earlier choices.
     */
    private String selectedYear = "";
    private String selectedMonth = "";
    private String selectedDay = "";
    /**
     * Position in dayList of the last day picked, used to redraw the day text without a new click.
     */
    private int selectedDayIndex;
    /**
     * Either "0" or "1"; it mirrors the selected state of travelNumAdjust and is sent to
     * travelForm as is.
     */
    private String travelNumAdjustFlag = "0";

    private Dialog yearDialog;
    private Dialog monthDialog;
    private Dialog dayDialog;
    private DialogFactory listDialogBuilder;

    /**
     * Set from travelForm's city ids in initDependencies; when true, the month window grows from 3
     * to 4 months.
     */
    private boolean isOverseas;


    void openCityChoice() {

        // Request code 0 here matches the only handled case in onActivityResult.
        Intent intent = CityChoiceActivity_.createIntentBuilder(getActivity()).build();
        AppUtils.startFragmentForResult(getActivity(), TravelPublishFormFragment.this, intent, 0);
    }


    private void logEvent(String msg) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the result must carry a City under "city"; without it startCity
                    // is null and the next line throws.
                    startCity = (City) data.getSerializableExtra("city");
                    // Label and both travelForm fields are updated together, so the screen and the
                    // form name the same city.
                    cityItem.setContent(startCity.getCn());
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutCityId(startCity.getZoneId());
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutCityName(startCity.getCn());
                }
                break;
            default:
                break;
        }
        logEvent("onActivityResult");
    }

    void init() {
        setupViews();
    }

    /**
     * initDependencies must run first: setupHeader uses cityDao and listDialogBuilder, and
     * setupDate reads isOverseas.
     */
    private void setupViews() {
        initDependencies();
        setupHeader();
        setupDateViews();
        setupListeners();
    }


    private void setupDateViews() {
        setupDate();
        setupNumPickers();
        // Restores the toggle from the cached flag, so a rebuilt view shows the earlier choice.
        travelNumAdjust.setSelected(travelNumAdjustFlag.equals("1"));
    }

    private void setupNumPickers() {
        dayNumPicker.setNum(dayNum);
        adultNumPicker.setNum(adultNum);
        childNumPicker.setNum(childNum);
    }

    private void setupDate() {
        // Month and year are formatted from separate currentTimeMillis calls.
        int month = Integer.parseInt(DateUtils.formatDate("MM", System.currentTimeMillis()));
        int year = Integer.parseInt(DateUtils.formatDate("yyyy", System.currentTimeMillis()));
        // Filled only once per fragment. The next year is offered only when the month window
        // crosses December: with month 11 and 3 months, 11 + 3 - 1 = 13 > 12, so it is added; with
        // month 10 the result is 12, so it is not, unless isOverseas gives 10 + 4 - 1 = 13.
        if (yearList.size() == 0) {
            yearList.add("" + year);
            //可选月份跨到下一年时才提供下一年份
            if (month + (isOverseas ? 4 : 3) - 1 > 12) {
                yearList.add("" + (year + 1));
            }
        }
        if (TextUtils.isEmpty(selectedYear)) {
            selectedYear = "" + year;
        }
        yearText.setText(selectedYear + getResources().getString(R.string.year));
        // With no month yet, setupMonthOptions picks the first month and builds the day list;
        // otherwise only the texts are redrawn and the earlier lists are kept.
        if (TextUtils.isEmpty(selectedMonth)) {
            setupMonthOptions(selectedYear);
        } else {
            monthText.setText(selectedMonth + getResources().getString(R.string.month));
            if (TextUtils.isEmpty(selectedDay)) {
                dayText.setText(getString(R.string.date_no_choice));
            } else {
                // Relies on dayList and dayOffset still holding what the last setupDayOptions
                // built, since the index is resolved against them.
                setSelectedDay(selectedDayIndex);
            }
        }
        logEvent("month = " + month);
    }

    /**
     * Sets up listener for views
     */
    private void setupListeners() {
        setupNumListeners();
        //防止输入框被键盘挡住
        mainLayout.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case MyLinearLayout.KEYBOARD_STATE_SHOW:
                        ((TravelCustomActivity) getActivity()).setShouldHideKeyboard(true);
                        if (dayNumPicker.getEtNum().isFocused()) {
                            scrollView.smoothScrollTo(0, 200);
                        } else if (adultNumPicker.getEtNum().isFocused() || childNumPicker.getEtNum().isFocused()
                                || chargeInput.isFocused()) {
                            scrollView.smoothScrollTo(0, 2000);
                        }
                        break;
                    case MyLinearLayout.KEYBOARD_STATE_HIDE:
                        ((TravelCustomActivity) getActivity()).setShouldHideKeyboard(false);
                        ((TravelCustomActivity) getActivity()).getBackgroundView().initializeLayout();
                        break;
                    default:
                        break;
                }
            }
        });
        chargeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text only marks the charge as empty ("1") and leaves the earlier charge
                // value in travelForm. Otherwise the text goes through int, so "007" is stored as
                // "7"; parseInt throws NumberFormatException for text that is not a decimal int,
                // such as anything over 2147483647.
                if (TextUtils.isEmpty(s.toString())) {
                    ((TravelCustomActivity) getActivity()).travelForm.setChargeEmpty("1");
                } else {
                    int charge_money = Integer.parseInt(s.toString());
                    ((TravelCustomActivity) getActivity()).travelForm.setCharge(String.valueOf(charge_money));
                    ((TravelCustomActivity) getActivity()).travelForm.setChargeEmpty("0");
                }
            }
        });
    }

    /**
     * Each listener writes travelForm and the cached count, so the form and a later
     * setupNumPickers agree.
     */
    private void setupNumListeners() {
        dayNumPicker.setTextChangedListener(new ItemNumPickerTravelDayNum.OnDayNumChangeListener() {
            @Override
            public void onNumChanged(int num) {
                ((TravelCustomActivity) getActivity()).travelForm.setTravelDays(num + "");
                dayNum = num;
            }
        });
        adultNumPicker.setTextChangedListener(new ItemNumPickerChildNum.OnChildNumChangeListener() {
            @Override
            public void onNumChanged(int num) {
                ((TravelCustomActivity) getActivity()).travelForm.setAdultNum(num + "");
                adultNum = num;
            }
        });
        childNumPicker.setTextChangedListener(new ItemNumPickerChildNum.OnChildNumChangeListener() {
            @Override
            public void onNumChanged(int num) {
                ((TravelCustomActivity) getActivity()).travelForm.setChildNum(num + "");
                childNum = num;
            }
        });
    }

    private void setupHeader() {
        // The host's counselor avatar is shown if there is one; otherwise the default publish icon
        // is shown.
        if (((TravelCustomActivity) getActivity()).getCounselor() != null) {
            ImageUtils.displayIcon(((TravelCustomActivity) getActivity()).getCounselor().getAvatar(), avatarView, R.drawable.ic_avatar_default);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_publish);
        }
        summaryView.setText(R.string.publish_travel_summary);
        setupCityItem();
        setupPopups();
        setupPickerTitles();
    }


    /**
     * The selected state of the view is the source of truth; the flag follows it, and travelForm
     * gets the new flag on every tap.
     */
    void toggleTravelNumAdjust() {
        if (travelNumAdjust.isSelected()) {
            travelNumAdjust.setSelected(false);
            travelNumAdjustFlag = "0";
        } else {
            travelNumAdjust.setSelected(true);
            travelNumAdjustFlag = "1";
        }
        ((TravelCustomActivity) getActivity()).travelForm.setTravelNumAdjust(travelNumAdjustFlag);
    }

    private void setupPickerTitles() {
        dayNumPicker.setTitle(getString(R.string.publish_4_travel_day_num_title));
        // The trip-day and adult pickers get a minimum of 1; no minimum is set for children here.
        dayNumPicker.setMinNum(1);
        adultNumPicker.setTitle(getString(R.string.publish_4_adult_num_title));
        adultNumPicker.setMinNum(1);
        childNumPicker.setTitle(getString(R.string.publish_4_child_num_title));
    }

    /**
     * Every selection handler calls this, so whichever dialog is open gets closed; the null checks
     * cover dialogs not yet built.
     */
    private void dismissPopups() {
        if (yearDialog != null) {
            yearDialog.dismiss();
        }
        if (dayDialog != null) {
            dayDialog.dismiss();
        }
        if (monthDialog != null) {
            monthDialog.dismiss();
        }
    }

    /**
     * Setup option months according to current year
     *
     * @param year the year has chosen
     */
    private void setupMonthOptions(String year) {
        //计算可选择的月份
        monthList.clear();
        // Worked example with currentMonth 11 and duration 3: the items are 11, 12 and 13. For the
        // current year the list is ["11","12"]; for the next year it is ["1"], since 13 % 12 = 1.
        // The largest item is 12 + 3 = 15, so the modulo never yields 0.
        int currentMonth = Integer.parseInt(DateUtils.formatDate("MM", System.currentTimeMillis()));
        int currentYear = Integer.parseInt(DateUtils.formatDate("yyyy", System.currentTimeMillis()));
        //默认为3个月，isOverseas时为4个月
        int duration = 3;
        if (isOverseas) {
            duration = 4;
        }
        for (int i = 0; i < duration; i++) {
            int item = currentMonth + i;
            // The list is never empty: in the current year item currentMonth (at most 12) is
            // always kept, and the next year is offered only when some item exceeds 12.
            if (year.equals("" + currentYear)) {
                //如果是当前年份，只取本年内的月份
                if (item < 13) {
                    monthList.add("" + item);
                }
            } else {
                //如果是下一年份，补足不足的月份
                if (item > 12) {
                    monthList.add("" + item % 12);
                }
            }
        }
        // The first month becomes the default choice. The form date is set to day "1" of that
        // month, and the day type "-1" is written while no day is chosen.
        selectedMonth = monthList.get(0);
        monthText.setText(monthList.get(0) + getResources().getString(R.string.month));
        ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(year, monthList.get(0), "1"));
        ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("-1");
        // Rebuilding the days also clears the day choice and marks page 1 as not ready.
        setupDayOptions(year, monthList.get(0));
    }

    /**
     * Setup options according to month and corresponding day number
     *
     * @param year  the year has chosen
     * @param month the month has chosen
     */
    private void setupDayOptions(String year, String month) {
        //计算可选择的日期
        int day_num = DateUtils.getDayCountOfMonth(year, month);
        int currentDay = Integer.parseInt(DateUtils.formatDate("dd", System.currentTimeMillis()));
        int currentMonth = Integer.parseInt(DateUtils.formatDate("MM", System.currentTimeMillis()));
        int chosenMonth = Integer.parseInt(month);
        logEvent("current_day = " + currentDay + " day_num = " + day_num + " year = " +
                year + " month = " + month + " current_month = " + currentMonth);
        // Only the current month skips range labels, based on today: days 1 to 10 give offset 0,
        // days 11 to 20 give offset 1, and day 21 or later gives offset 2.
        if (chosenMonth == currentMonth) {
            if (currentDay > 10 && currentDay < 21) {
                dayOffset = 1;
            } else if (currentDay > 20) {
                dayOffset = 2;
            } else {
                dayOffset = 0;
            }
        } else {
            dayOffset = 0;
        }
        dayList.clear();
        // Takes the range labels from dayOffset on, so positions shift left by dayOffset;
        // saveDayChoice adds it back.
        for (int i = dayOffset; i < dayNames.length; i++) {
            dayList.add(dayNames[i]);
        }
        if (chosenMonth == currentMonth) {
            // In the current month only days after today are listed: with today the 25th of a
            // 31-day month, i runs from 25 to 30 and gives "26" to "31". Any other month lists 1
            // to day_num.
            for (int i = currentDay; i < day_num; i++) {
                dayList.add("" + (i + 1));
            }
        } else {
            for (int i = 0; i < day_num; i++) {
                dayList.add("" + (i + 1));
            }
        }
        // Any earlier day choice is dropped because the list it indexed has changed; the page is
        // then reported not ready, since hasDaySelected is false.
        selectedDay = "";
        dayText.setText(getString(R.string.date_no_choice));
        ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("-1");
        ((TravelCustomActivity) getActivity()).setPageReady(1, hasDaySelected());
    }

    private void setSelectedDay(int position) {

        //save the index of selected day for lately use
        selectedDayIndex = position;

        // Example with dayOffset 1: positions 0 to 2 are range labels shown bare, and position 3
        // is the first numeric day, shown with the day suffix.
        String dayString = getResources().getString(R.string.day);
        //根据日期类型设置显示值
        if (position < (4 - dayOffset)) {
            //日期区间选项，不显示“天”
            dayText.setText(dayList.get(position));
        } else {
            //如果是以日期为单位，则显示“天”
            dayText.setText(dayList.get(position) + dayString);
        }

    }

    private void setupPopups() {
        // Adapters are created first because the dialogs below are built over them.
        createYearAdapter();
        createMonthAdapter();
        createDayAdapter();
        createPopups();
    }

    private void createPopups() {
        yearDialog = listDialogBuilder.singleChoiceDialog(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        logEvent("position = " + position);
                        // Changing the year resets the month to the first option, which in turn
                        // clears the day.
                        selectedYear = yearList.get(position);
                        dismissPopups();
                        yearText.setText(selectedYear + getResources().getString(R.string.year));
                        setupMonthOptions(selectedYear);
                    }
                },
                yearAdapter,
                ""
        );
        monthDialog = listDialogBuilder.singleChoiceDialog(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        logEvent("position = " + position);
                        selectedMonth = monthList.get(position);
                        dismissPopups();
                        monthText.setText(monthList.get(position) + getResources().getString(R.string.month));
                        // A month choice keeps the chosen year, rebuilds the day list and clears
                        // the day.
                        setupDayOptions(selectedYear, monthList.get(position));
                    }
                },
                monthAdapter,
                ""
        );
        dayDialog = listDialogBuilder.singleChoiceNoTitleDialog(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        logEvent("position = " + position);
                        selectedDay = dayList.get(position);
                        dismissPopups();
                        setSelectedDay(position);
                        ((TravelCustomActivity) getActivity()).setPageReady(1, hasDaySelected());
                        saveDayChoice(position);
                    }
                },
                dayAdapter
        );
    }

    /**
     * 根据日期选择的类型将表单对应字段赋值
     *
     * @param position the position of day choice
     */
    private void saveDayChoice(int position) {
        // Adding dayOffset maps a shifted position back to its index in dayNames, so each label
        // keeps one type: with dayOffset 2, position 1 gives index 3, which is type "4". Range
        // choices store day 1 of the month; a numeric day stores that date with type "0".
        if (position < (4 - dayOffset)) {
            switch (position + dayOffset) {
                case 0:
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(selectedYear, selectedMonth, "1"));
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("1");
                    break;
                case 1:
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(selectedYear, selectedMonth, "1"));
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("2");
                    break;
                case 2:
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(selectedYear, selectedMonth, "1"));
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("3");
                    break;
                case 3:
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(selectedYear, selectedMonth, "1"));
                    ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("4");
                    break;
                default:
                    break;
            }
        } else {
            ((TravelCustomActivity) getActivity()).travelForm.setSetOutDate(DateUtils.getDate(selectedYear, selectedMonth, selectedDay));
            ((TravelCustomActivity) getActivity()).travelForm.setSetOutDayType("0");
        }
    }

    private boolean hasDaySelected() {
        // A day counts as chosen once a list entry has been stored; setupDayOptions resets it to
        // empty.
        return !TextUtils.isEmpty(selectedDay);
    }

    private void createDayAdapter() {
        dayAdapter = new CommonAdapter<String>(getActivity(), R.layout.listitem_single_choice, dayList) {
            @Override
            protected void convert(ViewHolder holder, String content, int position) {
                TextView textView = (TextView) holder.getView(R.id.tvChoice);
                String dayString = getResources().getString(R.string.day);
                //根据日期类型设置显示值
                if (position < (4 - dayOffset)) {
                    //日期区间选项，不显示“天”
                    textView.setText(dayList.get(position));
                } else {
                    //如果是以日期为单位，则显示“天”
                    textView.setText(dayList.get(position) + dayString);
                }
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbItemChecked);
                // A row is checked when its text equals the stored choice, so the mark follows the
                // value, not the position.
                checkBox.setChecked(content.equals(selectedDay));
            }
        };
    }

    private void createMonthAdapter() {
        monthAdapter = new CommonAdapter<String>(getActivity(), R.layout.listitem_single_choice, monthList) {
            @Override
            protected void convert(ViewHolder holder, String content, int position) {
                // Rows show the month number with the month suffix; the row equal to selectedMonth
                // is checked.
                holder.setText(R.id.tvChoice, content + getResources().getString(R.string.month));
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbItemChecked);
                checkBox.setChecked(content.equals(selectedMonth));
            }
        };
    }

    private void createYearAdapter() {
        yearAdapter = new CommonAdapter<String>(getActivity(), R.layout.listitem_single_choice, yearList) {
            @Override
            protected void convert(ViewHolder holder, String content, int position) {
                // Rows show the year with the year suffix; the row equal to selectedYear is
                // checked.
                holder.setText(R.id.tvChoice, content + getResources().getString(R.string.year));
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbItemChecked);
                checkBox.setChecked(content.equals(selectedYear));
            }
        };
    }

    void showYearPopup() {
        yearDialog.show();
    }

    void showMonthPopup() {
        monthDialog.show();
    }

    void showDayPopup() {
        // The day dialog is rebuilt on every tap and replaces the field, so dismissPopups closes
        // the one on screen. It gets an empty title only when dayOffset is 2, that is from the
        // 21st of the current month on.
        if (dayOffset > 1) {
            dayDialog = listDialogBuilder.singleChoiceDialog(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            logEvent("position = " + position);
                            selectedDay = dayList.get(position);
                            dismissPopups();
                            setSelectedDay(position);
                            ((TravelCustomActivity) getActivity()).setPageReady(1, hasDaySelected());
                            saveDayChoice(position);
                        }
                    },
                    dayAdapter,
                    ""
            );
        } else {
            dayDialog = listDialogBuilder.singleChoiceNoTitleDialog(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            logEvent("position = " + position);
                            selectedDay = dayList.get(position);
                            dismissPopups();
                            setSelectedDay(position);
                            ((TravelCustomActivity) getActivity()).setPageReady(1, hasDaySelected());
                            saveDayChoice(position);
                        }
                    },
                    dayAdapter
            );
        }
        dayDialog.show();
    }


    private void setupCityItem() {
        // A default is looked up only when no city is set, so a city already chosen stays on a
        // later init.
        if (startCity == null) {
            // The local city from AppPrefs is tried first, then the Beijing string; the fallback
            // search must return at least one City, or get(0) throws.
            List<City> cities = cityDao.searchCitiesAndScenics(AppPrefs.getLocal(getActivity()));
            if (cities.size() > 0) {
                startCity = cities.get(0);
            } else {
                cities = cityDao.searchCitiesAndScenics(getString(R.string.beijing));
                startCity = cities.get(0);
            }
        }
        cityItem.setBG(R.drawable.item_city_set_out);
        cityItem.setTitleColor(getResources().getColor(R.color.text_gray));
        cityItem.setTitle(getResources().getString(R.string.publish_4_city_set_out));
        cityItem.setContent(startCity.getCn());
        // travelForm is set even when the city came from defaults, so the form always holds a
        // start city after setup.
        cityItem.getTextViewContent().setVisibility(View.VISIBLE);

        ((TravelCustomActivity) getActivity()).travelForm.setSetOutCityId(startCity.getZoneId());
        ((TravelCustomActivity) getActivity()).travelForm.setSetOutCityName(startCity.getCn());
    }

    private void initDependencies() {
        cityDao = OfflineDataStore.getInstance(getActivity());
        listDialogBuilder = new DialogFactory(getActivity());
        // Worked out again on each init, so a change to travelForm's city ids is picked up when
        // the view is rebuilt.
        isOverseas = checkOverseas();
    }

    private boolean checkOverseas() {
        if (!TextUtils.isEmpty(((TravelCustomActivity) getActivity()).travelForm.getCityIds())) {
            // Every comma-separated id must parse as an int, or parseInt throws. Any id over
            // 710100 makes the result true, so "110000,720000" returns true at its second id; an
            // empty list of ids returns false.
            String[] areaStrings = ((TravelCustomActivity) getActivity()).travelForm.getCityIds().split(",");
            for (String s : areaStrings) {
                int zone_code = Integer.parseInt(s);
                if (zone_code > 710100) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
