/*
 * Runs the driver app's trip screens end to end under Robolectric, against the stub service that
 * StubService starts before each test. Most tests begin with grab, which sets up the driver at
 * index 1, puts that driver on duty, places an order, grabs it and opens the trip screen. Each
 * test then taps through the screens and checks both the views and the order as the service stores
 * it, read through state(). Robolectric does not open started screens or deliver their results, so
 * next and open build them by hand and receiveResult passes their results back. The fields main
 * and id are set by grab and read by the later helpers. Tests that clear MainActivity.instance to
 * show a screen restored alone set it back to main before going on.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.data;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.onDuty;
import static com.draratra.xfqc.driver.StubService.order;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CancelOrderActivity;
import com.draratra.xfqc.driver.activity.CancelOrderDialog;
import com.draratra.xfqc.driver.activity.CarPoolingInfoActivity;
import com.draratra.xfqc.driver.activity.ChatActivity;
import com.draratra.xfqc.driver.activity.ContactActivity;
import com.draratra.xfqc.driver.activity.DrivingActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.HelpingActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.MeterActivity;
import com.draratra.xfqc.driver.activity.MeterInfoActivity;
import com.draratra.xfqc.driver.activity.PlanActivity;
import com.draratra.xfqc.driver.activity.QRCodeDialog;
import com.draratra.xfqc.driver.activity.SearchActivity;
import com.draratra.xfqc.driver.activity.StartGuideActivity;
import com.draratra.xfqc.driver.activity.TaxiInfoActivity;
import com.draratra.xfqc.driver.activity.TaxiMeterActivity;
import com.draratra.xfqc.driver.activity.XingfuContactActivity;
import com.draratra.xfqc.point.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Trips from their screens, as a driver runs them against the service: pickup, boarding, fare, payment. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * The main screen the driver went on duty in; tests that clear MainActivity.instance set it
     * back to this before carrying on.
     */
    private MainActivity main;
    /**
     * The id of the order grab placed; state() looks the order up by it, and the stub's assign and
     * cancel calls are given it.
     */
    private String id;

    @Before
    public void startService() throws Exception {
        // Runs before each test, so every test has a started service before grab or
        // StubService.main logs in.
        StubService.start();
    }

    /** Driver 2, of the given type (allow_order), on duty, grabs a passenger's order: its trip screen, open. */
    private <T extends Activity> T grab(Class<T> screen, String allow, String more) throws Exception {
        // Reads the service's current data, edits the driver at index 1 and posts the whole
        // drivers array back.
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        // allow selects the trip type this driver takes; order types 1 to 3 and a range of 20 are
        // the same for every test.
        drivers.getJSONObject(1).put("allow_order", allow).put("order_types", "1,2,3").put("range", "20");
        http("/stub/data", "{drivers:" + drivers + "}");
        main = onDuty();
        // Every caller passes either an empty string or extra fields that begin with a comma, such
        // as ,o_type:'1'.
        id = order("天府广场", more);
        // Waits for the order panel on the main screen before tapping grab on it.
        await(() -> main.findViewById(R.id.include_rl).isShown());
        tap(main.findViewById(R.id.ll_grab));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // navigation keeps its files there
        // awaitNext waits for the intent the grab started for this screen class, and open then
        // builds the screen from a copy of it.
        return open(screen, awaitNext(screen));
    }

    /** Opens the screen with a copy of the intent, as Android hands it over (through a parcel). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Writing the intent into a parcel and reading it back keeps only what can cross a real
        // hand-over, so the screen sees what Android would give it.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        // setup() runs create, start, post-create, resume and visible, which leaves the screen
        // shown.
        return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The screen the caller starts for a result, once started (screens started without one are passed over). */
    private static IntentForResult next(Activity caller) throws InterruptedException {
        // A one-element array lets the lambda store what it polls, because a lambda can capture
        // only effectively final locals.
        IntentForResult[] next = new IntentForResult[1];
        // Each poll takes one entry off the caller's queue of started screens. An entry with a
        // negative request code, as a screen started without a result carries, is passed over and
        // the wait goes on.
        await(() -> (next[0] = shadowOf(caller).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /** Opens the screen the caller started for a result (after a tap on its opener), taps one of its buttons and hands its result back. */
    private static Activity answer(Activity caller, int button, int... opener) throws Exception {
        // Taps each opener in order; none are needed when the caller has already started the
        // dialog.
        for (int view : opener) {
            tap(caller.findViewById(view));
        }
        IntentForResult asked = next(caller);
        // The class comes from the intent's component name, so the caller never has to name the
        // dialog screen it is answering.
        Activity dialog = open(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
                asked.intent);
        tap(dialog.findViewById(button));
        // The dialog's result code and intent, as set by the tapped button, go to the caller's
        // onActivityResult. The request code is found from the intent the caller started.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    private String state(String key) {
        // optString gives an empty string for a missing key, so an absent field compares as empty
        // instead of throwing.
        return data(id).optString(key);
    }

    private static void toast(String text) throws InterruptedException {
        // Matches the latest toast only, so an earlier toast with the same text still matches if
        // no toast came after it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean shown(Activity screen, int id) {
        // isShown is true only when the view and all its parents are visible, so a button inside a
        // hidden panel counts as not shown.
        return screen.findViewById(id).isShown();
    }

    /**
     * A taxi reservation is confirmed, reached, boarded, metered with a typed fare of 35.5 and
     * collected in cash. The fare is stored and shown with two decimals, as 35.50.
     */
    @Test
    public void aTaxiReservationIsConfirmedDrivenMeteredSettledAndPaidInCash() throws Exception {
        TaxiInfoActivity info = grab(TaxiInfoActivity.class, "1", ",o_type:'1',subscribeTime:'2030-01-01 08:00:00'");
        // Status 3, with the arrive button hidden and the main button shown, is the reservation
        // still waiting to be confirmed.
        await(() -> "3".equals(state("status")) && !shown(info, R.id.btn_arrive) && shown(info, R.id.btn_already));
        tap(info.findViewById(R.id.btn_already)); // confirm the reservation
        await(() -> shown(info, R.id.btn_arrive));
        // Confirming sets yyStatus to 1 on the order.
        assertEquals("1", state("yyStatus"));
        tap(info.findViewById(R.id.btn_arrive));
        toast("已通知乘客您已到达上车点");
        tap(info.findViewById(R.id.btn_already)); // the passenger on board
        await(() -> shown(info, R.id.ib_emergency_help));
        // Boarding sets p_status to 1 and brings up the emergency button.
        assertEquals("1", state("p_status"));
        tap(info.findViewById(R.id.btn_already));
        // The next tap on the same button opens the taxi meter for a result, with request code
        // 1059.
        IntentForResult metering = next(info);
        assertEquals(1059, metering.requestCode);
        TaxiMeterActivity meter = open(TaxiMeterActivity.class, metering.intent);
        type(meter, R.id.et_car_fare, "35.5");
        tap(meter.findViewById(R.id.btn_already));
        // The meter asks for confirmation in a dialog started for a result; confirming stores the
        // fare and closes the meter.
        answer(meter, R.id.btn_content_confirm);
        await(meter::isFinishing);
        assertEquals("35.50", state("money"));
        TaxiMeterActivity again = open(TaxiMeterActivity.class, metering.intent); // back on the meter: the fare given
        // The reopened meter shows the fare already given as its input hint.
        await(() -> "35.50".equals(String.valueOf(again.fareInput.getHint())));
        tap(again.findViewById(R.id.btn_already));
        // With the fare already given, the tap closes the meter with result 1060, which is passed
        // to the trip screen by hand.
        assertEquals(1060, shadowOf(again).getResultCode());
        shadowOf(info).receiveResult(metering.intent, 1060, null);
        toast("行程结束，待乘客支付35.50元");
        await(() -> shown(info, R.id.ll_cash) && "待支付".equals(text(info, R.id.tv_title)));
        // p_status 2 with status 5 is a trip waiting for payment, and the other metered tests
        // check the same pair.
        assertEquals("2/5", state("p_status") + "/" + state("status"));
        assertTrue(text(info, R.id.tv_money).startsWith("35.50"));
        tap(info.findViewById(R.id.ll_cash));
        answer(info, R.id.btn_content_confirm);
        await(() -> "已完成".equals(text(info, R.id.tv_title)) && !shown(info, R.id.ll_cash));
        // Status 6 with payStatus 现金 marks the order completed in cash.
        assertEquals("6/现金", state("status") + "/" + state("payStatus"));
        assertTrue(!shown(info, R.id.btn_already)); // nothing left to do on the trip
    }

    /**
     * For an express trip, two location fixes give the distance and the meter screen shows its
     * fare rule; the passenger then pays cash.
     */
    @Test
    public void anExpressTripIsMeteredFromTheTraceThenPaidInCash() throws Exception {
        ExpressBusInfoActivity express = grab(ExpressBusInfoActivity.class, "2", "");
        await(() -> "去接乘客（实时单）".equals(text(express, R.id.tv_title)));
        tap(express.findViewById(R.id.btn_arrive));
        toast("已通知乘客您已到达上车点");
        tap(express.findViewById(R.id.btn_already)); // no satellites heard yet
        // Without satellites the boarding tap is refused: status stays 3 and p_status stays 0.
        assertEquals("3/0", state("status") + "/" + state("p_status"));
        // Once satellites() has been called, the same tap goes through.
        StubService.GpsStatusAllowed.satellites();
        tap(express.findViewById(R.id.btn_already));
        await(() -> "去送乘客（实时单）".equals(text(express, R.id.tv_title)));
        fix(30.61, 104.0);
        fix(30.65, 104.0); // 4.45 km
        // The two fixes are 0.04 degrees of latitude apart; at about 111.2 km per degree that
        // gives the 4.45 km awaited here.
        await(() -> express.findViewById(R.id.tv_distance) != null && "（4.45公里）".equals(text(express, R.id.tv_distance)), 20);
        // A 9.00 start fare plus 2.90 for distance makes 11.90. The time charge changes with the
        // clock, so it is read from the screen and the total is checked as 11.90 plus it, within
        // 0.001.
        assertEquals("9.00元/2.90元", text(express, R.id.tv_start_money) + "/" + text(express, R.id.tv_distance_money));
        double time = Double.parseDouble(text(express, R.id.tv_time_money).replace("元", ""));
        // The total is split over two views, which are joined before parsing.
        assertEquals(11.90 + time, Double.parseDouble(text(express, R.id.tv_all_money1) + text(express, R.id.tv_all_money2)),
                0.001);
        tap(express.findViewById(R.id.ll_meter)); // the meter: its fare rule
        // The rule screen shows the 9 yuan start fare and the long-distance charge that applies
        // above 12 km.
        MeterInfoActivity rule = open(MeterInfoActivity.class, awaitNext(MeterInfoActivity.class));
        await(() -> "起步价9元".equals(text(rule, R.id.tv_start_money)));
        assertEquals("远途费（N*￥1/公里）（12公里以上）", text(rule, R.id.tv_all_long));

        tap(express.findViewById(R.id.btn_already)); // arrived
        IntentForResult fare = next(express);
        // Arriving opens the fare screen with request code 1057; by then the service holds status
        // 5 and the fare, which the screen shows as its total.
        assertEquals(1057, fare.requestCode);
        MeterActivity meter = open(MeterActivity.class, fare.intent);
        assertEquals("2/5", state("p_status") + "/" + state("status"));
        assertEquals(state("money"), text(meter, R.id.tv_all_money));
        assertEquals("里程数（4.45公里）", text(meter, R.id.tv_distance));
        // More reveals the cash option, which is confirmed in its dialog; the fare screen then
        // finishes with result 1058.
        tap(meter.findViewById(R.id.tv_more));
        tap(meter.findViewById(R.id.ll_cash));
        answer(meter, R.id.btn_content_confirm);
        toast("已确认现金收款");
        assertEquals(1058, shadowOf(meter).getResultCode());
        assertEquals("6/现金", state("status") + "/" + state("payStatus"));
        shadowOf(express).receiveResult(fare.intent, 1058, null);
        await(() -> "已完成".equals(text(express, R.id.tv_title)));
        tap(express.findViewById(R.id.btn_already)); // complete
        assertTrue(express.isFinishing());
    }

    /**
     * A carpool reservation with a fixed fare of 30 for two people is confirmed, reached, boarded,
     * delivered and settled, then switched to cash.
     */
    @Test
    public void aCarpoolIsReservedDeliveredSettledAndChangedToCash() throws Exception {
        CarPoolingInfoActivity pool = grab(CarPoolingInfoActivity.class, "3",
                ",o_type:'5',money:'30',people:'2',subscribeTime:'2030-01-01 08:00:00'");
        await(() -> "确定预约".equals(text(pool, R.id.btn_already)) && "30.00元".equals(text(pool, R.id.tv_money)));
        assertEquals("2人", text(pool, R.id.tv_people));
        tap(pool.findViewById(R.id.btn_already));
        await(() -> "乘客已上车".equals(text(pool, R.id.btn_already)));
        tap(pool.findViewById(R.id.btn_arrive));
        toast("已通知乘客您已到达上车点");
        tap(pool.findViewById(R.id.btn_already));
        await(() -> "去送乘客".equals(text(pool, R.id.tv_title)));
        tap(pool.findViewById(R.id.btn_already)); // delivered: settle the fare
        // At settling, the dialog is answered with its cancel button; the order then waits for
        // payment with the cash option shown.
        answer(pool, R.id.btn_content_cancel);
        await(() -> "完成订单".equals(text(pool, R.id.btn_already)) && shown(pool, R.id.ll_cash));
        // Settling keeps the order's own fare, so 30 is shown as 30.00.
        assertEquals("2/5/30.00", state("p_status") + "/" + state("status") + "/" + state("money"));
        tap(pool.findViewById(R.id.ll_cash));
        answer(pool, R.id.btn_content_confirm);
        toast("已转为现金收款");
        await(() -> !shown(pool, R.id.ll_cash));
        assertEquals("6/现金", state("status") + "/" + state("payStatus"));
    }

    /**
     * A carpool with a fare of 25 has a remark with nothing after tel:; delivery completes the
     * order as paid online.
     */
    @Test
    public void aCarpoolPaidOnlineIsCompletedOnDelivery() throws Exception {
        CarPoolingInfoActivity pool = grab(CarPoolingInfoActivity.class, "3", ",o_type:'5',money:'25',remark:'到了打电话tel:'");
        await(() -> "乘客已上车".equals(text(pool, R.id.btn_already)));
        tap(pool.findViewById(R.id.ll_down));
        // The remark's tel: part is shown in brackets, which stay empty here, and the remark row
        // dials tel: with no number.
        assertEquals("到了打电话()", text(pool, R.id.tv_remark)); // no number given
        tap(pool.findViewById(R.id.ll_remark));
        dialled("");
        tap(pool.findViewById(R.id.btn_already));
        await(() -> "乘客已送达目的地".equals(text(pool, R.id.btn_already)));
        // The delivered tap is the opener here: answer taps it, then confirms the dialog it
        // starts.
        answer(pool, R.id.btn_content_confirm, R.id.btn_already); // delivered: complete the order
        toast("订单已完成");
        await(() -> "完成订单".equals(text(pool, R.id.btn_already)) && !shown(pool, R.id.ll_cash));
        assertEquals("6/线上支付/25.00", state("status") + "/" + state("payStatus") + "/" + state("money"));
        tap(pool.findViewById(R.id.btn_already));
        assertTrue(pool.isFinishing());
    }

    /**
     * A designated-driver trip with a remark covers 15.57 km and is paid by the passenger from the
     * fare screen.
     */
    @Test
    public void aDesignatedDriverIsMeteredFromTheTraceAndThePassengerPays() throws Exception {
        DrivingActivity driving = grab(DrivingActivity.class, "2", ",o_type:'7',chartered_bus:'2',remark:'带宠物'");
        await(() -> "去接乘客".equals(text(driving, R.id.tv_title)));
        tap(driving.findViewById(R.id.ll_down));
        assertEquals("带宠物", text(driving, R.id.tv_remark));
        tap(driving.findViewById(R.id.btn_already));
        await(() -> "去送乘客".equals(text(driving, R.id.tv_title)));
        fix(30.61, 104.0);
        fix(30.75, 104.0); // 15.57 km
        // The fixes are 0.14 degrees of latitude apart; at about 111.2 km per degree that gives
        // 15.57 km.
        await(() -> driving.findViewById(R.id.tv_distance) != null && "（15.57公里）".equals(text(driving, R.id.tv_distance)), 20);
        // For this trip type the start fare is 30.00 and the charge for 15.57 km is 16.71.
        assertEquals("30.00元/16.71元", text(driving, R.id.tv_start_money) + "/" + text(driving, R.id.tv_distance_money));
        tap(driving.findViewById(R.id.btn_already)); // arrived
        IntentForResult fare = next(driving);
        assertEquals(1057, fare.requestCode);
        MeterActivity meter = open(MeterActivity.class, fare.intent);
        assertEquals(state("money"), text(meter, R.id.tv_all_money));
        assertEquals(View.GONE, meter.findViewById(R.id.ll_tip).getVisibility()); // no tip
        // With no tip row, the main button collects the fare. The toast repeats the service's
        // stored fare, and the screen closes with 1058.
        tap(meter.findViewById(R.id.btn_already));
        toast("乘客已支付" + state("money") + "元");
        assertEquals(1058, shadowOf(meter).getResultCode());
        shadowOf(driving).receiveResult(fare.intent, 1058, null);
        await(() -> "完成订单".equals(text(driving, R.id.btn_already)));
        assertEquals("6/线上支付", state("status") + "/" + state("payStatus"));
        tap(driving.findViewById(R.id.btn_already));
        assertTrue(driving.isFinishing());
    }

    /**
     * An express reservation placed for someone else is confirmed, handed to customer service from
     * the contact screen, delivered and collected by QR code, since no cash option is offered.
     */
    @Test
    public void anExpressOrderForAnotherIsReservedHandedToServiceAndPaidByQrCode() throws Exception {
        ExpressBusInfoActivity express = grab(ExpressBusInfoActivity.class, "2",
                ",others:'1',subscribeTime:'2030-01-01 08:00:00'");
        await(() -> "确定预约".equals(text(express, R.id.btn_already)));
        assertEquals("去接乘客（预约单）", text(express, R.id.tv_title));
        tap(express.findViewById(R.id.btn_already));
        await(() -> "乘客已上车(开始计价)".equals(text(express, R.id.btn_already)));
        // Confirming sets yyStatus to 1, as it does for the taxi reservation.
        assertEquals("1", state("yyStatus"));
        tap(express.findViewById(R.id.iv_contact));
        XingfuContactActivity contact = open(XingfuContactActivity.class, awaitNext(XingfuContactActivity.class));
        assertEquals("处理订单/联系乘客/报警", text(contact, R.id.btn_one) + "/" + text(contact, R.id.btn_two) + "/"
                + text(contact, R.id.btn_three));
        tap(contact.findViewById(R.id.btn_one));
        toast("已提交客服处理，请保持电话畅通");
        // Handing the order to service closes the contact screen and sets handle_time on the
        // order.
        assertTrue(contact.isFinishing() && !state("handle_time").isEmpty());
        StubService.GpsStatusAllowed.satellites();
        tap(express.findViewById(R.id.btn_already));
        await(() -> "去送乘客（预约单）".equals(text(express, R.id.tv_title)));
        tap(express.findViewById(R.id.btn_already)); // arrived
        IntentForResult fare = next(express);
        MeterActivity meter = open(MeterActivity.class, fare.intent);
        tap(meter.findViewById(R.id.tv_more));
        assertTrue(!shown(meter, R.id.ll_cash)); // no cash for an order placed for another
        tap(meter.findViewById(R.id.btn_already));
        toast("已发起收款，请乘客扫码支付");
        // The meter's result code is passed back unchanged, whatever it was; the trip screen then
        // turns its main button to QR payment.
        shadowOf(express).receiveResult(fare.intent, shadowOf(meter).getResultCode(), null);
        await(() -> "二维码付款".equals(text(express, R.id.btn_already)));
        tap(express.findViewById(R.id.btn_already));
        Intent paying = awaitNext(QRCodeDialog.class);
        // The QR screen is given a path on the stub; fetching that path shows the amount due,
        // equal to the stored fare, as still unpaid.
        assertTrue(http(paying.getStringExtra("payPoolPath"), null).contains("应付：" + state("money") + "元<br>待支付"));
        QRCodeDialog qr = open(QRCodeDialog.class, paying);
        tap(qr.findViewById(R.id.btn_content_cancel));
        assertTrue(qr.isFinishing());
    }

    /**
     * Covers a taxi trip's side actions: map overlays, dialling from the remark and the complaint
     * row, contact and chat, both navigation choices, and cancelling with a listed reason.
     */
    @Test
    public void aTripScreenShowsDetailsDialsNavigatesContactsAndCancelsWithAReason() throws Exception {
        TaxiInfoActivity info = grab(TaxiInfoActivity.class, "1", ",o_type:'1',remark:'到了打电话tel:13912345678'");
        // The map holds three overlays before the route is checked; the one at index 2 is the
        // pickup marker.
        await(() -> "3".equals(info.order.getStatus()) && overlays(info).size() == 3);
        assertEquals("30.657,104.066", at(overlays(info).get(2))); // the route's end: the pickup
        MainActivity.instance = null; // the app brought back on this screen alone
        // Opened on the same intent while MainActivity.instance is null, the screen answers the
        // first navigation choice with a toast instead of starting guidance.
        TaxiInfoActivity alone = open(TaxiInfoActivity.class, info.getIntent());
        await(() -> "去接乘客".equals(text(alone, R.id.tv_title)));
        answer(alone, R.id.btn_one, R.id.iv_position);
        toast("正在获取定位中，请稍后重试");
        MainActivity.instance = main;
        tap(info.findViewById(R.id.ll_down));
        assertEquals("到了打电话(13912345678)", text(info, R.id.tv_remark));
        tap(info.findViewById(R.id.ll_remark));
        // The remark row dials the number that follows tel: in the remark.
        dialled("13912345678");
        tap(info.findViewById(R.id.tv_more));
        tap(info.findViewById(R.id.ll_complain));
        // The complaint row dials a fixed service number.
        dialled("02888886666");
        tap(info.findViewById(R.id.iv_contact));
        ContactActivity contact = open(ContactActivity.class, awaitNext(ContactActivity.class));
        tap(contact.findViewById(R.id.btn_one));
        // The contact screen's first button dials the passenger, and the second opens chat with
        // the same number.
        dialled("13900000000");
        tap(contact.findViewById(R.id.btn_two));
        assertEquals("13900000000", awaitNext(ChatActivity.class).getStringExtra("phone"));

        answer(info, R.id.btn_one, R.id.iv_position); // Baidu's navigation to the pickup
        StartGuideActivity guide = open(StartGuideActivity.class, awaitNext(StartGuideActivity.class));
        // Guidance starts from the driver's fix, shown as longitude first and then latitude.
        assertEquals("\n经度 104.0\n纬度 30.6", text(guide, R.id.tv_node));
        // Installing a package with this name makes the second choice start it. The started intent
        // is aimed at that package and carries the pickup as lat and lon, with dev=0.
        shadowOf(info.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.autonavi.minimap"; }});
        answer(info, R.id.btn_two, R.id.iv_position); // the Amap app's
        Intent amap = shadowOf(info).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // The data string is passed as the failure message, so a mismatch shows the whole string.
        assertTrue(amap.getDataString(), amap.getDataString().contains("&lat=30.657&lon=104.066&dev=0"));

        tap(info.findViewById(R.id.tv_more));
        tap(info.findViewById(R.id.ll_cancel));
        CancelOrderActivity cancel = open(CancelOrderActivity.class, awaitNext(CancelOrderActivity.class));
        tap(cancel.findViewById(R.id.btn_two)); // 道路拥堵
        tap(cancel.findViewById(R.id.btn_already));
        toast("订单已取消");
        await(() -> info.isFinishing() && cancel.isFinishing());
        // Cancelling sets status to -1 and stores the text of the chosen reason.
        assertEquals("-1/道路拥堵", state("status") + "/" + state("cancel_reason"));
    }

    /**
     * After boarding, the route to the destination is drawn and the driver calls for help. Each
     * call reaches the service and is repeated every 8 seconds, and voice uploads succeed only
     * while the session holds.
     */
    @Test
    public void aPassengerOnBoardIsRoutedToTheDestinationAndTheDriverCallsForHelp() throws Exception {
        TaxiInfoActivity info = grab(TaxiInfoActivity.class, "1", ",o_type:'1'");
        await(() -> "3".equals(info.order.getStatus()));
        tap(info.findViewById(R.id.btn_already));
        // After boarding the route is redrawn with a polyline first, a marker second and the
        // destination last.
        await(() -> "1".equals(info.order.getProgressStatus()) && overlays(info).size() == 3
                && "30.652,104.081".equals(at(overlays(info).get(2))));
        assertTrue(overlays(info).get(0) instanceof Polyline);
        assertEquals("30.6,104.0", at(overlays(info).get(1)));
        tap(info.findViewById(R.id.tv_more));
        tap(info.findViewById(R.id.ll_help));
        Intent call = awaitNext(HelpingActivity.class);
        assertEquals(id, call.getStringExtra("or_id"));
        HelpingActivity help = open(HelpingActivity.class, call);
        // Opening the help screen sends the first call, carrying driver id 2, this order and the
        // position 30.6,104.0.
        await(() -> helps().length() == 1);
        assertEquals("2/" + id + "/30.6,104.0", helps().getJSONObject(0).getString("d_id") + "/"
                + helps().getJSONObject(0).getString("or_id") + "/" + helps().getJSONObject(0).getString("lat_lon"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the call is sent again every 8 s
        await(() -> helps().length() == 2);
        tap(help.findViewById(R.id.btn_open_record));
        // The recorder is a private field, read by reflection to find the file the shadow recorder
        // would write.
        Field recorder = HelpingActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        File voice = new File(shadowOf((MediaRecorder) recorder.get(help)).getOutputPath()); // the microphone records
        // The shadow recorder writes no audio, so three bytes are put in its file; the third help
        // entry then records an upload size of 3.
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        tap(help.findViewById(R.id.btn_open_record));
        toast("上传语音成功");
        voice.delete();
        assertEquals(3, helps().getJSONObject(2).getInt("voice_bytes"));
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        http("/stub/data", "{drivers:" + drivers.put(1, drivers.getJSONObject(1).put("token", "")) + "}"); // the session ends
        // With the token cleared, the next recording's upload is refused and the screen asks for a
        // new recording.
        tap(help.findViewById(R.id.btn_open_record));
        voice = new File(shadowOf((MediaRecorder) recorder.get(help)).getOutputPath());
        Files.write(voice.toPath(), new byte[]{1});
        tap(help.findViewById(R.id.btn_open_record));
        // showedToast matches any toast shown, not only the latest one.
        await(() -> ShadowToast.showedToast("上传语音失败，请重新录音"));
        voice.delete();
    }

    /**
     * An express trip refuses an empty cancel reason and navigation to a nearby target, then ends
     * when the dispatcher reassigns the order.
     */
    @Test
    public void aTripScreenRefusesAnEmptyReasonAndANearbyTargetAndClosesWhenItsOrderIsTaken() throws Exception {
        ExpressBusInfoActivity express = grab(ExpressBusInfoActivity.class, "2", ",remark:'到了打电话tel:'");
        await(() -> "去接乘客（实时单）".equals(text(express, R.id.tv_title)));
        assertEquals("到了打电话()", text(express, R.id.tv_remark)); // no number given
        tap(express.findViewById(R.id.ll_remark));
        dialled("");
        tap(express.findViewById(R.id.tv_more));
        tap(express.findViewById(R.id.ll_cancel));
        CancelOrderActivity cancel = open(CancelOrderActivity.class, awaitNext(CancelOrderActivity.class));
        tap(cancel.findViewById(R.id.btn_four)); // another reason, left empty
        tap(cancel.findViewById(R.id.btn_already));
        // The empty-reason toast appears at once, so it is read directly instead of being awaited.
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        // Spaces alone do not count as a reason: a different toast appears, the screen stays open
        // and the order keeps status 3.
        type(cancel, R.id.et_other, "  ");
        tap(cancel.findViewById(R.id.btn_already));
        toast("请选择取消原因");
        assertTrue(!cancel.isFinishing() && state("status").equals("3"));
        MainActivity.instance = null; // the app brought back on this screen alone, from its saved state
        Bundle saved = new Bundle();
        // Saves the screen's state as Android would before a restart; the new screen is then set
        // up from that bundle with the same intent.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(express, saved);
        ExpressBusInfoActivity alone = Robolectric.buildActivity(ExpressBusInfoActivity.class, express.getIntent())
                .setup(saved).get();
        await(() -> "去接乘客（实时单）".equals(text(alone, R.id.tv_title)));
        answer(alone, R.id.btn_one, R.id.iv_position);
        toast("正在获取定位中，请稍后重试");
        MainActivity.instance = main;
        // The fix lands on the pickup, 30.657,104.066, so navigating there is refused as too
        // close.
        fix(30.657, 104.066); // at the pickup
        answer(express, R.id.btn_one, R.id.iv_position);
        toast("距离目的地过近，无需导航");
        http("/stub/assign?id=" + id + "&d_id=1", null); // the dispatcher gives the order to another driver
        await(express::isFinishing);
        // The trip screen closes and starts the cancel dialog with the reassignment message.
        assertEquals("订单已改派给其他司机", awaitNext(CancelOrderDialog.class).getStringExtra("msg"));
    }

    /**
     * A passenger's cancel closes every open trip screen for the order, including one opened
     * alone, and leaves the order at status 0.
     */
    @Test
    public void aTripScreenClosesWhenThePassengerCancels() throws Exception {
        DrivingActivity driving = grab(DrivingActivity.class, "2", ",o_type:'7',chartered_bus:'2'");
        await(() -> "去接乘客".equals(text(driving, R.id.tv_title)));
        MainActivity.instance = null; // the app brought back on this screen alone
        DrivingActivity alone = open(DrivingActivity.class, driving.getIntent());
        await(() -> "去接乘客".equals(text(alone, R.id.tv_title)));
        MainActivity.instance = main;
        http("/stub/cancel?id=" + id, null);
        await(() -> driving.isFinishing() && alone.isFinishing());
        assertEquals("0", state("status"));
    }

    /**
     * Carpool orders are chosen from the order list and planned into one route, then a destination
     * is searched for and guidance started; the Chengdu geocoder shadow from SettingsTest answers
     * the searches.
     */
    @Test
    @Config(shadows = SettingsTest.ChengduGeocoder.class)
    public void chosenCarpoolOrdersArePlannedThroughToADestinationAndNavigated() throws Exception {
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        // Driver 2 is set to take carpools only.
        http("/stub/data", "{drivers:" + drivers.put(1, drivers.getJSONObject(1).put("allow_order", "3")) + "}");
        for (String from : new String[]{"天府广场", "火车北站"}) {
            // Each order is placed and assigned straight to driver 2; the second starts at
            // 30.696,104.073, and the first uses the default start.
            http("/stub/assign?id=" + order(from, ",o_type:'5'" + (from.equals("火车北站") ? ",startLat:'30.696',startLon:'104.073'"
                    : "")) + "&d_id=2", null);
        }
        // Logs in as driver 2 only after both orders are assigned.
        main = StubService.main("13800000002", "654321");
        fix(30.6, 104.0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(main.findViewById(R.id.tv_me));
        // The order list sits on the first page of the main screen's pager.
        ListView list = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter()).getItem(0)
                .getView().findViewById(R.id.listView);
        await(() -> list.getCount() == 7); // two headers, the two carpools, 103, 102, the footer
        // Long-pressing rows 5, 2 and 3 chooses orders for planning; row 5 is refused with a
        // toast, which leaves the two carpools chosen.
        for (int row : new int[]{5, 2, 3}) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        }
        assertEquals("该订单已完成，无须规划线路", ShadowToast.getTextOfLatestToast()); // 102
        tap(main.findViewById(R.id.rl_choose_start));
        PlanActivity plan = open(PlanActivity.class, awaitNext(PlanActivity.class));
        // At this point every overlay is a marker, one for each chosen start; sorting keeps the
        // check independent of drawing order.
        assertEquals("[30.657,104.066, 30.696,104.073]", overlays(plan).stream().map(TripsTest::at).sorted().collect(
                Collectors.toList()).toString());
        tap(plan.findViewById(R.id.rl_point_e)); // to the map's centre, the driver's place
        await(() -> overlays(plan).size() == 3);
        assertEquals(4, line(plan).size()); // from the driver through the two starts to the centre
        tap(plan.findViewById(R.id.ll_point));
        IntentForResult searching = next(plan);
        // Search is started for a result with request code 199.
        assertEquals(199, searching.requestCode);
        SearchActivity search = open(SearchActivity.class, searching.intent);
        type(search, R.id.et_search, "春熙路");
        // A search with no results only shows a toast.
        await(() -> "没有找到检索结果".equals(ShadowToast.getTextOfLatestToast()));
        ListView places = search.findViewById(R.id.lv_search);
        type(search, R.id.et_search, "环球中心"); // two places in Chengdu, one in Chongqing
        await(() -> places.getCount() == 2);
        assertEquals("成都市新世纪环球中心", ((PoiItem) places.getItemAtPosition(0)).title);
        assertEquals("成都市高新区天府大道北段地铁1号线", ((PoiItem) places.getItemAtPosition(1)).name);
        // Picking the second result finishes the search; its result is passed back and the plan
        // shows it as the end.
        shadowOf(places).performItemClick(1);
        assertTrue(search.isFinishing());
        shadowOf(plan).receiveResult(searching.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("成都市环球中心地铁站", text(plan, R.id.tv_end));
        // The latest dialog is the one showing while the route is redrawn; the wait ends once it
        // hides and the three overlays are back.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing() && overlays(plan).size() == 3);
        // The last route point, at index 3, is now the place that was picked.
        assertEquals("30.5733,104.0637", at(line(plan).get(3))); // the same pass points, to the place found
        tap(plan.findViewById(R.id.btn_point_s));
        StartGuideActivity guide = open(StartGuideActivity.class, awaitNext(StartGuideActivity.class));
        // Guidance still starts from the driver's fix, 30.6,104.0, wherever the plan ends.
        assertEquals("\n经度 104.0\n纬度 30.6", text(guide, R.id.tv_node));
    }

    /**
     * With the NoMicrophone shadow, preparing the recorder throws, and the help screen reports
     * that recording did not start.
     */
    @Test
    @Config(shadows = NoMicrophone.class)
    public void aRecordingThatFailsToStartLeavesTheMicrophoneOff() throws Exception {
        StubService.main("13800000002", "654321");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The help screen is opened directly for order 103, with no trip screen before it.
        HelpingActivity help = open(HelpingActivity.class, new Intent().putExtra("or_id", "103"));
        tap(help.findViewById(R.id.btn_open_record));
        assertEquals("录音未开启，可点击开启麦克风录音", text(help, R.id.tv_status));
    }

    /** A device whose microphone cannot be had. */
    @Implements(MediaRecorder.class)
    public static class NoMicrophone extends ShadowMediaRecorder {
        /**
         * Replaces MediaRecorder.prepare, which declares IOException, and throws one.
         */
        @Implementation
        protected void prepare() {
            // fail is typed here to throw RuntimeException, so the checked IOException leaves
            // prepare without a throws clause.
            NoMicrophone.<RuntimeException>fail(new IOException("no microphone"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            // The cast to the type parameter is erased, so no check runs and the exception is
            // thrown unchanged.
            throw (E) e;
        }
    }

    /** The points of the route drawn on the plan map. */
    @SuppressWarnings("unchecked")
    private static List<LatLng> line(Activity plan) throws Exception {
        // Takes the first polyline among the overlays; get() throws if the map has none.
        Overlay route = overlays(plan).stream().filter(o -> o instanceof Polyline).findFirst().get();
        // The points are read from Polyline's private points field by reflection.
        Field points = Polyline.class.getDeclaredField("points");
        points.setAccessible(true);
        return (List<LatLng>) points.get(route);
    }

    private static void dialled(String number) throws InterruptedException {
        // A one-element array holds the polled intent so it can be checked after the wait.
        Intent[] dial = new Intent[1];
        // Polls the application's started activities, dropping each intent that is not a dial,
        // until a dial intent arrives.
        await(() -> (dial[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_DIAL.equals(dial[0].getAction()));
        // An empty number gives tel: on its own.
        assertEquals("tel:" + number, dial[0].getDataString());
    }

    private static List<Overlay> overlays(Activity screen) {
        // Returns the overlays on the screen's Baidu map, in the order the map holds them.
        return ((MapView) screen.findViewById(R.id.mapview)).getMap().getOverlays();
    }

    private static String at(Overlay marker) {
        // Casts to Marker, so any other overlay, such as the route's polyline, makes it fail.
        return at(((Marker) marker).getPosition());
    }

    private static String at(LatLng point) {
        // Joins latitude and longitude with a comma using Java's default double text, so a point
        // at 30.6 and 104.0 gives 30.6,104.0.
        return point.latitude + "," + point.longitude;
    }

    private static JSONArray helps() {
        try {
            // Returns the help calls the service has received, in the order it received them.
            return new JSONObject(http("/stub/data", null)).getJSONArray("helps");
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers, wait lambdas included, need not
            // handle a checked exception.
            throw new AssertionError(e);
        }
    }
}
