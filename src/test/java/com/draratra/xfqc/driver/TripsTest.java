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
import android.content.Intent;
import android.view.View;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CarPoolingInfoActivity;
import com.draratra.xfqc.driver.activity.DrivingActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.MeterActivity;
import com.draratra.xfqc.driver.activity.MeterInfoActivity;
import com.draratra.xfqc.driver.activity.TaxiInfoActivity;
import com.draratra.xfqc.driver.activity.TaxiMeterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Trips from their screens, as a driver runs them against the service: pickup, boarding, fare, payment. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private MainActivity main;
    private String id;

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    /** Driver 2, of the given type (allow_order), on duty, grabs a passenger's order: its trip screen, open. */
    private <T extends Activity> T grab(Class<T> screen, String allow, String more) throws Exception {
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        drivers.getJSONObject(1).put("allow_order", allow).put("order_types", "1,2,3");
        http("/stub/data", "{drivers:" + drivers + "}");
        main = onDuty();
        id = order("天府广场", more);
        await(() -> main.findViewById(R.id.include_rl).isShown());
        tap(main.findViewById(R.id.ll_grab));
        return open(screen, awaitNext(screen));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the caller starts for a result, once started (screens started without one are passed over). */
    private static IntentForResult next(Activity caller) throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        await(() -> (next[0] = shadowOf(caller).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /** Opens the screen the caller started for a result, taps one of its buttons and hands its result back. */
    private static Activity answer(Activity caller, int button) throws Exception {
        IntentForResult asked = next(caller);
        Activity dialog = open(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
                asked.intent);
        tap(dialog.findViewById(button));
        shadowOf(caller).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    private String state(String key) {
        return data(id).optString(key);
    }

    private static void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    @Test
    public void aTaxiReservationIsConfirmedDrivenMeteredSettledAndPaidInCash() throws Exception {
        TaxiInfoActivity info = grab(TaxiInfoActivity.class, "1", ",o_type:'1',subscribeTime:'2030-01-01 08:00:00'");
        await(() -> "3".equals(state("status")) && !shown(info, R.id.btn_arrive) && shown(info, R.id.btn_already));
        tap(info.findViewById(R.id.btn_already)); // confirm the reservation
        await(() -> shown(info, R.id.btn_arrive));
        assertEquals("1", state("yyStatus"));
        tap(info.findViewById(R.id.btn_arrive));
        toast("已通知乘客您已到达上车点");
        tap(info.findViewById(R.id.btn_already)); // the passenger on board
        await(() -> shown(info, R.id.ib_emergency_help));
        assertEquals("1", state("p_status"));
        tap(info.findViewById(R.id.btn_already));
        IntentForResult metering = next(info);
        assertEquals(1059, metering.requestCode);
        TaxiMeterActivity meter = open(TaxiMeterActivity.class, metering.intent);
        type(meter, R.id.et_car_fare, "35.5");
        tap(meter.findViewById(R.id.btn_already));
        answer(meter, R.id.btn_content_confirm);
        await(meter::isFinishing);
        assertEquals("35.50", state("money"));
        TaxiMeterActivity again = open(TaxiMeterActivity.class, metering.intent); // back on the meter: the fare given
        await(() -> "35.50".equals(String.valueOf(again.fareInput.getHint())));
        tap(again.findViewById(R.id.btn_already));
        assertEquals(1060, shadowOf(again).getResultCode());
        shadowOf(info).receiveResult(metering.intent, 1060, null);
        toast("行程结束，待乘客支付35.50元");
        await(() -> shown(info, R.id.ll_cash) && "待支付".equals(text(info, R.id.tv_title)));
        assertEquals("2/5", state("p_status") + "/" + state("status"));
        assertTrue(text(info, R.id.tv_money).startsWith("35.50"));
        tap(info.findViewById(R.id.ll_cash));
        answer(info, R.id.btn_content_confirm);
        await(() -> "已完成".equals(text(info, R.id.tv_title)) && !shown(info, R.id.ll_cash));
        assertEquals("6/现金", state("status") + "/" + state("payStatus"));
        assertTrue(!shown(info, R.id.btn_already)); // nothing left to do on the trip
    }

    @Test
    public void anExpressTripIsMeteredFromTheTraceThenPaidInCash() throws Exception {
        ExpressBusInfoActivity express = grab(ExpressBusInfoActivity.class, "2", "");
        await(() -> "去接乘客（实时单）".equals(text(express, R.id.tv_title)));
        tap(express.findViewById(R.id.btn_already)); // no satellites heard yet
        assertEquals("3/0", state("status") + "/" + state("p_status"));
        StubService.GpsStatusAllowed.satellites();
        tap(express.findViewById(R.id.btn_already));
        await(() -> "去送乘客（实时单）".equals(text(express, R.id.tv_title)));
        fix(30.61, 104.0);
        fix(30.65, 104.0); // 4.45 km
        await(() -> express.findViewById(R.id.tv_distance) != null && "（4.45公里）".equals(text(express, R.id.tv_distance)), 20);
        assertEquals("9.00元/2.90元", text(express, R.id.tv_start_money) + "/" + text(express, R.id.tv_distance_money));
        double time = Double.parseDouble(text(express, R.id.tv_time_money).replace("元", ""));
        assertEquals(11.90 + time, Double.parseDouble(text(express, R.id.tv_all_money1) + text(express, R.id.tv_all_money2)),
                0.001);
        tap(express.findViewById(R.id.ll_meter)); // the meter: its fare rule
        MeterInfoActivity rule = open(MeterInfoActivity.class, awaitNext(MeterInfoActivity.class));
        await(() -> "起步价9元".equals(text(rule, R.id.tv_start_money)));
        assertEquals("远途费（N*￥1/公里）（12公里以上）", text(rule, R.id.tv_all_long));

        tap(express.findViewById(R.id.btn_already)); // arrived
        IntentForResult fare = next(express);
        assertEquals(1057, fare.requestCode);
        MeterActivity meter = open(MeterActivity.class, fare.intent);
        assertEquals("2/5", state("p_status") + "/" + state("status"));
        assertEquals(state("money"), text(meter, R.id.tv_all_money));
        assertEquals("里程数（4.45公里）", text(meter, R.id.tv_distance));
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
        answer(pool, R.id.btn_content_cancel);
        await(() -> "完成订单".equals(text(pool, R.id.btn_already)) && shown(pool, R.id.ll_cash));
        assertEquals("2/5/30.00", state("p_status") + "/" + state("status") + "/" + state("money"));
        tap(pool.findViewById(R.id.ll_cash));
        answer(pool, R.id.btn_content_confirm);
        toast("已转为现金收款");
        await(() -> !shown(pool, R.id.ll_cash));
        assertEquals("6/现金", state("status") + "/" + state("payStatus"));
    }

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
        await(() -> driving.findViewById(R.id.tv_distance) != null && "（15.57公里）".equals(text(driving, R.id.tv_distance)), 20);
        assertEquals("30.00元/16.71元", text(driving, R.id.tv_start_money) + "/" + text(driving, R.id.tv_distance_money));
        tap(driving.findViewById(R.id.btn_already)); // arrived
        IntentForResult fare = next(driving);
        assertEquals(0x421, fare.requestCode);
        MeterActivity meter = open(MeterActivity.class, fare.intent);
        assertEquals(state("money"), text(meter, R.id.tv_all_money));
        assertEquals(View.GONE, meter.findViewById(R.id.ll_tip).getVisibility()); // no tip
        tap(meter.findViewById(R.id.btn_already));
        toast("乘客已支付" + state("money") + "元");
        assertEquals(0x422, shadowOf(meter).getResultCode());
        shadowOf(driving).receiveResult(fare.intent, 0x422, null);
        await(() -> "完成订单".equals(text(driving, R.id.btn_already)));
        assertEquals("6/线上支付", state("status") + "/" + state("payStatus"));
        tap(driving.findViewById(R.id.btn_already));
        assertTrue(driving.isFinishing());
    }
}
