/*
 * Runs a carpool meter in which each passenger's trip is one row of a list. The start button asks
 * OrderManager to open a trip, and trips come back through addTrip. Every location broadcast adds
 * the distance driven since the previous fix to each row that is still running, so passengers
 * aboard together share each stretch. A row's amount field is also its state: null while running,
 * "计算中" while its fare is computed, and the final text once ended. Tapping a running row freezes
 * its end data, computes the fare on a worker thread, then shows it and reports it when it is
 * positive.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.TripInfo;
import com.draratra.xfqc.driver.manager.OrderManager;
import com.draratra.xfqc.driver.util.FareCalculator;
import com.draratra.xfqc.driver.util.TimeFormatter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼车计价器：每位乘客上车开始一个行程，结束时按 svipData 的规则算价。
 * A trip's sequence is the number of trips under way when it starts; its last_sequence is the
 * number under way when it ends. Distances add up between the driver's location fixes.
 */
public class CarPoolingMeterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 拼车计价配置（share_rule、discount_rules、price_rule），FareCalculator 读取
     */
    public static JSONObject svipData;

    private TextView fareText;
    private TextView numberText;
    /**
     * Backs the adapter directly, so every change to it or to a trip in it needs
     * adapter.notifyDataSetChanged(); a row's list position is its index here, which onItemClick
     * relies on.
     */
    private final List<TripInfo> trips = new ArrayList<TripInfo>();
    private ArrayAdapter<TripInfo> adapter;
    private final TimeFormatter timeFormatter = new TimeFormatter();
    /**
     * The previous non-zero fix; null until the first one arrives, so that first fix only sets the
     * starting point and adds no distance.
     */
    private LatLng lastPoint;
    private LocationReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpooling_meter);
        fareText = (TextView) findViewById(R.id.tv_fare);
        numberText = (TextView) findViewById(R.id.et_number);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_rule).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        // Uses the two-line system row with text1 as the default field, but getView overwrites
        // both lines from the TripInfo instead of relying on its toString.
        adapter = new ArrayAdapter<TripInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, trips) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TripInfo trip = getItem(position);
                TextView title = (TextView) view.findViewById(android.R.id.text1);
                TextView detail = (TextView) view.findViewById(android.R.id.text2);
                title.setTextColor(getResources().getColor(R.color.black));
                detail.setTextColor(getResources().getColor(R.color.gray));
                // The end address is appended only once a trip has been ended, e.g. "12. 08:30  A
                // → B".
                title.setText(trip.getId() + ". " + trip.getTime() + "  " + trip.getStartAddress()
                        + (trip.getEndAddress() == null ? "" : " → " + trip.getEndAddress()));
                // Distance with one decimal, e.g. 3.456 km becomes "3.5公里", followed by "计费中"
                // while the amount is still null, otherwise by the amount text.
                detail.setText(String.format("%.1f公里  ", trip.getDistance())
                        + (trip.getAmount() == null ? "计费中" : trip.getAmount()));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_trips);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        locationReceiver = new LocationReceiver();
        // Registered here and unregistered in onDestroy, so distance builds up only while this
        // screen exists.
        registerReceiver(locationReceiver, new IntentFilter("com.draratra.driver.location"));
        // 获取拼车计价配置和计费中的行程，应答调用 addTrip、setSvipData
        OrderManager.getInstance().fetchOrders(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(locationReceiver);
    }

    /**
     * 拼车计价配置到达（DriverApi 在 UI 线程调用）
     */
    public void setSvipData(JSONObject data) {
        // Until this runs, the rule and start buttons only show a toast, because onClick checks
        // svipData for null.
        svipData = data;
    }

    /**
     * 服务记录的计费中行程（DriverApi 在 UI 线程调用）
     */
    public void addTrip(TripInfo trip) {
        // A trip added here has a null amount as it arrives from the service, so runningCount
        // includes it and later fixes add distance to it.
        trips.add(trip);
        adapter.notifyDataSetChanged();
        fareText.setText("计费中 " + runningCount() + " 单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The rule screen gets only the price_rule string; optString gives an empty string
            // when that key is absent.
            case R.id.tv_rule:
                if (svipData == null) {
                    Toast.makeText(this, "暂未获取计价规则", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, MeterTaxiActivity.class);
                intent.putExtra("price_rule", svipData.optString("price_rule"));
                startActivity(intent);
                break;
            case R.id.btn_start:
                if (svipData == null) {
                    Toast.makeText(this, "暂未获取计价规则", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 服务记录行程并答复，应答调用 addTrip
                OrderManager.getInstance().createOrder(this, Integer.parseInt("0" + numberText.getText()), currentPlace(),
                        currentLatLon(), null, null, Integer.parseInt(getSharedPreferences("user", MODE_PRIVATE)
                                .getString("cityid", "0")), runningCount() + 1);
                break;
        }
    }

    // 点击计费中的行程：结束并算价
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TripInfo trip = trips.get(position);
        // Only a running trip can be ended; a row that is computing or finished ignores taps, so a
        // second tap cannot start a second fare computation.
        if (trip.getAmount() != null) {
            return;
        }
        // Read before the amount is set below, so the count still includes this trip: with three
        // trips running, ending one passes 3.
        final int lastSequence = runningCount();
        // End time, end coordinates and end place are all taken on the UI thread at the moment of
        // the tap, even though the fare arrives later.
        final String now = timeFormatter.formatTimestamp(System.currentTimeMillis());
        final String endLatLon = currentLatLon();
        trip.setEndAddress(currentPlace());
        // A non-null placeholder takes the trip out of runningCount and stops later fixes from
        // adding distance while its fare is computed.
        trip.setAmount("计算中");
        adapter.notifyDataSetChanged();
        final Context context = getApplicationContext();
        // calculateFare 阻塞于网络请求，不能在主线程执行
        new Thread() {
            @Override
            public void run() {
                // Uses the trip's distance total at the tap. The sequence string from the service
                // must be a decimal integer for parseInt.
                final double fare = new FareCalculator(trip.getDistance()).calculateFare(context, trip.getTime(), now,
                        Integer.parseInt(trip.getSequence()), lastSequence);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole minutes: the millisecond difference of the two formatted times is
                        // divided by 60000, e.g. 1,530,000 ms gives 25.
                        long minutes = (timeFormatter.toTimestamp(now) - timeFormatter.toTimestamp(trip.getTime())) / 60000;
                        // A fare of zero or less counts as failure. The row shows "计价失败", and
                        // because its amount is no longer null it stays out of the running count
                        // and cannot be tapped again.
                        trip.setAmount(fare > 0 ? String.format("%.2f元", fare) : "计价失败");
                        fareText.setText("行程" + trip.getId() + "：" + minutes + "分钟，" + trip.getAmount());
                        adapter.notifyDataSetChanged();
                        // Only a positive fare is recorded, formatted to two decimals, e.g. 23.456
                        // is sent as "23.46".
                        if (fare > 0) {
                            // 服务记录车费
                            OrderManager.getInstance().finishOrder(CarPoolingMeterActivity.this, trip.getId(),
                                    trip.getEndAddress(), endLatLon, String.format("%.2f", fare));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Counts trips whose amount is still null. This is the number of passengers being metered; it
     * gives new trips their sequence, gives ended trips their last sequence, and feeds the header
     * text.
     */
    private int runningCount() {
        int count = 0;
        for (TripInfo trip : trips) {
            if (trip.getAmount() == null) {
                count++;
            }
        }
        return count;
    }

    private String currentPlace() {
        // Reads MainActivity's static instance, so that activity must exist; a null district is
        // sent as an empty string.
        String place = MainActivity.instance.districtStreet;
        return place == null ? "" : place;
    }

    private String currentLatLon() {
        // Latitude first, e.g. "30.5,114.3", the same order createSvipOrder splits when it stores
        // slat and slon.
        return MainActivity.instance.latitude + "," + MainActivity.instance.longitude;
    }

    // 每次定位把新走的距离加到计费中的行程上
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; the position comes from MainActivity's fields
            // at the moment of receipt.
            LatLng point = new LatLng(MainActivity.instance.latitude, MainActivity.instance.longitude);
            // A 0,0 position counts as no fix yet: it neither adds distance nor replaces
            // lastPoint.
            if (point.latitude == 0 && point.longitude == 0) {
                return;
            }
            if (lastPoint != null) {
                // DistanceUtil gives metres, divided here into kilometres; e.g. 250 m between two
                // fixes adds 0.25 to every running trip.
                double km = DistanceUtil.getDistance(lastPoint, point) / 1000;
                for (TripInfo trip : trips) {
                    if (trip.getAmount() == null) {
                        trip.setDistance(trip.getDistance() + km);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            lastPoint = point;
        }
    }
}
