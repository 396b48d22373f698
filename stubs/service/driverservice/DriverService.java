// Stand-in for the driver service (the real one cannot be had): answers the app on 127.0.0.1 from data
// seeded from seed.json and kept in memory, and runs the MQTT broker that the app's MqttService joins; it also stands
// in for Baidu's trace service (see trace) and place search (see places).
package driverservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Usage: DriverService [httpPort 8090] [mqttPort 1883] [seed stubs/service/seed.json].
 * App requests: POST forms to /xxx/index.php/sectiondr_v_1/controller/action, answered
 * {"ret","msg","data"}; web pages, and the images it keeps (.../sectiondr_v_1/image/name), by GET.
 * For testers: GET /stub/sms?phone=P (the last SMS code), GET /stub/data (all data), POST /stub/data (a JSON
 * object whose keys replace the data's), POST /stub/reset.
 * The passenger and the dispatcher, pushing over MQTT what follows: POST /stub/order (a JSON order, sent to the
 * drivers on duty whose type and order kinds it fits), GET /stub/cancel?id=, /stub/cancel_request?id=&message=,
 * /stub/change?id=&key=value.. (subscribeTime, remark, thank_tip, people, h_id), /stub/remind?id=,
 * /stub/assign?id=&d_id= (also telling the driver it is taken from), /stub/chat?id=&content= (the order's passenger to its driver),
 * /stub/notice?message=&link=, /stub/red_envelope?id=&money= (the order's passenger to its driver).
 */
public class DriverService {

    /** The driver's keys that login hands to the app. */
    private static final String[] LOGIN_KEYS = {"id", "token", "phone", "name", "allow_order", "work", "police_phone",
            "licence", "range", "com_id", "cityid", "isgril", "can_svip", "maptime", "is_image", "alipay_two_code",
            "wechat_two_code"};

    private final String seedFile;
    private final Random random = new Random();
    final Server broker = new Server();
    JSONObject data;
    /** The service's own address as the request in hand reached it. */
    private String home;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        new DriverService(args.length > 2 ? args[2] : "stubs/service/seed.json").start(port, mqttPort);
    }

    DriverService(String seedFile) throws IOException, JSONException {
        this.seedFile = seedFile;
        reset();
    }

    private void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
    }

    void start(int port, int mqttPort) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "" + mqttPort);
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "driverservice";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                heard("subscribed", message.getTopicFilter(), null);
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                heard("published", message.getTopicName(), message.getPayload().toString(StandardCharsets.UTF_8));
                message.getPayload().release();
            }
        }));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("Driver service: http://127.0.0.1:" + port + "/xxx/index.php, MQTT 127.0.0.1:" + mqttPort);
    }

    /**
     * What the broker hears from the apps: each topic subscribed; a driver's chat line to a passenger
     * (/xfzc/passenger/phone), kept with the chats; a driver's share (type 12), kept with the shares.
     */
    private synchronized void heard(String what, String topic, String payload) {
        try {
            if (what.equals("subscribed")) {
                data.getJSONArray("subscribed").put(topic);
            } else if (topic.startsWith("/xfzc/passenger/")) {
                data.getJSONArray("chats").put(new JSONObject(payload).put("p_phone", topic.substring(16)));
            } else if (payload.contains("\"type\":\"12\"")) {
                data.getJSONArray("shares").put(new JSONObject(payload).put("topic", topic));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json";
        String body;
        byte[] image = null;
        try {
            Map<String, String> p = params(ex);
            int i = path.toLowerCase().indexOf("/sectiondr_v_1/");
            System.out.println(ex.getRequestMethod() + " " + path);
            if (path.startsWith("/stub/")) {
                body = stub(path, p, ex);
            } else if (path.startsWith("/api/v3/track/")) {
                // Unlike Baidu's trace service, which requires an ak and a service_id, this
                // handler checks neither and serves any entity_name it is given.
                body = trace(path.substring(14), p).toString();
            } else if (path.equals("/place/v2/search")) {
                body = places(p).toString();
            } else {
                Object answer = i < 0 ? reply("404", "未知接口", null) : answer(path.substring(i + 15).toLowerCase(), p,
                        ex, "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, i));
                image = answer instanceof byte[] ? (byte[]) answer : null;
                type = answer instanceof String ? "text/html" : image != null ? "image/png" : type;
                body = answer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"ret\":\"500\",\"msg\":\"服务异常\"}";
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String stub(String path, Map<String, String> p, HttpExchange ex) throws Exception {
        if (path.equals("/stub/sms")) {
            return data.getJSONObject("sms").optJSONObject(p.get("phone")) == null ? ""
                    : data.getJSONObject("sms").getJSONObject(p.get("phone")).getString("code");
        } else if (path.equals("/stub/reset")) {
            reset();
        } else if (!path.equals("/stub/data")) {
            return passenger(path.substring(6), p).toString(1);
        } else if (ex.getRequestMethod().equals("POST")) {
            JSONObject change = new JSONObject(p.get("json"));
            for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, change.get(key));
            }
        }
        return data.toString(1);
    }

    /** The driver's keys that login hands to the app. */
    private static JSONObject user(JSONObject d) throws JSONException {
        JSONObject user = new JSONObject();
        for (String key : LOGIN_KEYS) {
            user.put(key, d.optString(key));
        }
        return user;
    }

    /**
     * The trace service (Baidu's): addpoint keeps an entity's position with its loc_time (s) in the order reported;
     * getdistance answers the length in metres of the entity's positions from start_time to end_time (s).
     */
    private JSONObject trace(String action, Map<String, String> p) throws JSONException {
        JSONObject traces = data.getJSONObject("traces");
        JSONArray points = traces.optJSONArray(p.get("entity_name"));
        if (action.equals("addpoint")) {
            traces.put(p.get("entity_name"), (points == null ? new JSONArray() : points).put(new JSONObject()
                    .put("latitude", Double.parseDouble(p.get("latitude"))).put("longitude", Double.parseDouble(p.get("longitude")))
                    .put("loc_time", Long.parseLong(p.get("loc_time")))));
            return new JSONObject().put("status", 0).put("message", "成功");
        } else if (!action.equals("getdistance") || points == null) {
            return new JSONObject().put("status", 2).put("message", points == null ? "entity不存在" : "未知接口");
        }
        // Baidu's getdistance limits the span between start_time and end_time to 24 hours and can
        // bind points to roads or fill gaps. Here any span is accepted, and the raw points are
        // joined by straight great-circle segments in the order they were added.
        double metres = 0;
        JSONObject last = null;
        for (int i = 0; i < points.length(); i++) {
            JSONObject at = points.getJSONObject(i);
            if (at.getLong("loc_time") >= Long.parseLong(p.get("start_time")) && at.getLong("loc_time") <= Long.parseLong(p.get("end_time"))) {
                if (last != null) {
                    metres += 1000 * km(last.getDouble("latitude"), last.getDouble("longitude"), at.getDouble("latitude"),
                            at.getDouble("longitude"));
                }
                last = at;
            }
        }
        return new JSONObject().put("status", 0).put("message", "成功").put("distance", metres);
    }

    /**
     * The place search (Baidu's): the places of the region whose name or address holds the query, page_num (from 0)
     * of page_size (10) at a time, with the total found.
     */
    private JSONObject places(Map<String, String> p) throws JSONException {
        // Baidu's place search requires an ak, ranks matches by fuzzy search, and treats region
        // only as a hint unless city_limit is true. Here no key is checked, a place is found only
        // if its city equals region and the query appears verbatim in its name or address, and
        // each result carries only name, address, city and location, with no uid.
        JSONArray places = data.getJSONArray("places"), found = new JSONArray();
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        int from = Integer.parseInt(p.getOrDefault("page_num", "0")) * size, total = 0;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("city").equals(p.get("region")) && (place.getString("name").contains(p.get("query"))
                    || place.getString("address").contains(p.get("query")))) {
                if (total >= from && total < from + size) {
                    found.put(new JSONObject().put("name", place.getString("name")).put("address", place.getString("address"))
                            .put("city", place.getString("city")).put("location", new JSONObject()
                                    .put("lat", place.getDouble("latitude")).put("lng", place.getDouble("longitude"))));
                }
                total++;
            }
        }
        return new JSONObject().put("status", 0).put("message", "ok").put("total", total).put("results", found);
    }

    private Object answer(String action, Map<String, String> p, HttpExchange ex, String base) throws Exception {
        JSONObject version = data.getJSONObject("version");
        JSONObject sms = data.getJSONObject("sms").optJSONObject(p.get("phone"));
        JSONArray drivers = data.getJSONArray("drivers");
        JSONObject d = driver("phone", p.get("phone"));
        home = base;
        switch (action) {
            case "index/version":
                return reply("200", "", new JSONObject(version.toString()).put("url", base + "/sectiondr_v_1/index/download"));
            case "index/download":
                return page("新版本 " + version.getString("version_name"), version.getString("content"));
            case "user/login":
                if (d == null || !d.getString("password").equals(p.get("password"))) {
                    return reply("400", "账号或密码错误", null);
                } else if (!d.getString("status").equals("1")) {
                    return reply("400", "账号已被冻结，请联系客服", null);
                }
                if (!d.getString("token").isEmpty() && !d.getString("token").equals(p.get("token"))) { // another device
                    push(d, new JSONObject().put("type", "5").put("message", "您的账号已在其他设备登录，如非本人操作请修改密码"));
                }
                d.put("token", Long.toHexString(random.nextLong()));
                return reply("200", "登录成功", user(d));
            case "user/send_code":
                if (d == null) {
                    return reply("400", "该手机号未注册", null);
                }
                String code = String.format("%04d", random.nextInt(10000));
                data.getJSONObject("sms").put(p.get("phone"), new JSONObject().put("code", code).put("verified", false));
                System.out.println("SMS to " + p.get("phone") + ": 您的验证码是" + code);
                return reply("200", "验证码已发送", null);
            case "user/check_code":
                if (sms == null || !sms.getString("code").equals(p.get("code"))) {
                    return reply("400", "验证码错误", null);
                }
                sms.put("verified", true);
                return reply("200", "验证成功", null);
            case "user/reset_password":
                if (sms == null || !sms.getBoolean("verified")) {
                    return reply("400", "请先验证手机号", null);
                } else if (p.get("password").length() < 6) {
                    return reply("400", "密码至少6位", null);
                }
                data.getJSONObject("sms").remove(p.get("phone"));
                d.put("password", p.get("password")).put("token", "");
                return reply("200", "密码重置成功，请重新登录", null);
            case "register/reg":
                if (p.get("phone").isEmpty()) {
                    return page("司机注册", "<form method=post>手机号 <input name=phone><br>密码 <input name=password "
                            + "type=password><br>姓名 <input name=name><br><input type=submit value=注册></form>");
                } else if (d != null || !p.get("phone").matches("\\d{11}") || p.get("password").length() < 6) {
                    return page("司机注册", d != null ? "该手机号已注册" : "请填写11位手机号和至少6位密码");
                }
                drivers.put(new JSONObject(data.getJSONObject("new_driver").toString()).put("id", "" + (drivers.length() + 1))
                        .put("phone", p.get("phone")).put("password", p.get("password")).put("name", p.get("name")));
                return page("司机注册", "注册成功，请返回应用登录");
            case "feature/honor":
                List<JSONObject> ranked = new ArrayList<>();
                for (int i = 0; i < drivers.length(); i++) {
                    ranked.add(drivers.getJSONObject(i));
                }
                ranked.sort((a, b) -> finished(b) - finished(a));
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < ranked.size(); i++) {
                    rows.append(i + 1).append(". ").append(ranked.get(i).getString("name"))
                            .append(" 完成").append(finished(ranked.get(i))).append("单\n");
                }
                return page("荣誉榜", rows.toString());
            case "feature/recommend":
            case "notice/notice":
                JSONObject me = basic(ex);
                if (me == null || !me.getString("id").equals(p.get(action.startsWith("f") ? "id" : "sed_id"))) {
                    return page("请先登录", "");
                } else if (action.startsWith("f")) {
                    return page("推荐好友", "推荐人：" + me.getString("name") + "\n邀请码：" + me.getString("phone"));
                }
                StringBuilder notices = new StringBuilder();
                JSONArray list = data.getJSONArray("notices");
                for (int i = 0; i < list.length(); i++) {
                    notices.append(list.getJSONObject(i).getString("time")).append("\n")
                            .append(list.getJSONObject(i).getString("content")).append("\n\n");
                }
                return page("系统消息", notices.toString());
            case "active/jiaocheng":
            case "active/jingsai":
            case "active/miji":
            case "active/zixun":
                JSONObject article = data.getJSONObject("pages").getJSONObject(action.substring(7));
                return page(article.getString("title"), article.getString("text"));
        }
        if (action.startsWith("image/") && data.getJSONObject("images").has(action.substring(6))) {
            return Base64.getDecoder().decode(data.getJSONObject("images").getString(action.substring(6)));
        }
        return session(action, p);
    }

    /** Requests that carry a driver's session: sed_id (or d_id) and token. */
    private Object session(String action, Map<String, String> p) throws Exception {
        JSONObject me = driver("id", p.get("sed_id").isEmpty() ? p.get("d_id") : p.get("sed_id"));
        if (me == null || me.getString("token").isEmpty() || !me.getString("token").equals(p.get("token"))) {
            return action.equals("user/logout") ? reply("200", "退出成功", null)
                    : reply("401", "登录已失效，请重新登录", null);
        }
        JSONObject sms = data.getJSONObject("sms").optJSONObject(me.getString("phone"));
        JSONObject order = null;
        JSONObject any = order(p.get("order_id"));
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(p.get("order_id"))
                    && orders.getJSONObject(i).getString("d_id").equals(me.getString("id"))) {
                order = orders.getJSONObject(i);
            }
        }
        JSONObject trip = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            trip = o.getString("d_id").equals(me.getString("id")) && o.getString("status").equals("3") ? o : trip;
        }
        switch (action) {
            case "user/logout":
                me.put("token", "");
                return reply("200", "退出成功", null);
            case "user/change_password":
                if (!me.getString("password").equals(p.get("old_password"))) {
                    return reply("400", "原密码错误", null);
                } else if (sms == null || !sms.getString("code").equals(p.get("code"))) {
                    return reply("400", "验证码错误", null);
                } else if (p.get("password").length() < 6) {
                    return reply("400", "新密码至少6位", null);
                }
                data.getJSONObject("sms").remove(me.getString("phone"));
                me.put("password", p.get("password"));
                return reply("200", "密码修改成功", null);
            case "user/refresh":
                return reply("200", "", user(me));
            case "driver/work":
                if (p.get("work").equals("1") && trip != null) {
                    return reply("400", "您有未完成的订单，不能下班", null);
                }
                me.put("work", p.get("work")).put("work_since", System.currentTimeMillis());
                push(me, status(me));
                return reply("200", p.get("work").equals("0") ? "已上班" : "已下班", null);
            case "driver/route":
                me.put("workst", p.get("work_st"));
                push(me, status(me));
                return reply("200", p.get("work_st").equals("1") ? "已切换为载客" : "已切换为空车", null);
            case "driver/location":
                me.put("lat", p.get("lat")).put("lon", p.get("lon"));
                return reply("200", "", null);
            case "driver/status":
                return reply("200", "", new JSONObject().put("status", me.getString("status")).put("work", me.getString("work")));
            case "driver/preference":
                return reply("200", "", me.getJSONObject("preference"));
            case "driver/set_preference":
                JSONObject preference = new JSONObject();
                for (String key : new String[]{"lisen", "num", "starttime", "endtime"}) {
                    preference.put(key, p.get(key));
                }
                me.put("preference", preference);
                return reply("200", "设置成功", null);
            case "driver/order_types":
                JSONArray types = data.getJSONArray("order_types");
                JSONArray list = new JSONArray();
                List<String> chosen = Arrays.asList(me.getString("order_types").split(","));
                for (int i = 0; i < types.length(); i++) {
                    String id = types.getJSONObject(i).getString("id");
                    list.put(new JSONObject(types.getJSONObject(i).toString()).put("choice", chosen.contains(id) ? "1" : "0"));
                }
                return reply("200", "", list);
            case "driver/take_order":
                if (p.get("type").isEmpty()) {
                    return reply("400", "请至少选择一种订单类型", null);
                }
                me.put("order_types", p.get("type"));
                return reply("200", "设置成功", null);
            case "order/check_agent_type":
                return order == null ? page("订单不存在", "") : page("订单" + order.getString("id"), order.getString("startPlace")
                        + " → " + order.getString("endPlace") + "\n应付：" + order.getString("money") + "元\n"
                        + (order.getString("status").equals("5") ? "待支付" : "已支付"));
            case "order/svip_refuse":
            case "order/refuse":
                if (any == null) {
                    return reply("400", "订单不存在", null);
                }
                any.getJSONArray("refused").put(new JSONObject().put("d_id", me.getString("id")).put("reason", p.get("reason")));
                if (any.getString("d_id").equals(me.getString("id"))) {
                    any.put("d_id", "").put("status", "2");
                }
                return reply("200", "已拒绝该订单", null);
            case "order/grab":
                if (any == null || !any.getString("status").equals("2") || !any.getString("d_id").isEmpty()) {
                    return reply("400", any != null && any.getString("status").equals("0") ? "订单已取消" : "订单已被抢", null);
                }
                any.put("d_id", me.getString("id")).put("status", "3").put("p_status", "0");
                JSONArray sent = any.getJSONArray("sent_to");
                for (int i = 0; i < sent.length(); i++) {
                    if (!sent.getString(i).equals(me.getString("id"))) {
                        push(driver("id", sent.getString(i)), new JSONObject().put("type", "10").put("id", any.getString("id")));
                    }
                }
                return reply("200", "抢单成功", any);
            case "order/check":
                return reply("200", "", trip);
            case "order/contact":
                if (order == null || !"235".contains(order.getString("status"))) {
                    return reply("400", "订单已结束，如需联系乘客请拨打客服热线", null);
                }
                return reply("200", "", order.getString("phone"));
            case "order/cancel":
                if (order == null) {
                    return reply("400", "订单不存在", null);
                } else if (p.get("reason").equals("2")) {
                    return reply("200", "已拒绝乘客的取消请求", null);
                } else if (p.get("reason").trim().isEmpty()) {
                    return reply("400", "请选择取消原因", null);
                }
                order.put("status", p.get("reason").equals("1") ? "0" : "-1").put("cancel_reason", p.get("reason"));
                return reply("200", "订单已取消", null);
            case "order/svip_orders":
            case "order/svip_create":
            case "order/svip_end":
                return svip(action, me, p);
            case "money/summary":
                double[] sum = money(me);
                return reply("200", "", new JSONObject().put("residualMoney", cents(sum[0] - sum[2])).put("allMoney", cents(sum[0]))
                        .put("withdraw", cents(sum[1] - sum[2])).put("cash", cents(sum[2])).put("msg", data.getString("cash_rules")));
            case "money/account_info":
                JSONObject bank = me.optJSONObject("bank");
                String[] account = p.get("type").equals("1") ? new String[]{me.optString("alipay"), me.getString("name")}
                        : bank == null ? new String[]{"", ""} : new String[]{bank.getString("bank"), bank.getString("card")};
                return reply("200", "", new JSONObject().put("bound", account[0].isEmpty() ? "0" : "1").put("account", account[0])
                        .put("name", account[1]).put("tixing", money(me)[1] > money(me)[2] ? "1" : "0").put("msg", data.getString("cash_rules")));
            case "money/list":
                return reply("200", "", page(data.getJSONArray("money"), me, "type", p.get("type"), p.get("page")));
            case "order/list":
                return reply("200", "", page(orders, me, "d_id", me.getString("id"), p.get("page")));
            case "money/withdraw":
                sum = money(me);
                bank = me.optJSONObject("bank");
                double amount = p.get("money").matches("\\d+(\\.\\d{1,2})?") ? Double.parseDouble(p.get("money")) : 0;
                if (amount <= 0) {
                    return reply("400", "请输入正确的提现金额", null);
                } else if (p.get("user").isEmpty() || !p.get("user").equals(p.get("type").equals("1") ? me.optString("alipay")
                        : bank == null ? "" : bank.getString("card"))) {
                    return reply("400", p.get("type").equals("1") ? "请先绑定支付宝" : "请先绑定银行卡", null);
                } else if (amount > sum[1] - sum[2] + 0.001) {
                    return reply("400", "可提现余额不足，当前可提现" + cents(sum[1] - sum[2]) + "元", null);
                }
                data.getJSONArray("money").put(new JSONObject().put("d_id", me.getString("id")).put("type", "2")
                        .put("money", cents(amount)).put("time", now()).put("phone", p.get("user")).put("status", "待审核"));
                return reply("200", "提现申请已提交", new JSONObject().put("money", cents(amount)).put("user", p.get("user")));
            case "money/bind_alipay":
                if (p.get("account").trim().isEmpty()) {
                    return reply("400", "请输入支付宝账号", null);
                }
                me.put("alipay", p.get("account").trim());
                return reply("200", "绑定成功", null);
            case "money/banks":
                return reply("200", "", data.getJSONArray("banks"));
            case "money/bind_bank":
                JSONArray banks = data.getJSONArray("banks");
                bank = null;
                for (int i = 0; i < banks.length(); i++) {
                    if (banks.getJSONObject(i).getString("id").equals(p.get("bank_id"))) {
                        bank = new JSONObject().put("bank_id", p.get("bank_id")).put("card", p.get("card"))
                                .put("bank", (banks.getJSONObject(i).getString("name") + " " + p.get("sub_branch")).trim());
                    }
                }
                if (bank == null) {
                    return reply("400", "请选择开户行", null);
                } else if (!p.get("card").matches("\\d{12,19}")) {
                    return reply("400", "请输入正确的银行卡号", null);
                }
                me.put("bank", bank);
                return reply("200", "绑定成功", null);
            case "money/red_envelope":
                JSONArray envelopes = data.getJSONArray("red_envelopes");
                for (int i = 0; i < envelopes.length(); i++) {
                    JSONObject envelope = envelopes.getJSONObject(i);
                    if (envelope.getString("or_id").equals(p.get("or_id")) && envelope.getString("d_id").equals(me.getString("id"))
                            && envelope.getString("opened").isEmpty()) {
                        envelope.put("opened", now());
                        data.getJSONArray("money").put(new JSONObject().put("d_id", me.getString("id")).put("type", "5")
                                .put("money", envelope.getString("money")).put("time", now()).put("phone", "订单" + p.get("or_id"))
                                .put("status", "已到账"));
                        return reply("200", "", new JSONObject().put("money", envelope.getString("money")));
                    }
                }
                return reply("400", "红包不存在或已领取", null);
            case "driver/info":
                LocalDate today = LocalDate.now();
                String[] days = {"" + today, "" + today.minusDays(1), ("" + today).substring(0, 7),
                        ("" + today.minusMonths(1)).substring(0, 7)};
                int[] taken = new int[4];
                int[] done = new int[4];
                double[] earned = new double[4];
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    for (int j = 0; j < 4; j++) {
                        if (o.getString("d_id").equals(me.getString("id")) && o.getString("time").startsWith(days[j])) {
                            taken[j]++;
                            done[j] += o.getString("status").equals("6") ? 1 : 0;
                            earned[j] += o.getString("status").equals("6") ? Double.parseDouble(o.getString("money")) : 0;
                        }
                    }
                }
                int ranking = 1;
                for (int i = 0; i < data.getJSONArray("drivers").length(); i++) {
                    ranking += finished(data.getJSONArray("drivers").getJSONObject(i)) > finished(me) ? 1 : 0;
                }
                JSONObject info = new JSONObject().put("money", cents(money(me)[0])).put("new_counts", taken[0])
                        .put("old_counts", taken[1]).put("new_amount", cents(earned[0])).put("old_amount", cents(earned[1]))
                        .put("nowtrip", done[2]).put("lasttrip", done[3]).put("ranking", ranking)
                        .put("nowrate", taken[2] == 0 ? "0%" : 100 * done[2] / taken[2] + "%")
                        .put("lastrate", taken[3] == 0 ? "0%" : 100 * done[3] / taken[3] + "%")
                        .put("head", image(me.optString("head"))).put("identity_img", image(me.optString("identity_img")));
                for (String key : new String[]{"name", "phone", "licence", "rate", "ratem", "level", "identity", "car_type",
                        "driving_license", "certificate"}) {
                    info.put(key, me.optString(key));
                }
                return reply("200", "", info);
            case "driver/upload_head":
            case "driver/upload_code":
                String field = action.substring(action.indexOf('_') + 1);
                String name = field + "-" + me.getString("id") + "-" + data.getJSONObject("images").length();
                if (p.get(field).isEmpty()) {
                    return reply("400", "请选择图片", null);
                }
                data.getJSONObject("images").put(name, Base64.getEncoder().encodeToString(p.get(field).getBytes(StandardCharsets.ISO_8859_1)));
                me.put(field.equals("head") ? "head" : p.get("type").equals("1") ? "alipay_two_code" : "wechat_two_code", name);
                return reply("200", "上传成功", new JSONObject().put("name", name).put("url", image(name)));
            case "driver/face_login":
                me.put("face_login", p.get("face_login"));
                return reply("200", p.get("face_login").equals("1") ? "已开启人脸登录" : "已关闭人脸登录", null);
            case "index/slides":
                JSONArray slides = data.getJSONArray("slides");
                JSONArray urls = new JSONArray();
                for (int i = 0; i < slides.length(); i++) {
                    urls.put(image(slides.getString(i)));
                }
                return reply("200", "", urls);
            case "driver/today":
                JSONObject figures = status(me);
                double mileage = 0, discount = 0;
                String booked = "";
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (o.getString("d_id").equals(me.getString("id")) && o.getString("status").equals("6")
                            && o.getString("time").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
                        mileage += o.optDouble("distance", 0);
                        discount += o.optDouble("discount", 0);
                    } else if (o.getString("d_id").equals(me.getString("id")) && o.getString("status").equals("3")
                            && !o.getString("subscribeTime").isEmpty()) {
                        booked = booked.isEmpty() || o.getString("subscribeTime").compareTo(booked) < 0 ? o.getString("subscribeTime") : booked;
                    }
                }
                return reply("200", "", figures.put("mileage", String.format("%.1f", mileage))
                        .put("discount", String.format("%.2f", discount)).put("yytime", booked));
            case "driver/settings":
                return reply("200", "", new JSONObject().put("distance_mode", me.optString("distance_mode", "0")));
            case "driver/line":
                return reply("200", "", line(me));
            case "driver/passengers":
                if (!p.get("number").matches("[0-6]")) {
                    return reply("400", "载客数应在0到6人之间", null);
                }
                me.put("number", p.get("number"));
                push(me, status(me));
                return reply("200", "载客数已更新", null);
            case "driver/swerve":
                if (line(me).getString("circuit_type").isEmpty()) {
                    return reply("400", "您还没有线路", null);
                }
                me.put("direction", me.optString("direction").equals("1") ? "0" : "1");
                return reply("200", "换向成功", line(me));
            case "driver/lines":
                JSONArray lines = data.getJSONArray("lines");
                JSONArray all = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    all.put(new JSONObject(lines.getJSONObject(i).toString())
                            .put("selected", lines.getJSONObject(i).getString("id").equals(me.optString("line_id"))));
                }
                return reply("200", "", all);
            case "driver/switch_line":
                me.put("line_id", p.get("line_id")).put("direction", "0");
                if (line(me).getString("circuit_type").isEmpty()) {
                    return reply("400", "线路不存在", null);
                }
                push(me, status(me));
                return reply("200", "已切换线路", null);
            case "driver/queue":
                JSONArray cars = new JSONArray();
                for (JSONObject d : queue(me)) {
                    cars.put(new JSONObject().put("licence", d.getString("licence")).put("name", d.getString("name")));
                }
                return reply("200", "", line(me).getString("circuit_type").equals("1") ? cars : new JSONArray());
            case "order/info":
            case "order/confirm_reservation":
            case "order/arrive":
            case "order/board":
            case "order/fee":
            case "order/taxi_fare":
            case "order/taxi_money":
            case "order/settle":
            case "order/section_money":
            case "order/pay":
            case "order/finish":
            case "order/can_cash":
            case "order/fee_rule":
            case "order/contact_menu":
            case "order/handle":
                return trip(action.substring(6), me, order, any, p);
            case "index/hot":
                JSONArray heat = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    heat.put(new JSONObject().put("start_lonlat", orders.getJSONObject(i).getString("startLat") + ","
                            + orders.getJSONObject(i).getString("startLon")));
                }
                return reply("200", "", heat);
            case "index/emergency_help":
            case "index/emergency_update_voice":
                data.getJSONArray("helps").put(new JSONObject().put("d_id", me.getString("id")).put("or_id", p.get("or_id"))
                        .put("lat_lon", p.get("lat_lon")).put("voice_bytes", p.get("voice").length()).put("time", System.currentTimeMillis()));
                return reply("200", action.endsWith("help") ? "已发出求助" : "上传语音成功", null);
        }
        return reply("404", "未知接口", null);
    }

    /** What the passenger and the dispatcher do (see the class comment); answers the order or item concerned. */
    private JSONObject passenger(String action, Map<String, String> p) throws Exception {
        JSONObject o = order(p.get("id"));
        JSONObject holder = o == null ? null : driver("id", o.getString("d_id"));
        JSONObject message = new JSONObject().put("id", p.get("id"));
        switch (action) {
            case "order":
                o = new JSONObject(data.getJSONObject("new_order").toString());
                JSONObject given = new JSONObject(p.get("json"));
                for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    o.put(key, given.get(key));
                }
                JSONArray orders = data.getJSONArray("orders");
                int id = 100;
                for (int i = 0; i < orders.length(); i++) {
                    id = Math.max(id, Integer.parseInt(orders.getJSONObject(i).getString("id")));
                }
                o.put("id", "" + (id + 1)).put("time", now());
                orders.put(o);
                dispatch(o);
                return o;
            case "cancel":
                o.put("status", "0");
                JSONArray sent = o.getJSONArray("sent_to");
                for (int i = 0; i < sent.length(); i++) {
                    push(driver("id", sent.getString(i)), new JSONObject(message.toString()).put("type", "4")
                            .put("message", "乘客已取消订单").put("receiving", o.getString("d_id").equals(sent.getString(i)) ? "1" : "0"));
                }
                return o;
            case "cancel_request":
                push(holder, message.put("type", "13").put("start_addr", o.getString("startPlace"))
                        .put("end_addr", o.getString("endPlace")).put("message", p.get("message")));
                return o;
            case "change":
                for (String key : new String[]{"subscribeTime", "remark", "thank_tip", "people", "h_id"}) {
                    o.put(key, p.containsKey(key) ? p.get(key) : o.getString(key));
                }
                message.put("type", "11").put("yytime", o.getString("subscribeTime")).put("saymore", o.getString("remark"))
                        .put("thank_tip", o.getDouble("thank_tip") == 0 ? "0" : o.getString("thank_tip")).put("number", o.getString("people")).put("h_id", o.getString("h_id"));
                JSONArray to = o.getJSONArray("sent_to");
                for (int i = 0; i < to.length(); i++) {
                    push(driver("id", to.getString(i)), message);
                }
                return o;
            case "remind":
                push(holder, message.put("type", "0").put("yytime", o.getString("subscribeTime"))
                        .put("start_addr", o.getString("startPlace")).put("end_addr", o.getString("endPlace"))
                        .put("start_lonlat", o.getString("startLat") + "," + o.getString("startLon"))
                        .put("end_lonlat", o.getString("endLat") + "," + o.getString("endLon")));
                return o;
            case "assign":
                if (holder != null && !holder.getString("id").equals(p.get("d_id"))) { // the driver it is taken from
                    push(holder, new JSONObject(message.toString()).put("type", "4").put("message", "订单已改派给其他司机")
                            .put("receiving", "1"));
                }
                o.put("d_id", p.get("d_id")).put("status", "3").put("p_status", "0");
                push(driver("id", p.get("d_id")), new JSONObject().put("type", "6").put("or_id", o.getString("id")));
                return o;
            case "chat":
                JSONObject line = new JSONObject().put("type", "200").put("content", p.get("content"))
                        .put("time", System.currentTimeMillis()).put("p_phone", o.getString("phone"));
                data.getJSONArray("chats").put(new JSONObject(line.toString()).put("d_id", o.getString("d_id")));
                push(holder, line);
                return line;
            case "notice":
                JSONObject notice = new JSONObject().put("time", now())
                        .put("content", p.get("message"));
                data.getJSONArray("notices").put(notice);
                push("/xfzc/driver/notice", new JSONObject().put("type", "1").put("date", notice.getString("time"))
                        .put("message", p.get("message")).put("link", p.get("link")));
                return notice;
            case "red_envelope":
                JSONObject envelope = new JSONObject().put("or_id", p.get("id")).put("d_id", o.getString("d_id"))
                        .put("money", p.get("money")).put("opened", "");
                data.getJSONArray("red_envelopes").put(envelope);
                push(holder, new JSONObject().put("type", "3").put("date", now()).put("message", "乘客给您发了一个红包")
                        .put("link", "").put("or_id", p.get("id")));
                return envelope;
        }
        return reply("404", "未知接口", null);
    }

    /**
     * Sends a new order to the drivers on duty of its type (o_type 1 taxi, 2 ride-hailing, 5 carpool, 7 designated
     * driver) who take its kind (1 real-time, 2 reservation, 3 designated driver), with each one's distance to
     * the start. A dispatched order (is_send 1) goes to the nearest alone, who holds it at once.
     * Push types: 2 taxi (no tip), 7 ride-hailing, 8 carpool, 9 designated driver (no passenger count).
     */
    private void dispatch(JSONObject o) throws JSONException {
        String type = o.getString("o_type");
        String allow = type.equals("1") ? "1" : type.equals("5") ? "3" : "2";
        String kind = o.getString("chartered_bus").equals("2") ? "3" : o.getString("subscribeTime").isEmpty() ? "1" : "2";
        JSONObject distances = new JSONObject();
        JSONArray drivers = data.getJSONArray("drivers");
        JSONObject nearest = null;
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            if (d.getString("work").equals("0") && d.getString("allow_order").equals(allow)
                    && Arrays.asList(d.getString("order_types").split(",")).contains(kind) && d.has("lat")) {
                distances.put(d.getString("id"), String.format("%.2f", km(d.getDouble("lat"), d.getDouble("lon"),
                        o.getDouble("startLat"), o.getDouble("startLon"))));
                nearest = nearest == null || distances.getDouble(d.getString("id"))
                        < distances.getDouble(nearest.getString("id")) ? d : nearest;
            }
        }
        JSONObject message = new JSONObject().put("type", type.equals("1") ? "2" : type.equals("5") ? "8"
                : type.equals("7") ? "9" : "7").put("id", o.getString("id")).put("start_addr", o.getString("startPlace"))
                .put("end_addr", o.getString("endPlace")).put("start_lonlat", o.getString("startLat") + "," + o.getString("startLon"))
                .put("end_lonlat", o.getString("endLat") + "," + o.getString("endLon")).put("number", o.getString("people"))
                .put("saymore", o.getString("remark")).put("yytime", o.getString("subscribeTime")).put("others", o.getString("others"))
                .put("chartered_bus", o.getString("chartered_bus")).put("h_id", o.getString("h_id"))
                .put("is_send", o.getString("mode")).put("is_girl", o.getString("is_girl"))
                .put("thank_tip", o.getDouble("thank_tip") == 0 ? "0" : o.getString("thank_tip"))
                .put("distances", distances.toString());
        o.put("distances", distances.toString());
        for (Iterator<String> ids = distances.keys(); ids.hasNext(); ) {
            JSONObject d = driver("id", ids.next());
            if (o.getString("mode").equals("1") ? d == nearest : true) {
                o.getJSONArray("sent_to").put(d.getString("id"));
                push(d, message);
            }
        }
        if (o.getString("mode").equals("1") && nearest != null) {
            o.put("d_id", nearest.getString("id")).put("status", "3");
        }
    }

    /** The status push (type 100): duty, load, people aboard, place in the queue, today's figures. */
    private JSONObject status(JSONObject me) throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int taken = 0, finished = 0;
        double water = 0;
        boolean inTrip = false;
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("d_id").equals(me.getString("id"))) {
                inTrip |= o.getString("status").equals("3");
                if (o.getString("time").startsWith(today)) {
                    taken++;
                    finished += o.getString("status").equals("6") ? 1 : 0;
                    water += o.getString("status").equals("6") ? Double.parseDouble(o.getString("money")) : 0;
                }
            }
        }
        List<JSONObject> queue = queue(me);
        long since = me.optLong("work_since", System.currentTimeMillis());
        return new JSONObject().put("type", "100").put("ret", "200").put("timestamp", System.currentTimeMillis() / 1000)
                .put("number", me.optString("number", "0")).put("sort", inTrip ? "-1" : "" + Math.max(0, queue.indexOf(me)))
                .put("count", "" + queue.size())
                .put("work", me.getString("work")).put("workst", me.optString("workst", "0"))
                .put("deal", "" + (taken == 0 ? 0 : finished * 100 / taken)).put("water", String.format("%.2f", water))
                .put("order_count", "" + taken)
                .put("worktime", "" + (me.getString("work").equals("0") ? (System.currentTimeMillis() - since) / 1000 : 0));
    }

    /** The cars on duty in the driver's line, first come first; without a line, those of the driver's type. */
    private List<JSONObject> queue(JSONObject me) throws JSONException {
        List<JSONObject> queue = new ArrayList<>();
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            if (d.getString("work").equals("0") && d.getString("allow_order").equals(me.getString("allow_order"))
                    && d.optString("line_id").equals(me.optString("line_id"))) {
                queue.add(d);
            }
        }
        queue.sort((a, b) -> Long.compare(a.optLong("work_since"), b.optLong("work_since")));
        return queue;
    }

    /** The driver's line as the home tab shows it, its places in the direction the driver goes. */
    private JSONObject line(JSONObject me) throws JSONException {
        JSONObject line = null;
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            line = lines.getJSONObject(i).getString("id").equals(me.optString("line_id")) ? lines.getJSONObject(i) : line;
        }
        if (line == null) {
            return new JSONObject().put("circuit_type", "").put("number", me.optString("number", "0"));
        }
        boolean back = me.optString("direction").equals("1");
        JSONObject status = status(me);
        return new JSONObject().put("circuit_type", line.getString("type")).put("number", status.getString("number"))
                .put("startPlace", line.getString(back ? "end_add" : "start_add"))
                .put("endPlace", line.getString(back ? "start_add" : "end_add"))
                .put("sort", status.getString("sort")).put("count", status.getString("count"));
    }

    /** The great-circle distance (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371.0088 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Publishes a message on the driver's own topic (nothing when there is no such driver). */
    private void push(JSONObject driver, JSONObject message) throws JSONException {
        if (driver != null) {
            push("/xfzc/driver/" + driver.getString("id"), message);
        }
    }

    private void push(String topic, JSONObject message) {
        System.out.println("MQTT " + topic + " " + message);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(message.toString().getBytes(StandardCharsets.UTF_8))).build(), "driverservice");
    }

    private JSONObject order(String id) throws JSONException {
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** The carpool meter's SVIP trips: the fare config with the driver's running trips; a trip started; a trip ended. */
    private JSONObject svip(String action, JSONObject me, Map<String, String> p) throws JSONException {
        JSONArray trips = data.getJSONArray("svip_orders");
        JSONArray running = new JSONArray();
        JSONObject trip = null;
        for (int i = 0; i < trips.length(); i++) {
            JSONObject t = trips.getJSONObject(i);
            if (t.getString("d_id").equals(me.getString("id")) && t.getString("amount").isEmpty()) {
                running.put(t);
                trip = t.getString("id").equals(p.get("order_id")) ? t : trip;
            }
        }
        if (action.endsWith("orders")) {
            return reply("200", "", new JSONObject(data.getJSONObject("svip").toString()).put("orders", running));
        } else if (action.endsWith("create")) {
            if (Integer.parseInt("0" + p.get("number")) < 1) {
                return reply("400", "请填写乘客人数", null);
            }
            trip = new JSONObject().put("id", "" + (trips.length() + 1)).put("d_id", me.getString("id")).put("amount", "")
                    .put("time", now());
            for (String key : new String[]{"number", "start_addr", "start_lat_lon", "cityid", "numeral"}) {
                trip.put(key, p.get(key));
            }
            trips.put(trip);
            return reply("200", "行程已开始", trip);
        } else if (trip == null) {
            return reply("400", "行程不存在或已结束", null);
        }
        trip.put("end_addr", p.get("end_addr")).put("end_lat_lon", p.get("end_lat_lon")).put("amount", p.get("amount"));
        return reply("200", "行程已结束，车费" + p.get("amount") + "元", trip);
    }

    private int finished(JSONObject driver) {
        int count = 0;
        JSONArray orders = data.optJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            count += o.optString("d_id").equals(driver.optString("id")) && o.optString("status").equals("6") ? 1 : 0;
        }
        return count;
    }

    /** The driver's money: income (order income, rewards, red envelopes), the part of it settled, and withdrawals. */
    private double[] money(JSONObject driver) throws JSONException {
        double[] sum = new double[3];
        JSONArray rows = data.getJSONArray("money");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("d_id").equals(driver.getString("id"))) {
                double money = Double.parseDouble(row.getString("money"));
                sum[row.getString("type").equals("2") ? 2 : 0] += money;
                sum[1] += row.getString("type").equals("2") || row.getString("status").equals("待结算") ? 0 : money;
            }
        }
        return sum;
    }

    /** Page p (from 1, ten rows) of the driver's rows of a list whose key holds value, newest first. */
    private static JSONArray page(JSONArray list, JSONObject driver, String key, String value, String p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            if (row.getString("d_id").equals(driver.getString("id")) && row.getString(key).equals(value)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        int from = Math.min(rows.size(), (Integer.parseInt(p) - 1) * 10);
        return new JSONArray(rows.subList(from, Math.min(rows.size(), from + 10)));
    }

    /**
     * A trip as the driver runs it: its order (held by the driver) moves from going to the passenger (p_status 0) to on
     * board (1, stime) to arrived (2, etime, status 5 to be paid) and paid (status 6). Times are in seconds.
     */
    private JSONObject trip(String action, JSONObject me, JSONObject o, JSONObject any, Map<String, String> p) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        if (action.equals("fee_rule")) {
            return reply("200", "", rule(any == null ? "2" : any.getString("o_type")));
        } else if (o == null) {
            return reply("400", any == null ? "订单不存在" : "订单已由其他司机服务", null);
        }
        String status = o.getString("status");
        String stage = o.getString("p_status");
        boolean open = status.equals("3");
        switch (action) {
            case "confirm_reservation":
                if (!open || o.getString("subscribeTime").isEmpty() || o.getString("yyStatus").equals("1")) {
                    return reply("400", "该订单无需确定预约", null);
                }
                o.put("yyStatus", "1");
                return reply("200", "已确定预约，请按时到达上车点", trip(o));
            case "arrive":
                if (!open || !stage.equals("0")) {
                    return reply("400", open ? "乘客已上车" : "订单已结束", null);
                }
                o.put("arrive_time", "" + now);
                return reply("200", "已通知乘客您已到达上车点", trip(o));
            case "board":
                if (!open || !stage.equals("0")) {
                    return reply("400", open ? "乘客已上车" : "订单已结束", null);
                } else if (!o.getString("subscribeTime").isEmpty() && o.getString("yyStatus").equals("0")) {
                    return reply("400", "请先确定预约", null);
                }
                o.put("p_status", "1").put("stime", "" + now);
                return reply("200", "乘客已上车，开始计价", trip(o));
            case "fee":
                return stage.equals("0") ? reply("400", "乘客尚未上车", null) : reply("200", "", fee(me, o, o.optLong("etime", now)));
            case "taxi_fare":
                return reply("200", "", o.optString("fare_type").isEmpty() ? "" : o.getString("money"));
            case "taxi_money":
                double fare = p.get("money").matches("\\d+(\\.\\d{1,2})?") ? Double.parseDouble(p.get("money")) : 0;
                if (!open || !stage.equals("1")) {
                    return reply("400", "乘客未在车上，不能提交车费", null);
                } else if (fare <= 0 || fare > 1000) {
                    return reply("400", "请输入正确的车费", null);
                }
                o.put("money", cents(fare)).put("fare_type", p.get("type"));
                return reply("200", "车费已提交", trip(o));
            case "section_money":
            case "settle":
                if (action.startsWith("section") && status.equals("5")) {
                    return pay(me, o, "现金", "已转为现金收款");
                } else if (!open || !stage.equals("1")) {
                    return stage.equals("2") ? reply("200", "", fee(me, o, o.getLong("etime")).put("order", trip(o)))
                            : reply("400", "乘客尚未上车", null);
                } else if (o.getString("o_type").equals("1") && o.optString("fare_type").isEmpty()) {
                    return reply("400", "请先提交车费", null);
                }
                JSONObject fee = fee(me, o, now);
                o.put("p_status", "2").put("etime", "" + now).put("status", "5")
                        .put("money", "15".contains(o.getString("o_type")) ? cents(o.getDouble("money")) : fee.getString("money"));
                if (o.optString("fare_type").equals("2")) {
                    return pay(me, o, "现金", "行程结束，已现金收款");
                }
                return reply("200", "行程结束，待乘客支付" + o.getString("money") + "元", fee.put("order", trip(o)));
            case "pay":
                return status.equals("5") ? pay(me, o, "现金", "已确认现金收款") : reply("400", "订单不是待支付状态", null);
            case "finish":
                if (stage.equals("1") && open && !o.getString("others").equals("1")) {
                    o.put("p_status", "2").put("etime", "" + now).put("status", "5").put("money", cents(o.getDouble("money")));
                    return pay(me, o, "线上支付", "订单已完成");
                } else if (!status.equals("5")) {
                    return status.equals("6") ? reply("200", "订单已完成", trip(o)) : reply("400", "请先结算车费", null);
                }
                return o.getString("others").equals("1") ? reply("200", "已发起收款，请乘客扫码支付", trip(o))
                        : pay(me, o, "线上支付", "乘客已支付" + o.getString("money") + "元");
            case "can_cash":
                return reply("200", "", o.getString("others").equals("1") ? "0" : "1");
            case "contact_menu":
                return reply("200", "", new JSONObject().put("one", open ? "处理订单" : "").put("two", "35".contains(status)
                        ? "联系乘客" : "").put("three", "报警"));
            case "handle":
                o.put("handle_time", "" + now);
                return reply("200", "已提交客服处理，请保持电话畅通", trip(o));
        }
        return reply("200", "", trip(o));
    }

    /** The order paid (way "现金" or "线上支付"): finished, its fare the driver's income, to be settled. */
    private JSONObject pay(JSONObject me, JSONObject o, String way, String msg) throws JSONException {
        o.put("status", "6").put("payStatus", way);
        data.getJSONArray("money").put(new JSONObject().put("d_id", me.getString("id")).put("type", "4")
                .put("money", o.getString("money")).put("time", now()).put("phone", o.getString("phone")).put("status", "待结算"));
        return reply("200", msg, trip(o));
    }

    /** An order as the trip screens read it: the amounts in cents, its times, and the titles and pay type of its state. */
    private static JSONObject trip(JSONObject o) throws JSONException {
        JSONObject t = new JSONObject(o.toString());
        for (String key : new String[]{"money", "thank_tip", "h_id", "server_money"}) {
            t.put(key, cents(Double.parseDouble("0" + o.getString(key))));
        }
        String status = o.getString("status");
        String text = status.equals("0") ? "乘客已取消" : status.equals("-1") ? "司机已取消" : status.equals("5") ? "待支付"
                : status.equals("6") ? "已完成" : "";
        return t.put("statusText", text).put("titleText", text.isEmpty() ? o.getString("subscribeTime").isEmpty() ? "实时单"
                : "预约单" : text).put("payType", o.getString("payStatus").equals("线上支付") ? "1" : "0")
                .put("stime", o.optString("stime")).put("etime", o.optString("etime")).put("now", "" + System.currentTimeMillis() / 1000);
    }

    /** The fare rule of an order type (1 taxi, 2 ride-hailing, 5 carpool, 7 designated driver). */
    private JSONObject rule(String type) throws JSONException {
        return data.getJSONObject("fee_rules").getJSONObject(type);
    }

    /**
     * The fare of a trip to the time end: the start price covers the first km, each further km and each minute costs
     * the rule's price, and each km past the long-distance mark the long-distance price more. The km are those the
     * driver's trace (the entity of his licence) holds from the passenger's boarding.
     */
    private JSONObject fee(JSONObject me, JSONObject o, long end) throws JSONException {
        JSONObject r = rule(o.getString("o_type"));
        Map<String, String> span = new HashMap<>();
        span.put("entity_name", me.getString("licence"));
        span.put("start_time", o.getString("stime"));
        span.put("end_time", "" + end);
        double km = Math.round(trace("getdistance", span).optDouble("distance", 0) / 10) / 100.0;
        long minutes = (end - o.getLong("stime")) / 60;
        double kmMoney = Math.max(0, km - r.getDouble("start_mileage")) * r.getDouble("price_per_kilometer")
                + Math.max(0, km - r.getDouble("long_start_mileage")) * r.getDouble("long_per_kilometer");
        double timeMoney = minutes * r.getDouble("price_per_minute");
        String money = cents(r.getDouble("start_price") + kmMoney + timeMoney);
        return new JSONObject().put("money", money).put("all_money1", money.substring(0, money.indexOf('.')))
                .put("all_money2", money.substring(money.indexOf('.'))).put("start_distance", r.getString("start_mileage"))
                .put("start_price", cents(r.getDouble("start_price"))).put("distance", String.format(Locale.ROOT, "%.2f", km))
                .put("distance_money", cents(kmMoney)).put("time", "" + minutes).put("time_money", cents(timeMoney));
    }

    /** The address at which the service serves one of its images ("" for none). */
    private String image(String name) {
        return name.isEmpty() ? "" : home + "/sectiondr_v_1/image/" + name;
    }

    private static String cents(double money) {
        return String.format(Locale.ROOT, "%.2f", money);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JSONObject driver(String key, String value) throws JSONException {
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString(key).equals(value)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    /** The driver named by the request's Basic authorization, as the app's web pages send it. */
    private JSONObject basic(HttpExchange ex) throws JSONException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String[] pair = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)),
                StandardCharsets.UTF_8).split(":", 2) : new String[]{""};
        JSONObject d = driver("phone", pair[0]);
        return d != null && pair.length == 2 && d.getString("password").equals(pair[1]) ? d : null;
    }

    private static JSONObject reply(String ret, String msg, Object data) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg).put("data", data == null ? "" : data);
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + (text.startsWith("<") ? text : "<p>" + text.replace("&", "&amp;").replace("<", "&lt;")
                .replace("\n", "<br>") + "</p>") + "</body></html>";
    }

    /** Query and form fields (urlencoded or multipart; a file field holds its bytes); a missing one reads "". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String form = type.startsWith("application/x-www-form-urlencoded") ? new String(raw, StandardCharsets.UTF_8) : "";
        for (String pair : (ex.getRequestURI().getRawQuery() + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (type.startsWith("multipart/form-data")) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head > name && name >= 0) {
                    String value = part.substring(head + 4, part.length() - 2); // a file's bytes one to a char
                    p.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(0, head).contains("filename=")
                            ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (type.startsWith("application/json")) {
            p.put("json", new String(raw, StandardCharsets.UTF_8));
        }
        return p;
    }
}
