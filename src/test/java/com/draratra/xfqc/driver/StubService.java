package com.draratra.xfqc.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.service.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in driver service (stubs/service) once per test JVM, points the app's settings at it,
 * and lets the tests use the screens as a driver would.
 */
public final class StubService {

    /** Starts the service if needed (the app's settings then hold its address) and resets its data. */
    public static void start() throws Exception {
        if (System.getProperty("xfqc.service") == null) {
            int port = freePort();
            int mqtt = freePort();
            Process service = new ProcessBuilder("java", "-cp", System.getProperty("surefire.test.class.path",
                    System.getProperty("java.class.path")), "driverservice.DriverService", "" + port, "" + mqtt,
                    "stubs/service/seed.json").redirectErrorStream(true)
                    .redirectOutput(new File("target/driver-service.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
            System.setProperty("xfqc.service", "http://127.0.0.1:" + port + "/xxx/index.php");
            System.setProperty("xfqc.broker", "127.0.0.1:" + mqtt);
            System.setProperty("xfqc.trace", "http://127.0.0.1:" + port + "/api/v3");
            System.setProperty("xfqc.place", "http://127.0.0.1:" + port + "/place/v2");
            for (int i = 0; i < 100 && service.isAlive() && !up(port); i++) {
                Thread.sleep(100);
            }
        }
        http("/stub/reset", "");
        Field client = MqttService.class.getDeclaredField("mqttClient"); // the last test's app is gone: so is its link
        client.setAccessible(true);
        if (client.get(null) != null) {
            ((MqttClient) client.get(null)).disconnectForcibly(0, 0, false);
            client.set(null, null);
        }
        pushService = null;
        GpsStatusAllowed.listeners.clear();
    }

    private static ServiceController<MqttService> pushService;

    /** As Android does, runs each start of the push service that the app asked for. */
    private static void runPushService() {
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(MqttService.class.getName())) {
                pushService = pushService == null ? Robolectric.buildService(MqttService.class, start).create() : pushService;
                pushService.withIntent(start).startCommand(0, 1);
            }
        }
    }

    /** As Android does, ends the app's push service. */
    public static void stopPushService() {
        pushService.destroy();
        pushService = null;
    }

    /** Waits until the app's push service has joined the broker and subscribed its topics. */
    public static void linked() throws InterruptedException {
        await(() -> MqttService.isConnected() && subscribed("/xfzc/driver/notice"));
    }

    /** Whether an app has subscribed the topic, as the broker heard it. */
    public static boolean subscribed(String topic) {
        try {
            JSONArray topics = new JSONObject(http("/stub/data", null)).getJSONArray("subscribed");
            for (int i = 0; i < topics.length(); i++) {
                if (topics.getString(i).equals(topic)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static MainActivity main(String phone, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, login(phone, password)).setup().get();
    }

    /** The ride-hailing driver logged in, on duty at a fix, linked to the broker. */
    public static MainActivity onDuty() throws Exception {
        MainActivity main = main("13800000002", "654321");
        fix(30.6, 104.0);
        tap(main.findViewById(R.id.rl_circle));
        await(() -> driver(1).has("lat"));
        linked();
        return main;
    }

    /** A passenger orders a ride from the given place (JSON fields may be added): the order's id. */
    public static String order(String from, String more) throws Exception {
        return new JSONObject(http("/stub/order", "{o_type:'2',startPlace:'" + from + "',endPlace:'春熙路',startLat:'30.657',"
                + "startLon:'104.066',endLat:'30.652',endLon:'104.081'" + more + "}")).getString("id");
    }

    /** An order as the service holds it now. */
    public static JSONObject data(String id) {
        try {
            JSONArray orders = new JSONObject(http("/stub/data", null)).getJSONArray("orders");
            for (int i = 0; ; i++) {
                if (orders.getJSONObject(i).getString("id").equals(id)) {
                    return orders.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A message on the broker, as a service other than the stand-in might send it. */
    public static void publish(String topic, String message) throws Exception {
        MqttClient other = new MqttClient("tcp://" + System.getProperty("xfqc.broker"), "other", new MemoryPersistence());
        other.connect();
        other.publish(topic, message.getBytes(StandardCharsets.UTF_8), 0, false);
        other.disconnect();
    }

    /** A driver's app elsewhere: the session (sed_id, token) that its login answers. */
    public static String session(String phone, String password) throws Exception {
        JSONObject user = new JSONObject(http("/xxx/index.php/sectiondr_v_1/user/login?phone=" + phone + "&password="
                + password, "")).getJSONObject("data");
        return "sed_id=" + user.getString("id") + "&token=" + user.getString("token");
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean up(int port) {
        try {
            new URL("http://127.0.0.1:" + port + "/stub/data").openStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** GET (body null) or POST with a JSON body on the service, by path below its host. */
    public static String http(String path, String body) throws Exception {
        String root = System.getProperty("xfqc.service").replace("/xxx/index.php", "");
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : root + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** A driver as the service holds it now. */
    public static JSONObject driver(int index) {
        try {
            return new JSONObject(http("/stub/data", null)).getJSONArray("drivers").getJSONObject(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run (main looper, its clock, the service's answers) until done holds, at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 10);
    }

    /** The same, at most the given seconds. */
    public static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < seconds * 20 && !held; i++) {
            runPushService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    /** The next start of the given screen (other screens started meanwhile are passed over). */
    public static Intent awaitNext(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Logs in on the login screen: the intent of the main screen it opens, or null when refused. */
    public static Intent login(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_pwd, password);
        tap(login.findViewById(R.id.btn_login));
        await(() -> login.isFinishing() || !login.submitting);
        return login.isFinishing() ? awaitNext(MainActivity.class) : null;
    }

    /** An order of the seed data's passenger, from 天府广场 to 春熙路, as the order screens get it. */
    public static Order order(String id, String status, String progress, String svip) {
        return new Order(id, "2024-05-01 08:00", "13900000000", "天府广场", "春熙路", "0", "12.00", status, "0", "1", "",
                "0", "", progress, "104.066", "30.657", "104.081", "30.652", "0", "0", "1", "", "0", "0", "0", false,
                svip, "1.5");
    }

    private static long fixTime;

    /** The device's GPS reports a position in Chengdu (8 s after the last, the app's update interval). */
    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(fixTime += 8000);
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        Bundle codes = new Bundle(); // Chengdu, Jinjiang district
        codes.putString("cityCode", "75");
        codes.putString("adCode", "510104");
        location.setExtras(codes);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap: only a shown, clickable view takes it. */
    public static void tap(View view) {
        if (view.isShown() && view.isClickable()) {
            view.performClick();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Android lets an app that targets API 22 use GpsStatus listeners (MainActivity does); Robolectric
     * refuses them from API 31 on, whatever the target.
     */
    @Implements(LocationManager.class)
    public static class GpsStatusAllowed extends ShadowLocationManager {
        private static final List<GpsStatus.Listener> listeners = new ArrayList<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return listeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            listeners.remove(listener);
        }

        /** Five satellites, each heard well (signal to noise 40). */
        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus status) {
            GnssStatus.Builder satellites = new GnssStatus.Builder();
            for (int i = 1; i <= 5; i++) {
                satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
            }
            return GpsStatus.create(satellites.build(), 0);
        }

        /** The device's GPS reports the satellites it hears. */
        public static void satellites() {
            for (GpsStatus.Listener listener : new ArrayList<>(listeners)) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        }
    }
}
