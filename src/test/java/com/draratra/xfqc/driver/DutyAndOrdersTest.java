/*
 * Exercises the main screen of a driver on duty while the push service runs. It covers going on
 * and off duty, location reports, carrying passengers, and the order panel that pushed orders
 * open, where the driver grabs, refuses, closes or lets an order time out. StubService endpoints
 * create orders and push cancellations, changes, notices and assignments; publish sends raw
 * pushes; session logs a driver in from elsewhere. Outcomes are read from the panel's views,
 * toasts, started activities, notifications, local tables and the service's driver and order
 * records, and a separate broker client counts keepalives.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.data;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.driver;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.linked;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.main;
import static com.draratra.xfqc.driver.StubService.onDuty;
import static com.draratra.xfqc.driver.StubService.order;
import static com.draratra.xfqc.driver.StubService.publish;
import static com.draratra.xfqc.driver.StubService.session;
import static com.draratra.xfqc.driver.StubService.stopPushService;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CancelOrderDialog;
import com.draratra.xfqc.driver.activity.ConfirmCancelDialog;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.FaceActivity;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.TransparencyDialog;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.service.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Duty, location, order dispatch and the service's pushes, on the main screen with the push service running. */
@RunWith(RobolectricTestRunner.class)
public class DutyAndOrdersTest {

    /**
     * The app's "line" preferences, whose count the route button sets to 1 when the driver takes
     * passengers.
     */
    private final SharedPreferences line = RuntimeEnvironment.getApplication().getSharedPreferences("line", 0);
    private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    /**
     * True once the order panel is visible with this start place. Waiting on it therefore also
     * skips a panel that still shows an earlier order.
     */
    private static boolean shows(MainActivity main, String from) {
        return main.findViewById(R.id.include_rl).isShown() && from.equals(panel(main, R.id.tv_startPlace));
    }

    /** A text of the order panel. */
    private static String panel(MainActivity main, int id) {
        return ((TextView) main.findViewById(R.id.include_rl).findViewById(id)).getText().toString();
    }

    private static boolean closed(MainActivity main) {
        return !main.findViewById(R.id.include_rl).isShown();
    }

    /**
     * Waits until the latest toast has exactly this text.
     */
    private static void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTaxiGoesOnDutyReportsItsFixesLoadsAndGoesOff() throws Exception {
        // main logs in and opens the main screen, still off duty.
        MainActivity main = main("13800000001", "123456");
        tap(main.findViewById(R.id.rl_circle));
        toast("上班成功");
        assertEquals("听单中", text(main, R.id.tv_circle));
        // On the service's record, work "0" is on duty and "1" is off.
        assertEquals("0", driver(0).getString("work"));
        fix(30.6, 104.0);
        // The location reaches the driver's record as lat and lon.
        await(() -> "30.6,104.0".equals(driver(0).optString("lat") + "," + driver(0).optString("lon")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_internet).getVisibility()); // the push service not yet joined
        // After linked, the offline notice goes away following the next location.
        linked();
        fix(30.61, 104.0);
        await(() -> main.findViewById(R.id.tv_internet).getVisibility() == View.GONE);
        tap(main.findViewById(R.id.rl_route));
        // The route button toggles carrying: the circle text changes, the line count becomes 1 and
        // the service's workst becomes 1.
        await(() -> "载客中".equals(text(main, R.id.tv_circle)) && "1".equals(line.getString("count", "")));
        assertEquals("1", driver(0).getString("workst"));
        tap(main.findViewById(R.id.rl_route));
        await(() -> "听单中".equals(text(main, R.id.tv_circle)));
        String waiting = order("昭觉寺", ",o_type:'1',startLat:'30.62',startLon:'104.01'"); // within the driver's 5 km
        await(() -> shows(main, "昭觉寺"));
        tap(main.findViewById(R.id.rl_route)); // 载 with a new order on the panel: refused before any request
        assertEquals("请先处理新订单", ShadowToast.getTextOfLatestToast());
        // Gives any request time to reach the service before checking that workst did not change.
        Thread.sleep(1000);
        assertEquals("0", driver(0).getString("workst"));
        assertEquals("听单中", text(main, R.id.tv_circle));
        // Cancelling the order at the service withdraws it from the panel.
        http("/stub/cancel?id=" + waiting, null);
        await(() -> closed(main));
        tap(main.findViewById(R.id.rl_work));
        toast("下班成功");
        // Going off duty hides the off-duty button.
        assertEquals(View.GONE, main.findViewById(R.id.rl_work).getVisibility());
        assertEquals("1", driver(0).getString("work"));
    }

