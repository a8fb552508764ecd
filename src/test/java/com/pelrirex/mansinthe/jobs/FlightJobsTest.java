/*
 * Drives the flight-booking screens end to end under Robolectric. Each test launches one activity
 * and clicks its views, then follows the intent it starts into the next activity and hands child
 * results back. It then checks the texts shown, the extras sent and the records the server keeps.
 * Several screens share the AirTicketOrderTempData singleton, so tests that need a clean journey
 * call cleaAllData and set the ticket type and legs before they launch the order screen. Signed-in
 * users, frequent passengers and orders are set up through api calls. The helpers at the end turn
 * list rows, dialogs and calendars into strings and clicks.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketActivity_;
import com.pelrirex.mansinthe.activities.EditContactActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketAddPassengerActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketCommonPassengerActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketDetailActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderConfirmActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderRefundActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrdersActivity_;
import com.pelrirex.mansinthe.activities.order.CheckStandActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketsActivity_;
import com.pelrirex.mansinthe.activities.airTicket.CreateAirTicketOrderActivity_;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetData;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderTempData;
import com.pelrirex.mansinthe.activities.airTicket.CalendarPickerActivity_;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.calendar.CalendarCellView;
import com.pelrirex.mansinthe.utils.calendar.CalendarPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * launch, follow, nextStarted, waitUntil, idle, api, signIn and server are not declared here and
 * come from AppTestCase.
 */
public class FlightJobsTest extends AppTestCase {
    private static final long DAY = 86400000L;

