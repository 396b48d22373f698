/*
 * Opens every activity that the app's package declares and fails if any of them throws while
 * opening or is left with an empty content view. Each screen gets intent extras from a table keyed
 * by its simple class name. Setup that the screens read must come before the loop: the service, a
 * real login, a shared Order, the shared image view and the image selector config. The main screen
 * is built once from the login and reused. Failures are collected rather than thrown, so the
 * single assertion at the end names every broken screen at once, and a listed set of screens is
 * also drawn to PNG.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.screenshot;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.draratra.xfqc.driver.activity.HeadImageActivity;
import com.draratra.xfqc.driver.entity.Order;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every screen of the manifest opens with its layout, for the logged-in taxi driver; a few are drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        StubService.start();
        // login returns the intent that starts the main screen, or null when the login is refused;
        // a null would fail below when its component is read.
        Intent main = StubService.login("13800000001", "123456");
        // Built locally through StubService.order (id, status, progress, svip), not fetched from
        // the service; the same instance is passed to every screen that takes an order.
        Order order = StubService.order("101", "2", "0", "0");
        // The price rule reaches MeterTaxiActivity as one String extra; its keys are unquoted and
        // its times single-quoted, so the screen's parser must accept that form.
        String rule = "{start_price:8,start_mileage:2,price_per_minute:0.5,price_per_kilometer:1.9,"
                + "long_start_mileage:10,long_per_kilometer:2.8,morning_peak_time:'7:00-9:00',"
                + "evening_peak_time:'17:00-19:00',peak_price_per_kilometer:2.2,peak_price_per_minute:0.6,"
                + "day_start_time:'6:00',night_start_time:'23:00',night_price_per_kilometer:2.5}";
        // Each value array is flat name/value pairs: even indexes hold the extra's name, the next
        // index its value, so every array needs an even length.
        Map<String, Object[]> extras = new HashMap<>();
        // These eight screens take only the shared order under the key "order".
        for (String name : Arrays.asList("CancelOrderActivity", "CarPoolingInfoActivity", "ContactActivity",
                "DrivingActivity", "ExpressBusInfoActivity", "MeterInfoActivity", "TaxiInfoActivity",
                "TaxiMeterActivity")) {
            extras.put(name, new Object[] {"order", order});
        }
        extras.put("CancelOrderDialog", new Object[] {"msg", "乘客已取消订单", "btn", "知道了"});
        extras.put("CashActivity", new Object[] {"hint", "每日可提现一次"});
        extras.put("CashSucceedActivity", new Object[] {"money", "100", "type", "0", "user", "张师傅"});
        extras.put("ChatActivity", new Object[] {"phone", "13900000000"});
        extras.put("ConfirmCancelDialog", new Object[] {"start_addr", "天府广场", "end_addr", "春熙路",
                "messages", "行程有变", "id", "101"});
        extras.put("ConfirmDialog", new Object[] {"money", "12.00", "type", "1"});
        extras.put("FaceActivity", new Object[] {"type", "verify"});
        extras.put("ForceUpdateDialog", new Object[] {"content", "1. 修复已知问题", "url", "http://127.0.0.1/"});
        extras.put("HelpingActivity", new Object[] {"or_id", "101"});
        extras.put("InformActivity", new Object[] {"title", "通知", "time", "2024-05-01 08:00", "content",
                "五一期间机场订单较多", "link", ""});
        extras.put("MeterActivity", new Object[] {"money", "12.00", "start_price", "8.00", "lmileage", "3.5",
                "lengthCosts", "2.85", "time", "12", "tmoney", "1.15", "order", order, "isAllowCash", true});
        extras.put("MeterTaxiActivity", new Object[] {"price_rule", rule});
        // An ArrayList rather than the fixed list from Arrays.asList, so the value goes through
        // the Serializable branch of the loop below.
        extras.put("PlanActivity", new Object[] {"list", new ArrayList<>(Arrays.asList(order)), "type", "start"});
        extras.put("QRCodeDialog", new Object[] {"payPoolPath", "http://127.0.0.1/pay?id=101"});
        extras.put("ReceivingOrderDialogActivity", new Object[] {"order", order});
        extras.put("RedEnvelopeActivity", new Object[] {"redEnvelopeMoney", "5.00"});
        extras.put("RepasswordActivity", new Object[] {"phone", "13800000001"});
        extras.put("StartGuideActivity", new Object[] {"routePlanNode",
                new BNRoutePlanNode(104.066, 30.657, "天府广场", "", 0)});
        // The Integer 0 takes the int overload of putExtra, while "other" stays a String.
        extras.put("TransparencyDialog", new Object[] {"type", 0, "other", "0"});
        extras.put("WebActivity", new Object[] {"title", "收款码教程", "url", "http://127.0.0.1/"});
        extras.put("XingfuContactActivity", new Object[] {"one", "联系乘客", "two", "", "three", "", "order", order});
        // Only these screens are drawn; the others are checked for a layout alone.
        List<String> shots = Arrays.asList("LoginActivity", "MainActivity", "SettingsActivity", "TaxiInfoActivity",
                "MoneyInfoActivity", "ConfirmCancelDialog", "MeterTaxiActivity", "CashInfoActivity");
        // The main screen class is read from the login's intent, and setup runs create, start and
        // resume; this activity is the context for the shared setup below.
        Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(
                Activity.class), main).setup().get();
        HeadImageActivity.setSharedImage(new ImageView(home)); // as its callers do, and so for the rest
        a_2.a(home, new ImageConfig.Builder(new GlideLoader()).d());
        order.setPayType("0"); // MeterActivity needs it, as the service's orders carry it
        // GET_ACTIVITIES is needed for activities to be filled; the list comes from the app's
        // manifest as Robolectric loads it.
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                "com.draratra.xfqc", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo screen : screens) {
            // The simple name after the last dot keys the extras table, e.g.
            // "com.draratra.xfqc.driver.activity.CashActivity" gives "CashActivity".
            String name = screen.name.substring(screen.name.lastIndexOf('.') + 1);
            Intent intent = new Intent().setClassName("com.draratra.xfqc", screen.name);
            // A screen with no entry gets an empty array, so no extras are added and it opens with
            // a bare explicit intent.
            Object[] e = extras.getOrDefault(name, new Object[0]);
            for (int i = 0; i < e.length; i += 2) {
                // The value's runtime type picks the putExtra overload. Any value that is not a
                // String, Integer or Boolean is cast to Serializable, e.g. the Order, the
                // ArrayList and the BNRoutePlanNode.
                if (e[i + 1] instanceof String) {
                    intent.putExtra((String) e[i], (String) e[i + 1]);
                } else if (e[i + 1] instanceof Integer) {
                    intent.putExtra((String) e[i], (int) e[i + 1]);
                } else if (e[i + 1] instanceof Boolean) {
                    intent.putExtra((String) e[i], (boolean) e[i + 1]);
                } else {
                    intent.putExtra((String) e[i], (Serializable) e[i + 1]);
                }
            }
            try {
                // MainActivity is not built a second time; the activity from the login stands for
                // it.
                Activity activity = name.equals("MainActivity") ? home : Robolectric.buildActivity(
                        Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
                // android.R.id.content holds whatever setContentView installed, so zero children
                // means the screen set no layout.
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content.getChildCount() == 0) {
                    failed.add(name);
                }
                if (shots.contains(name)) {
                    // Twenty rounds of idling the main looper with a 50 ms sleep, about 1 s of
                    // real time, let posted work and background answers land before drawing.
                    for (int i = 0; i < 20; i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(50);
                    }
                    screenshot(activity, name);
                }
            } catch (Exception | Error t) {
                t.printStackTrace();
                failed.add(name + ": " + t);
            }
        }
        // The failure message is the whole list, e.g. "[CashActivity:
        // java.lang.NullPointerException]".
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