    @Test
    public void theFirstDriverToGrabGetsTheOrderAndCannotGoOffDutyWithIt() throws Exception {
        MainActivity main = onDuty();
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        // Puts the first driver on duty at 30.66,104.07, with allow_order 2 and order_types 1,
        // before its session grabs the order.
        drivers.getJSONObject(0).put("allow_order", "2").put("work", "0").put("lat", "30.66").put("lon", "104.07");
        drivers.getJSONObject(0).put("order_types", "1");
        http("/stub/data", "{drivers:" + drivers + "}");
        // Logs driver 13800000001 in and returns the query string its grab carries.
        String other = session("13800000001", "123456");
        String lost = order("天府广场", ",thank_tip:'5.00',remark:'带宠物'");
        await(() -> shows(main, "天府广场"));
        // The panel shows the service's distance for driver 2, in km.
        assertEquals("距离" + new JSONObject(data(lost).getString("distances")).getString("2") + "公里",
                panel(main, R.id.tv_distance));
        assertEquals("小费5.00元", panel(main, R.id.tv_number));
        assertEquals("备注：带宠物", panel(main, R.id.tv_remark));
        // The other driver grabs first, through the service's grab endpoint.
        http("/xxx/index.php/sectiondr_v_1/order/grab?order_id=" + lost + "&" + other, "");
        tap(main.findViewById(R.id.ll_grab));
        // The tap on grab now loses, with a toast, and the panel closes.
        toast("订单已被抢");
        await(() -> closed(main));

        String won = order("火车北站", "");
        await(() -> shows(main, "火车北站"));
        tap(main.findViewById(R.id.ll_grab));
        Intent trip = awaitNext(ExpressBusInfoActivity.class);
        assertEquals(won, ((Order) trip.getSerializableExtra("order")).getId());
        // The won order is now held by driver 2, with status 3.
        assertEquals("2/3", data(won).getString("d_id") + "/" + data(won).getString("status"));
        await(() -> closed(main));
        tap(main.findViewById(R.id.rl_work));
        // A held order blocks going off duty.
        toast("您有未完成的订单，不能下班");
        assertEquals("0", driver(1).getString("work"));

        Robolectric.buildActivity(MainActivity.class).setup(); // the app started again reopens the trip
        assertEquals(won, ((Order) awaitNext(ExpressBusInfoActivity.class).getSerializableExtra("order")).getId());
    }

