/*
 * Runs the driver's home screen: a pull-to-refresh list of orders under a header that shows the
 * driver's balance, daily order counts and amounts, monthly trip and rate figures, a ranking and a
 * star rating. The header is first filled from cached strings in the "info" preferences. DriverApi
 * is then given this fragment and asked for fresh driver info and page 1 of orders, and the public
 * show, refresh, append and stop methods below turn such results into view updates. pageIndex is
 * shared state: every refresh path resets it to 1, and load-more advances it. Long-pressed orders
 * collect in selectedOrders, capped at five, for PlanActivity, while two receivers registered in
 * onCreateView reload data or redraw the rows until onDestroy.
 */
package com.draratra.xfqc.driver.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CarPoolingInfoActivity;
import com.draratra.xfqc.driver.activity.DrivingActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.GPSDialog;
import com.draratra.xfqc.driver.activity.HeadImageActivity;
import com.draratra.xfqc.driver.activity.InformationActivity;
import com.draratra.xfqc.driver.activity.MoneyInfoActivity;
import com.draratra.xfqc.driver.activity.PlanActivity;
import com.draratra.xfqc.driver.activity.QRCodeDialog;
import com.draratra.xfqc.driver.activity.TaxiInfoActivity;
import com.draratra.xfqc.driver.adapter.OrderAdapter;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppConfig;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 司机主页面
 */
public class DriverInfoFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, XListView.a {

    /**
     * The adapter is built around the same orders instance, so refreshOrders and appendOrders
     * change that list in place and then notify; the field is never reassigned after onCreateView.
     */
    private OrderAdapter orderAdapter;
    private XListView listView;
    private LinearLayout moreLayout;

    /**
     * Order at index i appears at list position i + 2, because the first two positions are header
     * rows.
     */
    private ArrayList<Order> orders;

    private DriverApi driverApi;
    private OrderRefreshReceiver orderReceiver;
    /**
     * Page number of the most recent order request; 1 after any full refresh, raised by one in f()
     * before each further request.
     */
    public int pageIndex;

    /**
     * These four layouts are always shown or hidden together with the arrow icon by showMore and
     * hideMore.
     */
    private LinearLayout moreLayout1, lineLayout, lineLayout1;

    private ImageView downIcon;

    private TextView nameView, moneyView, oldCountsView, newCountsView, oldRouteView, newRouteView,
            rankingView, phoneView, oldAmountView, newAmountView, oldDealView, newDealView,
            oldRateView, newRateView;

    private RatingBar ratingBar;

