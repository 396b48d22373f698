/*
 * Robolectric tests log in as the first driver against the service StubService starts, then tap,
 * type and pull lists on the wallet, withdrawal, binding, home, profile, payment-code,
 * red-envelope and face screens. They check shown texts, toasts, saved preferences and the
 * service's driver record. Helpers grow the service's lists by copying first rows, reach list
 * views inside pager fragments, pull list ends and feed generated PNG pictures to image pickers.
 * Two shadow classes give camera frames a JPEG encoding and report one face per frame, so the face
 * test can push uniform frames through the face screen.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.driver;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.linked;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.publish;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.AddAlipayActivity;
import com.draratra.xfqc.driver.activity.AddBankCardActivity;
import com.draratra.xfqc.driver.activity.CashActivity;
import com.draratra.xfqc.driver.activity.CashInfoActivity;
import com.draratra.xfqc.driver.activity.CashSucceedActivity;
import com.draratra.xfqc.driver.activity.CollectionActivity;
import com.draratra.xfqc.driver.activity.FaceActivity;
import com.draratra.xfqc.driver.activity.FaceFunctionActivity;
import com.draratra.xfqc.driver.activity.HeadImageActivity;
import com.draratra.xfqc.driver.activity.InformationActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.MoneyInfoActivity;
import com.draratra.xfqc.driver.activity.RedEnvelopeActivity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.activity.StartActivity;
import com.draratra.xfqc.driver.view.CameraView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Wallet, withdrawal, bound accounts, home tab, profile, payment codes, face and red envelope, against the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletProfileTest {

    /**
     * The app's "user" preferences, read to check saved payment-code names, the token and the
     * stored phone.
     */
    private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    /**
     * The intent login returns, used to open MainActivity the way a finished login would.
     */
    private Intent main;

    @Before
    public void logIn() throws Exception {
        // The service is started before each login so the login has something to answer it.
        StubService.start();
        main = login("13800000001", "123456");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so views and first loads
        // exist when the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // The screen is built from the intent awaitNext returns for that class, so it gets the
        // extras the previous screen sent.
        return open(screen, awaitNext(screen));
    }

    /** Adds rows to a list of the service's data, each a copy of the list's first row with the given changes. */
    private static void add(String list, int count, String... changes) throws Exception {
        // A null body reads the service's whole data; only the named array is kept.
        JSONArray rows = new JSONObject(http("/stub/data", null)).getJSONArray(list);
        for (int i = 1; i <= count; i++) {
            // Round-tripping through a string copies the first row, so changes never touch it.
            JSONObject row = new JSONObject(rows.getJSONObject(0).toString());
            // changes are key/format pairs; an odd count throws at changes[j + 1].
            for (int j = 0; j < changes.length; j += 2) {
                // Each value is formatted with the row number: "2024-06-%02d 08:00:00" with i = 3
                // gives "2024-06-03 08:00:00", while "1.00" stays as it is.
                row.put(changes[j], String.format(changes[j + 1], i));
            }
            rows.put(row);
        }
        // The whole grown array, first rows included, is written back under the list's name.
        http("/stub/data", "{\"" + list + "\":" + rows + "}");
    }

    private static ListView list(Activity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.ViewPager);
        // The pager's adapter gives the page's fragment, whose view must already exist or
        // getView() is null.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listView);
    }

    /** The texts of the views below root, one space between. */
    private static String texts(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A space goes in only once something is written: ids showing "50.00" and "32.00" give
            // "50.00 32.00"; a missing id or a view that is not a TextView throws.
            texts.append(texts.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static String texts(Activity screen, int... ids) {
        // Searching from the decor view covers the whole window.
        return texts(screen.getWindow().getDecorView(), ids);
    }

    /** The texts of a list's row at a position. */
    private static String row(ListView list, int position, int... ids) {
        // A fresh row view is built with no view to reuse, so off-screen rows can be read;
        // position 0 is the refresh header.
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    /** The list's refresh header (down) or load-more footer. */
    private static View end(ListView list, boolean down) {
        // Position 0 is the header row and the last is the footer; the indicator is that row's
        // first child.
        return ((ViewGroup) list.getAdapter().getView(down ? 0 : list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** Pulls the list down or up; false when that end shows nothing. */
    private static boolean pull(ListView list, boolean down) {
        // The && keeps a hidden end from being clicked; performClick() is true only when a click
        // listener ran.
        return end(list, down).getVisibility() == View.VISIBLE && end(list, down).performClick();
    }

    private static String picture(int size) throws Exception {
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank size×size bitmap as a PNG, which size() later reads back as, e.g., "30x30";
            // PNG ignores the quality of 100.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The image picker opened by tapping the view returns the picture. */
    private static void pick(Activity screen, int view, String picture) {
        tap(screen.findViewById(view));
        // The tap must have started an activity for result, or picking is null and the next line
        // throws.
        IntentForResult picking = shadowOf(screen).getNextStartedActivityForResult();
        // The path goes back as a one-element list under "select_result" with RESULT_OK.
        shadowOf(screen).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture))));
    }

    private static String size(ImageView view) {
        // Anything but a bitmap gives "", so awaits keep polling until an image is shown.
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return shown == null ? "" : shown.getWidth() + "x" + shown.getHeight();
    }

    @Test
    public void theWalletSumsTheMoneyAndPagesItsFourLists() throws Exception {
        // Ten income rows dated the 1st to the 10th of June 2024, each 1.00.
        add("money", 10, "time", "2024-06-%02d 08:00:00", "money", "1.00");
        MoneyInfoActivity wallet = open(MoneyInfoActivity.class, new Intent());
        // The balance is awaited first so the other amounts are read after the wallet has loaded.
        await(() -> text(wallet, R.id.tv_residualMoney).equals("40.00"));
        assertEquals("50.00 32.00 10.00", texts(wallet, R.id.tv_allMoney, R.id.tv_withdraw, R.id.tv_cash));
        // The hint is a fixed heading followed by the service's cash_rules text.
        assertEquals("关于提现：\n" + new JSONObject(http("/stub/data", null)).getString("cash_rules"), text(wallet, R.id.tv_hint));
        ListView income = list(wallet, 0);
        // 12 is the header, a first page of ten rows and the footer.
        await(() -> income.getCount() == 12);
        // The row dated the 10th is first, so rows arrive newest first.
        assertEquals("2024-06-10 08:00:00 1.00", row(income, 1, R.id.tv_year, R.id.tv_hour, R.id.tv_money));
        assertTrue(pull(income, false));
        // The second page adds two rows: 14 = header + 12 rows + footer, the last being the
        // 2024-05-01 row.
        await(() -> income.getCount() == 14);
        assertEquals("2024-05-01 12.00 已到账", row(income, 12, R.id.tv_year, R.id.tv_money, R.id.tv_status));
        assertTrue(pull(income, false));
        await(() -> !pull(income, false)); // the empty third page ends the list
        assertEquals(14, income.getCount());
        // radio1..radio3 select pager pages 1..3.
        int[] tabs = {R.id.radio1, R.id.radio2, R.id.radio3};
        String[] rows = {"20.00 冲单奖励", "", "10.00 zhang@example.com"};
        for (int i = 0; i < 3; i++) {
            tap(wallet.findViewById(tabs[i]));
            ListView tab = list(wallet, i + 1);
            // Waits until the tab's list has an adapter and either a data row or a hidden footer,
            // which marks an empty tab.
            await(() -> tab.getAdapter() != null && (tab.getCount() > 2 || end(tab, false).getVisibility() == View.GONE));
            // A count of 2 is just header and footer, matched against "" for the empty middle tab.
            assertEquals(rows[i], tab.getCount() == 2 ? "" : row(tab, 1, R.id.tv_money, R.id.tv_user));
        }
        // recreate() tears the wallet down and builds it again as a rotation does; page one must
        // load again to 12 rows.
        MoneyInfoActivity turned = Robolectric.buildActivity(MoneyInfoActivity.class).setup().recreate().get(); // turned sideways
        ListView again = list(turned, 0);
        await(() -> again.getCount() == 12);
    }

    @Test
    public void aWithdrawalWithinTheBalanceIsRecordedAndShown() throws Exception {
        MoneyInfoActivity wallet = open(MoneyInfoActivity.class, new Intent());
        // Without the ten extra rows the withdrawable amount is 22.00 instead of 32.00.
        await(() -> text(wallet, R.id.tv_withdraw).equals("22.00"));
        tap(wallet.findViewById(R.id.ll_cash));
        CashActivity cash = next(CashActivity.class);
        tap(cash.findViewById(R.id.ll_cash_alipay));
        CashInfoActivity form = next(CashInfoActivity.class);
        await(() -> text(form, R.id.tv_content_one).equals("zhang@example.com"));
        assertEquals("张师傅", text(form, R.id.tv_content_two));
        // 25 is above 22.00, so the toast names the amount that can be drawn.
        type(form, R.id.et_money, "25");
        tap(form.findViewById(R.id.btn_cash));
        await(() -> "可提现余额不足，当前可提现22.00元".equals(ShadowToast.getTextOfLatestToast()));
        // 20.5 is accepted and shown as 20.50.
        type(form, R.id.et_money, "20.5");
        tap(form.findViewById(R.id.btn_cash));
        CashSucceedActivity done = next(CashSucceedActivity.class);
        // The form finishes once the success screen starts.
        assertTrue(form.isFinishing());
        assertEquals("￥20.50元 支付宝账号 zhang@example.com", texts(done, R.id.tv_money_one, R.id.tv_pay_type, R.id.tv_user));
        // 30.00 − 20.50 = 9.50 balance; withdrawable 22.00 − 20.50 = 1.50; drawn 10.00 + 20.50 =
        // 30.50.
        await(() -> text(wallet, R.id.tv_residualMoney).equals("9.50"));
        assertEquals("1.50 30.50", texts(wallet, R.id.tv_withdraw, R.id.tv_cash));
        tap(wallet.findViewById(R.id.radio3));
        ListView withdrawals = list(wallet, 3);
        // 4 = header, the new withdrawal, the existing one, footer; the new one is first and
        // pending review.
        await(() -> withdrawals.getAdapter() != null && withdrawals.getCount() == 4);
        assertEquals("20.50 待审核", row(withdrawals, 1, R.id.tv_money, R.id.tv_status));
        // Back on the success screen also finishes the wallet.
        tap(done.findViewById(R.id.btn_back));
        await(wallet::isFinishing);
    }

    @Test
    public void aBankCardAndAnAlipayAccountAreBoundThenDrawnOn() throws Exception {
        // Type 1 asks for the bank card; an intent without it asks for Alipay, as at 266.
        CashInfoActivity bank = open(CashInfoActivity.class, new Intent().putExtra("type", 1));
        await(() -> "请先绑定银行卡".equals(((TextView) bank.findViewById(R.id.et_money)).getHint()));
        // Before binding, the amount field is disabled and the draw button not clickable.
        assertFalse(bank.findViewById(R.id.et_money).isEnabled() || bank.findViewById(R.id.btn_cash).isClickable());
        tap(bank.findViewById(R.id.ll_enter));
        AddBankCardActivity add = next(AddBankCardActivity.class);
        tap(add.findViewById(R.id.ll_choose_bank));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The dialog's positive button takes the first bank, giving the name 工商银行 and bankId 1.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> (text(add, R.id.tv_choose_bank) + " " + add.bankId).equals("工商银行 1"));
        type(add, R.id.tv_card, "6222020200112233445");
        type(add, R.id.tv_sub_branch, "天府支行");
        tap(add.findViewById(R.id.btn_add));
        // The bind screen finishes once the card is saved.
        await(add::isFinishing);
        CashInfoActivity bound = open(CashInfoActivity.class, new Intent().putExtra("type", 1));
        await(() -> text(bound, R.id.tv_content_one).equals("工商银行 天府支行"));
        assertEquals("6222020200112233445", text(bound, R.id.tv_content_two));
        type(bound, R.id.et_money, "2");
        tap(bound.findViewById(R.id.btn_cash));
        // Both the success screen and the service's record for driver 0 show the bound card.
        assertEquals("银行卡账号 6222020200112233445", text(next(CashSucceedActivity.class), R.id.tv_pay_type) + " "
                + driver(0).getJSONObject("bank").getString("card"));

        // The second driver has no Alipay account bound yet.
        login("13800000002", "654321");
        CashInfoActivity alipay = open(CashInfoActivity.class, new Intent());
        await(() -> "请先绑定支付宝".equals(((TextView) alipay.findViewById(R.id.et_money)).getHint()));
        tap(alipay.findViewById(R.id.ll_enter));
        AddAlipayActivity bind = next(AddAlipayActivity.class);
        type(bind, R.id.et_number, "li@example.com");
        tap(bind.findViewById(R.id.btn_bandind));
        await(bind::isFinishing);
        CashInfoActivity drawn = open(CashInfoActivity.class, new Intent());
        await(() -> text(drawn, R.id.tv_content_one).equals("li@example.com"));
        // Binding shows the account and the driver's name and makes the draw button clickable.
        assertTrue(text(drawn, R.id.tv_content_two).equals("李师傅") && drawn.findViewById(R.id.btn_cash).isClickable());
    }

    @Test
    public void theHomeTabShowsTheDriverAndPagesTheOrders() throws Exception {
        // Eleven orders with ids 201..211, dated today at 09:01..09:11.
        add("orders", 11, "id", "2%02d", "time", LocalDate.now() + " 09:%02d:00");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = screen.get();
        ListView orders = list(home, 0);
        // The second header is the driver summary at position 1.
        await(() -> orders.getCount() == 13); // two headers, ten orders, the footer
        // Only today's eleven orders count: 11 orders at 12.00 each make 132.00.
        assertEquals("张师傅 11单 132.00元 40.00元 1名", row(orders, 1, R.id.tv_name, R.id.tv_new_counts, R.id.tv_new_amount,
                R.id.tv_money, R.id.tv_ranking));
        // The summary also saves the rate under "nowrate" in the "info" preferences.
        assertEquals("100%", home.getSharedPreferences("info", 0).getString("nowrate", ""));
        assertEquals(LocalDate.now() + " 09:11:00 天府广场 车费总额：12.00元 已完成", row(orders, 2, R.id.tv_time,
                R.id.tv_startPlace, R.id.tv_money, R.id.tv_finish));
        assertTrue(pull(orders, false));
        // 15 adds the eleventh order and the seed order dated 2024-05-01, which sits at position
        // 13.
        await(() -> orders.getCount() == 15);
        assertEquals("2024-05-01 08:00:00", row(orders, 13, R.id.tv_time));
        assertTrue(pull(orders, false));
        await(() -> !pull(orders, false));
        assertEquals(15, orders.getCount());

        JSONArray seed = new JSONObject(http("/stub/data", null)).getJSONArray("orders");
        // The orders shrink to the seed row only, so a refresh must drop the rest.
        http("/stub/data", "{\"orders\":[" + seed.getJSONObject(0) + "]}");
        assertTrue(pull(orders, true));
        // 4 = two headers, one order, footer.
        await(() -> orders.getCount() == 4);
        add("orders", 1, "id", "301", "time", "2024-05-02 08:00:00");
        // The broadcast reloads the list, picking up order 301.
        home.sendBroadcast(new Intent("com.draratra.driver.orderlistrefresh"));
        await(() -> orders.getCount() == 5);
        tap(orders.findViewById(R.id.ll_income));
        awaitNext(MoneyInfoActivity.class);
        // The summary's income and head areas open the wallet and the profile.
        tap(orders.findViewById(R.id.ll_header));
        awaitNext(InformationActivity.class);
        assertTrue(pull(orders, true));
        screen.pause().stop().destroy(); // left before the refresh's two seconds are up
        // Three idle seconds run whatever the refresh posted, now against a destroyed screen; the
        // test fails only if that throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void theProfileShowsTheServedImagesAndTakesANewHead() throws Exception {
        MainActivity home = open(MainActivity.class, main);
        // The home summary's head, checked to follow the profile's change.
        ImageView homeHead = list(home, 0).findViewById(R.id.im_head);
        InformationActivity info = open(InformationActivity.class, new Intent());
        // The served head is 48×48 and the identity picture 64×40.
        await(() -> size(info.headView).equals("48x48") && size(info.identityImage).equals("64x40")
                && size(homeHead).equals("48x48"));
        assertEquals("13800000001 张师傅 510104198001011234 川A12345 大众捷达 白色", texts(info, R.id.tv_phone, R.id.tv_name,
                R.id.tv_identity, R.id.tv_licence, R.id.tv_car_type));
        // A 30-pixel picture replaces the head on both the profile and the home summary.
        pick(info, R.id.iv_head, picture(30));
        await(() -> size(info.headView).equals("30x30") && size(homeHead).equals("30x30"));
        assertTrue(info.headView.isEnabled());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_click).getVisibility());
        // The service stores the new head under a name starting with "head-1-".
        assertTrue(driver(0).getString("head").startsWith("head-1-"));
        tap(homeHead);
        // Tapping the home head opens the full head screen with the same 30×30 picture.
        assertEquals("30x30", size(next(HeadImageActivity.class).findViewById(R.id.im_head)));
    }

    @Test
    public void paymentCodesAreUploadedKeptAndShownPerTab() throws Exception {
        tap(open(MainActivity.class, main).findViewById(R.id.iv_collection));
        // The controller is kept so the screen can be destroyed later.
        ActivityController<CollectionActivity> shown = Robolectric.buildActivity(CollectionActivity.class,
                awaitNext(CollectionActivity.class)).setup();
        CollectionActivity codes = shown.get();
        // The folder in external storage where saved codes are read back.
        File folder = new File(Environment.getExternalStorageDirectory(), "DriverTwoCode");
        // Preference keys for the Alipay and WeChat tabs, in tab order.
        String[] tabs = {"alipay_two_code", "wechat_two_code"};
        for (int i = 0; i < 2; i++) {
            String key = tabs[i];
            tap(codes.findViewById(i == 0 ? R.id.radio0 : R.id.radio1));
            // A tab without a code shows the add-image area.
            assertTrue(codes.findViewById(R.id.ll_add_image).isShown());
            // Sizes 20 and 21 make the two pictures differ.
            String picture = picture(20 + i);
            pick(codes, R.id.iv_add_image, picture);
            // Waits until the code's name is saved and its image shown.
            await(() -> !user.getString(key, "").isEmpty() && codes.findViewById(R.id.iv_two_code).isShown());
            assertEquals(driver(0).getString(key), user.getString(key, ""));
            // The saved file holds the same bytes as the picked picture.
            assertArrayEquals(Files.readAllBytes(new File(picture).toPath()),
                    Files.readAllBytes(new File(folder, user.getString(key, "")).toPath()));
        }
        shown.destroy(); // a closed code screen hears no more codes
        // Destroying the screen unregisters its "changeurl" receiver.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.draratra.driver.changeurl")));
        login("13800000001", "123456"); // the codes come back with the login
        CollectionActivity again = open(CollectionActivity.class, new Intent());
        // The Alipay tab shows by default, with the 20×20 code.
        await(() -> size(again.findViewById(R.id.iv_two_code)).equals("20x20"));
    }

    @Test
    public void aRedEnvelopeOpensOnceWithItsMoney() throws Exception {
        // The home screen is open so the envelope message has somewhere to arrive.
        Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
        // A position and linked() come before the envelope is sent.
        fix(30.6, 104.0);
        linked();
        http("/stub/red_envelope?id=101&money=5.00", null); // the passenger of order 101
        RedEnvelopeActivity envelope = next(RedEnvelopeActivity.class);
        tap(envelope.findViewById(R.id.iv_red_enve_receive));
        // Opening the envelope shows its 5.00.
        assertEquals("5.00", text(envelope, R.id.tv_red_evelope_msg_money));
        publish("/xfzc/driver/1", "{type:'3',date:'2024-05-01 08:00:00',message:'',link:'',or_id:'101'}"); // once more
        // The same order's envelope a second time only gets a toast.
        await(() -> "红包不存在或已领取".equals(ShadowToast.getTextOfLatestToast()));
        MoneyInfoActivity wallet = open(MoneyInfoActivity.class, new Intent());
        // 30.00 + 5.00 = 35.00.
        await(() -> text(wallet, R.id.tv_residualMoney).equals("35.00"));
    }

    /** The device's JPEG encoder for camera frames, which Robolectric lacks: the NV21 frame's grey part as a JPEG. */
    @Implements(YuvImage.class)
    public static class FrameEncoder {
        /**
         * The frame being compressed.
         */
        @RealObject
        private YuvImage frame;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws Exception {
            // Only the first width×height bytes, NV21's luma plane, are used; rect and quality are
            // ignored.
            BufferedImage grey = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            grey.getRaster().setDataElements(0, 0, frame.getWidth(), frame.getHeight(), frame.getYuvData());
            // ImageIO.write returns false when no JPEG writer is found.
            return ImageIO.write(grey, "jpg", out);
        }
    }

    /** The device's face detector, which Robolectric lacks: a face is in every frame. */
    @Implements(FaceDetector.class)
    public static class FaceInView {
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // One face is reported without filling the faces array.
            return 1;
        }
    }

    /** The front camera shows a face of the given shade: the face screen saves it and answers. */
    private static void look(FaceActivity face, int shade) throws Exception {
        CameraView view = face.findViewById(R.id.camera_view);
        // The camera field stays null until the surface exists, so the surface callbacks are run
        // to open it.
        if (ReflectionHelpers.getField(view, "camera") == null) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        Camera.Size size = ((Camera) ReflectionHelpers.getField(view, "camera")).getParameters().getPreviewSize();
        // NV21 holds 12 bits a pixel: 640×480 gives 307200 luma + 153600 chroma = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte is the shade, so the grey image is uniform: 60 dark, 200 light.
        Arrays.fill(frame, (byte) shade);
        // The latest dialog and toast are kept so any new ones can be told apart.
        Dialog before = ShadowDialog.getLatestDialog();
        String toast = ShadowToast.getTextOfLatestToast();
        shadowOf((Camera) ReflectionHelpers.getField(view, "camera")).invokePreviewCallback(frame);
        // Done when the screen finishes, a newer dialog has closed, or a different toast object
        // appeared; toasts compare by reference.
        await(() -> face.isFinishing() || ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()
                || ShadowToast.getTextOfLatestToast() != toast);
    }

    private static FaceActivity faceScreen() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at id 0 must exist before the face screen opens.
        ShadowCamera.addCameraInfo(0, front);
        return next(FaceActivity.class);
    }

    @Test
    @Config(shadows = {FrameEncoder.class, FaceInView.class})
    public void aFaceIsEnrolledTriedResetAndLogsIn() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        tap(settings.findViewById(R.id.ll_face));
        FaceFunctionActivity function = next(FaceFunctionActivity.class);
        tap(function.findViewById(R.id.btn_create));
        FaceActivity enrol = faceScreen();
        // Enrolment takes two frames.
        look(enrol, 60);
        look(enrol, 60);
        await(() -> function.findViewById(R.id.ll_try).isShown());
        SharedPreferences setting = function.getSharedPreferences("setting", 0);
        // Enrolling turns on "face" and "face_login" and closes the face screen.
        assertTrue(enrol.isFinishing() && setting.getBoolean("face", false) && setting.getBoolean("face_login", false));
        assertEquals("1", driver(0).getString("face_login"));

        tap(function.findViewById(R.id.ll_try));
        FaceActivity tryIt = faceScreen();
        // A frame of the enrolled shade passes; shade 200 fails at 439.
        look(tryIt, 60);
        assertEquals("\u8ba4\u8bc1\u6210\u529f", ShadowToast.getTextOfLatestToast()); // as FaceActivity writes it
        look(tryIt, 200);
        assertEquals("\u4f60\u597d\u50cf\u4e0d\u662f\u672c\u4eba\u54df~", ShadowToast.getTextOfLatestToast());
        tap(function.findViewById(R.id.ll_reset));
        FaceActivity reset = faceScreen();
        // Reset records shade 200 over two frames, replacing shade 60.
        look(reset, 200);
        look(reset, 200);
        assertTrue(reset.isFinishing());

        // The switch turns face login off on the service and hides the try button; the second tap
        // turns it back on.
        tap(function.findViewById(R.id.switchButton));
        await(() -> !function.findViewById(R.id.ll_try).isShown());
        assertEquals("0", driver(0).getString("face_login"));
        tap(function.findViewById(R.id.switchButton));
        await(() -> setting.getBoolean("face_login", false));

        // The stored versionName is set before the start screen opens.
        settings.getSharedPreferences("version", 0).edit().putString("versionName", "1.0").commit();
        StartActivity start = open(StartActivity.class, new Intent());
        FaceActivity login = faceScreen();
        // The start screen finishes on opening the face screen.
        assertTrue(start.isFinishing());
        look(login, 60); // the face enrolled first was reset
        assertEquals("人脸识别失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        String token = user.getString("token", "");
        look(login, 200);
        awaitNext(MainActivity.class);
        // A face login stores a new token and opens the home screen.
        assertTrue(login.isFinishing() && !token.equals(user.getString("token", "")));
        // No face pictures are left in the "face" folder.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "face").list().length);

        user.edit().remove("phone").commit(); // with no stored phone the face screen says so and lets go
        tap(function.findViewById(R.id.ll_try));
        FaceActivity noPhone = faceScreen();
        look(noPhone, 60);
        // The waiting dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(function.findViewById(R.id.ll_try)); // a face screen once closed lets the light sensor go
        SensorManager sensors = (SensorManager) function.getSystemService(Context.SENSOR_SERVICE);
        // The sensor listener count is taken before the extra face screen opens.
        int listening = shadowOf(sensors).getListeners().size();
        Robolectric.buildActivity(FaceActivity.class, awaitNext(FaceActivity.class)).setup().destroy();
        // After destroy the count is back to what it was.
        assertEquals(listening, shadowOf(sensors).getListeners().size());
    }
}
