/*
 * Drives the driver's home screen: one ListView shows notice messages from the local SQLite table
 * "info", and two non-selectable header views sit above those messages. The first header is a
 * dashboard with the service panels, passenger count, queue position, daily stats and an optional
 * slideshow; the second holds a nested ListView of reservation orders. Six broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, push updates into these views: they reload
 * messages, refresh line and settings data through DriverApi, rewrite stats, and add or remove
 * orders. The "allow_order" value in the "user" preferences ("1", "2" or "3") chooses the visible
 * panel, the startup server requests and the detail screen opened for an order.
 */
package com.draratra.xfqc.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CarPoolingInfoActivity;
import com.draratra.xfqc.driver.activity.DrivingActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.InformActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.QueueActivity;
import com.draratra.xfqc.driver.activity.TaxiInfoActivity;
import com.draratra.xfqc.driver.activity.WebActivity;
import com.draratra.xfqc.driver.adapter.NoticeAdapter;
import com.draratra.xfqc.driver.adapter.OrderAdapter2;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.entity.InfoItem;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.SpeechPlayer;
import com.draratra.xfqc.driver.view.SlideShowView;
import com.draratra.xfqc.driver.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * onClick serves the dashboard buttons and onItemClick serves only the nested order list; the
 * message list uses its own anonymous listener set in onCreateView.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LinearLayout sectionLayout, charterLayout, rentLayout; // 区间、专车、出租
    private LinearLayout queueLayout; // 排队框
    private ImageView minusView, plusView; // 减号、加号
    private Button queueButton; // 排队按钮
    /**
     * numberView's text is parsed with Integer.parseInt on every click, so it must always hold
     * plain digits; showCircuitInfo and showPlaceInfo write "0" in place of an empty count for
     * this reason.
     */
    public TextView numberView, preferenceView, mileageView, yyView, yyTimeView,
            taxiServerView; // 载客数、优惠金额、行驶里程、预约、预约时间、服务时长
    private TextView orderCountView, serviceTimeView, dealView, waterView, dateView; // 抢单、服务时间、成交率、流水、日期
    private TextView contestView, mijiView, consultView; // 竞赛、秘籍、资讯
    private TextView startPlaceView, endPlaceView; // 起点、终点
    private TextView degreeView; // 显示前面有多少辆车
    private LinearLayout swerveLayout;
    /**
     * Holds the rows of the "info" table newest first (by _id descending); an index here equals a
     * message row's position in infoList minus the two headers.
     */
    private List<InfoItem> infos; // 消息列表
    private ListView infoList, orderList; // 通知消息列表、通知订单列表
    /**
     * Kept only in memory: reservations are added by ReservationReceiver and removed by
     * CancelOrderReceiver, and onCreateView starts a new empty list each time the view is built.
     */
    private ArrayList<Order> orders; // 当前通知订单列表
    private NoticeAdapter infoAdapter; // 消息适配器
    private OrderAdapter2 orderAdapter;
    /**
     * Formats month, day and weekday name; the weekday word comes from the device's default
     * locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 EEEE");
    private DatabaseHelper dbHelper;
    /**
     * Opened in onCreateView and also used for writes: removeInfo deletes rows and addInfo inserts
     * them through this same handle.
     */
    private SQLiteDatabase db;
    private SharedPreferences userPrefs; // 用户配置文件
    private DriverApi orderController;
    private SlideShowView slideShow; // 轮播控件
    private InfoReceiver infoReceiver; // 通知消息接收器
    private LineRefreshReceiver lineReceiver; // 线路刷新接收器
    private PeopleRefreshReceiver peopleReceiver; // 载客数刷新接收器
    private SettingRefreshReceiver settingReceiver; // 设置内容刷新接收器
    private ReservationReceiver reservationReceiver; // 预约接收器
    private CancelOrderReceiver cancelReceiver; // 删除预约接收器
    private LinearLayout numberLayout, degreeLayout;// 上车人数框、前面多少辆车框
    private View dividerView; // 分割线

    /**
     * Receivers live from onCreate to onDestroy, so they are tied to the fragment rather than to
     * its view; the "com.draratra.driver.info" action is also the one addInfo sends, which is how
     * a newly stored notice reaches InfoReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        infoReceiver = new InfoReceiver();
        lineReceiver = new LineRefreshReceiver();
        peopleReceiver = new PeopleRefreshReceiver();
        settingReceiver = new SettingRefreshReceiver();
        reservationReceiver = new ReservationReceiver();
        cancelReceiver = new CancelOrderReceiver();
        IntentFilter infoFilter = new IntentFilter("com.draratra.driver.info");
        IntentFilter lineFilter = new IntentFilter("com.draratra.driver.linerefresh");
        IntentFilter peopleFilter = new IntentFilter("com.draratra.driver.peoplerefresh");
        IntentFilter settingFilter = new IntentFilter("com.draratra.driver.settingrefresh");
        IntentFilter yywarnFilter = new IntentFilter("com.draratra.driver.yywarn");
        IntentFilter deleteyywarnFilter = new IntentFilter("com.draratra.driver.delectyywarn");

        getActivity().registerReceiver(infoReceiver, infoFilter);
        getActivity().registerReceiver(lineReceiver, lineFilter);
        getActivity().registerReceiver(peopleReceiver, peopleFilter);
        getActivity().registerReceiver(settingReceiver, settingFilter);
        getActivity().registerReceiver(reservationReceiver, yywarnFilter);
        getActivity().registerReceiver(cancelReceiver, deleteyywarnFilter);

        // The "user" preferences supply "allow_order" and "is_image", read in onCreateView and
        // onItemClick.
        userPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every receiver registered in onCreate must be unregistered here; unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered, so the two
        // lists have to change together.
        getActivity().unregisterReceiver(infoReceiver);
        getActivity().unregisterReceiver(lineReceiver);
        getActivity().unregisterReceiver(peopleReceiver);
        getActivity().unregisterReceiver(settingReceiver);
        getActivity().unregisterReceiver(reservationReceiver);
        getActivity().unregisterReceiver(cancelReceiver);
        // dbHelper is still null if no view was ever created.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Builds the whole screen and then starts the server requests. Field assignment order matters:
     * db must exist before loadInfos runs, and the header views must be found before
     * showCircuitInfo or showPlaceInfo touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (dbHelper != null) { // the view is made again: the previous view's database is closed
            dbHelper.close();
        }
        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getReadableDatabase();
        // fragment_main supplies the outer ListView that carries both headers and the message
        // rows.
        View view = inflater.inflate(R.layout.fragment_main, null);
        infoList = (ListView) view.findViewById(R.id.listView);
        infos = new ArrayList<InfoItem>();
        infoAdapter = new NoticeAdapter(getActivity(), this, infos);
        loadInfos();
        View header = View.inflate(getActivity(), R.layout.item_main_fragment_header, null);
        // The same fragment_main layout is inflated a second time only to get another ListView;
        // that ListView becomes the order list and sits inside the outer list as the second
        // header.
        View header1 = View.inflate(getActivity(), R.layout.fragment_main, null);
        orderList = (ListView) header1.findViewById(R.id.listView);
        orders = new ArrayList<Order>();
        orderAdapter = new OrderAdapter2(getActivity(), orders);
        orderList.setAdapter(orderAdapter);
        orderList.setOnItemClickListener(this);
        // Both headers are added before setAdapter, which older Android versions require. With two
        // headers, message row 2 maps to infos index 0.
        infoList.addHeaderView(header, null, false);
        infoList.addHeaderView(header1, null, false);
        infoList.setAdapter(infoAdapter);
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), InformActivity.class);

                // 列表有两个头部，位置需减去2
                if (infos.get(position - 2).getType() == 100) {
                    intent.putExtra("title", "通知消息");
                    intent.putExtra("link", infos.get(position - 2).getLink());
                } else if (infos.get(position - 2).getType() == 101) {
                    intent.putExtra("title", "付款消息");
                } else {
                    intent.putExtra("title", "消息");
                }

                intent.putExtra("time", infos.get(position - 2).getTime());
                intent.putExtra("content", infos.get(position - 2).getContent());
                startActivity(intent);
            }
        });

        sectionLayout = (LinearLayout) header.findViewById(R.id.ll_qujian); // 区间
        charterLayout = (LinearLayout) header.findViewById(R.id.ll_zhuanche); // 专车
        rentLayout = (LinearLayout) header.findViewById(R.id.ll_chuzu); // 出租
        // 根据接单类型显示对应布局
        if (userPrefs.getString("allow_order", "").equals("3")) {
            charterLayout.setVisibility(View.GONE);
            rentLayout.setVisibility(View.GONE);
        } else if (userPrefs.getString("allow_order", "").equals("2")) {
            sectionLayout.setVisibility(View.GONE);
            rentLayout.setVisibility(View.GONE);
        } else if (userPrefs.getString("allow_order", "").equals("1")) {
            sectionLayout.setVisibility(View.GONE);
            charterLayout.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.GONE);
            charterLayout.setVisibility(View.GONE);
            rentLayout.setVisibility(View.GONE);
        }
        minusView = (ImageView) header.findViewById(R.id.iv_minus);
        plusView = (ImageView) header.findViewById(R.id.iv_plus);
        numberLayout = (LinearLayout) header.findViewById(R.id.ll_number);
        degreeLayout = (LinearLayout) header.findViewById(R.id.ll_degree);
        queueLayout = (LinearLayout) header.findViewById(R.id.ll_queue);
        dividerView = header.findViewById(R.id.view_line);

        // orders was created empty just above, so the divider starts hidden here; the reservation
        // receivers show it again once orders exist.
        if (orders.size() == 0) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        orderController = new DriverApi(getActivity());
        slideShow = (SlideShowView) header.findViewById(R.id.slideshowView); // 轮播控件

        // 判断是否显示轮播图
        if (userPrefs.getString("is_image", "0").equals("1")) {
            orderController.loadSlideShow(slideShow);
            slideShow.setVisibility(View.VISIBLE);
        }

        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        numberView = (TextView) header.findViewById(R.id.tv_number);
        orderCountView = (TextView) header.findViewById(R.id.tv_order);
        serviceTimeView = (TextView) header.findViewById(R.id.tv_server);
        dealView = (TextView) header.findViewById(R.id.tv_deal);
        waterView = (TextView) header.findViewById(R.id.tv_money);
        preferenceView = (TextView) header.findViewById(R.id.tv_preference);
        mileageView = (TextView) header.findViewById(R.id.tv_mileage);
        taxiServerView = (TextView) header.findViewById(R.id.tv_server_taxi);
        yyView = (TextView) header.findViewById(R.id.tv_yy);
        yyTimeView = (TextView) header.findViewById(R.id.tv_yytime);
        dateView = (TextView) header.findViewById(R.id.tv_date);

        contestView = (TextView) header.findViewById(R.id.tv_jingsai); // 竞赛
        mijiView = (TextView) header.findViewById(R.id.tv_miji); // 秘籍
        consultView = (TextView) header.findViewById(R.id.tv_zixun); // 资讯

        queueButton = (Button) header.findViewById(R.id.btn_queue);
        queueButton.setOnClickListener(this);

        contestView.setOnClickListener(this);
        mijiView.setOnClickListener(this);
        consultView.setOnClickListener(this);

        // 加载初始日期
        dateView.setText(dateFormat.format(new Date(System.currentTimeMillis())));

        degreeView = (TextView) header
                .findViewById(R.id.tv_degree);
        startPlaceView = (TextView) header.findViewById(R.id.tv_startPlace);
        endPlaceView = (TextView) header.findViewById(R.id.tv_endPlace);
        // The "line" preferences cache the last line shown. A circuit_type of "1" selects the
        // queue view, which uses "sort" as the number of cars ahead. Any other non-empty type
        // selects the passenger-count view. An empty type leaves both layouts as inflated.
        SharedPreferences sp = getActivity().getSharedPreferences("line", Context.MODE_PRIVATE);
        if (sp.getString("circuit_type", "").equals("1")) {
            showCircuitInfo(sp.getString("number", ""),
                    sp.getString("startPlace", ""),
                    sp.getString("endPlace", ""), sp.getString("sort", ""),
                    sp.getString("count", ""));
        } else if (!sp.getString("circuit_type", "").equals("")) {
            showPlaceInfo(sp.getString("number", ""),
                    sp.getString("startPlace", ""),
                    sp.getString("endPlace", ""));
        }

        swerveLayout = (LinearLayout) header.findViewById(R.id.ll_swerve);
        swerveLayout.setOnClickListener(this);

        // Type "3" asks for line info and type "1" asks for settings; type "2" and other values
        // skip both. Driver info is requested for every type.
        if (userPrefs.getString("allow_order", "").equals("3")) {
            orderController.requestLineInfo(this);
        } else if (userPrefs.getString("allow_order", "").equals("1")) {
            orderController.requestSettings();
        }

        if (orderController != null) {
            orderController.requestDriverInfo(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * 显示排队信息及线路起终点
     */
    public void showCircuitInfo(String number, String startPlace,
                                String endPlace, String degree, String count) {
        // Switches to the queue display: the queue and degree boxes show and the passenger box
        // hides, though numberView still gets its text. The off-duty check comes first and
        // overrides the queue text. "0" means taking orders, "-1" means on a trip, and any other
        // value is the number of cars ahead: degree "3" with count "10" shows 前面有:3 辆车(当前共10辆车).
        // count gets no default, so an empty count shows as nothing.
        degreeLayout.setVisibility(View.VISIBLE);
        queueLayout.setVisibility(View.VISIBLE);
        numberLayout.setVisibility(View.GONE);

        if (number.equals("")) {
            number = "0";
        }

        if (degree.equals("")) {
            degree = "0";
        }

        if (startPlace.equals("")) {
            startPlace = "--";
        }

        if (endPlace.equals("")) {
            endPlace = "--";
        }

        if (MainActivity.instance.workLayout.getVisibility() == View.GONE) {
            degreeView.setText("您已下班");
        } else if (degree.equals("0")) {
            degreeView.setText("您正在接单中(当前共" + count + "辆车)");
        } else if (degree.equals("-1")) {
            degreeView.setText("正在行程中(当前共" + count + "辆车)");
        } else {
            degreeView.setText("前面有:" + degree + " 辆车(当前共" + count + "辆车)");
        }
        numberView.setText(number);
        startPlaceView.setText(startPlace);
        endPlaceView.setText(endPlace);
    }

    /**
     * 显示载客数及线路起终点
     */
    public void showPlaceInfo(String number, String startPlace, String endPlace) {
        // The counterpart of showCircuitInfo for types without a queue: only the passenger box
        // shows. Empty places show "..." instead of "--".
        degreeLayout.setVisibility(View.GONE);
        queueLayout.setVisibility(View.GONE);
        numberLayout.setVisibility(View.VISIBLE);

        if (number.equals("")) {
            number = "0";
        }

        if (startPlace.equals("")) {
            startPlace = "...";
        }

        if (endPlace.equals("")) {
            endPlace = "...";
        }

        numberView.setText(number);
        startPlaceView.setText(startPlace);
        endPlaceView.setText(endPlace);
    }

    /**
     * 删除一条消息
     */
    public void removeInfo(int position) {
        // position is an index into infos, not a list row. Before deleting, the method finds the
        // first type-100 message, and speech stops only when that message is the one removed. For
        // types [101, 100, 100], removing index 1 stops speech and removing index 2 does not. The
        // table row goes by _id, then the in-memory entry goes and the adapter refreshes.
        int orderPosition = -1;
        if (infos != null && infos.size() > 0) {
            int count = 0;
            for (InfoItem info : infos) {
                if (info.getType() == 100) {
                    orderPosition = count;
                    break;
                }
                count++;
            }
        }
        String sql = "delete from info where _id=" + infos.get(position).getId();
        db.execSQL(sql);
        infos.remove(position);
        infoAdapter.notifyDataSetChanged();
        if (orderPosition == position) {
            SpeechPlayer.stopSpeaking();
        }
    }

    /**
     * 加载消息列表
     */
    private void loadInfos() {
        // Appends rows to infos without clearing it first; InfoReceiver clears the list before
        // calling, and onCreateView calls it on a freshly created list, so rows are not doubled.
        InfoItem info = null;
        Cursor c = db.rawQuery("select * from info order by _id desc", null);

        for (int i = 0; i < c.getCount(); i++) {
            if (c.moveToNext()) {
                int _id = c.getInt(c.getColumnIndex("_id"));
                int type = c.getInt(c.getColumnIndex("type"));
                String time = c.getString(c.getColumnIndex("time"));
                String content = c.getString(c.getColumnIndex("content"));
                String link = c.getString(c.getColumnIndex("link"));
                info = new InfoItem(_id, type, time, content, link);
                infos.add(info);
            }
        }

        c.close();
        infoAdapter.notifyDataSetChanged();
    }

    /**
     * 查询全部消息
     */
    private List<InfoItem> queryInfos() {
        // Runs the same query into a separate list so that addInfo can check for duplicates
        // without touching the list shown by the adapter.
        InfoItem info = null;
        List<InfoItem> list = new ArrayList<InfoItem>();
        Cursor c = db.rawQuery("select * from info order by _id desc", null);
        for (int i = 0; i < c.getCount(); i++) {
            if (c.moveToNext()) {
                int _id = c.getInt(c.getColumnIndex("_id"));
                int type = c.getInt(c.getColumnIndex("type"));
                String time = c.getString(c.getColumnIndex("time"));
                String content = c.getString(c.getColumnIndex("content"));
                String link = c.getString(c.getColumnIndex("link"));
                info = new InfoItem(_id, type, time, content, link);
                list.add(info);
            }
        }

        c.close();

        return list;
    }

    /**
     * 添加一条消息，内容已存在时不添加
     */
    public void addInfo(int type, String time, String content) {
        // Each stored content is compared, unchanged, with the incoming content after trimming; a
        // match returns early, with no insert, no broadcast and no speech. The inserted row has no
        // link value.
        List<InfoItem> list = queryInfos();
        if (list != null && list.size() > 0) {

            for (InfoItem info : list) {
                String con = info.getContent();
                if (content.trim().equals(con))
                    return;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("time", time);
        cv.put("content", content);
        db.insert("info", null, cv);

        // 发送一条通知消息广播
        Intent intent = new Intent("com.draratra.driver.info");
        intent.putExtra("msg", content);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 交换终点起点
     */
    public void swapPlaces() {
        // Swaps only the two displayed texts; the cached "line" preferences keep their order.
        String place = startPlaceView.getText().toString();
        startPlaceView.setText(endPlaceView.getText().toString());
        endPlaceView.setText(place);
    }

    /**
     * Each click reuses one intent. REORDER_TO_FRONT brings an activity that is already running to
     * the front instead of stacking a new copy. The count is parsed before the switch, so even the
     * web links depend on numberView holding digits.
     */
    @Override
    public void onClick(View v) {
        // 即将打开的页面
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        int number = Integer.parseInt(numberView.getText().toString());
        switch (v.getId()) {
            case R.id.iv_minus:
                // The passenger count stays between 0 and 6: at 0, minus shows a toast, and at 6,
                // plus shows a toast. Otherwise the new value, for example 3 becoming "4", goes to
                // DriverApi, and numberView is not changed here.
                if (number > 0) {
                    orderController.updatePassengerNumber(this, number - 1 + "");
                } else {
                    Toast.makeText(getActivity(), "载客数不能少于0人!", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.iv_plus:
                if (number < 6) {
                    orderController.updatePassengerNumber(this, number + 1 + "");
                } else {
                    Toast.makeText(getActivity(), "载客数最多为6人!", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.ll_swerve: {
                orderController.requestSwerve(this);
            }
            break;

            case R.id.btn_queue:
                intent.setClass(getActivity(), QueueActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.tv_jingsai: // 竞赛
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("title", "竞赛");
                // Each web page URL is the AppConfig.getService() base plus a fixed path, and
                // WebActivity gets it together with a title.
                intent.putExtra("url", AppConfig.getService() + "/sectiondr_v_1/Active/jingsai");
                getActivity().startActivity(intent);
                break;

            case R.id.tv_miji: // 秘籍
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("title", "秘籍");
                intent.putExtra("url", AppConfig.getService() + "/sectiondr_v_1/Active/miji");
                getActivity().startActivity(intent);
                break;

            case R.id.tv_zixun: // 资讯
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("title", "资讯");
                intent.putExtra("url", AppConfig.getService() + "/sectiondr_v_1/Active/zixun");
                getActivity().startActivity(intent);

            default:
                break;
        }
    }

    /**
     * orderList has no headers, so position indexes orders directly. The order type picks taxi,
     * express bus or carpooling details, but an order whose chartered-bus field is "2" opens
     * DrivingActivity for any type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();

        if (userPrefs.getString("allow_order", "").equals("1")) {
            intent.setClass(getActivity(), TaxiInfoActivity.class);
        } else if (userPrefs.getString("allow_order", "").equals("2")) {
            intent.setClass(getActivity(), ExpressBusInfoActivity.class);
        } else if (userPrefs.getString("allow_order", "").equals("3")) {
            intent.setClass(getActivity(), CarPoolingInfoActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Order order = orders.get(position);
        if (order.getCharteredBus().equals("2")) {
            intent.setClass(getActivity(), DrivingActivity.class);
        }
        intent.putExtra("order", order);
        startActivity(intent);
    }

    /**
     * 消息广播接收器
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt from the table rather than updated from the intent, so it also
            // picks up rows written elsewhere; then the "msg" extra is spoken.
            infos.clear();
            loadInfos();
            SpeechPlayer.speak(context, intent.getStringExtra("msg"));
        }
    }

    /**
     * 路线刷新广播接收器
     */
    class LineRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fragment itself is passed so that DriverApi can call back into it with the line
            // data.
            orderController.requestLineInfo(MainFragment.this);
        }
    }

    class SettingRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches settings again each time a settings-refresh broadcast arrives.
            orderController.requestSettings();
        }

    }

    /**
     * 人数刷新广播接收器
     */
    class PeopleRefreshReceiver extends BroadcastReceiver {
        /**
         * Each stat is rewritten only when its extra is non-empty, so a partial broadcast leaves
         * the other fields unchanged; the date line is refreshed on every broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取到上车人数
            String number = intent.getStringExtra("number");
            if (!TextUtils.isEmpty(number)) {
                numberView.setText(number);
            }

            Date date = new Date(System.currentTimeMillis());
            dateView.setText(dateFormat.format(date)); // 设置日期

            String order_count = intent.getStringExtra("order_count");
            if (!TextUtils.isEmpty(order_count)) {
                orderCountView.setText("今日已抢 " + order_count + " 单"); // 设置抢单数量
            }

            String worktime = intent.getStringExtra("worktime");
            if (!TextUtils.isEmpty(worktime)) {
                // worktime is in seconds and may be fractional; the cast drops the fraction. For
                // "5430.7", time is 5430, hour is 1 and minute is 30, so the screen shows 1小时30分.
                long time = (long) Double.valueOf(worktime).doubleValue();
                long hour = time / 60 / 60;
                long minute = time / 60 % 60;
                serviceTimeView.setText("服务 " + hour + "小时" + minute + "分"); // 设置服务时长
                taxiServerView.setText("服务时长：" + hour + "小时" + minute + "分"); // 设置服务时长
            }

            String deal = intent.getStringExtra("deal");
            if (!TextUtils.isEmpty(deal)) {
                dealView.setText("成交率 " + deal); // 设置成交率
            }

            String water = intent.getStringExtra("water");
            if (!TextUtils.isEmpty(water)) {
                waterView.setText("流水 " + water + " 元"); // 设置流水
            }

            // 排队字段
            String sort = intent.getStringExtra("sort");
            String count = intent.getStringExtra("count");

            // A missing sort becomes the sentinel "-1000". That value leaves degreeView unchanged
            // unless the driver is off duty, because the off-duty check runs first.
            if (TextUtils.isEmpty(sort)) {
                sort = "-1000";
            }

            if (MainActivity.instance.workLayout.getVisibility() == View.GONE) {
                degreeView.setText("您已下班");
            } else if (sort.equals("0")) {
                // 接单中
                degreeView.setText("您正在接单中(当前共" + count + "辆车)");
            } else if (sort.equals("-1")) {
                // 行程中
                degreeView.setText("正在行程中(当前共" + count + "辆车)");
            } else if (sort.equals("-1000")) {
                // 什么都不操作
            } else {
                degreeView.setText("前面有:" + sort + " 辆车(当前共" + count + "辆车)");
            }
        }
    }

    /**
     * 预约订单
     */
    class ReservationReceiver extends BroadcastReceiver {
        /**
         * The voice alert plays before the extras are read. Both coordinate extras must contain a
         * comma, because index 1 of each split is read. The second part of start_lonlat becomes
         * startLon, which goes into the Order constructor ahead of startLat; the other fields are
         * empty strings.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SpeechPlayer.speak(context, "您有一个预约订单，请注意预约时间");
            String id = intent.getStringExtra("id");
            String yytime = intent.getStringExtra("yytime");
            String start_addr = intent.getStringExtra("start_addr");
            String end_addr = intent.getStringExtra("end_addr");
            String start_lonlat = intent.getStringExtra("start_lonlat");
            String end_lonlat = intent.getStringExtra("end_lonlat");
            String distances = intent.getStringExtra("distances");

            String startLat = start_lonlat.split(",")[0];
            String startLon = start_lonlat.split(",")[1];
            String endLat = end_lonlat.split(",")[0];
            String endLon = end_lonlat.split(",")[1];

            Order order = new Order(id, "", "", start_addr, end_addr, "", "",
                    "", "", "", "", "", yytime, "", startLon, startLat, endLon,
                    endLat, "", "", "", "", "", "", "", false, "", distances);

            orders.add(order);
            orderAdapter.notifyDataSetChanged();
            // The nested list's height is reset after each change to orders, because that list is
            // placed inside another ListView's header.
            AppUtils.setListViewHeight(orderList);

            // orders has just grown, so this branch always makes the divider visible.
            if (orders.size() == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    class CancelOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The iterator's remove call allows deletion during the loop. Every order whose id
            // equals the extra is dropped, and an id with no match changes nothing.
            String id = intent.getStringExtra("id");

            Iterator<Order> iterator = orders.iterator();
            while (iterator.hasNext()) {
                Order order = iterator.next();
                if (order.getId().equals(id)) {
                    iterator.remove();
                    orderAdapter.notifyDataSetChanged();
                    AppUtils.setListViewHeight(orderList);
                }
            }

            // The divider hides once the last reservation is gone, which matches its starting
            // state in onCreateView.
            if (orders.size() == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
