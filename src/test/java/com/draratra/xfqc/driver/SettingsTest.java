/*
 * Drives the settings screen and the preference, order-type and self-check screens against
 * StubService's service, with a fresh login before each test. Views are used through tap, which
 * clicks only shown, clickable views, and text, while await runs the main looper and the push
 * service until a condition holds or 10 s pass. Results are checked both on screen (text views,
 * toasts, dialogs, started intents) and in the service's data, read back through driver(index).
 * The self-check test alone replaces Geocoder with the shadow class in this file.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.driver;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CheakActivity;
import com.draratra.xfqc.driver.activity.OrderTypeActivity;
import com.draratra.xfqc.driver.activity.PreferenceActivity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The settings screen and the screens it opens, for the taxi driver of the seed data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before each test: start resets the service to its seed data, so no test sees changes
     * left by another.
     */
    @Before
    public void logIn() throws Exception {
        StubService.start();
        login("13800000001", "123456");
    }

    @Test
    public void settingsShowTheTaxiRowsAndKeepTheSwitches() throws Exception {
        // setup runs create, start and resume, so the rows' visibility is set before the checks.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_preference).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_all_line).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_order_type).getVisibility());
        assertEquals("1.0(Build:1)", text(settings, R.id.tv_versions));
        // The switch is persisted in the "setting" preferences; the default passed is true, so
        // reading false proves that the tap wrote it.
        tap(settings.findViewById(R.id.switchButton2));
        assertFalse(settings.getSharedPreferences("setting", 0).getBoolean("isBroadcast", true));
        tap(settings.findViewById(R.id.ll_update));
        // The update check's answer arrives asynchronously, so the test waits for the toast
        // instead of reading it at once.
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        tap(settings.findViewById(R.id.ll_clear));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        tap(settings.findViewById(R.id.ll_offline));
        // showedToast searches every toast shown so far, not just the latest; no fix has been sent
        // yet in this test.
        assertTrue(ShadowToast.showedToast("获取城市编号失败"));
        tap(settings.findViewById(R.id.ll_suggest));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(settings.findViewById(R.id.ll_contact));
        // getNextStartedActivity takes the intent out of the shadow's queue, so the preference
        // check below sees only later starts.
        assertEquals("tel:02888886666", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings.findViewById(R.id.ll_preference));
        // awaitNext skips any other started screens and fails unless PreferenceActivity starts
        // within 10 s.
        awaitNext(PreferenceActivity.class);
    }

    @Test
    public void theCitysOfflineMapIsDownloadedFoundAgainAndRemoved() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Opened through the app's own DatabaseHelper, so the queries read the same rmaps table
        // the screen writes.
        SQLiteDatabase database = new DatabaseHelper(settings).getReadableDatabase();
        String recorded = "select * from rmaps where city_id='75'";
        fix(30.657, 104.066); // Chengdu, Baidu's city 75
        assertEquals("未下载", text(settings, R.id.tv_download));
        // The first tap starts the download at once; the status text only changes after the
        // download finishes, hence the await.
        tap(settings.findViewById(R.id.ll_offline));
        assertEquals("开始下载离线地图", ShadowToast.getTextOfLatestToast());
        await(() -> "下载成功".equals(text(settings, R.id.tv_download)));
        assertTrue(ShadowToast.showedToast("下载完成"));
        // Exactly one rmaps row for city 75 once the download is recorded.
        assertEquals(1, database.rawQuery(recorded, null).getCount());
        // A second tap finds that row and does not download again.
        tap(settings.findViewById(R.id.ll_offline));
        assertEquals("地图已存在", ShadowToast.getTextOfLatestToast());
        tap(settings.findViewById(R.id.ll_remove));
        assertEquals("已删除离线地图", ShadowToast.getTextOfLatestToast());
        assertEquals("未下载", text(settings, R.id.tv_download));
        // Removing deletes the row, so the count falls from 1 to 0.
        assertEquals(0, database.rawQuery(recorded, null).getCount());
    }

    @Test
    public void orderPreferencesAreLoadedAndSaved() throws Exception {
        PreferenceActivity preference = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The preference arrives from the service, so the test waits until the by-count radio is
        // checked before reading the number.
        await(() -> preference.radioByCount.isChecked());
        assertEquals("2", preference.numberText.getText().toString());
        // The plus button raises the seed's 2 to 3, and bt_setting saves and then finishes the
        // screen.
        tap(preference.findViewById(R.id.iv_plus));
        tap(preference.findViewById(R.id.bt_setting));
        await(preference::isFinishing);
        // driver(0) is the first driver in the service's data, whose saved preference now holds
        // the new count.
        assertEquals("3", driver(0).getJSONObject("preference").getString("num"));
    }

    @Test
    public void orderTypesAreChosen() throws Exception {
        OrderTypeActivity types = Robolectric.buildActivity(OrderTypeActivity.class).setup().get();
        ListView list = types.findViewById(R.id.listView);
        // The list fills only after the service answers, with three order types.
        await(() -> list.getAdapter().getCount() == 3);
        // After this click no type is chosen, so the submit that follows is refused with the toast
        // checked next and the screen stays open.
        shadowOf(list).performItemClick(0);
        tap(types.findViewById(R.id.btn_submit));
        await(() -> "请至少选择一种订单类型".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(list).performItemClick(2);
        tap(types.findViewById(R.id.btn_submit));
        await(types::isFinishing);
        // After item 2 is chosen the save succeeds, and the service keeps the choice as the string
        // "3".
        assertEquals("3", driver(0).getString("order_types"));
    }

    /** The phone's geocoder, which Robolectric lacks: every place but the open sea at 0, 0 is in Chengdu. */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        /**
         * The doubles are compared exactly, so only a fix of exactly 0, 0 gets the empty list; any
         * other place gets one address with a line and a locality.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (latitude == 0 && longitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国四川省成都市锦江区");
            address.setLocality("成都市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void selfCheckReportsLocationAndAccount() throws Exception {
        CheakActivity check = Robolectric.buildActivity(CheakActivity.class).setup().get();
        tap(check.findViewById(R.id.iv_circle));
        // The fix is sent again on each round of the wait, so a listener that the check registers
        // after the tap still receives one; each call also moves the fix time on by 8 s.
        await(() -> {
            fix(30.657, 104.066);
            return text(check, R.id.tv_cheak).equals("重新检查");
        });
        // startsWith, because the text may carry more after the address line.
        assertTrue(text(check, R.id.tv_result_two).startsWith("定位正常,当前位置：四川省成都市锦江区"));
        assertEquals("账号状态正常", text(check, R.id.tv_result_three));
        assertEquals("当前为下班状态，上班后才能接单", text(check, R.id.tv_result_four));
        tap(check.findViewById(R.id.iv_circle)); // a fix without an address
        await(() -> {
            fix(0, 0);
            return text(check, R.id.tv_cheak).equals("重新检查");
        });
        // With no address returned, nothing stands between the colon and the parenthesised note.
        assertEquals("定位正常,当前位置：(若与实际位置不符，请重启手机)", text(check, R.id.tv_result_two));
    }
}
