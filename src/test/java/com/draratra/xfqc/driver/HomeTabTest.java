/*
 * Drives the driver app's home tab and the screens reached from it under Robolectric, against the
 * stub service that is started before each test. Each test opens the main screen as a driver, or
 * first seeds the stub's data through http, then taps views. It waits with await for the UI or the
 * stub's records to change, and picks up each screen a tap launches with awaitNext. The private
 * helpers turn a pager index into its page view, open the next launched screen, and fetch what a
 * WebActivity would show by replaying its last URL and headers over HttpURLConnection.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.driver;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.linked;
import static com.draratra.xfqc.driver.StubService.main;
import static com.draratra.xfqc.driver.StubService.onDuty;
import static com.draratra.xfqc.driver.StubService.order;
import static com.draratra.xfqc.driver.StubService.subscribed;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.AllLineActivity;
import com.draratra.xfqc.driver.activity.ChatActivity;
import com.draratra.xfqc.driver.activity.CollectionActivity;
import com.draratra.xfqc.driver.activity.ContactActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.GPSDialog;
import com.draratra.xfqc.driver.activity.HeatMapActvity;
import com.draratra.xfqc.driver.activity.InformActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.NavigationActivity;
import com.draratra.xfqc.driver.activity.QueueActivity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.activity.ShareActivity;
import com.draratra.xfqc.driver.activity.TrafficActivity;
import com.draratra.xfqc.driver.activity.WebActivity;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.view.SlideShowView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Scanner;

/** The home tab, lines, queue, chat, shares, heat map, traffic, web pages and the small dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void startService() throws Exception {
        // Runs before every test, so each test begins against a freshly started stub service.
        StubService.start();
    }

    /** The view of one of the main screen's pages (0 orders, 1 home, 2 more). */
    private static View page(MainActivity main, int page) {
        // Goes from the pager through its FragmentPagerAdapter to the fragment at that index and
        // returns the fragment's root view, so tests can look up views page by page.
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter()).getItem(page).getView();
    }

    private static String textIn(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // awaitNext waits for the intent that launched the given screen, and the screen is then
        // built from that same intent, so it gets the extras the app put in.
        return Robolectric.buildActivity(screen, awaitNext(screen)).setup().get();
    }

    /** What a WebActivity shows: the page at its URL, asked for with the headers the screen sends. */
    private static String web(Intent intent) throws Exception {
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView view = shadowOf((WebView) screen.findViewById(R.id.webView1));
        // Replays the WebView's last loaded URL with a plain connection, because the shadow
        // WebView records what was asked for but renders nothing.
        HttpURLConnection c = (HttpURLConnection) new URL(view.getLastLoadedUrl()).openConnection();
        // The header map is null when the screen loaded its URL without extra headers, so copying
        // is skipped then.
        if (view.getLastAdditionalHttpHeaders() != null) {
            view.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would make next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    private static JSONArray list(String key) {
        try {
            // Reads the stub's data document and pulls out one named array; any failure becomes an
            // AssertionError, so await conditions can call this without declaring checked
            // exceptions.
            return new JSONObject(http("/stub/data", null)).getJSONArray(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCarpoolDriverQueuesOnItsLineCountsPassengersAndSwitchesLines() throws Exception {
        // Driver 13800000003 is the carpool case: its home page shows a from/to line instead of
        // taxi figures.
        MainActivity main = main("13800000003", "112233");
        View home = page(main, 1);
        await(() -> "成都 德阳 您已下班".equals(textIn(home, R.id.tv_startPlace) + " " + textIn(home, R.id.tv_endPlace) + " "
                + textIn(home, R.id.tv_degree)));
        // The line type from the login lands in the "line" preferences, where "1" marks a carpool
        // line.
        assertEquals("1", main.getSharedPreferences("line", 0).getString("circuit_type", ""));
        SlideShowView slides = home.findViewById(R.id.slideshowView);
        await(() -> slides.isShown() && slides.getChildCount() == 3);
        // A location fix is set before going on duty so that the queue has a position for this
        // car.
        fix(30.6, 104.0);
        linked();
        tap(main.findViewById(R.id.rl_circle));
        // The counter text proves the stub now has this car queued, one car in all.
        await(() -> "您正在接单中(当前共1辆车)".equals(textIn(home, R.id.tv_degree)));

        tap(home.findViewById(R.id.btn_queue));
        QueueActivity queue = open(QueueActivity.class);
        ListView cars = queue.findViewById(R.id.listView);
        await(() -> cars.getCount() == 1);
        assertEquals("1. 川A24680 王师傅", ((TextView) cars.getAdapter().getView(0, null, cars).findViewById(R.id.tv_content))
                .getText().toString());
        // Taps the work toggle again to go off duty; the stub's record for driver 2 then reads
        // work "1", and a fresh queue screen shows its empty-state image.
        tap(main.findViewById(R.id.rl_work));
        await(() -> "1".equals(driver(2).optString("work")));
        QueueActivity empty = Robolectric.buildActivity(QueueActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.iv_ondata).isShown());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.ll_all_line));
        AllLineActivity lines = open(AllLineActivity.class);
        ListView all = lines.findViewById(R.id.listView);
        await(() -> all.getCount() == 2);
        shadowOf(all).performItemClick(1);
        await(() -> "眉山".equals(textIn(home, R.id.tv_endPlace)) && home.findViewById(R.id.ll_number).isShown());
        assertEquals("2", driver(2).getString("line_id"));
        assertFalse(home.findViewById(R.id.ll_queue).isShown());

        // Each plus tap raises the seat count by one, from 3 up to the limit of 6, and each value
        // is awaited before the next tap.
        for (String number : new String[]{"3", "4", "5", "6"}) {
            tap(home.findViewById(R.id.iv_plus));
            await(() -> number.equals(textIn(home, R.id.tv_number)));
        }
        assertEquals("6", driver(2).getString("number"));
        // A seventh seat is refused with a toast, and the count stays at 6.
        tap(home.findViewById(R.id.iv_plus));
        assertEquals("载客数最多为6人!", ShadowToast.getTextOfLatestToast());
        // The swerve control swaps the two ends of the line, and the stub records direction "1".
        tap(home.findViewById(R.id.ll_swerve));
        await(() -> "眉山".equals(textIn(home, R.id.tv_startPlace)) && "成都".equals(textIn(home, R.id.tv_endPlace)));
        assertEquals("1", driver(2).getString("direction"));
    }

    @Test
    public void aTaxiDriversDayFiguresOrderSettingsAndLinks() throws Exception {
        JSONArray orders = list("orders");
        // Copies the first order through its JSON text, so the copy is a separate object, then
        // dates it today so it counts in today's figures along with its distance and discount.
        orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", "201").put("distance", "3.5")
                .put("discount", "2").put("time", LocalDate.now() + " 08:00:00"));
        JSONArray drivers = list("drivers");
        // distance_mode "1" on the driver record should reach the "setting" preferences after
        // login.
        drivers.getJSONObject(0).put("distance_mode", "1");
        // Posting a JSON body to the data endpoint replaces the stub's orders and drivers with the
        // edited arrays.
        http("/stub/data", "{orders:" + orders + ",drivers:" + drivers + "}");
        MainActivity main = main("13800000001", "123456");
        View home = page(main, 1);
        await(() -> "今日已抢 1 单 流水 12.00 元 成交率 100%".equals(textIn(home, R.id.tv_order) + " "
                + textIn(home, R.id.tv_money) + " " + textIn(home, R.id.tv_deal)));
        assertEquals("行驶里程：3.5公里 优惠金额：2.00元", textIn(home, R.id.tv_mileage) + " " + textIn(home, R.id.tv_preference));
        // The default here is 0 and on the later check it is 1, so each wait passes only once the
        // expected value has actually been written.
        await(() -> main.getSharedPreferences("setting", 0).getInt("distance_mode", 0) == 1);
        drivers = list("drivers");
        drivers.getJSONObject(0).put("distance_mode", "0");
        http("/stub/data", "{drivers:" + drivers + "}");
        // A broadcast with this action makes the main screen fetch the driver settings again, and
        // this time it reads the changed distance_mode of 0.
        main.sendBroadcast(new Intent("com.draratra.driver.settingrefresh")); // as saved preferences send it
        await(() -> main.getSharedPreferences("setting", 0).getInt("distance_mode", 1) == 0);

        String[][] links = {{"tv_jingsai", "本月完成订单最多的师傅"}, {"tv_miji", "高峰时段"}, {"tv_zixun", "订单偏好"}};
        for (String[] link : links) {
            // Resolves each view id from its resource name, so one loop can cover the three links.
            tap(home.findViewById(main.getResources().getIdentifier(link[0], "id", main.getPackageName())));
            String page = web(awaitNext(WebActivity.class));
            // The page text is the failure message, so a miss shows what was served.
            assertTrue(page, page.contains(link[1]));
        }
    }

    @Test
    public void noticesAndReservationRemindersListOnTheHomeTab() throws Exception {
        // onDuty yields a main screen already working, whose home page lists notices.
        MainActivity main = onDuty();
        ListView infos = page(main, 1).findViewById(R.id.listView);
        // Each notice call pushes one notice; the first carries an empty link and the second
        // carries a link to a page on the stub service.
        http("/stub/notice?message=%E6%97%A7%E9%80%9A%E7%9F%A5&link=", null);
        String link = System.getProperty("xfqc.service") + "/sectiondr_v_1/active/zixun";
        http("/stub/notice?message=%E6%96%B0%E9%80%9A%E7%9F%A5&link=" + link, null);
        await(() -> infos.getCount() == 4); // two headers, newest first
        assertEquals("新通知 旧通知", textIn(infos.getAdapter().getView(2, null, infos), R.id.tv_content) + " "
                + textIn(infos.getAdapter().getView(3, null, infos), R.id.tv_content));
        // Position 1 is the header that holds the reminders list and is disabled; position 0 is
        // the other header, and the notices follow from position 2.
        assertFalse(infos.getAdapter().isEnabled(1)); // the reminders' header takes no tap
        // Opens the newest notice, whose detail screen leads on to the link it carried.
        infos.performItemClick(null, 2, 0);
        InformActivity inform = open(InformActivity.class);
        assertEquals("新通知", text(inform, R.id.tv_content));
        tap(inform.findViewById(R.id.ll_inform));
        assertEquals(link, awaitNext(WebActivity.class).getStringExtra("url"));
        // The delete icon on the older notice removes it at once, leaving the two headers and one
        // notice.
        infos.getAdapter().getView(3, null, infos).findViewById(R.id.iv_delect).performClick();
        assertEquals(3, infos.getCount());

        // Books an order for tomorrow at 08:00, assigns it to driver 2, then asks the stub to send
        // a reminder for it.
        String booked = order("火车北站", ",subscribeTime:'" + LocalDate.now().plusDays(1) + " 08:00:00'");
        http("/stub/assign?id=" + booked + "&d_id=2", null);
        http("/stub/remind?id=" + booked, null);
        // The reminders are a list nested inside the header view at position 1.
        ListView reminders = infos.getAdapter().getView(1, null, infos).findViewById(R.id.listView);
        await(() -> reminders.getCount() == 1);
        reminders.performItemClick(null, 0, 0);
        // Tapping the reminder opens the order's details, carrying the order object with the
        // booked id.
        assertEquals(booked, ((Order) awaitNext(ExpressBusInfoActivity.class).getSerializableExtra("order")).getId());
        main.sendBroadcast(new Intent("com.draratra.driver.delectyywarn").putExtra("id", booked)); // as the history does
        // After the removal broadcast for that id, the reminders list is empty.
        await(() -> reminders.getCount() == 0);
    }

    @Test
    public void chatLinesGoToThePassengerAndComeBack() throws Exception {
        MainActivity main = onDuty();
        // The stub sends a chat line for order 103 before the chat screen is opened.
        http("/stub/chat?id=103&content=%E6%88%91%E5%9C%A8%E9%97%A8%E5%8F%A3", null); // 我在门口
        ChatActivity chat = open(ChatActivity.class);
        ListView lines = chat.findViewById(R.id.listView);
        await(() -> lines.getCount() == 1);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                new Intent().putExtra("order", StubService.order("103", "5", "2", "1"))).setup().get();
        tap(contact.findViewById(R.id.btn_two));
        chat = open(ChatActivity.class);
        type(chat, R.id.et_content, "马上到");
        tap(chat.findViewById(R.id.btn_send));
        // Sending stores a second chat line on the stub, and this line goes from the driver's
        // phone to the passenger's phone.
        await(() -> list("chats").length() == 2);
        JSONObject line = list("chats").getJSONObject(1);
        assertEquals("13900000000 马上到 13800000002", line.getString("p_phone") + " " + line.getString("content") + " "
                + line.getString("d_phone"));
        assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getCount());
        // Chatting leaves the driver on duty: the work control still shows on the main screen.
        assertTrue(main.findViewById(R.id.rl_work).isShown());
    }

    @Test
    public void sharesReachTheCitysDriversAtMostTwiceAnHour() throws Exception {
        MainActivity main = onDuty();
        // The main screen must be subscribed to the city's driver topic before sharing, or the
        // driver would not receive its own share.
        await(() -> subscribed("/xfzc/driver/75"));
        tap(main.findViewById(R.id.tv_share));
        ShareActivity share = open(ShareActivity.class);
        tap(share.findViewById(R.id.btn_one));
        await(() -> main.findViewById(R.id.ll_inform).isShown()); // this driver is of the same type
        // The ready-made share from the first button comes back to this driver as a banner about
        // traffic.
        assertTrue(text(main, R.id.tv_inform).endsWith("附近，此段道路特别拥堵"));
        share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        type(share, R.id.et_content, "前方施工请绕行");
        tap(share.findViewById(R.id.btn_send));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        await(() -> list("shares").length() == 2);
        // The typed share goes out on the same city topic, and its content ends with the typed
        // text.
        assertEquals("/xfzc/driver/75", list("shares").getJSONObject(1).getString("topic"));
        assertTrue(list("shares").getJSONObject(1).getString("content").endsWith("的分享，前方施工请绕行"));
        share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // A third share in the hour is refused with a toast, and the share screen stays open.
        tap(share.findViewById(R.id.btn_two));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("每小时只能分享两次"));
        assertFalse(share.isFinishing());
    }

    @Test
    public void theHeatMapDrawsWhereOrdersStartedAndNothingWhenRefused() throws Exception {
        MainActivity main = main("13800000001", "123456");
        // A location fix is set before the heat map opens, so the map has a place to center on.
        fix(30.6, 104.0);
        HeatMapActvity heat = Robolectric.buildActivity(HeatMapActvity.class).setup().get();
        Object map = ((MapView) heat.findViewById(R.id.vw_map)).getMap();
        // The map's heatMap field is set only when the heat points arrive, and the stub's data
        // gives 3 of them.
        await(() -> ReflectionHelpers.getField(map, "heatMap") != null);
        assertEquals(3, ((Collection<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(map, "heatMap"), "data")).size());
        // An outdated token makes the service refuse the heat map request.
        main.getSharedPreferences("user", 0).edit().putString("token", "outdated").commit();
        HeatMapActvity refused = Robolectric.buildActivity(HeatMapActvity.class).setup().get();
        // Waits long enough for the refused request to answer, so the final check does not pass
        // just because nothing had come back yet.
        Thread.sleep(500);
        await(() -> true);
        assertNull(ReflectionHelpers.getField(((MapView) refused.findViewById(R.id.vw_map)).getMap(), "heatMap"));
    }

    @Test
    public void trafficWebPagesGpsDialogsAndTheNavigationChoice() throws Exception {
        MainActivity main = main("13800000001", "123456");
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        // Opening the traffic screen switches on the traffic layer of its map.
        assertTrue(ReflectionHelpers.getField(((MapView) traffic.findViewById(R.id.vw_map)).getMap(), "trafficEnabled"));
        tap(main.findViewById(R.id.tv_more));
        // The "more" page is index 2 of the pager, reached through the tv_more tab.
        View more = page(main, 2);
        String[][] pages = {{"iv_honor", "1. 张师傅 完成1单"}, {"iv_recommend", "邀请码：13800000001"},
                {"iv_message", "五一期间机场订单较多"}};
        for (String[] link : pages) {
            tap(more.findViewById(main.getResources().getIdentifier(link[0], "id", main.getPackageName())));
            String page = web(awaitNext(WebActivity.class));
            assertTrue(page, page.contains(link[1]));
        }
        CollectionActivity codes = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        tap(codes.findViewById(R.id.tv_course));
        // The collection screen's course link opens a page explaining scan-to-pay.
        assertTrue(web(awaitNext(WebActivity.class)).contains("乘客扫码即可付款"));

        GPSDialog gps = Robolectric.buildActivity(GPSDialog.class).setup().get();
        tap(gps.findViewById(R.id.btn_content_confirm));
        // Confirming the GPS dialog sends the user to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gps).getNextStartedActivity().getAction());
        // Each pair is a navigation button and the result code the screen must finish with after
        // that button is tapped.
        for (int[] choice : new int[][]{{R.id.btn_one, 1064}, {R.id.btn_two, 1065}}) {
            NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            tap(navigation.findViewById(choice[0]));
            assertEquals(choice[1], shadowOf(navigation).getResultCode());
        }
    }
}