    /**
     * Covers the search form: the same-city refusal, the swap button, the round-trip dates and the
     * extras of the search intent it finally starts.
     */
    @Test
    public void searchForm() {
        AirTicketActivity_ form = launch(AirTicketActivity_.class);
        // The form opens with this departure city already set, and the same-city check below
        // relies on it.
        assertEquals("北京", text(form, R.id.tvStartCity));
        // The same city on both sides is refused with its message.
        pickCity(form, R.id.llytArriveCity, "北京");
        click(form, R.id.llytAirTicketSearch);
        assertTrue(dialogText(), dialogText().contains("出发城市和到达城市不能相同"));
        // nextStarted returning null proves that the refused search started no activity.
        assertNull(nextStarted(form));
        pickCity(form, R.id.llytArriveCity, "上海");
        // The direction button swaps both cities. It is pressed a second time so that the checks
        // after the round trip see departure and arrival in their first order again.
        click(form, R.id.ivCityDirection);
        assertEquals("上海", text(form, R.id.tvStartCity));
        assertEquals("北京", text(form, R.id.tvArrivetCity));
        click(form, R.id.ivCityDirection);
        // Round trip: a new departure moves the return to the next day; the return calendar offers
        // no day before the departure.
        click(form, R.id.tvRoundTrip);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llytRoundTripDate).getVisibility());
        // Both dates come from day(), so they are midnights that compare equal to what the
        // calendar and the intent carry.
        Date out = day(3), back = day(6);
        click(form, R.id.llytOneWayDate);
        pickDate(form, out);
        assertEquals(DateUtils.formatDate("MM-dd", out.getTime()), text(form, R.id.tvAirOneWayDate));
        // Picking day(3) as departure pushes the return to day(4), one day later, before any
        // return has been chosen.
        assertEquals(DateUtils.formatDate("MM-dd", day(4).getTime()), text(form, R.id.tvAirRoundTripDate));
        click(form, R.id.llytRoundTripDate);
        CalendarPickerActivity_ picker = follow(form, CalendarPickerActivity_.class);
        assertEquals("返程", text(picker, R.id.tvTitle));
        // day(2) lies before the departure day(3). Tapping it leaves the picker open, which shows
        // that the calendar refuses it.
        cell(picker, day(2)).performClick();
        assertFalse(picker.isFinishing());
        cell(picker, back).performClick();
        returnTo(form, picker);
        assertEquals(DateUtils.formatDate("MM-dd", back.getTime()), text(form, R.id.tvAirRoundTripDate));
        click(form, R.id.llytAirTicketSearch);
        Intent search = nextStarted(form);
        assertEquals(AirTicketsActivity_.class.getName(), search.getComponent().getClassName());
        // ticketType 1 marks a round trip. The one-way and return-leg searches further down use 0
        // and 2.
        assertEquals(1, search.getIntExtra("ticketType", -1));
        assertEquals("北京", search.getStringExtra("fromCity"));
        assertEquals("上海", search.getStringExtra("toCity"));
        // The Date extras must equal the midnight values exactly, because Date.equals compares
        // milliseconds.
        assertEquals(out, search.getSerializableExtra("fromDate"));
        assertEquals(back, search.getSerializableExtra("toDate"));
    }


    /**
     * Covers the results list: the first flights, the two sorts, the filter popup and stepping the
     * day. Every list is read through flights().
     */
    @Test
    public void resultsDaySortFilter() throws Exception {
        AirTicketsActivity_ results = launch(AirTicketsActivity_.class, search(0, "北京", "上海", day(1), day(2)));
        ListView list = (ListView) results.findViewById(R.id.lvOrder);
        // The list fills only after the search answer arrives, so it is polled until both flights
        // show.
        waitUntil("flights", () -> flights(list).size() == 2);
        assertEquals("08:00 CA1501|13:30 MU5102", String.join("|", flights(list)));
        assertEquals("￥980", text(results, R.id.tvAirTicketPriceStick));
        // a full fare shows no discount; the airline logo is an image that decodes
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("经济舱", ((TextView) first.findViewById(R.id.tvTicketType)).getText().toString());
        // The logo URL is opened and decoded, so a URL that answers with something other than an
        // image fails here.
        try (InputStream logo = new URL(flight(results, 0).getAirLogoUrl()).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(logo));
        }
        // Price both ways, then time both ways; the button names the order shown.
        click(results, R.id.llytPriceSort);
        assertEquals("08:00 CA1501|13:30 MU5102", String.join("|", flights(list)));
        assertEquals("价格从高到低", text(results, R.id.tvPriceSort));
        click(results, R.id.llytPriceSort);
        assertEquals("13:30 MU5102|08:00 CA1501", String.join("|", flights(list)));
        assertEquals("价格从低到高", text(results, R.id.tvPriceSort));
        click(results, R.id.rtlyTimeSort);
        assertEquals("08:00 CA1501|13:30 MU5102", String.join("|", flights(list)));
        assertEquals("时间从早到晚", text(results, R.id.tvTimeSort));
        click(results, R.id.rtlyTimeSort);
        assertEquals("13:30 MU5102|08:00 CA1501", String.join("|", flights(list)));
        assertEquals("时间从晚到早", text(results, R.id.tvTimeSort));
        // Filter: the afternoon flights of one airline.
        click(results, R.id.llytTicketFilter);
        // idle lets a second pass before the popup's views are touched.
        idle(1000);
        click(results, R.id.tvAirCompany);
        choose(results, "东方航空");
        click(results, R.id.tvAirTime);
        choose(results, "下午 12:00-18:00");
        click(results, R.id.tvOk);
        idle(1000);
        assertEquals("13:30 MU5102", String.join("|", flights(list)));
        // Tapping the morning entry and tapping the afternoon entry again leaves a filter that
        // neither flight meets. The empty list and the no-data view show this.
        choose(results, "上午 00:00-12:00");
        choose(results, "下午 12:00-18:00");
        click(results, R.id.tvOk);
        idle(1000);
        assertEquals(0, flights(list).size());
        assertEquals(View.VISIBLE, results.findViewById(R.id.rtlyNoData).getVisibility());
        // The next day is searched anew; the day before today is refused.
        click(results, R.id.tvDayNextStick);
        waitUntil("next day", () -> flights(list).size() == 2);
        assertEquals(DateUtils.formatDate("MM-dd", day(2).getTime()), text(results, R.id.tvStartDateStick));
        // Two steps back go from day(2) to day(0). A third step would reach yesterday, so it is
        // refused and the date stays unchanged.
        click(results, R.id.tvDayBeforeStick);
        click(results, R.id.tvDayBeforeStick);
        waitUntil("today", () -> text(results, R.id.tvStartDateStick).equals(DateUtils.formatDate("MM-dd", day(0).getTime())));
        click(results, R.id.tvDayBeforeStick);
        assertTrue(dialogText(), dialogText().contains("不能选择今天之前的日期"));
        assertEquals(DateUtils.formatDate("MM-dd", day(0).getTime()), text(results, R.id.tvStartDateStick));
    }


    /**
     * Books the cheapest cabin one way. It then runs a full round trip through both result lists
     * into the order screen and checks where each leg lands in AirTicketOrderTempData.
     */
    @Test
    public void cabinOneWayAndRoundTrip() {
        // One way: the cheapest cabin first, its rules, then the order.
        AirTicketsActivity_ results = launch(AirTicketsActivity_.class, search(0, "北京", "上海", day(2), day(3)));
        ListView list = (ListView) results.findViewById(R.id.lvOrder);
        waitUntil("flights", () -> flights(list).size() == 2);
        clickFlight(list, 0);
        AirTicketDetailActivity_ detail = follow(results, AirTicketDetailActivity_.class);
        ListView cabins = (ListView) detail.findViewById(R.id.lvOrder);
        // cabins() joins each row as class, any visible discount, then price. None of these rows
        // shows a discount.
        assertEquals("经济舱 ￥1240|公务舱 ￥2728|头等舱 ￥3720", cabins(cabins));
        View economy = cabins.getAdapter().getView(0, null, cabins);
        economy.findViewById(R.id.tvTicketRetreat).performClick();
        // The refund rule and the service number must appear in the same rules dialog.
        assertTrue(dialogText(), dialogText().contains("起飞前2小时以上退票收取20%手续费|400-000-0000"));
        economy.findViewById(R.id.tvAirTicketOrder).performClick();
        assertEquals(CreateAirTicketOrderActivity_.class.getName(), nextStarted(detail).getComponent().getClassName());
        // All booking screens share this singleton. Tapping order on the detail screen stores the
        // journey type and the chosen cabin there before the order screen starts.
        AirTicketOrderTempData temp = AirTicketOrderTempData.getTempDataInsrance();
        assertEquals(AirTicketOrderTempData.JourneyType.ONE_WAY, temp.getTicketType());
        // Y is the cabin of row 0, the first and cheapest row listed above.
        assertEquals("Y", temp.getOneWayTicket().getChoiceAirTypeItem().getCabin());

        // Round trip: the first leg leads back to the results for the return, on the return date.
        temp.cleaAllData();
        // ticketType 1 opens the first leg of a round trip. day(4) as toDate is the return date
        // the second list will open on.
        AirTicketsActivity_ outbound = launch(AirTicketsActivity_.class, search(1, "北京", "上海", day(2), day(4)));
        ListView outList = (ListView) outbound.findViewById(R.id.lvOrder);
        waitUntil("outbound flights", () -> flights(outList).size() == 2);
        assertEquals("去程", text(outbound, R.id.tvRountTripTypeStick));
        clickFlight(outList, 1);
        AirTicketDetailActivity_ outDetail = follow(outbound, AirTicketDetailActivity_.class);
        ListView outCabins = (ListView) outDetail.findViewById(R.id.lvOrder);
        // On the first leg, ordering cabin row 1 opens the results again for the return instead of
        // the order screen.
        outCabins.getAdapter().getView(1, null, outCabins).findViewById(R.id.tvAirTicketOrder).performClick();
        AirTicketsActivity_ inbound = follow(outDetail, AirTicketsActivity_.class);
        ListView inList = (ListView) inbound.findViewById(R.id.lvOrder);
        waitUntil("return flights", () -> flights(inList).size() == 2);
        // The return list shows flights in the reverse direction. Its date is day(4), carried over
        // from the first search's toDate.
        assertEquals("12:00 CA1502|17:30 MU5103", String.join("|", flights(inList)));
        assertEquals(DateUtils.formatDate("MM-dd", day(4).getTime()), text(inbound, R.id.tvStartDateStick));
        assertEquals("返程:  上海", text(inbound, R.id.tvTitleFromCity));
        clickFlight(inList, 0);
        AirTicketDetailActivity_ inDetail = follow(inbound, AirTicketDetailActivity_.class);
        ListView inCabins = (ListView) inDetail.findViewById(R.id.lvOrder);
        inCabins.getAdapter().getView(0, null, inCabins).findViewById(R.id.tvAirTicketOrder).performClick();
        CreateAirTicketOrderActivity_ order = follow(inDetail, CreateAirTicketOrderActivity_.class);
        assertEquals(AirTicketOrderTempData.JourneyType.ROUND_TRIP, temp.getTicketType());
        // The order screen asks the realtime policy of each leg; both rebates make the red packet.
        waitUntil("policies", () -> order.findViewById(R.id.llytAirTicketRebat).getVisibility() == View.VISIBLE);
        assertEquals("红包抵扣￥20", text(order, R.id.tvAirTicketCashBack));
        String legs = texts(order.findViewById(R.id.llAirInfo));
        // The joined leg texts must read in this order: the outgoing marker, the first leg's
        // flight, the return marker, then the return flight. The indexOf comparisons check that
        // order.
        assertTrue(legs, legs.startsWith("去") && legs.indexOf("MU5102") < legs.indexOf("|返") && legs.indexOf("|返") < legs.indexOf("CA1502"));
        // As these two lines show, getInJourneyTicket carries the first leg (MU5102 in cabin C,
        // from row 1) and getOutJourneyTicket carries the return (CA1502 in Y).
        assertEquals("MU5102 C", temp.getInJourneyTicket().getAirCompanyNo() + temp.getInJourneyTicket().getFlightNo() + " " + temp.getInJourneyTicket().getChoiceAirTypeItem().getCabin());
        assertEquals("CA1502 Y", temp.getOutJourneyTicket().getAirCompanyNo() + temp.getOutJourneyTicket().getFlightNo() + " " + temp.getOutJourneyTicket().getChoiceAirTypeItem().getCabin());
    }

    /**
     * Checks the date limits between the two legs of a round trip, on both the first leg's screen
     * and the return's.
     */
    @Test
    public void roundTripLegsKeepTheirOrder() {
        // The first leg may reach the return day but not pass it, by day steps or the calendar.
        AirTicketsActivity_ outbound = launch(AirTicketsActivity_.class, search(1, "北京", "上海", day(3), day(4)));
        waitUntil("loaded", () -> flights((ListView) outbound.findViewById(R.id.lvOrder)).size() == 2);
        // The 13:30 flight is kept so it can be stored later as the first leg.
        AirTicketDataItem afternoon = flight(outbound, 1);
        // From day(3), one step reaches the return day, day(4), which is allowed. A second step
        // would pass it and is refused.
        click(outbound, R.id.tvDayNextStick);
        assertEquals(DateUtils.formatDate("MM-dd", day(4).getTime()), text(outbound, R.id.tvStartDateStick));
        click(outbound, R.id.tvDayNextStick);
        assertTrue(dialogText(), dialogText().contains("去程日期不能晚于返程日期"));
        assertEquals(DateUtils.formatDate("MM-dd", day(4).getTime()), text(outbound, R.id.tvStartDateStick));
        // The calendar applies the same limit: picking day(6) brings the same refusal and keeps
        // day(4).
        click(outbound, R.id.rtlyTitleDate);
        pickDate(outbound, day(6));
        assertTrue(dialogText(), dialogText().contains("去程日期不能晚于返程日期"));
        assertEquals(DateUtils.formatDate("MM-dd", day(4).getTime()), text(outbound, R.id.tvStartDateStick));
        // The return leg may not go before the first leg's day; on that day only flights leaving
        // after the first leg lands are offered.
        AirTicketOrderTempData.getTempDataInsrance().putInJourney(afternoon);
        // Type 2 is the return leg. The cities are null and the dates swap roles: fromDate is the
        // return day, day(4), and toDate is the first leg's day(3), the earliest day allowed.
        AirTicketsActivity_ inbound = launch(AirTicketsActivity_.class, search(2, null, null, day(4), day(3)));
        ListView inList = (ListView) inbound.findViewById(R.id.lvOrder);
        waitUntil("return loaded", () -> flights(inList).size() == 2);
        click(inbound, R.id.tvDayBeforeStick);
        // On day(3), the first leg's own day, only one return flight remains. The 12:00 flight
        // leaves before the 13:30 first leg has even departed.
        waitUntil("same day", () -> flights(inList).size() == 1);
        assertEquals("17:30 MU5103", flights(inList).get(0));
        assertEquals(DateUtils.formatDate("MM-dd", day(3).getTime()), text(inbound, R.id.tvStartDateStick));
        // One more step back would come before the first leg's day, so it is refused.
        click(inbound, R.id.tvDayBeforeStick);
        assertTrue(dialogText(), dialogText().contains("返程日期不能早于去程日期"));
        assertEquals(DateUtils.formatDate("MM-dd", day(3).getTime()), text(inbound, R.id.tvStartDateStick));
    }


    /**
     * Books one way as a signed-in user with one frequent passenger, and checks every refusal on
     * the way to a stored order.
     */
    @Test
    public void createOrder() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013004");
        // Seeding the passenger on the server gives the passenger screen exactly one row.
        api(me, "flight::add_used_passenger", "name", "张三", "certType", "1", "certNo", "110101199001011237", "passengerType", "1", "sex", "1", "birthday", "1990-01-01");
        AirTicketsActivity_ results = launch(AirTicketsActivity_.class, search(0, "北京", "上海", day(2), day(3)));
        ListView list = (ListView) results.findViewById(R.id.lvOrder);
        waitUntil("flights", () -> flights(list).size() == 2);
        clickFlight(list, 0);
        AirTicketDetailActivity_ detail = follow(results, AirTicketDetailActivity_.class);
        ListView cabins = (ListView) detail.findViewById(R.id.lvOrder);
        cabins.getAdapter().getView(0, null, cabins).findViewById(R.id.tvAirTicketOrder).performClick();
        CreateAirTicketOrderActivity_ order = follow(detail, CreateAirTicketOrderActivity_.class);
        // The realtime policy: the cheapest one gives the red packet.
        waitUntil("policy", () -> order.findViewById(R.id.llytAirTicketRebat).getVisibility() == View.VISIBLE);
        // With a single leg the rebate is 10.
        assertEquals("红包抵扣￥10", text(order, R.id.tvAirTicketCashBack));
        assertEquals("北京", text(order, R.id.tvOnewayDepartCity));
        // The total stays at zero until a passenger is chosen.
        assertEquals("￥0", text(order, R.id.tvOrderTotalPrice));
        // Submitting with no passenger is refused, with only a toast.
        click(order, R.id.tvOrderCommit);
        assertEquals("请添加乘机人", ShadowToast.getTextOfLatestToast());
        // A frequent passenger with one of the two insurances.
        click(order, R.id.ivAddPassenger);
        AirTicketCommonPassengerActivity_ pick = follow(order, AirTicketCommonPassengerActivity_.class);
        ListView people = (ListView) pick.findViewById(R.id.lvPassengers);
        // The adapter can be null until the passenger list answer arrives, so the condition checks
        // for null first.
        waitUntil("passengers", () -> people.getAdapter() != null && people.getAdapter().getCount() == 1 && rows(people).contains("张三"));
        // Checking a passenger also selects its insurances. The finish label then counts one
        // passenger.
        people.getAdapter().getView(0, null, people).findViewById(R.id.ivCheck).performClick();
        assertEquals("完成(1)", text(pick, R.id.tvFinish));
        // The row is built again after the click so that it reflects the new state.
        View row = people.getAdapter().getView(0, null, people);
        ListView insurances = (ListView) row.findViewById(R.id.lvInsurance);
        assertEquals("航空意外险|航班延误险", insuranceNames(insurances));
        // Tapping insurance row 1 deselects it, so only the first insurance stays, as the price
        // detail below confirms.
        insurances.getAdapter().getView(1, null, insurances).findViewById(R.id.ivInsuranceSelect).performClick();
        click(pick, R.id.tvFinish);
        returnTo(order, pick);
        assertTrue(text(order, R.id.tvPassenger), text(order, R.id.tvPassenger).contains("成人1人"));
        // The 1240 fare and the 30 insurance are both inside this total, as the price popup lists
        // them.
        assertEquals("￥1320（共1人）", text(order, R.id.tvOrderTotalPrice));
        // The price detail popup.
        click(order, R.id.tvOrderTotalPrice);
        String detailText = texts(order.findViewById(R.id.llPopContent));
        // The deselected insurance must not be listed at all.
        assertTrue(detailText, detailText.contains("成人票|￥1240|x1人") && detailText.contains("航空意外险|￥30|x1人") && !detailText.contains("航班延误险"));
        // The contact: the phone comes from the account, the name is asked for.
        click(order, R.id.tvOrderCommit);
        assertEquals("请填写联系人姓名", ShadowToast.getTextOfLatestToast());
        click(order, R.id.llContactInfo);
        Activity contact = follow(order, EditContactActivity_.class);
        ((EditText) contact.findViewById(R.id.etContactName)).setText("张三");
        click(contact, R.id.btnSave);
        returnTo(order, contact);
        assertEquals("张三", text(order, R.id.tvContactName));
        // The phone shown is the number the account signed in with above.
        assertEquals("13700013004", text(order, R.id.tvContactPhone));
        // Submit: the server holds the order, the search screens close, the confirmation opens.
        click(order, R.id.tvOrderCommit);
        // Success finishes the order screen. The results and detail screens asserted below are
        // finished along with it.
        waitUntil("confirmation", () -> order.isFinishing());
        Intent confirm = nextStarted(order);
        assertEquals(AirTicketOrderConfirmActivity_.class.getName(), confirm.getComponent().getClassName());
        assertTrue(results.isFinishing() && detail.isFinishing());
        // flightOrder reads this user's last stored order, so the price, contact and passenger are
        // checked on the server record itself.
        JsonObject stored = flightOrder(me.getUid());
        assertEquals("1320", stored.get("totalPrice").getAsString());
        assertEquals("张三", stored.get("relationName").getAsString());
        JsonObject pax = stored.getAsJsonObject("flight").getAsJsonArray("passengers").get(0).getAsJsonObject();
        assertEquals("张三", pax.get("name").getAsString());
        // Only one insurance was kept, so only one is stored.
        assertEquals(1, pax.getAsJsonArray("insurances").size());
        // A successful submit clears the one-way leg from the shared singleton.
        assertNull(AirTicketOrderTempData.getTempDataInsrance().getOneWayTicket());
    }


    /**
     * Tests the frequent-passenger screen on its own: the child refusal, adding with an ID card
     * and a passport, editing, deleting, and the insurance counts it hands back.
     */
    @Test
    public void frequentPassengers() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013005");
        // passengerType 2 seeds a child, which the screen opened below does not accept.
        api(me, "flight::add_used_passenger", "name", "小明", "certType", "1", "certNo", "440300200002290019", "passengerType", "2", "sex", "1", "birthday", "2000-02-29");
        // As a round trip without child tickets opens it.
        AirTicketCommonPassengerActivity_ pick = launch(AirTicketCommonPassengerActivity_.class, AirTicketCommonPassengerActivity_
                .createIntentBuilder(org.robolectric.RuntimeEnvironment.getApplication()).setTicketType(1).setSupportChild(false).setPassengers(new ArrayList<Passenger>()).build());
        ListView people = (ListView) pick.findViewById(R.id.lvPassengers);
        waitUntil("passengers", () -> people.getAdapter() != null && rows(people).contains("小明"));
        // Checking the child while children are unsupported is refused, and the finish label keeps
        // no count.
        people.getAdapter().getView(0, null, people).findViewById(R.id.ivCheck).performClick();
        assertEquals("该航班暂不支持儿童票预订", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", text(pick, R.id.tvFinish));

        // Add: an identity-card number that fails the checks fills in nothing; a valid one gives sex and birthday.
        click(pick, R.id.llAddPassenger);
        AirTicketAddPassengerActivity_ add = follow(pick, AirTicketAddPassengerActivity_.class);
        // The add screen starts with defaults for the passenger type, certificate type and
        // birthday.
        assertEquals("成人|身份证|1990-01-01", text(add, R.id.tvPassengerType) + "|" + text(add, R.id.tvPassengerCertificateType) + "|" + text(add, R.id.tvPassengerBirthday));
        enter(add, R.id.tvPassengerName, "王芳");
        // The checks refuse this number, so the birthday stays at its default.
        enter(add, R.id.tvPassengerCertificateCode, "310104198512300025");
        assertEquals("1990-01-01", text(add, R.id.tvPassengerBirthday));
        // This number differs by one final digit and passes. The birthday asserted is the date
        // written inside the number.
        enter(add, R.id.tvPassengerCertificateCode, "310104198512300024");
        assertEquals("女|1985-12-30", text(add, R.id.tvPassengerSex) + "|" + text(add, R.id.tvPassengerBirthday));
        click(add, R.id.tvPassengerInfoSave);
        // Saving finishes the screen only later, so the test polls for it.
        waitUntil("added", add::isFinishing);
        returnTo(pick, add);
        waitUntil("listed", () -> rows(people).contains("王芳"));

        // A passport name must be SURNAME/GIVEN.
        click(pick, R.id.llAddPassenger);
        AirTicketAddPassengerActivity_ passport = follow(pick, AirTicketAddPassengerActivity_.class);
        click(passport, R.id.tvPassengerCertificateType);
        ((ViewGroup) passport.findViewById(R.id.airTicketCertificate)).getChildAt(1).performClick();
        // Child 1 of the certificate list is the passport entry, as the label now shows.
        assertEquals("护照", text(passport, R.id.tvPassengerCertificateType));
        enter(passport, R.id.tvPassengerName, "LI SI");
        enter(passport, R.id.tvPassengerCertificateCode, "1234567");
        click(passport, R.id.tvPassengerInfoSave);
        assertTrue(dialogText(), dialogText().contains("姓名格式不正确"));
        // The refusal dialog's right button only closes the dialog, and the add screen stays open
        // for correction.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick());
        assertFalse(passport.isFinishing());
        enter(passport, R.id.tvPassengerName, "LI/SI");
        click(passport, R.id.tvPassengerInfoSave);
        waitUntil("passport added", passport::isFinishing);
        returnTo(pick, passport);
        // The server's list is checked directly, in the order the server returns it.
        assertEquals("[小明, 王芳, LI/SI]", names(api(me, "flight::get_used_passenger_list", "page", "1", "pageSize", "20")).toString());

        // Edit and delete through the row menu (long press).
        int wang = row(people, "王芳");
        // A long press reveals edit and delete on the row. The row view is built again to reach
        // them.
        people.getAdapter().getView(wang, null, people).findViewById(R.id.rlPassengerItem).performLongClick();
        people.getAdapter().getView(wang, null, people).findViewById(R.id.tvPassengerEdit).performClick();
        AirTicketAddPassengerActivity_ edit = follow(pick, AirTicketAddPassengerActivity_.class);
        assertEquals("王芳", text(edit, R.id.tvPassengerName));
        enter(edit, R.id.tvPassengerName, "王芳芳");
        click(edit, R.id.tvPassengerInfoSave);
        waitUntil("edited", edit::isFinishing);
        returnTo(pick, edit);
        assertTrue(rows(people), rows(people).contains("王芳芳"));
        int li = row(people, "LI/SI");
        people.getAdapter().getView(li, null, people).findViewById(R.id.rlPassengerItem).performLongClick();
        people.getAdapter().getView(li, null, people).findViewById(R.id.tvPassengerDelete).performClick();
        // The delete goes through the server, so the list is polled until the row is gone.
        waitUntil("deleted", () -> !rows(people).contains("LI/SI"));
        assertEquals("[小明, 王芳芳]", names(api(me, "flight::get_used_passenger_list", "page", "1", "pageSize", "20")).toString());

        // Pick one with one insurance: two of each on a round trip.
        int at = row(people, "王芳芳");
        people.getAdapter().getView(at, null, people).findViewById(R.id.ivCheck).performClick();
        assertEquals("完成(1)", text(pick, R.id.tvFinish));
        ListView insurances = (ListView) people.getAdapter().getView(at, null, people).findViewById(R.id.lvInsurance);
        // On a round trip each insurance counts twice, shown as a quantity of two.
        assertTrue(rows(insurances), rows(insurances).contains("30元/份 × 2"));
        // Tapping insurance 0 deselects it. The result then carries 0 of the first insurance and 2
        // of the second.
        insurances.getAdapter().getView(0, null, insurances).findViewById(R.id.ivInsuranceSelect).performClick();
        click(pick, R.id.tvFinish);
        // Finish ends the screen directly and puts the choice in the result intent under
        // passengerList.
        assertTrue(pick.isFinishing());
        @SuppressWarnings("unchecked")
        List<Passenger> chosen = (List<Passenger>) shadowOf(pick).getResultIntent().getSerializableExtra("passengerList");
        assertEquals(1, chosen.size());
        assertEquals("王芳芳", chosen.get(0).getName());
        assertEquals("0|2", chosen.get(0).getInsurances().get(0).getNum() + "|" + chosen.get(0).getInsurances().get(1).getNum());
    }


    /**
     * Opens the confirmation screen for an order placed straight through the API. It checks the
     * contents, the payment countdown, the checkout opened, and the screen once the deadline has
     * passed.
     */
    @Test
    public void confirmCountdownThenCheckout() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013006");
        // This is flight 0 of the list, with its first cabin chosen.
        AirTicketDataItem flight = bookableFlight(me, "北京", "上海", 0);
        Passenger p = new Gson().fromJson(passengerOf(me, "赵六", "110101199001011237"), Passenger.class);
        // placed is kept as JSON so that its deadline can be changed for the second launch.
        JsonObject placed = new JsonParser().parse(order(me, flight, p.getId())).getAsJsonObject();
        AirTicketOrderCommitRetData ret = new Gson().fromJson(placed, AirTicketOrderCommitRetData.class);
        ArrayList<AirTicketDataItem> flights = new ArrayList<>();
        flights.add(flight);
        ArrayList<Passenger> people = new ArrayList<>();
        people.add(p);
        // The intent carries the order answer, contact, flights and passengers, with type 0 for
        // one way.
        Intent intent = AirTicketOrderConfirmActivity_.intentBuilder(org.robolectric.RuntimeEnvironment.getApplication()).withRetData(ret)
                .withContactName("赵六").withContactPhone("13700013006").withFlights(flights).withType(0).withPassengers(people).build();
        AirTicketOrderConfirmActivity_ confirm = launch(AirTicketOrderConfirmActivity_.class, intent);
        String lines = texts(confirm.findViewById(R.id.llPassenger)) + texts(confirm.findViewById(R.id.llPlane));
        assertTrue(lines, lines.contains("赵六|") && lines.contains("13700013006") && lines.contains("北京-上海") && lines.contains("CA1501"));
        // The same 1240 cabin as createOrder but with no insurance, so the total is 1320 minus the
        // 30 insurance, which is 1290.
        assertEquals("￥1290（共1人）", text(confirm, R.id.tvOrderTotalPrice));
        click(confirm, R.id.tvOrderTotalPrice);
        assertTrue(texts(confirm.findViewById(R.id.llPopContent)).contains("成人票|￥1240|x1人"));
        // The countdown to the payment deadline.
        assertEquals("00", text(confirm, R.id.tvRestHour));
        // Either 29 or 30 is accepted, because some seconds pass between placing the order and
        // drawing the countdown.
        int minute = Integer.parseInt(text(confirm, R.id.tvRestMinute));
        assertTrue("" + minute, minute == 29 || minute == 30);
        // idle advances 120500 ms, a little over two minutes, so the minute reading must now be
        // two lower.
        idle(120500);
        assertEquals(minute - 2, Integer.parseInt(text(confirm, R.id.tvRestMinute)));
        // Pay opens the checkout for this order.
        click(confirm, R.id.tvPay);
        Intent checkout = nextStarted(confirm);
        assertEquals(CheckStandActivity_.class.getName(), checkout.getComponent().getClassName());
        // The order id only has to appear somewhere in the string form of the extras.
        assertTrue(checkout.getExtras().toString(), checkout.getExtras().toString().contains(ret.getId()));
        // Once the deadline has passed there is nothing to pay.
        placed.addProperty("paymentDeadline", "" + (System.currentTimeMillis() / 1000 - 1));
        // A copy of the first intent with only retData replaced, so everything else matches the
        // first launch.
        AirTicketOrderConfirmActivity_ late = launch(AirTicketOrderConfirmActivity_.class,
                new Intent(intent).putExtra("retData", new Gson().fromJson(placed, AirTicketOrderCommitRetData.class)));
        idle(1000);
        assertFalse(late.findViewById(R.id.tvPay).isEnabled());
        assertEquals("支付已超时，请重新下单", text(late, R.id.tvPay));
    }

    /**
     * Places two orders for the same flight. One stays unpaid and the other is paid from balance
     * and issued; the test then checks the list, cancels the first and partly refunds the second.
     */
    @Test
    public void ordersDetailCancelRefund() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013007");
        AirTicketDataItem flight = bookableFlight(me, "北京", "上海", 1);
        // a and b hold the passengers' JSON, and their ids are read out of it below.
        String a = passengerOf(me, "钱七", "110101199001011237"), b = passengerOf(me, "孙八", "310104198512300024");
        // The unpaid order carries one passenger, and the issued order carries both.
        String unpaid = new JsonParser().parse(order(me, flight, new JsonParser().parse(a).getAsJsonObject().get("id").getAsString())).getAsJsonObject().get("id").getAsString();
        String issued = new JsonParser().parse(order(me, flight, new JsonParser().parse(a).getAsJsonObject().get("id").getAsString(),
                new JsonParser().parse(b).getAsJsonObject().get("id").getAsString())).getAsJsonObject().get("id").getAsString();
        server.addBalance(me.getUid(), 10000);
        // Paying from balance needs a phone code, so the test requests one first and reads back
        // the code the server last sent.
        api(me, "phone::get_cert_code_for_wallet_pay", "orderID", issued);
        api(me, "payment::pay_order_with_balance", "orderID", issued, "phoneCode", server.lastSmsCode(me.getPhone()));
        // issueTickets moves the paid order on the server to issued.
        server.issueTickets(issued);

        AirTicketOrdersActivity_ orders = launch(AirTicketOrdersActivity_.class);
        ListView list = (ListView) orders.findViewById(R.id.lvOrder);
        // The footer row is left out of the count, so exactly two orders must be listed.
        waitUntil("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertTrue(rows(list), rows(list).startsWith("中国国际航空MU5102|北京-上海|") || rows(list).contains("东方航空MU5102|北京-上海|"));
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // Row 0 is the issued order and row 1 the unpaid one.
        assertEquals("出票成功", ((TextView) first.findViewById(R.id.tvOrderItemFunction)).getText().toString());
        assertEquals("待支付", ((TextView) second.findViewById(R.id.tvOrderItemFunction)).getText().toString());

        // The unpaid order: pay, call, rules, cancel.
        second.findViewById(R.id.llOrderItem).performClick();
        AirTicketOrderDetailActivity_ detail = follow(orders, AirTicketOrderDetailActivity_.class);
        waitUntil("detail", () -> text(detail, R.id.tvTitle).equals("等待支付"));
        // On an unpaid order, the commit button opens the checkout for that order's id.
        click(detail, R.id.tvOrderCommit);
        Intent checkout = nextStarted(detail);
        assertEquals(CheckStandActivity_.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getExtras().toString().contains(unpaid));
        click(detail, R.id.llReimburseHint);
        // The hint row dials the service number through a tel: intent.
        assertEquals("tel:400-000-0000", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(detail, R.id.tvRefund);
        assertTrue(dialogText(), dialogText().contains("起飞前2小时以上退票收取20%手续费"));
        assertEquals("取消订单", text(detail, R.id.btnRefund));
        click(detail, R.id.btnRefund);
        // Cancelling asks for confirmation, and the dialog's right button gives it.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick());
        waitUntil("cancelled", () -> text(detail, R.id.tvTitle).equals("订单已关闭"));
        // After cancelling, the server record must hold stat -3.
        assertEquals("-3", storedOrder(unpaid).get("stat").getAsString());
        // The list row is refreshed as well.
        assertEquals("已关闭", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvOrderItemFunction)).getText().toString());

        // The issued order: refund one of the two passengers.
        first.findViewById(R.id.llOrderItem).performClick();
        AirTicketOrderDetailActivity_ done = follow(orders, AirTicketOrderDetailActivity_.class);
        waitUntil("issued detail", () -> text(done, R.id.tvTitle).equals("出票成功"));
        assertEquals("申请退票", text(done, R.id.btnRefund));
        // Two passengers on flight 1, both without insurance.
        assertEquals("￥2060（共2人）", text(done, R.id.tvTotalPrice));
        click(done, R.id.btnRefund);
        AirTicketOrderRefundActivity_ refund = follow(done, AirTicketOrderRefundActivity_.class);
        click(refund, R.id.btnRefundCommit);
        // No passenger is chosen yet, so commit is refused by toast.
        assertEquals("请选择退票乘机人", ShadowToast.getTextOfLatestToast());
        ListView people = (ListView) refund.findViewById(R.id.lvPassengers);
        // Only the second passenger is refunded.
        people.getAdapter().getView(row(people, "孙八"), null, people).findViewById(R.id.llPassengerContent).performClick();
        refund.findViewById(R.id.rbRefundReason2).performClick();
        ((EditText) refund.findViewById(R.id.etRefundReasonDetail)).setText("行程取消");
        click(refund, R.id.btnRefundCommit);
        waitUntil("refund sent", refund::isFinishing);
        returnTo(done, refund);
        for (JsonElement e : storedOrder(issued).getAsJsonObject("flight").getAsJsonArray("passengers")) {
            JsonObject px = e.getAsJsonObject();
            // Only the refunded passenger gets refundStat 1. The other keeps an empty value.
            assertEquals(px.get("name").getAsString(), px.get("name").getAsString().equals("孙八") ? "1" : "", px.get("refundStat").getAsString());
        }
        JsonObject asked = storedOrder(issued).getAsJsonArray("refunds").get(0).getAsJsonObject();
        // The second reason button is stored as reasonID 400, with the detail text as remark.
        assertEquals("400|行程取消", asked.get("reasonID").getAsString() + "|" + asked.get("remark").getAsString());
        // The refund button stays visible after a partial refund.
        assertEquals(View.VISIBLE, done.findViewById(R.id.btnRefund).getVisibility());
    }

    /**
     * The order screen closes on its own when the chosen flight can no longer be booked.
     */
    @Test
    public void unbookableFlightLeavesTheOrder() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013009");
        AirTicketDataItem gone = bookableFlight(me, "北京", "上海", 0);
        // departTime is in seconds, so 3600 seconds back puts departure one hour in the past.
        gone.setDepartTime("" + (System.currentTimeMillis() / 1000 - 3600));
        AirTicketOrderTempData temp = AirTicketOrderTempData.getTempDataInsrance();
        // The shared singleton is set by hand to what the detail screen would leave there.
        temp.cleaAllData();
        temp.setTicketType(AirTicketOrderTempData.JourneyType.ONE_WAY);
        temp.putOneWayTicket(gone);
        CreateAirTicketOrderActivity_ order = launch(CreateAirTicketOrderActivity_.class);
        waitUntil("left", order::isFinishing);
        assertEquals("航班1501的经济舱舱位暂不支持预订", ShadowToast.getTextOfLatestToast());
    }


    /**
     * Checks child fares and how they change the policy and the rebate.
     */
    @Test
    public void childFaresAndPolicy() throws Exception {
        UserInfoBindModelDataUser me = signIn("13700013008");
        // The adult is added through passengerOf, and its JSON is not needed here.
        passengerOf(me, "周九", "110101199001011237");
        api(me, "flight::add_used_passenger", "name", "周小九", "certType", "1", "certNo", "440300200002290019", "passengerType", "2", "sex", "1", "birthday", "2000-02-29");
        AirTicketOrderTempData temp = AirTicketOrderTempData.getTempDataInsrance();
        temp.cleaAllData();
        temp.setTicketType(AirTicketOrderTempData.JourneyType.ONE_WAY);
        temp.putOneWayTicket(bookableFlight(me, "北京", "上海", 0));
        CreateAirTicketOrderActivity_ order = launch(CreateAirTicketOrderActivity_.class);
        waitUntil("policy", () -> order.findViewById(R.id.llytAirTicketRebat).getVisibility() == View.VISIBLE);
        // The contact is filled in first, so the only refusal left at submit concerns the
        // passengers.
        click(order, R.id.llContactInfo);
        Activity contact = follow(order, EditContactActivity_.class);
        ((EditText) contact.findViewById(R.id.etContactName)).setText("周九");
        click(contact, R.id.btnSave);
        returnTo(order, contact);
        // A child alone is refused.
        choosePassengers(order, "周小九");
        click(order, R.id.tvOrderCommit);
        assertEquals("儿童不能单独乘机，请添加成人乘机人", ShadowToast.getTextOfLatestToast());
        // With an adult: the child pays half the Y fare, and the order takes the cheapest policy
        // that allows children (no rebate).
        choosePassengers(order, "周九");
        // The adult fare for this cabin is 1240, and half of it, 620, is the child's. The total
        // the screen shows is pinned at 1910.
        assertEquals("￥1910（共2人）", text(order, R.id.tvOrderTotalPrice));
        // The policy that allows children gives no rebate, so the rebate row is hidden.
        assertEquals(View.GONE, order.findViewById(R.id.llytAirTicketRebat).getVisibility());
        click(order, R.id.tvOrderCommit);
        waitUntil("placed", order::isFinishing);
        JsonObject stored = flightOrder(me.getUid());
        assertEquals("1910", stored.get("totalPrice").getAsString());
    }

    // ---- helpers ----

    /** Adds these frequent passengers, without insurance, to the order's choice. */
    private static void choosePassengers(Activity order, String... names) {
        click(order, R.id.ivAddPassenger);
        AirTicketCommonPassengerActivity_ pick = follow(order, AirTicketCommonPassengerActivity_.class);
        ListView people = (ListView) pick.findViewById(R.id.lvPassengers);
        // Only the first name is awaited before the others are looked up. A name that is missing
        // then fails in row().
        waitUntil("passengers", () -> people.getAdapter() != null && rows(people).contains(names[0]));
        for (String name : names) {
            int at = row(people, name);
            // Checking a passenger selects its insurances. Tapping every insurance row straight
            // after turns each one off, as createOrder's single tap shows, so none is left.
            people.getAdapter().getView(at, null, people).findViewById(R.id.ivCheck).performClick();
            ListView insurances = (ListView) people.getAdapter().getView(at, null, people).findViewById(R.id.lvInsurance);
            for (int i = 0; i < insurances.getAdapter().getCount(); i++)
                insurances.getAdapter().getView(i, null, insurances).findViewById(R.id.ivInsuranceSelect).performClick();
        }
        click(pick, R.id.tvFinish);
        returnTo(order, pick);
    }

    /** A flight of the day after tomorrow as the results list gives it, with its cheapest cabin chosen. */
    private static AirTicketDataItem bookableFlight(UserInfoBindModelDataUser u, String from, String to, int index) throws Exception {
        // departDate is the day after tomorrow at midnight, in seconds.
        JsonElement data = api(u, "flight::flight_list_2_1", "departCity", from, "arriveCity", to, "departDate", "" + day(2).getTime() / 1000);
        AirTicketDataItem f = new Gson().fromJson(data.getAsJsonObject().getAsJsonArray("list").get(index), AirTicketDataItem.class);
        // Cabin 0 of classzList is taken, the same row the detail screen shows first.
        f.setChoiceAirTypeItem(f.getClasszList().get(0));
        return f;
    }

    /** A frequent passenger added on the server; its JSON. */
    private static String passengerOf(UserInfoBindModelDataUser u, String name, String certNo) throws Exception {
        // Always adds an adult with a fixed birthday; only the name and the number vary.
        String id = api(u, "flight::add_used_passenger", "name", name, "certType", "1", "certNo", certNo, "passengerType", "1", "sex", "1", "birthday", "1990-01-01")
                .getAsJsonObject().get("id").getAsString();
        // Only the first page of 20 is searched, so with more than 20 stored passengers the new
        // one could fall outside it and end in the error below.
        for (JsonElement e : api(u, "flight::get_used_passenger_list", "page", "1", "pageSize", "20").getAsJsonObject().getAsJsonArray("list"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.toString();
        throw new AssertionError("passenger not stored");
    }

    /** An order placed as the order screen places it (cheapest policy); the server's answer data. */
    private static String order(UserInfoBindModelDataUser u, AirTicketDataItem f, String... passengerIds) throws Exception {
        // Asks for the realtime policy using the flight's cities, time, airline, number, chosen
        // cabin and adult price. The entry at index 1 of the answer's list is used, and a list
        // with fewer than two entries throws.
        JsonObject policy = api(u, "flight::flight_realtime_policy_2_1", "departCityCode", f.getDepartCityCode(), "arriveCityCode", f.getArriveCityCode(),
                "departTime", f.getDepartTime(), "airCompanyNo", f.getAirCompanyNo(), "flightNo", f.getFlightNo(), "cabin", f.getChoiceAirTypeItem().getCabin(),
                "fare", f.getChoiceAirTypeItem().getAdultPrice()).getAsJsonObject().getAsJsonArray("list").get(1).getAsJsonObject();
        JsonObject p = new JsonObject();
        // flightString and policyString are passed back exactly as the server gave them.
        p.addProperty("flightString", f.getChoiceAirTypeItem().getFlightString());
        p.addProperty("policyString", policy.get("policyString").getAsString());
        // The contact name is fixed, and the mobile is the account's.
        p.addProperty("relationName", "联系人");
        p.addProperty("relationMobile", u.getPhone());
        JsonArray pax = new JsonArray();
        for (String id : passengerIds) {
            // Every passenger goes without insurance.
            JsonObject lp = new JsonObject();
            lp.addProperty("id", id);
            lp.add("insurances", new JsonArray());
            pax.add(lp);
        }
        p.add("passengers", pax);
        // The server's answer is returned as a JSON string for callers to parse.
        return api(u, "flight::submit_plane_ticket_order", p).toString();
    }

    private static JsonObject storedOrder(String id) {
        // Looks through all stored flight orders by id. It returns null when none matches, and the
        // callers then fail with a NullPointerException.
        for (JsonElement e : server.records("flightOrders"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Types into the input dialog the field opens, and confirms. */
    private static void enter(Activity a, int field, String value) {
        // The field click opens a dialog, and the latest dialog is taken to be that one.
        click(a, field);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtPassengerInfo)).setText(value);
        // performClick returning true proves the confirm button had a listener.
        assertTrue(d.findViewById(R.id.tvPassengerInfoConfirm).performClick());
    }

    private static int row(ListView list, String text) {
        // Returns the first matching row, counting header rows like any other. The '|' after the
        // name keeps a longer name that starts with it from matching.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text + "|")) return i;
        throw new AssertionError("no row " + text);
    }

    private static List<String> names(JsonElement passengerList) {
        List<String> l = new ArrayList<>();
        // Keeps the server's order of the list.
        for (JsonElement e : passengerList.getAsJsonObject().getAsJsonArray("list")) l.add(e.getAsJsonObject().get("name").getAsString());
        return l;
    }

    /** The user's latest flight order as the server stores it. */
    private static JsonObject flightOrder(String uid) {
        // last is overwritten on every match, so it ends as the user's final record in the order
        // records() yields. It is null when the user has none.
        JsonObject last = null;
        for (JsonElement e : server.records("flightOrders"))
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) last = e.getAsJsonObject();
        return last;
    }

    private static String insuranceNames(ListView list) {
        List<String> l = new ArrayList<>();
        // Rows are read in adapter order, so the string also checks the insurances' order.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvInsuranceName)).getText().toString());
        return String.join("|", l);
    }

    /** The cabins a cabin list shows, as "class price", with the discount where one shows. */
    private static String cabins(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The discount text is added only when it is visible, so rows without a discount put
            // nothing between class and price.
            TextView discount = (TextView) row.findViewById(R.id.tvTicketDisCount);
            l.add(((TextView) row.findViewById(R.id.tvTicketType)).getText() + (discount.getVisibility() == View.VISIBLE ? discount.getText().toString() : "")
                    + " " + ((TextView) row.findViewById(R.id.tvTicketPrice)).getText());
        }
        return String.join("|", l);
    }

    private static void clickFlight(ListView list, int i) {
        // Adapter positions count header views, so the flight index is offset by them. The same
        // value is passed as both position and id.
        int at = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    private static AirTicketDataItem flight(Activity results, int i) {
        ListView list = (ListView) results.findViewById(R.id.lvOrder);
        // getItem at the same offset returns the model behind the row.
        return (AirTicketDataItem) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** The intent the search form builds. */
    private static Intent search(int type, String from, String to, Date out, Date back) {
        // Sets the same extras that searchForm checks on the intent the form starts.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AirTicketsActivity_.class);
        return i.putExtra("ticketType", type).putExtra("fromCity", from).putExtra("toCity", to).putExtra("fromDate", out).putExtra("toDate", back);
    }

    /** The flights a results list shows, as "departure flight". */
    private static List<String> flights(ListView list) {
        List<String> l = new ArrayList<>();
        // Header and footer rows are skipped, so only flight rows are listed.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String info = ((TextView) row.findViewById(R.id.tvAirPortInfo)).getText().toString();
            // The regex drops the leading run of characters that are not capital letters, such as
            // an airline name, and everything from the first '|' onward. A text like airline +
            // "MU5102|rest" becomes "MU5102".
            l.add(((TextView) row.findViewById(R.id.tvStartTime)).getText() + " " + info.replaceAll("^[^A-Z]+|\\|.*$", ""));
        }
        return l;
    }

    /** Taps an entry of the filter popup's current tab. */
    private static void choose(Activity results, String name) {
        ListView lv = (ListView) results.findViewById(R.id.lvData);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Matches on the exact name, and the row's rtlyItem view takes the click.
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                row.findViewById(R.id.rtlyItem).performClick();
                return;
            }
        }
        throw new AssertionError("no filter entry " + name);
    }

    /** Midnight, n days from today. */
    private static Date day(int n) {
        Calendar c = Calendar.getInstance();
        // The time fields are cleared first, so every call on the same day returns the same
        // instant. add rolls over month and year ends, so day(1) on the last day of a month gives
        // the first of the next.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    /** Picks a city on the city screen the click opens, by typing it into the search box. */
    private static void pickCity(Activity from, int id, String name) {
        click(from, id);
        CityChoiceActivity_ cities = follow(from, CityChoiceActivity_.class);
        ((EditText) cities.findViewById(R.id.etTitleSearch)).setText(name);
        ListView results = (ListView) cities.findViewById(R.id.lvSearchCitiesByKey);
        int at = -1;
        // The loop stops at the first row whose text starts with the name and '|'. A longer city
        // name that starts with it is therefore not chosen.
        for (int i = 0; i < results.getAdapter().getCount() && at < 0; i++)
            if (texts(results.getAdapter().getView(i, null, results)).startsWith(name + "|")) at = i;
        assertTrue("no city " + name, at >= 0);
        results.performItemClick(results.getAdapter().getView(at, null, results), at, at);
        returnTo(from, cities);
    }

    /** Picks a day on the calendar screen the last click opened. */
    private static void pickDate(Activity from, Date date) {
        // The caller's own click must already have opened the calendar.
        CalendarPickerActivity_ picker = follow(from, CalendarPickerActivity_.class);
        cell(picker, date).performClick();
        returnTo(from, picker);
    }

    /** The day cell of that date on a calendar screen. */
    private static CalendarCellView cell(Activity picker, Date date) {
        CalendarPickerView cal = (CalendarPickerView) picker.findViewById(R.id.calendar_view);
        // Each adapter item is one month page, and its cells are collected by walking the view
        // tree.
        for (int m = 0; m < cal.getAdapter().getCount(); m++) {
            List<CalendarCellView> cells = new ArrayList<>();
            cells(cal.getAdapter().getView(m, null, cal), cells);
            // Cells with no model, and cells outside the page's own month, are skipped. Only the
            // date's own month can match, and the Date must be equal to the millisecond.
            for (CalendarCellView c : cells)
                if (c.getCell() != null && c.getCell().isCurrentMonth() && c.getCell().getDate().equals(date)) return c;
        }
        throw new AssertionError("no cell for " + date);
    }

    private static void cells(View v, List<CalendarCellView> out) {
        // Collects depth first and also looks inside any ViewGroup it meets.
        if (v instanceof CalendarCellView) out.add((CalendarCellView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so assertions fail with an empty
        // message instead of a NullPointerException. The latest dialog can be one shown by an
        // earlier step.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Lists every adapter row, headers and footers included, one row per line. The result is
        // used for contains checks and as the failure message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return sb.toString();
    }

    /** Hands the result the child screen set back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must have finished itself, or there is no result to hand over.
        assertTrue(child.isFinishing());
        // The parent's onActivityResult receives the child's starting intent, its result code and
        // its result intent, so the parent updates as it would after a real return.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