    private LinearLayout headerLayout, downLayout, incomeLayout;
    private RelativeLayout startChooser, endChooser;
    public ImageView headImage;
    /**
     * Kept so onItemLongClick can check the "allow_order" value on each long press without
     * reopening the preferences.
     */
    private SharedPreferences userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        userPrefs = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);//取数据
        View view = inflater.inflate(R.layout.fragment_driver_info, null);
        listView = (XListView) view.findViewById(R.id.listView);
        View header;
        orders = new ArrayList<Order>();
        // Must exist before the first long press or chooser click, because both use it directly.
        selectedOrders = new ArrayList<Order>();
        orderAdapter = new OrderAdapter(getActivity(), orders);
        header = View.inflate(getActivity(),
                R.layout.item_driver_info_fragment_header, null);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        headImage = (ImageView) header.findViewById(R.id.im_head);
        headImage.setOnClickListener(this);
        incomeLayout = (LinearLayout) header.findViewById(R.id.ll_income);
        incomeLayout.setOnClickListener(this);
        phoneView = (TextView) header.findViewById(R.id.tv_phone);
        moneyView = (TextView) header.findViewById(R.id.tv_money);
        headerLayout = (LinearLayout) header.findViewById(R.id.ll_header);
        headerLayout.setOnClickListener(this);
        downLayout = (LinearLayout) header.findViewById(R.id.ll_down);
        startChooser = (RelativeLayout) view.findViewById(R.id.rl_choose_start);
        startChooser.setOnClickListener(this);
        endChooser = (RelativeLayout) view.findViewById(R.id.rl_choose_end);
        endChooser.setOnClickListener(this);
        moreLayout = (LinearLayout) header.findViewById(R.id.ll_down_more);
        moreLayout1 = (LinearLayout) header
                .findViewById(R.id.ll_down_more1);
        lineLayout = (LinearLayout) header.findViewById(R.id.ll_line);
        lineLayout1 = (LinearLayout) header
                .findViewById(R.id.ll_line1);
        downIcon = (ImageView) header.findViewById(R.id.iv_down);
        downIcon.setOnClickListener(this);
        newCountsView = (TextView) header.findViewById(R.id.tv_new_counts);
        oldCountsView = (TextView) header.findViewById(R.id.tv_old_counts);
        newAmountView = (TextView) header.findViewById(R.id.tv_new_amount);
        oldAmountView = (TextView) header.findViewById(R.id.tv_old_amount);
        newRateView = (TextView) header.findViewById(R.id.tv_new_rate);
        oldRateView = (TextView) header.findViewById(R.id.tv_old_rate);
        newRouteView = (TextView) header.findViewById(R.id.tv_new_route);
        oldRouteView = (TextView) header.findViewById(R.id.tv_old_route);
        newDealView = (TextView) header.findViewById(R.id.tv_new_deal);
        oldDealView = (TextView) header.findViewById(R.id.tv_old_deal);
        rankingView = (TextView) header.findViewById(R.id.tv_ranking);
        ratingBar = (RatingBar) header.findViewById(R.id.ratingBar);
        // Cached header values live in the "info" preferences as strings; a missing key yields "",
        // so the header shows bare units such as "元" until real data arrives.
        SharedPreferences sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
        String name = sp.getString("name", "");
        String phone = sp.getString("phone", "");
        String money = sp.getString("money", "");
        String new_counts = sp.getString("new_counts", "");
        String old_counts = sp.getString("old_counts", "");
        String new_amount = sp.getString("new_amount", "");
        String old_amount = sp.getString("old_amount", "");
        String rate = sp.getString("rate", "");
        String ranking = sp.getString("ranking", "");
        String level = sp.getString("level", "");
        String ratem = sp.getString("ratem", "");
        String lasttrip = sp.getString("lasttrip", "");
        String nowtrip = sp.getString("nowtrip", "");
        String lastrate = sp.getString("lastrate", "");
        String nowrate = sp.getString("nowrate", "");
        // Draws the cached figures immediately so the header is not blank while the network load
        // below is pending.
        showDriverInfo(name, phone, money, new_counts, old_counts, new_amount,
                old_amount, rate, ranking, level, ratem, lasttrip, nowtrip,
                lastrate, nowrate);
        // The header is added as not selectable, and it must be added before setAdapter so that it
        // is part of the list's positions.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(this);
        // Enabling pull-load lets the list call f() to fetch the next page.
        listView.setPullLoadEnable(true);

        // Restores the last refresh time that getCurTime stored in the "list" preferences; on
        // first run it is "".
        SharedPreferences sp1 = getActivity().getSharedPreferences("list", Activity.MODE_PRIVATE);
        String time = sp1.getString("time", "");
        listView.setRefreshTime(time);

        // Starts paging at 1 to match the page-1 request two lines below.
        pageIndex = 1;
        driverApi = new DriverApi(getActivity());
        driverApi.loadDriverInfo(this);
        driverApi.loadOrderList(this, 1);
        // Any broadcast with this custom action triggers OrderRefreshReceiver, which reloads the
        // info and the first page.
        IntentFilter filter = new IntentFilter("com.draratra.driver.orderlistrefresh");
        orderReceiver = new OrderRefreshReceiver();
        getActivity().registerReceiver(orderReceiver, filter);

        // TIME_TICK is sent by the system once a minute and can only be received by a receiver
        // registered in code, not one declared in the manifest.
        IntentFilter timeTickFilter = new IntentFilter("android.intent.action.TIME_TICK");
        getActivity().registerReceiver(
                timeTickReceiver,
                timeTickFilter);

        return view;
    }

    /**
     * Fragment中执行 【 取消注册 广播接收者】操作。
     */
    @Override
    public void onDestroy() {
        //一定要调用super方法，否侧会报错
        super.onDestroy();
        // Both receivers registered in onCreateView are removed here, so each pair must stay in
        // step if one is added or removed.
        getActivity().unregisterReceiver(orderReceiver);
        //退出前一定要销毁广播，否侧会报错
        getActivity().unregisterReceiver(timeTickReceiver);
    }

    /**
     * Each value is shown with a unit or a comparison label; for example new_counts "3" becomes
     * "3单", and old_counts "2" becomes "(昨日：2单)".
     */
    public void showDriverInfo(String name, String phone, String money,
                               String new_counts, String old_counts, String new_amount,
                               String old_amount, String rate, String ranking, String level,
                               String ratem, String lasttrip, String nowtrip, String lastrate,
                               String nowrate) {
        nameView.setText(name);
        if (!phone.equals("")) {
            phoneView.setText(phone);
        } else {
            phoneView.setText(phone);
        }
        moneyView.setText(money + "元");
        newCountsView.setText(new_counts + "单");
        oldCountsView.setText("(昨日：" + old_counts + "单)");
        newAmountView.setText(new_amount + "元");
        oldAmountView.setText("(昨日：" + old_amount + "元)");
        newRateView.setText(rate);
        oldRateView.setText("(上月：" + ratem + ")");
        newRouteView.setText(nowtrip + "次");
        oldRouteView.setText("(上月：" + lasttrip + "次)");
        newDealView.setText(nowrate);
        oldDealView.setText("(上月：" + lastrate + ")");
        rankingView.setText(ranking + "名");
        // An empty level sets the rating bar to 0; otherwise the string is parsed as an integer
        // and used as the bar's progress.
        if (!level.equals("")) {
            ratingBar.setProgress(Integer.parseInt(level));
        } else {
            ratingBar.setProgress(0);
        }
    }

    /**
     * Also switches the arrow to the up icon; onClick treats moreLayout's visibility as the open
     * or closed state.
     */
    public void showMore() {
        moreLayout.setVisibility(View.VISIBLE);
        moreLayout1.setVisibility(View.VISIBLE);
        downIcon.setBackgroundResource(R.drawable.iconfont_up);
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }

    public void hideMore() {
        moreLayout.setVisibility(View.GONE);
        moreLayout1.setVisibility(View.GONE);
        downIcon.setBackgroundResource(R.drawable.iconfont_down);
        lineLayout.setVisibility(View.GONE);
        lineLayout1.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with a fresh first page. The current selection and both chooser buttons
     * are cleared, because the old Order objects leave the list.
     */
    public void refreshOrders(Order[] arr) {
        selectedCount = 0;
        selectedOrders.clear();
        startChooser.setVisibility(View.GONE);
        endChooser.setVisibility(View.GONE);
        orders.clear();
        pageIndex = 1;
        for (int i = 0; i < arr.length; i++) {
            orders.add(arr[i]);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a further page after the current rows and leaves both the selection and pageIndex
     * untouched.
     */
    public void appendOrders(Order[] arr) {
        for (int i = 0; i < arr.length; i++) {
            orders.add(arr[i]);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * 位置 0 和 1 是头部，最后一项是底部，
     * 订单下标为 position-2
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // Position 1 has its background reset to white_0 and is then ignored like the other
        // non-order rows.
        if (position == 1) {
            view.setBackgroundResource(R.color.white_0);
        }
        // With 3 orders, positions 2 to 4 map to orders 0 to 2, and position 5 (3 + 2) is the
        // bottom row that is skipped.
        if (position == 0 || position == 1
                || position == orders.size() + 2) {// 不可点击
            return;
        }
        Intent intent = new Intent();
        Order order = orders.get(position - 2);
        String svip_type = order.getSvipType();
        order.getOthers();
        // An empty or "0" svip_type opens a detail screen chosen by getOType(). Any other
        // svip_type does something only when the status is "5", and otherwise the tap does
        // nothing.
        if (TextUtils.isEmpty(svip_type) || svip_type.equals("0")) {
            // 普通订单，按订单类型跳转
            Log.e("DriverInfoFragment", "onItemClick: " + order.getOType());
            if ( order.getOType().equals("1")) {
                intent.setClass(getActivity(), TaxiInfoActivity.class);
            } else if ( order.getOType().equals("2")) {
                // This type opens its detail screen only when GPS is on; otherwise the GPS dialog
                // opens, and the return skips the order intent.
                boolean gps = AppUtils.isGpsEnabled(getActivity());
                if (gps) {
                    intent.setClass(getActivity(), ExpressBusInfoActivity.class);
                } else {
                    startActivity(new Intent(getActivity(), GPSDialog.class));
                    return;
                }
            } else if ( order.getOType().equals("5")) {
                intent.setClass(getActivity(), CarPoolingInfoActivity.class);
            } else if ( order.getOType().equals("7")) {
                intent.setClass(getActivity(), DrivingActivity.class);
            } else {
                Toast.makeText(getActivity(), "订单类型出错", Toast.LENGTH_SHORT).show();
                return;
            }
            // REORDER_TO_FRONT brings an already running detail activity forward instead of
            // stacking a new copy, and the Order travels as the "order" extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("order", order);
            startActivity(intent);
        } else {
            // 状态为 5 的订单显示付款二维码
            if(order.getStatus().equals("5")) {
                // 付款
                String or_id = order.getId();
                String url = "";
                SharedPreferences sp = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
                String sel_id = sp.getString("id", "");
                String token = sp.getString("token", "");
                // The payment link joins the service base from AppConfig with the driver's id,
                // token and the order id, all taken from the "user" preferences, and is passed to
                // QRCodeDialog as "payPoolPath".
                url = AppConfig.getService() + "/Sectiondr_v_1/Order/check_agent_type?sed_id="+sel_id+"&token="+token+"&order_id=" + or_id;
                Intent intentQR = new Intent(getActivity(), QRCodeDialog.class);
                intentQR.putExtra("payPoolPath", url);
                startActivity(intentQR);
            }
        }
    }


    /**
     * Asks for fresh driver info and page 1 of orders. After a fixed 2000 ms delay it calls the
     * list's a() and b() and stamps a new refresh time, whether or not the requests have finished.
     */
    @Override
    public void c() {
        driverApi.loadDriverInfo(this);
        driverApi.loadOrderList(this, 1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) { // the screen was left meanwhile
                    return;
                }
                // Reached only while the fragment is still attached, so listView and getCurTime's
                // getActivity() are usable here.
                listView.a();
                listView.b();
                listView.setRefreshTime(getCurTime());
            }
        }, 2000);
    }

    /**
     * Besides returning the current time as "yyyy-MM-dd HH:mm:ss", it saves it under "time" in the
     * "list" preferences, which onCreateView reads back on the next launch.
     */
    private String getCurTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = format.format(new Date(time));
        SharedPreferences sp = getActivity().getSharedPreferences("list", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("time",curTime);
        editor.commit();
        return curTime;

    }

    /**
     * This method, setLoading and stopLoadMore are public and only forward to the list's c(),
     * a(boolean) and b().
     */
    public void stopRefresh() {
        listView.c();
    }

    public void setLoading(boolean isLoading) {
        listView.a(isLoading);
    }

    public void stopLoadMore() {
        listView.b();
    }

    /**
     * Pre-increment: the first call after a refresh asks for page 2, and pageIndex keeps that
     * value even if the request brings nothing.
     */
    @Override
    public void f() {
        driverApi.loadOrderList(this, ++pageIndex);
    }

    /**
     * Every target gets REORDER_TO_FRONT, so tapping a header area again reuses any instance of
     * that screen that is already open.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        switch (v.getId()) {
            case R.id.im_head:
                // 头像点击
                intent.setClass(getActivity(), HeadImageActivity.class);
                // The head image view is handed to HeadImageActivity through a static setter
                // before that screen starts.
                HeadImageActivity.setSharedImage(headImage);
                startActivity(intent);
                break;
            case R.id.ll_header:
                intent.setClass(getActivity(), InformationActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_down:
                // Toggles the expandable header section, using moreLayout's current visibility as
                // the state.
                if (moreLayout.getVisibility() == View.GONE) {
                    showMore();
                } else {
                    hideMore();
                }
                break;
            case R.id.rl_choose_start:
                intent.setClass(getActivity(), PlanActivity.class);
                // selectedOrders is an ArrayList, so the cast to Serializable is valid; "type"
                // tells PlanActivity whether the start or the end point is being chosen.
                intent.putExtra("list", (Serializable) selectedOrders);
                intent.putExtra("type", "start");
                startActivity(intent);
                break;
            case R.id.rl_choose_end:
                intent.setClass(getActivity(), PlanActivity.class);
                intent.putExtra("list", (Serializable) selectedOrders);
                intent.putExtra("type", "end");
                startActivity(intent);
                break;
            case R.id.ll_income:
                intent.setClass(getActivity(), MoneyInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * selectedCount mirrors selectedOrders.size() and is kept in step at each add and remove; both
     * are reset in refreshOrders.
     */
    private List<Order> selectedOrders;
    private int selectedCount = 0;

    /**
     * 长按订单选中或取消选中，用于规划线路（最多 5 个）
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view,
                                   int position, long id) {
        // Route selection works only when the stored "allow_order" is exactly "3"; every other
        // value, including a missing one, only shows a toast.
        if (!userPrefs.getString("allow_order", "").equals("3")) {
            Toast.makeText(getActivity(), "该功能仅限区间拼车司机使用",
                    Toast.LENGTH_SHORT).show();
        } else {
            // 头部和底部不是订单
            if (position < 2 || position >= orders.size() + 2) {
                return true;
            }
            Order order = orders.get(position - 2);
            // Orders with status "6", "0" or "-1" are refused with a toast and never join the
            // selection.
            if (order.getStatus().equals("6")) {
                Toast.makeText(getActivity(), "该订单已完成，无须规划线路",
                        Toast.LENGTH_SHORT).show();
            } else if (order.getStatus().equals("0")
                    || order.getStatus().equals("-1")) {
                Toast.makeText(getActivity(), "该订单已取消，无须规划线路",
                        Toast.LENGTH_SHORT).show();
            } else {
                // A long press toggles the order: choose state on the Order, membership in
                // selectedOrders and the count all change together.
                if (order.isChoose()) {
                    order.setChoose(false);
                    selectedOrders.remove(order);
                    selectedCount -= 1;
                } else {
                    // With five orders already chosen, a sixth is refused. The early return skips
                    // the adapter update because nothing changed.
                    if (selectedCount == 5) {
                        Toast.makeText(getActivity(), "最多可规划5个订单的线路",
                                Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        order.setChoose(true);
                        selectedOrders.add(order);
                        selectedCount += 1;
                    }
                }
                orderAdapter.notifyDataSetChanged();
                // The start and end choosers are visible only while at least one order is
                // selected; dropping to 0 hides them and empties the list again.
                if (selectedCount > 0) {
                    // 可操作
                    startChooser.setVisibility(View.VISIBLE);
                    endChooser.setVisibility(View.VISIBLE);
                } else {
                    // 不可操作
                    startChooser.setVisibility(View.GONE);
                    endChooser.setVisibility(View.GONE);
                    selectedOrders.clear();
                }
            }

        }
        // Returning true consumes the long press, so onItemClick is not also fired for the same
        // touch.
        return true;
    }

    /**
     * Inner class, so it can reach pageIndex and driverApi and pass the outer fragment to the API
     * calls.
     */
    class OrderRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("广播执行");
            // Resets paging before the reload, so a later load-more asks for page 2 again.
            pageIndex = 1;
            driverApi.loadDriverInfo(DriverInfoFragment.this);
            driverApi.loadOrderList(DriverInfoFragment.this, 1);
        }

    }

    /**
     * 注册action为Intent.ACTION_TIME_TICK的Receiver.
     * 系统会每隔一分钟发送一次该广播.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        // Redraws the current rows once a minute without loading any new data.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新列表
            orderAdapter.notifyDataSetChanged();
        }
    };


}