    @Test
    public void refusedClosedAndSvipRefusedOrdersGiveWayToTheNext() throws Exception {
        MainActivity main = onDuty();
        String first = order("天府广场", "");
        order("火车北站", ",svip_type:'1'");
        await(() -> shows(main, "天府广场"));
        // An order still on the panel blocks going off duty.
        tap(main.findViewById(R.id.rl_work));
        assertEquals("您有订单未接，不能下班", ShadowToast.getTextOfLatestToast());
        tap(main.findViewById(R.id.ll_check_map));
        await(() -> ((MapView) main.findViewById(R.id.mapview)).getMap().getOverlays().size() == 3); // car, start, route
        tap(main.findViewById(R.id.ll_back_order));
        // Refusing asks for a reason through TransparencyDialog, which is started for a result.
        tap(main.findViewById(R.id.rl_quit));
        IntentForResult asking = shadowOf(main).getNextStartedActivityForResult();
        TransparencyDialog reasons = Robolectric.buildActivity(TransparencyDialog.class, asking.intent).setup().get();
        ((RadioGroup) reasons.findViewById(R.id.radioGroup)).check(R.id.radio1);
        tap(reasons.findViewById(R.id.btn_content_confirm));
        // Hands the dialog's result code and intent back to the main screen.
        shadowOf(main).receiveResult(asking.intent, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        await(() -> shows(main, "火车北站"));
        // The refusal is recorded with the driver id and the chosen reason, and the queued SVIP
        // order comes up next.
        assertEquals("{\"d_id\":\"2\",\"reason\":\"汽车出现故障\"}", data(first).getJSONArray("refused").getString(0));

        // The SVIP refuse button closes the panel and records a refusal for driver 2 on the next
        // order id.
        tap(main.findViewById(R.id.rl_svip));
        await(() -> closed(main));
        assertEquals("2", data("" + (Integer.parseInt(first) + 1)).getJSONArray("refused").getJSONObject(0).getString("d_id"));

        // A mode 2 order has no refuse button; it is closed instead, which leaves no refusal on
        // record.
        String closing = order("宽窄巷子", ",mode:'2'");
        await(() -> shows(main, "宽窄巷子"));
        assertFalse(main.findViewById(R.id.rl_quit).isShown());
        tap(main.findViewById(R.id.rl_close));
        assertTrue(closed(main));
        assertEquals("[]", data(closing).getJSONArray("refused").toString());
    }

    @Test
    public void anOrderLeftUnansweredIsRefusedAfterAMinuteOrGrabbedWhenAutoGrabIsOn() throws Exception {
        MainActivity main = onDuty();
        String old = order("天府广场", "");
        await(() -> shows(main, "天府广场"));
        await(() -> data(old).optJSONArray("refused").length() > 0, 80); // shown again after its countdowns, a minute on
        assertEquals("长时间未接", data(old).getJSONArray("refused").getJSONObject(0).getString("reason"));
        // Turns auto-grab on, so the next order is taken without a tap and its trip opens.
        main.getSharedPreferences("setting", 0).edit().putBoolean("isAuto", true).commit();
        String auto = order("火车北站", "");
        await(() -> "2".equals(data(auto).optString("d_id")), 30);
        assertEquals(auto, ((Order) awaitNext(ExpressBusInfoActivity.class).getSerializableExtra("order")).getId());
    }

    @Test
    public void thePassengersChangesCancelsAndRequestsReachThePanelAndTheTrip() throws Exception {
        MainActivity main = onDuty();
        String shown = order("天府广场", "");
        await(() -> shows(main, "天府广场"));
        // Pushes a new, URL-encoded remark, which the panel shows for the same order.
        http("/stub/change?id=" + shown + "&remark=%E5%A4%9A%E5%B8%A6%E8%A1%8C%E6%9D%8E", null);
        await(() -> shows(main, "天府广场") && "备注：多带行李".equals(panel(main, R.id.tv_remark)));
        assertFalse(main.findViewById(R.id.include_rl).findViewById(R.id.tv_number).isShown()); // no tip
        http("/stub/cancel?id=" + shown, null);
        // A cancelled order first shows the cancellation on the panel, then the panel closes.
        await(() -> "订单已取消".equals(panel(main, R.id.tv_distance)));
        await(() -> closed(main));

        String held = order("火车北站", "");
        await(() -> shows(main, "火车北站"));
        tap(main.findViewById(R.id.ll_grab));
        awaitNext(ExpressBusInfoActivity.class);
        // The passenger asks to cancel twice: declining leaves status 3, and confirming sets it to
        // 0.
        for (int button : new int[]{R.id.btn_content_cancel, R.id.btn_content_confirm}) {
            http("/stub/cancel_request?id=" + held + "&message=%E8%A1%8C%E7%A8%8B%E6%9C%89%E5%8F%98", null);
            ConfirmCancelDialog asking = Robolectric.buildActivity(ConfirmCancelDialog.class,
                    awaitNext(ConfirmCancelDialog.class)).setup().get();
            assertEquals("取消原因：行程有变", text(asking, R.id.tv_reason));
            tap(asking.findViewById(button));
            await(asking::isFinishing);
            assertEquals(button == R.id.btn_content_cancel ? "3" : "0", data(held).getString("status"));
        }

        String cancelled = order("宽窄巷子", "");
        await(() -> shows(main, "宽窄巷子"));
        tap(main.findViewById(R.id.ll_grab));
        awaitNext(ExpressBusInfoActivity.class);
        await(() -> closed(main));
        http("/stub/cancel?id=" + cancelled, null);
        // Cancelling an order that has already been grabbed opens CancelOrderDialog with the
        // passenger's message.
        assertEquals("乘客已取消订单", awaitNext(CancelOrderDialog.class).getStringExtra("msg"));
    }

    @Test
    public void noticesAssignmentsAndALoginElsewhereReachTheDriver() throws Exception {
        MainActivity main = onDuty();
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        // Changes driver 2's range at the service; the wait below sees it arrive in the
        // preferences after the notice.
        drivers.getJSONObject(1).put("range", "8");
        http("/stub/data", "{drivers:" + drivers + "}");
        http("/stub/notice?message=%E6%9C%BA%E5%9C%BA%E5%B0%81%E8%B7%AF&link=", null);
        await(() -> "8".equals(user.getString("range", ""))); // the notice's refresh
        // The notice is also stored in the local info table, with type 100.
        Cursor info = new DatabaseHelper(main).getReadableDatabase().rawQuery("select type, content from info", null);
        assertTrue(info.moveToFirst());
        assertEquals("100 机场封路", info.getInt(0) + " " + info.getString(1));
        info.close();

        // Assigning order 103 to driver 2 posts a notification with the reminder title checked
        // below.
        http("/stub/assign?id=103&d_id=2", null);
        NotificationManager notices = (NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notices).size() > 0 && "区间拼车提醒您".equals(shadowOf(notices).getAllNotifications()
                .get(shadowOf(notices).size() - 1).extras.getString("android.title")));

        // Logging driver 2 in elsewhere makes this app end its session.
        session("13800000002", "654321");
        assertEquals("您的账号已在其他设备登录，如非本人操作请修改密码", awaitNext(CancelOrderDialog.class).getStringExtra("msg"));
        assertTrue(awaitNext(LoginActivity.class).getBooleanExtra("isRemoteLogin", false)); // opened just before
        assertTrue(main.isFinishing());
        // The token is removed from the user preferences.
        assertNull(user.getString("token", null));
    }

