/*
 * Checks the carpool meter reached from the main screen's taximeter button, for driver
 * 13800000002, whose data holds a running SVIP trip. Tests rewrite parts of the service's
 * /stub/data and read it back through data(), and they read the trip rows through the meter
 * ListView's adapter. Locations go in through fix, or straight to the track addpoint endpoint.
 * Trips are started with start() and priced when their row is clicked. The fare rules are also
 * checked directly through FareCalculator, over stretches laid down by drive().
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.fix;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CarPoolingMeterActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.MeterTaxiActivity;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.util.FareCalculator;
import com.draratra.xfqc.driver.util.TimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** The carpool meter (More tab): the service's fare config and SVIP trips, the trace service's distances, the fare. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolMeterTest {

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    /** Driver 2 (SVIP, seeded with one running trip) opens the meter from the More tab, on duty or not. */
    private static CarPoolingMeterActivity meter(boolean onDuty) throws Exception {
        // Copies the whole driver list, sets the second driver's work flag and writes the list
        // back; onDuty maps to "0".
        JSONArray drivers = data().getJSONArray("drivers");
        drivers.getJSONObject(1).put("work", onDuty ? "0" : "1");
        http("/stub/data", "{\"drivers\":" + drivers + "}");
        // login returns the intent MainActivity is started with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000002", "654321")).setup().get();
        tap(main.findViewById(R.id.iv_taximeter));
        CarPoolingMeterActivity meter = Robolectric.buildActivity(CarPoolingMeterActivity.class,
                awaitNext(CarPoolingMeterActivity.class)).setup().get();
        // Waits for the seeded running trip to load before the meter is used.
        await(() -> trips(meter).getCount() == 1);
        return meter;
    }

    private static ListView trips(CarPoolingMeterActivity meter) {
        return meter.findViewById(R.id.lv_trips);
    }

    private static String row(CarPoolingMeterActivity meter, int position, int id) {
        // Builds a fresh row view from the adapter, so the read reflects current data whatever the
        // ListView has laid out.
        return ((TextView) trips(meter).getAdapter().getView(position, null, trips(meter)).findViewById(id)).getText().toString();
    }

    private static JSONObject data() {
        try {
            // With a null body the call reads the data back.
            return new JSONObject(http("/stub/data", null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The positions the trace service keeps for driver 2's licence. */
    private static int traced() {
        // Keyed by licence plate; a plate with no entry yet counts as no positions.
        JSONArray points = data().optJSONObject("traces").optJSONArray("川A67890");
        return points == null ? 0 : points.length();
    }

    /** Starts a trip on the meter: the service answers the third SVIP trip. */
    private static JSONObject start(CarPoolingMeterActivity meter) throws Exception {
        tap(meter.findViewById(R.id.btn_start));
        // The new trip is the list's second row.
        await(() -> trips(meter).getCount() == 2);
        // Read from the service after the row appears, so it carries the id and time the meter
        // shows.
        return data().getJSONArray("svip_orders").getJSONObject(2);
    }

    @Test
    public void theMeterShowsTheRunningTripsAndTheFareRulesOfTheService() throws Exception {
        CarPoolingMeterActivity meter = meter(false);
        assertEquals("2. 2024-05-03 18:20:00  宽窄巷子", row(meter, 0, android.R.id.text1));
        assertEquals("0.0公里  计费中", row(meter, 0, android.R.id.text2));
        assertEquals("计费中 1 单", text(meter, R.id.tv_fare));
        tap(meter.findViewById(R.id.tv_rule));
        MeterTaxiActivity rules = Robolectric.buildActivity(MeterTaxiActivity.class, awaitNext(MeterTaxiActivity.class))
                .setup().get();
        assertEquals("起步价8元（含2公里）", text(rules, R.id.tv_start_money));
        assertEquals("高峰时段每分钟单价：0.6", text(rules, R.id.hight_unit_time));
    }

    @Test
    public void aStartedTripIsRecordedByTheServiceAndKeptInTheTable() throws Exception {
        CarPoolingMeterActivity meter = meter(false);
        // A location reported before starting becomes the trip's start position, 30.6,104.0 in the
        // record.
        fix(30.6, 104.0);
        type(meter, R.id.et_number, "3");
        JSONObject trip = start(meter);
        // number is the 3 that was typed. numeral is 2, as this is the second trip under way.
        assertEquals("3,2,3,2,30.6,104.0", trip.getString("id") + "," + trip.getString("d_id") + ","
                + trip.getString("number") + "," + trip.getString("numeral") + "," + trip.getString("start_lat_lon"));
        assertEquals("3. " + trip.getString("time") + "  ", row(meter, 1, android.R.id.text1));
        assertEquals("计费中 2 单", text(meter, R.id.tv_fare));
        // The same trip, with svip_type 1, is the only row kept in the local sviporder table.
        Cursor kept = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "select order_id,time,number,numeral,slat,slon,svip_type from sviporder", null);
        kept.moveToFirst();
        assertEquals(1, kept.getCount());
        assertEquals("3," + trip.getString("time") + ",3,2,30.6,104.0,1", kept.getString(0) + "," + kept.getString(1)
                + "," + kept.getString(2) + "," + kept.getInt(3) + "," + kept.getString(4) + "," + kept.getString(5)
                + "," + kept.getString(6));
    }

    @Test
    public void aFinishedTripIsPricedOnTheTracedDistanceAndItsAmountRecorded() throws Exception {
        JSONObject svip = data().getJSONObject("svip");
        for (String band : new String[] {"", "peak_", "night_"}) { // one price in every band, whatever the hour
            // Same start, per-km and per-minute price in every band.
            svip.getJSONObject("price_rule").put(band + "start_price", "8").put(band + "price_per_kilometer", "2")
                    .put(band + "price_per_minute", "0.5");
        }
        http("/stub/data", "{\"svip\":" + svip + "}");
        CarPoolingMeterActivity meter = meter(true);
        start(meter);
        fix(30.60, 104.0);
        fix(30.61, 104.0);
        fix(30.62, 104.0);
        await(() -> traced() == 3); // the trace client reported the three fixes for the driver's licence
        // Three locations 0.01° of latitude apart span about 2.2 km, already shown while the trip
        // runs.
        assertEquals("2.2公里  计费中", row(meter, 1, android.R.id.text2));
        // Clicking the running row ends the trip and asks for its distance.
        shadowOf(trips(meter)).performItemClick(1);
        // Waits while the row still shows the pending text.
        await(() -> !row(meter, 1, android.R.id.text2).endsWith("计算中"));
        // (8 start + (2.2 - 2 free) km × 2) × 80 % for the second trip under way
        assertEquals("2.2公里  6.72元", row(meter, 1, android.R.id.text2));
        // The trip lasts under a minute, so the minute price adds nothing to the 6.72.
        assertEquals("行程3：0分钟，6.72元", text(meter, R.id.tv_fare));
        await(() -> "行程已结束，车费6.72元".equals(ShadowToast.getTextOfLatestToast()));
        // The amount is sent to the service's record of the trip.
        assertEquals("6.72", data().getJSONArray("svip_orders").getJSONObject(2).getString("amount"));
    }

    @Test
    public void aFailedDistanceQueryShowsTheFailureAndSendsNoAmount() throws Exception {
        CarPoolingMeterActivity meter = meter(false); // off duty: the trace service knows no position of the licence
        start(meter);
        shadowOf(trips(meter)).performItemClick(1);
        await(() -> row(meter, 1, android.R.id.text2).endsWith("计价失败"));
        assertEquals("行程3：0分钟，计价失败", text(meter, R.id.tv_fare));
        // A failed pricing leaves the service's amount empty.
        assertEquals("", data().getJSONArray("svip_orders").getJSONObject(2).getString("amount"));
    }

    /**
     * Latitude where the next stretch starts. Each drive moves it north by its distance, so
     * stretches follow one another without gaps.
     */
    private double lat = 30;

    /** The driver's trace client reports the two ends of a stretch driven north between two times. */
    private void drive(String from, String to, double km) throws Exception {
        for (String time : new String[] {from, to}) {
            // loc_time is sent in seconds, hence the division of the millisecond timestamp.
            http("/api/v3/track/addpoint?entity_name=" + URLEncoder.encode("川A67890", "UTF-8") + "&latitude=" + lat
                    + "&longitude=104&loc_time=" + new TimeFormatter().toTimestamp(time) / 1000, "");
            lat += km * 0.009; // 1.0008 km a 0.009° of latitude
            // Once the first point is sent the distance is used up. The second point lands km
            // north, and that end latitude carries over to the next stretch unchanged.
            km = 0;
        }
    }

    private static double fare(String start, String end, int sequence) {
        // Prices the span from start to end, passing sequence for both sequence arguments.
        return new FareCalculator(0).calculateFare(RuntimeEnvironment.getApplication(), start, end, sequence, sequence);
    }

    @Test
    public void theFareFollowsTheBandsTheFreeMileageTheLongRateAndTheSequence() throws Exception {
        meter(false); // the seeded config: start 8 / peak 9 / night 10, per km 2 / 2.5 / 3, per minute 0.5 / 0.6 / 0.7
        // Each stretch lies on its own day, so every fare window below takes in only its own
        // stretch.
        drive("2024-05-01 10:05:00", "2024-05-01 10:25:00", 5);
        // Day band, 5 km over 30 minutes: 8 + 15 + 6 = 29.
        assertEquals(8 + 30 * 0.5 + (5 - 2) * 2, fare("2024-05-01 10:00:00", "2024-05-01 10:30:00", 1), 0.001);
        // Second trip: 29 × 0.8 = 23.2. The fifth trip takes the last rule's 0.7, giving 20.3.
        assertEquals(29 * 0.8, fare("2024-05-01 10:00:00", "2024-05-01 10:30:00", 2), 0.001);
        assertEquals(29 * 0.7, fare("2024-05-01 10:00:00", "2024-05-01 10:30:00", 5), 0.001); // past the last rule
        drive("2024-05-02 23:15:00", "2024-05-02 23:35:00", 5);
        // Night: 10 + 21 + 9 = 40.
        assertEquals(10 + 30 * 0.7 + 3 * 3, fare("2024-05-02 23:10:00", "2024-05-02 23:40:00", 1), 0.001);
        drive("2024-05-03 07:35:00", "2024-05-03 07:55:00", 5);
        // Morning peak: 9 + 18 + 7.5 = 34.5.
        assertEquals(9 + 30 * 0.6 + 3 * 2.5, fare("2024-05-03 07:30:00", "2024-05-03 08:00:00", 1), 0.001);
        drive("2024-05-04 17:35:00", "2024-05-04 17:55:00", 4);
        // Evening peak with 4 km: 9 + 18 + 5 = 32.
        assertEquals(9 + 30 * 0.6 + 2 * 2.5, fare("2024-05-04 17:30:00", "2024-05-04 18:00:00", 1), 0.001);
        drive("2024-05-05 10:10:00", "2024-05-05 10:50:00", 16); // long distance: 10 km at 2, the rest at 1.5
        // 67 for the hour: 8 + 30 + 20 + 9.
        assertEquals(8 + 60 * 0.5 + 10 * 2 + 6 * 1.5, fare("2024-05-05 10:00:00", "2024-05-05 11:00:00", 1), 0.001);
        // from a night through the next day into its night: 2 km that night (all free), 1 km in each peak, 1 km
        // by day and 1 km the next night
        drive("2024-05-07 00:00:00", "2024-05-07 00:20:00", 2);
        drive("2024-05-07 07:30:00", "2024-05-07 07:50:00", 1);
        drive("2024-05-07 10:00:00", "2024-05-07 10:20:00", 1);
        drive("2024-05-07 17:30:00", "2024-05-07 17:50:00", 1);
        drive("2024-05-07 23:10:00", "2024-05-07 23:20:00", 1);
        // The minutes 390 night, 780 day, 240 peak and 30 night add up to the full 1440. The start
        // price is the night's 10 because the trip begins at 23:30, which gives 848 in all.
        assertEquals(10 + 390 * 0.7 + 780 * 0.5 + 240 * 0.6 + 30 * 0.7 + 2 * 2.5 + 1 * 2 + 1 * 3,
                fare("2024-05-06 23:30:00", "2024-05-07 23:30:00", 1), 0.001);
    }
}
