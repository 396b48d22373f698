/*
 * Runs a long-lived Android background service that keeps one MQTT connection for the driver
 * account. It subscribes to a personal topic and a notice topic, then turns each incoming JSON
 * message into database writes, UI broadcasts, speech or activity launches, chosen by the
 * message's "type" field. Control enters through the static helpers, which send action intents to
 * onStartCommand. connect() builds the shared static client once and queues the blocking connect
 * and subscribe calls on a single background HandlerThread, where disconnect and close are also
 * queued so all of them run in posting order. Reconnection is triggered by the network-change
 * receiver, the per-minute time-tick receiver and connectionLost, each of which checks
 * connectivity first, while a main-thread handler publishes a keepalive every 30 seconds and
 * watches the application's location timestamp.
 */
package com.draratra.xfqc.driver.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.StartActivity;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.util.SpeechPlayer;
import com.draratra.xfqc.driver.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Implements MqttCallback so that, once connect() registers this instance with setCallback, it
 * receives connection loss, delivery and incoming message events.
 */
public class MqttService extends Service implements
        MqttCallback {
    // this is the log tag
    private final static String TAG = "MqttService";
    /**
     * Static, so every service instance and the static subscribe, unsubscribe and publish helpers
     * share it. It is created lazily in connect(), reused across reconnects, and reset to null
     * only by the close task that onDestroy queues.
     */
    private static MqttClient mqttClient;
    /**
     * Holds the timestamp from the last type 100 message whose ret is "200". It stays null until
     * such a message arrives.
     */
    public static String timeStamp = null;
    /**
     * Keeps in-flight message state in memory only and is passed to the client constructor, so
     * nothing of it survives the process.
     */
    private MemoryPersistence persistence;
    /**
     * Built once in onCreate and reused by every connect attempt.
     */
    private MqttConnectOptions connectOptions;
    /**
     * Set in onCreate from the driver id and cut to 23 characters in connect() before the client
     * is created.
     */
    private String clientId;
    /**
     * Posts to handlerThread's single looper, so connect, disconnect and close tasks run one at a
     * time, in the order they were posted, off the main thread.
     */
    private Handler backgroundHandler;
    /**
     * Static and built only once, so every later showForegroundNotification call reuses the same
     * object.
     */
    public static Notification notification;
    private HandlerThread handlerThread;
    private ConnectivityManager connectivityManager;
    private DatabaseHelper databaseHelper;
    /**
     * Every insert, update and delete in this class goes through this handle, which is opened in
     * onCreate.
     */
    private SQLiteDatabase database;


    /**
     * This and the three helpers below only send an intent whose action string onStartCommand
     * matches. startService creates the service first when needed, so onCreate always runs before
     * the first action is handled.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction("MqttService.START");
        ctx.startService(i);
    }

    /**
     * Takes the RECONNECT branch, which connects but does not register the network and time-tick
     * receivers that START registers.
     */
    public static void reconnect(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction("MqttService.RECONNECT");
        ctx.startService(i);
    }

    /**
     * Makes the service a foreground service with the "running" notification.
     */
    public static void showNotification(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction("MqttService.NOTIFICATION");
        ctx.startService(i);
    }

    /**
     * Removes the foreground state and its notification. The service itself keeps running.
     */
    public static void stopNotification(Context ctx) {
        Intent i = new Intent(ctx, MqttService.class);
        i.setAction("MqttService.NOTIFICATION_STOP");
        ctx.startService(i);
    }

    @Override
    public void onCreate() {
        // Sets up state and the two timers only. No connection is attempted until a START or
        // RECONNECT action arrives.
        super.onCreate();

        // Create a client ID
        clientId = "/xfzc/"+AppUtils.getDriverId(MqttService.this);

        //初始化线程
        handlerThread = new HandlerThread(TAG + "[" + TAG + "]");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        persistence = new MemoryPersistence();
        connectOptions = new MqttConnectOptions();
        // A persistent session lets the broker keep this client id's subscriptions from one
        // connection to the next.
        connectOptions.setCleanSession(false);
        connectOptions.setUserName("YOUR_MQTT_USERNAME");
        connectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        // The client pings the broker when no traffic has passed for 60 seconds.
        connectOptions.setKeepAliveInterval(60);//心跳间隔的设置
        // A connect attempt on the background thread can block for up to 120 seconds, delaying
        // every task queued behind it.
        connectOptions.setConnectionTimeout(120);//超时控制

        databaseHelper = new DatabaseHelper(this);
        database = databaseHelper.getReadableDatabase();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Bound to the looper of the thread running onCreate, the main thread, so both runnables
        // below run there.
        mainHandler = new Handler();

        // Publishes a single space on "keepalive" at QoS 0 and reposts itself, repeating every 30
        // seconds until onDestroy removes it. publish does nothing while the client is
        // disconnected.
        keepAliveRunnable = new Runnable() {
            @Override
            public void run() {
                MqttService.publish("keepalive", " ", 0);
                mainHandler.postDelayed(keepAliveRunnable, 30 * 1000);
            }
        };

        // The first keepalive goes out 30 seconds after the service is created.
        mainHandler.postDelayed(keepAliveRunnable, 30 * 1000);

        // Repeats only while locations are stale. Example: if the app timestamp is 25 s old, it
        // broadcasts isShow true and checks again 5 s later. If the timestamp is then 3 s old,
        // nothing is posted and the check loop ends for the rest of this service's life.
        locationRunnable = new Runnable() {
            @Override
            public void run() {
                //坐标定位是否一切正常
                long time = System.currentTimeMillis();
                if (time - TApplication.getInstance().timestamp > 19 * 1000) {
                    Intent intent = new Intent("com.draratra.driver.location");
                    intent.putExtra("isShow", true);
                    sendBroadcast(intent);

                    mainHandler.postDelayed(locationRunnable, 5 * 1000);
                }

            }
        };

        // The first location check runs 15 seconds after creation.
        mainHandler.postDelayed(locationRunnable, 15 * 1000);
    }

    /**
     * These are declared after onCreate but assigned in it. Each runnable reposts itself by
     * reading its own field.
     */
    private Handler mainHandler;
    private Runnable keepAliveRunnable;
    private Runnable locationRunnable;



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Dispatch depends purely on the action string. An intent with no action is only logged.
        String action = intent.getAction();

        Log.i(TAG, "Received action of " + action);

        if (action == null) {

            Log.i(TAG, "Starting service with no action\n Probably from a crash");
        } else if (action.equals("MqttService.START")) {
            Log.i(TAG, "Received ACTION_START");

            // Queues a connection and registers both receivers. STOP, below, only queues a
            // disconnect and leaves the receivers and timers running.
            startMqtt();
        } else if (action.equals("MqttService.STOP")) {

            disconnect();
        } else if (action.equals("MqttService.RECONNECT")) {

            // Creates a client when none exists yet. Otherwise it reconnects only when the network
            // is up and the client is not connected.
            if (mqttClient == null) {
                connect();
            } else {
                if (isNetworkConnected() && !mqttClient.isConnected()) {
                    reconnectIfNeeded();
                }
            }
        } else if (action.equals("MqttService.NOTIFICATION")) {

            showForegroundNotification(this);
        } else if (action.equals("MqttService.NOTIFICATION_STOP")) {
            // true also removes the notification. The cached notification object is kept for the
            // next NOTIFICATION action.
            stopForeground(true);
        }


        // Asks the system to restart the service after it is killed and deliver the last intent
        // again, so the last action is replayed.
        return START_REDELIVER_INTENT;
    }


    /**
     * 显示前台通知
     */
    public void showForegroundNotification(Context context) {

        // Create Pending Intents.
        if (notification == null) {
            // The tap target is chosen only here, when the notification is first built. With
            // neither MainActivity nor StartActivity alive, tapping opens LoginActivity if the
            // saved work value is empty, otherwise MainActivity with that value and isBroadcast
            // false. With either activity alive, tapping sends the foreground broadcast instead.
            PendingIntent contextIntent;
            Intent intentFr = new Intent();

            if (MainActivity.instance == null && StartActivity.instance == null) {
                intentFr.setClass(context, MainActivity.class);
                SharedPreferences sp = context.getSharedPreferences("user", MODE_PRIVATE);
                // Example: work missing or "" goes to LoginActivity, while a non-empty work value
                // goes to MainActivity.
                if (sp.getString("work", "").equals("")) {  //没有工作状态到登录界面
                    intentFr.setClass(context, LoginActivity.class);
                } else {
                    intentFr.putExtra("work", sp.getString("work", ""));
                    intentFr.putExtra("isBroadcast", false);
                }
                //启动activit代替广播
                contextIntent = PendingIntent.getActivity(this, 0, intentFr, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intentFr.setAction("com.draratra.driver.foreground");
                contextIntent = PendingIntent.getBroadcast(this, 0, intentFr, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Log.e("MqttService", "----notification---" + notification);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("正在运行...")
                    .setContentIntent(contextIntent);
            // getNotification is the builder's older name for build().
            notification = mNotifyBuilder.getNotification();
            Log.e("MqttService", "----notification-222--" + notification);
        }
        // Runs on every call, with id 1, even when the cached notification is reused. A reused
        // notification keeps the tap target chosen when it was built.
        startForeground(1, notification);
    }

    /**
     * 启动MQTT
     */
    private synchronized void startMqtt() {
        // The connect work is only queued here. Registering afterwards lets every connectivity
        // change and every minute's time tick call reconnectIfNeeded.
        connect();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * 断开
     */
    private synchronized void disconnect() {
        try {
            // 防止空指针
            if (backgroundHandler == null) {
                // Recreates the handler from the same thread's looper, so this task still queues
                // behind any pending connect task.
                backgroundHandler = new Handler(handlerThread.getLooper());
            }
            backgroundHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 断开连接
                    try {
                        if (mqttClient != null) {
                            // Runs after every task posted before it, so a queued connect finishes
                            // or fails before this disconnect runs.
                            mqttClient.disconnect();
                        }

                    } catch (MqttException e) {

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while posting leads to another call.
            disconnect();//失败再来一次
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Both calls share one try, so if the first throws, the second unregister is skipped.
            unregisterReceiver(networkReceiver);//取消网络变化广播的注册
            unregisterReceiver(timeTickReceiver);
        } catch (IllegalArgumentException e) {//只收到过 RECONNECT 的服务没有注册
        }
        Log.i(TAG, "ondes");
        try {
            // Stops the keepalive and location loops so they do not outlive the service.
            mainHandler.removeCallbacks(locationRunnable);
            mainHandler.removeCallbacks(keepAliveRunnable);
        } catch (Exception e) {
        }
        // The disconnect task and the close task below go onto the same looper, so close runs only
        // after disconnect.
        disconnect();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.close();//释放客户端
                    // Resetting the static field makes a later connect() build a fresh client with
                    // the current broker address.
                    mqttClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handlerThread.quit();//前面投递的任务都已做完
            }
        });

        // Runs right after the tasks are posted. The queued disconnect and close then complete on
        // the background thread after this method returns.
        super.onDestroy();
    }

    // binder

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported. The service is driven only through started intents.
        return null;
    }

    /**
     * disconnected  重连
     */
    private synchronized void reconnectIfNeeded() {
        // isConnected stays false while a queued connect is still running. Triggers in quick
        // succession can therefore each queue a connect task, and these run one after another.
        if (mqttClient == null || !mqttClient.isConnected()) {
            connect();
        }
    }

    /**
     * mqtt连接
     */
    private synchronized void connect() {

        final String url = String.format(Locale.US, "tcp://%s:%d", AppConfig.getBrokerHost(), AppConfig.getBrokerPort());
        Log.i(TAG, "连接到: " + url);
        try {
            // MQTT 3.1 limits client ids to 23 characters. "/xfzc/" uses 6 of them, so any driver
            // id longer than 17 characters is cut.
            if (clientId.length() > 23) {//解决ID长度问题
                clientId = clientId.substring(0, 23);
            }
            // The URL is used only when the client is first built. A later broker change in
            // AppConfig has no effect until onDestroy closes the client.
            if (mqttClient == null) {//重连时沿用原客户端
                mqttClient = new MqttClient(url, clientId, persistence);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure building the client leads straight to another connect call.
            connect();
        }
        // The callback is set before connect so no connection events are missed. The subscriptions
        // follow connect because they need a live connection. Any failure skips the remaining
        // steps and is only printed, and the next network change, time tick, connectionLost or
        // RECONNECT retries.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.setCallback(MqttService.this);//设置回调
                    mqttClient.connect(connectOptions);
                    // The personal topic uses the full driver id, even when the client id was cut
                    // to 23 characters.
                    mqttClient.subscribe("/xfzc/driver/" + AppUtils.getDriverId(MqttService.this), 0);//订阅个人
                    mqttClient.subscribe("/xfzc/driver/notice", 0);//订阅公告

                    Log.i(TAG, "连接成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Callable from any thread. While the client is not connected, it retries every 3 seconds with
     * no limit until the subscribe succeeds.
     */
    public static void subscribe(final String topic) {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.subscribe(topic, 0);
            } else {
                // new Handler() binds to the calling thread's looper, so this retry branch needs a
                // caller thread that has a Looper. Otherwise the constructor throws and the catch
                // branch below reschedules on the main looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        subscribe(topic);
                    }
                }, 3000);
            }
            // This is printed whenever no exception occurred, including when only a retry was
            // scheduled.
            System.out.println("添加" + topic);
        } catch (Exception e2) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    subscribe(topic);
                }
            }, 3000);// 延时3秒
        }
    }

    /**
     * Mirrors subscribe, with the looper choice swapped: the not-connected branch uses the main
     * looper and the catch branch uses the caller's looper.
     */
    public static void unsubscribe(final String topic) {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.unsubscribe(topic);

            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        unsubscribe(topic);
                    }
                }, 3000);
            }
            System.out.println("移除" + topic);
        } catch (Exception e2) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    unsubscribe(topic);
                }
            }, 3000);// 延时3秒
        }
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "网络改变");
            // isNetworkConnected also broadcasts the current internet state, so every connectivity
            // change updates the UI as well.
            if (isNetworkConnected()) {
                reconnectIfNeeded();
            }
        }
    };
    /**
     * 系统每一分钟发送一次 保持alive
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires once a minute, so a failed connect is retried within about a minute while the
            // network is up.
            if (isNetworkConnected()) {
                reconnectIfNeeded();
            }
        }
    };

    //判断是否有该网络
    private boolean isNetworkConnected() {
        // A null active network and a present but unconnected one both report "no".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Intent intent = new Intent("com.draratra.driver.internet");
        if (networkInfo == null) {
            intent.putExtra("internet", "no");
        } else {
            if (networkInfo.isConnected()) {
                intent.putExtra("internet", "yes");
            } else {
                intent.putExtra("internet", "no");
            }
        }
        // Every check sends this broadcast, including checks from the timer, the receivers and
        // connectionLost.
        sendBroadcast(intent);
        // true only when an active network exists and reports connected.
        return networkInfo == null ? false : networkInfo.isConnected();

    }

    //对掉线做出反应的
    @Override
    public void connectionLost(Throwable cause) {
        // Runs on the client's thread. With the network down, nothing happens here and recovery
        // waits for the network receiver or the time tick.
        Log.i(TAG, "connectionLost");
        if (isNetworkConnected()) {
            reconnectIfNeeded();
        }
    }

    /**
     * Outgoing deliveries are not tracked. publish failures show up only as printed exceptions.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {

    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {//处理接收到的消息内容

        // Runs on the client's callback thread, so all database writes and broadcasts below happen
        // off the main thread. Further messages wait until this returns, and in Paho an exception
        // thrown from here shuts the client down, so loss of the connection is then reported
        // through connectionLost.
        String chat = new String(message.getPayload());//接收的消息
        // A raw substring check: payloads without the text "type" are dropped, and types not
        // matched below have no effect.
        if (chat.contains("type")) {//简单判断
            String type = JsonUtil.getJsonString(getApplicationContext(), chat, "type");//区分推送的类型

            // The announcement is stored as info type 101, its text is broadcast, and an order
            // list refresh is requested. When or_id is non-empty, openRedEnvelope is also
            // requested with retryCount set to 3.
            if (type.equals("3")){
                insertInfo(101, JsonUtil.getJsonString(getApplicationContext(), chat, "date"), JsonUtil.getJsonString(getApplicationContext(), chat, "message"), JsonUtil.getJsonString(getApplicationContext(), chat, "link"));
                Intent intent = new Intent("com.draratra.driver.info");
                intent.putExtra("msg", JsonUtil.getJsonString(getApplicationContext(), chat, "message"));
                sendBroadcast(intent);
                //通知刷新
                Intent refreshIntent = new Intent("com.draratra.driver.orderlistrefresh");
                sendBroadcast(refreshIntent);

                String or_id = JsonUtil.getJsonString(getApplicationContext(), chat, "or_id");
                if (!TextUtils.isEmpty(or_id)) {
                    DriverApi requestBusiness = new DriverApi(getApplication());
                    requestBusiness.retryCount = 3;
                    requestBusiness.openRedEnvelope(or_id);
                }
            } else if (type.equals("0")) {//预约报警处理

                // Only broadcasts the reservation alert fields. Nothing is stored.
                Intent intent = new Intent("com.draratra.driver.yywarn");
                intent.putExtra("id", JsonUtil.getJsonString(getApplicationContext(), chat, "id"));
                intent.putExtra("yytime", JsonUtil.getJsonString(getApplicationContext(), chat, "yytime"));
                intent.putExtra("start_addr", JsonUtil
                        .getJsonString(getApplicationContext(), chat, "start_addr"));
                intent.putExtra("end_addr", JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr"));
                intent.putExtra("start_lonlat", JsonUtil.getJsonString(getApplicationContext(), chat, "start_lonlat"));
                intent.putExtra("end_lonlat", JsonUtil.getJsonString(getApplicationContext(), chat, "end_lonlat"));
                sendBroadcast(intent);

            } else if (type.equals("1")) {
                // The message is stored as info type 100 and broadcast. Any exception from the
                // refresh request is swallowed so that the handler still returns normally.
                insertInfo(100, JsonUtil.getJsonString(getApplicationContext(), chat, "date"), JsonUtil.getJsonString(getApplicationContext(), chat, "message"), JsonUtil.getJsonString(getApplicationContext(), chat, "link"));
                Intent intent = new Intent("com.draratra.driver.info");
                intent.putExtra("msg", JsonUtil.getJsonString(getApplicationContext(), chat, "message"));
                sendBroadcast(intent);
                try {
                    new DriverApi(getApplicationContext()).refresh();
                } catch (Exception e) {
                }
            } else if (type.equals("2")) {//新订单处理
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String start_place = JsonUtil.getJsonString(getApplicationContext(), chat, "start_addr");
                String end_place = JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr");
                String slonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "start_lonlat");
                // start_lonlat and end_lonlat must contain a comma. Example: "a,b" puts a into
                // slat and b into slon. A value without a comma throws
                // ArrayIndexOutOfBoundsException and ends the whole handler.
                String slat = slonlat.split(",")[0];
                String slon = slonlat.split(",")[1];
                String elonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "end_lonlat");
                String elat = elonlat.split(",")[0];
                String elon = elonlat.split(",")[1];
                String number = JsonUtil.getJsonString(getApplicationContext(), chat, "number");
                String remark = JsonUtil.getJsonString(getApplicationContext(), chat, "saymore");
                String yytime = JsonUtil.getJsonString(getApplicationContext(), chat, "yytime");
                String others = JsonUtil.getJsonString(this, chat, "others");
                String chartered_bus = JsonUtil.getJsonString(getApplicationContext(), chat, "chartered_bus");
                String h_id = JsonUtil.getJsonString(getApplicationContext(), chat, "h_id");
                String mode = JsonUtil.getJsonString(getApplicationContext(), chat, "is_send");
                String is_girl = JsonUtil.getJsonString(getApplicationContext(), chat, "is_girl");//是否开启女司机
                String distances = JsonUtil.getJsonString(getApplicationContext(), chat, "distances");//距离
                // The time column gets the local receive time in milliseconds, while p_status and
                // thank_tip are fixed at "0" for this type.
                insertNewOrder(id, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat, number, yytime, remark, chartered_bus, "0", "0", others, h_id, mode, is_girl, distances);


                Intent intent = new Intent("com.draratra.driver.neworder");
                sendBroadcast(intent);

                // An activity is started only when no MainActivity or StartActivity instance
                // exists. FLAG_ACTIVITY_NEW_TASK is needed to start one from a service context,
                // and an empty saved work value redirects to LoginActivity.
                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {  //没有工作状态到登录界面
                        launchIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        launchIntent.putExtra("work", sp.getString("work", ""));
                        launchIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(launchIntent);
                }
            } else if (type.equals("4")) {//取消订单处理订单消息
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String msg = JsonUtil.getJsonString(getApplicationContext(), chat, "message");
                String receiving = JsonUtil.getJsonString(getApplicationContext(), chat, "receiving");
                // deleteOrder returns true after every statement it runs, so the broadcast follows
                // every delete that does not throw.
                if (deleteOrder(id)) {
                    Intent intent = new Intent("com.draratra.driver.cancelorder");
                    intent.putExtra("id", id);
                    intent.putExtra("msg", msg);
                    intent.putExtra("receiving", receiving);
                    sendBroadcast(intent);
                }

            } else if (type.equals("5")) {

                // Forwards the remote-login message to the UI without touching local state.
                Intent intent = new Intent("com.draratra.xfqc.Remotelogin");
                String msg = JsonUtil.getJsonString(getApplicationContext(), chat, "message");
                intent.putExtra("type", "remote");
                intent.putExtra("message", msg);
                sendBroadcast(intent);
            } else if (type.equals("6")) {//区间拼车指派
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "or_id");
                // The only feedback is a notification carrying or_id and a spoken prompt. Nothing
                // is stored.
                AppUtils.showNotification(getApplicationContext(), R.drawable.icon, "区间拼车提醒您", "您有新的指派订单", id);
                SpeechPlayer.speak(getApplicationContext(), "您有新的指派订单");
            } else if (type.equals("7")) {
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String start_place = JsonUtil.getJsonString(getApplicationContext(), chat, "start_addr");
                String end_place = JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr");
                String thank_tip = JsonUtil.getJsonString(getApplicationContext(), chat, "thank_tip");
                String slonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "start_lonlat");
                String number = JsonUtil.getJsonString(getApplicationContext(), chat, "number");
                String slat = slonlat.split(",")[0];
                String slon = slonlat.split(",")[1];
                String elonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "end_lonlat");
                String elat = elonlat.split(",")[0];
                String elon = elonlat.split(",")[1];
                String yytime = JsonUtil.getJsonString(getApplicationContext(), chat, "yytime");
                String others = JsonUtil.getJsonString(this, chat, "others");
                String chartered_bus = JsonUtil.getJsonString(getApplicationContext(), chat, "chartered_bus");
                String remark = JsonUtil.getJsonString(getApplicationContext(), chat, "saymore");
                String h_id = JsonUtil.getJsonString(getApplicationContext(), chat, "h_id");
                String mode = JsonUtil.getJsonString(getApplicationContext(), chat, "is_send");
                String is_girl = JsonUtil.getJsonString(getApplicationContext(), chat, "is_girl");//是否开启女司机
                String distances = JsonUtil.getJsonString(getApplicationContext(), chat, "distances");//距离
                // Same as type 2, except that thank_tip comes from the message instead of being
                // "0".
                insertNewOrder(id, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat, number, yytime, remark, chartered_bus, "0", thank_tip, others, h_id, mode, is_girl, distances);

                Intent intent = new Intent("com.draratra.driver.neworder");
                sendBroadcast(intent);


                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {  //没有工作状态到登录界面
                        launchIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        launchIntent.putExtra("work", sp.getString("work", ""));
                        launchIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(launchIntent);
                }
            } else if (type.equals("8")) {
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String start_place = JsonUtil.getJsonString(getApplicationContext(), chat, "start_addr");
                String end_place = JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr");
                String thank_tip = JsonUtil.getJsonString(getApplicationContext(), chat, "thank_tip");
                String slonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "start_lonlat");
                String slat = slonlat.split(",")[0];
                String slon = slonlat.split(",")[1];
                String elonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "end_lonlat");
                String chartered_bus = JsonUtil.getJsonString(getApplicationContext(), chat, "chartered_bus");
                String elat = elonlat.split(",")[0];
                String elon = elonlat.split(",")[1];
                String yytime = JsonUtil.getJsonString(getApplicationContext(), chat, "yytime");
                String remark = JsonUtil.getJsonString(getApplicationContext(), chat, "saymore");
                String number = JsonUtil.getJsonString(getApplicationContext(), chat, "number");
                String others = JsonUtil.getJsonString(this, chat, "others");
                String h_id = JsonUtil.getJsonString(this, chat, "h_id");
                String mode = JsonUtil.getJsonString(getApplicationContext(), chat, "is_send");
                String is_girl = JsonUtil.getJsonString(getApplicationContext(), chat, "is_girl");//是否开启女司机
                String distances = JsonUtil.getJsonString(getApplicationContext(), chat, "distances");//距离
                // Stores and announces the order exactly as type 7 does.
                insertNewOrder(id, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat, number, yytime, remark, chartered_bus, "0", thank_tip, others, h_id, mode, is_girl, distances);

                Intent intent = new Intent("com.draratra.driver.neworder");
                sendBroadcast(intent);

                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {  //没有工作状态到登录界面
                        launchIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        launchIntent.putExtra("work", sp.getString("work", ""));
                        launchIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(launchIntent);
                }
            } else if (type.equals("9")) {//新订单处理
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String start_place = JsonUtil.getJsonString(getApplicationContext(), chat, "start_addr");
                String end_place = JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr");
                String slonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "start_lonlat");
                String thank_tip = JsonUtil.getJsonString(getApplicationContext(), chat, "thank_tip");
                String slat = slonlat.split(",")[0];
                String slon = slonlat.split(",")[1];
                String elonlat = JsonUtil.getJsonString(getApplicationContext(), chat, "end_lonlat");
                String elat = elonlat.split(",")[0];
                String elon = elonlat.split(",")[1];
                String chartered_bus = JsonUtil.getJsonString(getApplicationContext(), chat, "chartered_bus");
                String yytime = JsonUtil.getJsonString(getApplicationContext(), chat, "yytime");
                String remark = JsonUtil.getJsonString(getApplicationContext(), chat, "saymore");
                String others = JsonUtil.getJsonString(this, chat, "others");
                String h_id = JsonUtil.getJsonString(this, chat, "h_id");
                String mode = JsonUtil.getJsonString(getApplicationContext(), chat, "is_send");
                String is_girl = JsonUtil.getJsonString(getApplicationContext(), chat, "is_girl");//是否开启女司机
                String distances = JsonUtil.getJsonString(getApplicationContext(), chat, "distances");//距离
                // Like type 7, but number is stored as "0" and no number field is read.
                insertNewOrder(id, System.currentTimeMillis() + "", start_place, end_place, slon, slat, elon, elat, "0", yytime, remark, chartered_bus, "0", thank_tip, others, h_id, mode, is_girl, distances);


                Intent intent = new Intent("com.draratra.driver.neworder");
                sendBroadcast(intent);

                if (MainActivity.instance == null && StartActivity.instance == null) {
                    Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    if (sp.getString("work", "").equals("")) {  //没有工作状态到登录界面
                        launchIntent.setClass(getApplicationContext(), LoginActivity.class);
                    } else {
                        launchIntent.putExtra("work", sp.getString("work", ""));
                        launchIntent.putExtra("isBroadcast", false);
                    }
                    startActivity(launchIntent);
                }
            } else if (type.equals("10")) {
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                // The row is deleted and the broadcast is sent whether or not any row matched.
                deleteOrder(id);
                Intent intent = new Intent("com.draratra.xfqc.Robbedof");
                intent.putExtra("id", id);
                sendBroadcast(intent);

            } else if (type.equals("11")) {//修改订单
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");
                String yytime = JsonUtil.getJsonString(getApplicationContext(), chat, "yytime");
                String remark = JsonUtil.getJsonString(getApplicationContext(), chat, "saymore");
                String thank_tip = JsonUtil.getJsonString(getApplicationContext(), chat, "thank_tip");
                String number = JsonUtil.getJsonString(getApplicationContext(), chat, "number");
                String h_id = JsonUtil.getJsonString(getApplicationContext(), chat, "h_id");
                // Matches rows by order_id. If no row matches, nothing changes, but the broadcast
                // still goes out.
                updateOrder(id, number, yytime, remark, thank_tip, h_id);

                Intent intent = new Intent("com.draratra.driver.updateorder");
                intent.putExtra("id", id);
                sendBroadcast(intent);
            } else if (type.equals("12")) {//语音播报
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                String driver = JsonUtil.getJsonString(getApplicationContext(), chat, "driver");
                // The content is spoken only when the message's driver field equals the saved
                // allow_order value. Otherwise the message is ignored.
                if (driver.equals(sp.getString("allow_order", ""))) {
                    String content = JsonUtil.getJsonString(getApplicationContext(), chat, "content"); //推送过来的语音内容
                    SpeechPlayer.speak(this, content);
                    Intent intent = new Intent("com.draratra.driver.inform");
                    intent.putExtra("content", content);
                    sendBroadcast(intent);
                }


            } else if (type.equals("13")) {
                String start_addr = JsonUtil.getJsonString(getApplicationContext(), chat, "start_addr");
                String end_addr = JsonUtil.getJsonString(getApplicationContext(), chat, "end_addr");
                String messages = JsonUtil.getJsonString(getApplicationContext(), chat, "message");
                String id = JsonUtil.getJsonString(getApplicationContext(), chat, "id");

                // Only forwards the cancellation details. The local order row is left in place.
                Intent intent = new Intent("com.draratra.driver.cancleconfirm");
                intent.putExtra("start_addr", start_addr);
                intent.putExtra("end_addr", end_addr);
                intent.putExtra("messages", messages);
                intent.putExtra("id", id);
                sendBroadcast(intent);
            } else if (type.equals("14")) {
                //do nothing
            } else if (type.equals("100")) {
                // Everything in this branch happens only when ret is "200".
                if (JsonUtil.getJsonString(this,chat,"ret").equals("200")) {
                    timeStamp = JsonUtil.getJsonString(this, chat, "timestamp");
                    Intent intentTime = new Intent("com.draratra.driver.timestamp");
                    intentTime.putExtra("timeStamp", timeStamp);
                    sendBroadcast(intentTime);

                    String number = JsonUtil.getJsonString(this, chat, "number");
                    String sort = JsonUtil.getJsonString(this, chat, "sort");
                    String count = JsonUtil.getJsonString(this, chat, "count");
                    String work = JsonUtil.getJsonString(this, chat, "work");
                    String deal = JsonUtil.getJsonString(this, chat, "deal");
                    String water = JsonUtil.getJsonString(this, chat, "water");
                    String workst = JsonUtil.getJsonString(this, chat, "workst");
                    String order_count = JsonUtil.getJsonString(this, chat, "order_count");
                    String worktime = JsonUtil.getJsonString(this, chat, "worktime");

                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences lineSp = getSharedPreferences("line", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("work", work);
                    editor.putString("workst", workst);
                    // commit writes synchronously, so receivers of the broadcasts below read the
                    // new preference values.
                    editor.commit();
                    SharedPreferences.Editor lineEditor = lineSp.edit();
                    lineEditor.putString("number", number);
                    lineEditor.putString("sort", sort);
                    lineEditor.putString("count", count);
                    lineEditor.commit();
                    Intent intent = new Intent("com.draratra.driver.peoplerefresh");
                    intent.putExtra("number", number);
                    intent.putExtra("sort", sort);
                    intent.putExtra("count", count);
                    intent.putExtra("order_count", order_count);
                    intent.putExtra("worktime", worktime);
                    // Example: deal "85" is sent as "85%".
                    intent.putExtra("deal", deal + "%");
                    intent.putExtra("water", water);
                    Intent workIntent = new Intent("com.draratra.driver.work");
                    workIntent.putExtra("work", work);
                    workIntent.putExtra("workst", workst);
                    sendBroadcast(intent);
                    sendBroadcast(workIntent);
                }


            } else if (type.equals("200")) {//聊天
                String content = JsonUtil.getJsonString(getApplicationContext(), chat, "content");
                String time = JsonUtil.getJsonString(getApplicationContext(), chat, "time");
                String phone = JsonUtil.getJsonString(getApplicationContext(), chat, "p_phone");
                // time must be epoch milliseconds. A non-numeric value throws
                // NumberFormatException and the message is lost.
                Date date = new Date(Long.parseLong(time));
                // Formats with the device's default time zone and locale.
                SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                // Stored with type "receive". The driver phone comes from preferences inside
                // insertChat.
                insertChat("receive", format.format(date), content, phone);
                Intent intent = new Intent("com.draratra.driver.chat");
                intent.putExtra("p_phone", phone);
                sendBroadcast(intent);
            } else if (type.equals("1100")) {//坐标
                String timestamp = JsonUtil.getJsonString(getApplicationContext(), chat, "timestamp");
                String work = JsonUtil.getJsonString(getApplicationContext(), chat, "work");
                // The message field work_st is saved under the preference key workst.
                String workst = JsonUtil.getJsonString(getApplicationContext(), chat, "work_st");
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("work", work);
                editor.putString("workst", workst);
                // The message timestamp is kept as lastTimeLatLng.
                editor.putString("lastTimeLatLng", timestamp);
                editor.commit();
                Intent intent = new Intent("com.draratra.driver.work");
                intent.putExtra("work", work);
                intent.putExtra("workst", workst);
                sendBroadcast(intent);
            } else if (type.equals("1101")) {
                String time_length = JsonUtil.getJsonString(getApplicationContext(), chat, "time_length");
                String start_time = JsonUtil.getJsonString(getApplicationContext(), chat, "start_time");
                String end_time = JsonUtil.getJsonString(getApplicationContext(), chat, "end_time");
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                // lastUpdateRecord is expected to hold "start,end". A null, empty or other-shaped
                // value is ignored.
                String updateRecod = sp.getString("lastUpdateRecord", null);
                if (!TextUtils.isEmpty(updateRecod)) {
                    String[] strs = updateRecod.split(",");
                    if (strs != null && strs.length == 2) {
                        Log.e("MqttService", "1101:" + chat);
                        // Example: a saved "a,b" with start_time a and end_time b broadcasts
                        // time_length as worktime. Any other pair is ignored.
                        if (start_time.equals(strs[0]) && end_time.equals(strs[1])) {
                            Intent intent = new Intent("com.draratra.driver.peoplerefresh");
                            intent.putExtra("worktime", String.valueOf(time_length));
                            sendBroadcast(intent);
                        }

                    }
                }
            }

        }

    }

    /**
     * 插入聊天
     */
    private void insertChat(String type, String time, String content, String phone) {
        // d_phone is the saved phone value, or an empty string when none is saved.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("type", type);
        cv.put("content", content);
        cv.put("d_phone", sp.getString("phone", ""));
        cv.put("p_phone", phone);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is not
        // checked.
        database.insert("chat", null, cv);
    }

    /**
     * Callers pass type 101 for type 3 messages and type 100 for type 1 messages.
     */
    private void insertInfo(int type, String time, String content, String link) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("time", time);
        cv.put("content", content);
        cv.put("link", link);
        database.insert("info", null, cv);
    }

    /**
     * 修改订单
     */
    private void updateOrder(String id, String number, String yytime, String remark, String thank_tip, String h_id) {
        // The time column is reset to the current time in milliseconds whenever an order is
        // modified.
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("yytime", yytime);
        cv.put("remark", remark);
        cv.put("thank_tip", thank_tip);
        cv.put("h_id", h_id);
        cv.put("time", System.currentTimeMillis() + "");
        // Updates every row whose order_id equals id. A missing id changes nothing.
        database.update("neworder", cv, "order_id=?", new String[]{id});
    }

    /**
     * All values are stored as given, including the empty or placeholder strings that callers pass
     * for fields a message type lacks.
     */
    private void insertNewOrder(String id, String time, String start_place, String end_place, String slon, String slat, String elon, String elat, String number, String yytime, String remark, String chartered_bus, String p_status, String thank_tip, String others, String h_id, String mode, String is_girl, String distances) {
        ContentValues cv = new ContentValues();
        cv.put("order_id", id);
        cv.put("time", time);
        cv.put("start_place", start_place);
        cv.put("end_place", end_place);
        cv.put("slon", slon);
        cv.put("slat", slat);
        cv.put("elon", elon);
        cv.put("elat", elat);
        cv.put("number", number);
        cv.put("yytime", yytime);
        cv.put("remark", remark);
        cv.put("thank_tip", thank_tip);
        cv.put("chartered_bus", chartered_bus);
        cv.put("p_status", p_status);
        cv.put("others", others);
        cv.put("h_id", h_id);
        cv.put("mode", mode);
        cv.put("is_girl", is_girl);
        cv.put("distances", distances);
        // Nothing stops two rows with the same order_id from being inserted here.
        database.insert("neworder", null, cv);
    }

    /**
     * 删除
     */
    public boolean deleteOrder(String id) {
        // The id is bound as an argument, not pasted into the SQL. Any SQL error throws and
        // propagates to the caller.
        String sql = "delete from neworder where order_id=?";
        database.execSQL(sql, new Object[]{id});
        // Returns true regardless of how many rows were deleted.
        return true;
    }

    public static void publish(final String topics, final String content, final int QOS){
        // Each call starts a new thread, so callers on the main thread are never blocked by the
        // network send.
        new Thread() {
            @Override
            public void run() {
                // The connection is checked again below because it can drop between the two
                // checks.
                if (mqttClient!=null&&isConnected()){
                    MqttMessage message = new MqttMessage();
                    message.setQos(QOS);
                    message.setRetained(true);
                    try {
                        message.setPayload(content.getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // This later setRetained(false) overrides the earlier true, so the message is
                    // sent not retained.
                    message.setRetained(false);
                    MqttTopic topic;
                    try {
                        if (mqttClient!=null&&isConnected()) {
                            topic = mqttClient.getTopic(topics);
                            // Uses the topic object from the shared client. A failure is only
                            // printed, and the caller is not told.
                            topic.publish(message);
                            Log.e(TAG, "send_lat_lng----end");
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();

    }
    /**
     * 客户端是否已连接
     */
    public static boolean isConnected() {
        // false both before the first connect and after onDestroy resets the client.
        return mqttClient != null && mqttClient.isConnected();
    }
}
