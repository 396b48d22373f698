/*
 * Lazily created singleton that passes order actions from screens on to DriverApi. Each call
 * builds a new DriverApi bound to the given activity, after turning null or empty address and
 * coordinate strings into empty strings. No state is kept between calls besides the single
 * instance.
 */
package com.draratra.xfqc.driver.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.draratra.xfqc.driver.request.DriverApi;

/**
 * 订单管理者
 */
public class OrderManager {

    public static OrderManager instance;

    public static OrderManager getInstance() {
        // The instance is made on the first call and returned on each later one.
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * 创建订单，空的地址和经纬度以空串提交
     */
    public void createOrder(Activity context, int number, String start_addr, String start_lat_lon, String end_addr, String end_lat_lon, int cityid,int numeral) {
        DriverApi business = new DriverApi(context);
        business.createSvipOrder(context, number, TextUtils.isEmpty(start_addr) ? "" : start_addr,
                TextUtils.isEmpty(start_lat_lon) ? "" : start_lat_lon,
                TextUtils.isEmpty(end_addr) ? "" : end_addr,
                TextUtils.isEmpty(end_lat_lon) ? "" : end_lat_lon,
                cityid,numeral);
    }

    /**
     * 获取订单
     *
     * @param context
     */
    public void fetchOrders(Activity context) {
        DriverApi business = new DriverApi(context);
        business.fetchSvipOrders();
    }

    /**
     * 结束订单，空的终点地址和经纬度以空串提交
     */
    public void finishOrder(Activity context, String order_id, String end_addr,
                            String end_lat_lon, String amount) {
        // TextUtils.isEmpty treats null and "" alike, so a null input becomes "" here, while
        // amount is passed on as given.
        end_addr = TextUtils.isEmpty(end_addr) ? "" : end_addr;
        end_lat_lon = TextUtils.isEmpty(end_lat_lon) ? "" : end_lat_lon;
        DriverApi business = new DriverApi(context);
        business.endSvipOrder(order_id,end_addr,end_lat_lon,amount);
    }

}