    @Test
    public void aPushWithAMissingFieldLeavesThePushServiceWorking() throws Exception {
        MainActivity main = onDuty();
        publish("/xfzc/driver/2", "{type:'7',id:'900'}"); // no places
        // Time for the push to be handled before checking that orders still arrive.
        Thread.sleep(500);
        // Links again and checks that an ordinary order still reaches the panel.
        linked();
        order("天府广场", "");
        await(() -> shows(main, "天府广场"));
    }

    @Test
    public void aHistoryRowDialsThePassengerOfAnOrderStillOpen() throws Exception {
        MainActivity main = main("13800000002", "654321");
        tap(main.findViewById(R.id.tv_me));
        // The first page behind the me tab holds the order history list.
        ListView orders = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter()).getItem(0)
                .getView().findViewById(R.id.listView);
        await(() -> orders.getCount() == 5); // two headers, 103 (unpaid), 102 (finished), the footer
        // Row 3 is order 102, which is finished: dialing is refused with a toast.
        orders.getAdapter().getView(3, null, orders).findViewById(R.id.ll_phone).performClick();
        assertEquals("订单已完成，如需联系乘客请拨打客服热线", ShadowToast.getTextOfLatestToast());
        // Row 2 is order 103, still unpaid: it opens the dialer on the passenger's number.
        orders.getAdapter().getView(2, null, orders).findViewById(R.id.ll_phone).performClick();
        Intent[] dial = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled.
        await(() -> (dial[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL + " tel:13900000000", dial[0].getAction() + " " + dial[0].getDataString());
    }

    @Test
    public void aFaceCheckedDriverGoesOnDutyAndThePushServiceKeepsAliveEveryHalfMinute() throws Exception {
        MainActivity main = main("13800000002", "654321");
        // With face checks on, going on duty first asks FaceActivity for a match.
        main.getSharedPreferences("setting", 0).edit().putBoolean("face", true).putBoolean("face_login", true).commit();
        tap(main.findViewById(R.id.rl_circle));
        IntentForResult face = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FaceActivity.class.getName() + " work 1068", face.intent.getComponent().getClassName() + " "
                + face.intent.getStringExtra("type") + " " + face.requestCode);
        shadowOf(main).receiveResult(face.intent, 1069, null); // as FaceActivity answers a face that matches
        toast("上班成功");
        fix(30.6, 104.0);
        linked();
        // A second MQTT client on the broker named by xfqc.broker counts messages on the keepalive
        // topic.
        MqttClient listener = new MqttClient("tcp://" + System.getProperty("xfqc.broker"), "listener", new MemoryPersistence());
        listener.connect();
        AtomicInteger keepalives = new AtomicInteger();
        listener.subscribe("keepalive", (topic, message) -> keepalives.incrementAndGet());
        publish("/xfzc/driver/2", "{type:'3',date:'2024-05-01 08:00:00',message:'活动通知',link:''}"); // no envelope
        // Advances the main looper by a minute of virtual time; at one keepalive each half minute,
        // that makes 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Real time for the sent messages to reach the listener before they are counted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, keepalives.get());
        stopPushService(); // ended, the service leaves the broker and sends no more
        await(() -> !MqttService.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(1000);
        // No keepalive arrives in the minute after the service stopped.
        assertEquals(2, keepalives.get());
        listener.disconnect();
        assertEquals("上班成功", ShadowToast.getTextOfLatestToast()); // no envelope was asked for
    }
}
