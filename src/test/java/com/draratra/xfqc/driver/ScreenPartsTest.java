/*
 * Exercises reusable UI parts inside the screens that host them: the GPS check, a payment QR code
 * decoded back with ZXing, the guide pager, the bank wheel picker driven by synthetic touch, the
 * media-store image picker, the slide show timer, the heat map's failure toast and the identity
 * photo loader. Native graphics mode gives bitmaps real pixels, which the QR decode and the photo
 * size check rely on. The stub service is started before each test, and most tests log in through
 * StubService.login before opening a screen with its own intent.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.AddBankCardActivity;
import com.draratra.xfqc.driver.activity.CollectionActivity;
import com.draratra.xfqc.driver.activity.GPSDialog;
import com.draratra.xfqc.driver.activity.GuideActivity;
import com.draratra.xfqc.driver.activity.HeatMapActvity;
import com.draratra.xfqc.driver.activity.ImageSelectorActivity;
import com.draratra.xfqc.driver.activity.InformationActivity;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.QRCodeDialog;
import com.draratra.xfqc.driver.fragment.DriverInfoFragment;
import com.draratra.xfqc.driver.view.SlideShowView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's own parts (maps, search, pickers, help, QR code, guide) on the screens that use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPartsTest {

    /**
     * The application's location service, whose shadow lets a test switch the GPS provider off
     * before the main screen checks it.
     */
    private final LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    private MainActivity main(String phone, String password) throws Exception {
        // Logs in on the stub and opens the main screen with the intent that login returns.
        return Robolectric.buildActivity(MainActivity.class, login(phone, password)).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void mainScreenChecksTheGps() throws Exception {
        MainActivity main = main("13800000001", "123456");
        // With GPS on, the warning bar stays gone; after the provider is disabled, a freshly
        // opened main screen starts GPSDialog and shows the bar with its hint.
        assertEquals(View.GONE, main.findViewById(R.id.ll_internet_gps).getVisibility());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main = main("13800000001", "123456");
        awaitNext(GPSDialog.class);
        assertTrue(main.findViewById(R.id.ll_internet_gps).isShown());
        assertEquals("为了你准确的接单，请打开GPS功能", text(main, R.id.tv_gps_hint));
    }

    @Test
    public void anUnpaidOrderShowsItsPaymentQrCode() throws Exception {
        MainActivity main = main("13800000002", "654321");
        // Page 0 of the pager is the orders fragment, whose list is read once its view exists.
        DriverInfoFragment orders = (DriverInfoFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(
                R.id.ViewPager)).getAdapter()).getItem(0);
        AdapterView<?> list = orders.getView().findViewById(R.id.listView);
        await(() -> list.getCount() == 5); // the driver's two orders below the headers, the unpaid 103 the newest
        // Position 2 is the newest order, the unpaid 103, and tapping it starts the payment QR
        // dialog.
        list.performItemClick(null, 2, 0);
        Intent paying = awaitNext(QRCodeDialog.class);
        QRCodeDialog dialog = open(QRCodeDialog.class, paying);
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode_img)).getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels so ZXing can binarize them and decode the QR code back
        // into text.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code must hold exactly the payPoolPath the dialog was started with.
        assertEquals(paying.getStringExtra("payPoolPath"), url);
        // Fetching that URL from the stub must give the payment page for order 103 with its amount
        // and unpaid state.
        String page = http(url, null);
        assertTrue(page, page.contains("订单103") && page.contains("应付：18.00元") && page.contains("待支付"));
    }

    @Test
    public void theGuidePagesLeadToTheLoginOrStraightIn() throws Exception {
        // Runs the guide twice: with an empty stored phone it must end at the login screen, and
        // with a stored phone it must go straight to the main screen.
        for (String phone : new String[] {"", "13800000001"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("phone", phone)
                    .putString("password", "123456").commit();
            GuideActivity guide = open(GuideActivity.class, new Intent());
            ViewPager pages = guide.findViewById(R.id.ViewPager);
            String[] titles = {"订单实时推送", "行程全程导航", "收入随时查看", "欢迎使用"};
            for (int i = 0; i < 4; i++) {
                pages.setCurrentItem(i);
                // Idling the main looper lets the pager attach the fragment for the new page
                // before its view is searched.
                shadowOf(Looper.getMainLooper()).idle();
                ArrayList<View> shown = new ArrayList<>();
                ((FragmentPagerAdapter) pages.getAdapter()).getItem(i).getView().findViewsWithText(shown, titles[i],
                        View.FIND_VIEWS_WITH_TEXT);
                // Each title must appear exactly once in its own page's view.
                assertEquals(titles[i], 1, shown.size());
            }
            // The last indicator button is checked once the last page is reached.
            assertTrue(((RadioButton) guide.findViewById(R.id.radioButton3)).isChecked());
            tap(guide.findViewById(R.id.btn_enter));
            awaitNext(phone.isEmpty() ? LoginActivity.class : MainActivity.class);
        }
    }

    @Test
    public void theBankPickerWritesTheBankTurnedTo() throws Exception {
        login("13800000001", "123456");
        AddBankCardActivity add = open(AddBankCardActivity.class, new Intent());
        pickBank(add, 2, AlertDialog.BUTTON_POSITIVE);
        // A first pick two items on gives this bank and id 3; cancelling the next pick must leave
        // both unchanged.
        assertEquals("农业银行 3", text(add, R.id.tv_choose_bank) + " " + add.bankId);
        pickBank(add, -2, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("农业银行 3", text(add, R.id.tv_choose_bank) + " " + add.bankId);
        pickBank(add, -2, AlertDialog.BUTTON_POSITIVE); // the wheel comes round: two back from the first is the second
        assertEquals("建设银行 2", text(add, R.id.tv_choose_bank) + " " + add.bankId);
        type(add, R.id.tv_card, "6222020200112233445");
        // The add button is clickable once both a bank and a card number are filled in.
        assertTrue(add.findViewById(R.id.btn_add).isClickable());
    }

    /** Opens the picker on the service's bank list, drags the wheel by items, then presses a button. */
    private static void pickBank(AddBankCardActivity add, int items, int button) throws Exception {
        // Keeps the current dialog so the wait below can tell when the picker has appeared as a
        // new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(add.findViewById(R.id.ll_choose_bank));
        await(() -> ShadowDialog.getLatestDialog() != shown);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.options1);
        // Treats one wheel item as 1.6 times 18sp; if 18sp is 18 pixels, items 2 gives y = 300 - 2
        // * 1.6 * 18 = 242.4, an upward drag, and items -2 gives 357.6, a downward one.
        float y = 300 - items * 1.6f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                add.getResources().getDisplayMetrics());
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence at the same x, one second apart, makes the wheel scroll and
        // settle on an item before the button is pressed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y, 0));
        tap(picker.getButton(button));
        // Idling lets the button's click and the dialog's dismissal finish before the caller reads
        // the chosen bank.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theImagePickerReturnsThePictureChosen() throws Exception {
        login("13800000001", "123456");
        ContentValues picture = new ContentValues(); // the device's media store holds one picture
        picture.put("relative_path", "DCIM/");
        picture.put("_display_name", "code.jpg");
        picture.put("date_added", 1714521600L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        CollectionActivity collection = open(CollectionActivity.class, new Intent());
        tap(collection.findViewById(R.id.iv_add_image));
        IntentForResult picking = shadowOf(collection).getNextStartedActivityForResult();
        // The image button asks for a picture with request code 1000, and the picker is then
        // opened with that very intent.
        assertEquals(1000, picking.requestCode);
        ImageSelectorActivity picker = open(ImageSelectorActivity.class, picking.intent);
        AdapterView<?> grid = picker.findViewById(R.id.grid_image);
        await(() -> grid.getAdapter().getCount() == 2); // the camera first, then the picture
        grid.performItemClick(null, 0, 0);
        // The camera slot at position 0 only toasts, since the test device has no camera.
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Choosing the picture finishes the picker with RESULT_OK and a list holding just that
        // picture's path.
        List<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(chosen.toString(), 1, chosen.size());
        assertTrue(chosen.get(0), chosen.get(0).matches(".*/DCIM/code.*\\.jpg"));
    }

    @Test
    public void theMainScreenSlideShowTurnsItsPictures() throws Exception {
        JSONArray drivers = new JSONObject(http("/stub/data", null)).getJSONArray("drivers");
        // is_image "1" on the driver record turns the slide show on for this driver.
        drivers.getJSONObject(0).put("is_image", "1");
        http("/stub/data", "{\"drivers\":" + drivers + "}");
        SlideShowView show = main("13800000001", "123456").findViewById(R.id.slideshowView);
        assertTrue(show.isShown());
        await(() -> show.getChildCount() == 3); // the service's three slides
        // Four rounds over the three slides: in round i only slide i % 3 is visible, so round 3
        // checks the wrap back to slide 0; four seconds of looper time then pass between rounds.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(j == i % 3 ? View.VISIBLE : View.GONE, show.getChildAt(j).getVisibility());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
    }

    @Test
    public void theHeatMapSaysSoWhenTheServiceIsOutOfReach() throws Exception {
        login("13800000001", "123456");
        String service = System.getProperty("xfqc.service");
        // Points the service address at a port nothing answers on, and the finally block restores
        // it because the property is shared across the JVM.
        System.setProperty("xfqc.service", "http://127.0.0.1:1/xxx/index.php");
        try {
            open(HeatMapActvity.class, new Intent());
            // The heat map screen turns the failed request into a timeout toast.
            await(() -> "服务器响应超时".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("xfqc.service", service);
        }
    }

    @Test
    public void theIdentityPhotoIsShownScaledDownAndKept() throws Exception {
        login("13800000001", "123456");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Serves a 1200x800 PNG from a local HTTP server on a free port, so the photo is fetched
        // over a real connection.
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer photos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photos.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        photos.start();
        InformationActivity info = open(InformationActivity.class, new Intent());
        SharedPreferences kept = info.getSharedPreferences("info", 0);
        String url = "http://127.0.0.1:" + photos.getAddress().getPort() + "/id.png";
        info.loadIdentityImage(url); // as the driver's details answer
        await(() -> url.equals(kept.getString("identity_img", "")));
        Bitmap shown = ((BitmapDrawable) info.identityImage.getDrawable()).getBitmap();
        // The shown bitmap is a quarter of the source on each side: 1200 / 4 = 300 and 800 / 4 =
        // 200.
        assertEquals("300x200", shown.getWidth() + "x" + shown.getHeight());
        // This URL does not return an image; the wait ends once the view drops or changes the
        // earlier bitmap, and the stored URL must still be the one that loaded.
        info.loadIdentityImage(System.getProperty("xfqc.service") + "/sectiondr_v_1/index/download"); // not an image
        await(() -> !(info.identityImage.getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) info.identityImage.getDrawable()).getBitmap() != shown);
        assertEquals(url, kept.getString("identity_img", ""));
        photos.stop(0);
    }
}
