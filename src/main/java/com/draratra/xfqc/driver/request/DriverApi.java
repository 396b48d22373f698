/*
 * Every public method here follows one path: it names a controller/action path, its form
 * parameters and a Reply, and post adds the stored credentials. send then builds the OkHttp form,
 * resends after network errors, parses the answer and routes it to Reply.ok or Reply.fail. Replies
 * act on the context this instance was built with, casting it to the screen each method expects,
 * so a method must be called through a DriverApi made with that screen. Shared helpers turn
 * answers into Order and TripInfo, repaint trip screens (show) and handle order steps (step).
 * State is kept in the "user", "info", "line" and "setting" prefs and in the local sviporder
 * table.
 */
package com.draratra.xfqc.driver.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.AddBankCardActivity;
import com.draratra.xfqc.driver.activity.AllLineActivity;
import com.draratra.xfqc.driver.activity.CarPoolingInfoActivity;
import com.draratra.xfqc.driver.activity.CarPoolingMeterActivity;
import com.draratra.xfqc.driver.activity.CashInfoActivity;
import com.draratra.xfqc.driver.activity.CashSucceedActivity;
import com.draratra.xfqc.driver.activity.ChangePasswordActivity;
import com.draratra.xfqc.driver.activity.CheakActivity;
import com.draratra.xfqc.driver.activity.DrivingActivity;
import com.draratra.xfqc.driver.activity.ExpressBusInfoActivity;
import com.draratra.xfqc.driver.activity.FaceFunctionActivity;
import com.draratra.xfqc.driver.activity.ForceUpdateDialog;
import com.draratra.xfqc.driver.activity.ForgetActivity;
import com.draratra.xfqc.driver.activity.InformationActivity;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.MeterActivity;
import com.draratra.xfqc.driver.activity.MeterInfoActivity;
import com.draratra.xfqc.driver.activity.MoneyInfoActivity;
import com.draratra.xfqc.driver.activity.PreferenceActivity;
import com.draratra.xfqc.driver.activity.QueueActivity;
import com.draratra.xfqc.driver.activity.RedEnvelopeActivity;
import com.draratra.xfqc.driver.activity.RepasswordActivity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.activity.StartActivity;
import com.draratra.xfqc.driver.activity.TaxiInfoActivity;
import com.draratra.xfqc.driver.activity.TaxiMeterActivity;
import com.draratra.xfqc.driver.activity.XingfuContactActivity;
import com.draratra.xfqc.driver.adapter.OrderTypeAdapter;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.entity.MoneyInfo;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.entity.RouteLine;
import com.draratra.xfqc.driver.entity.OrderType;
import com.draratra.xfqc.driver.entity.TripInfo;
import com.draratra.xfqc.driver.fragment.DriverInfoFragment;
import com.draratra.xfqc.driver.fragment.MainFragment;
import com.draratra.xfqc.driver.service.MqttService;
import com.draratra.xfqc.driver.util.AppConfig;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.view.CameraView;
import com.draratra.xfqc.driver.view.SlideShowView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

import okhttp3.Call;

/**
 * Client of the driver service. Each request is a form POST to <service>/sectiondr_v_1/<controller>/<action>
 * with the session (sed_id, token) and Basic authorization from the "user" prefs; the answer
 * {"ret","msg","data"} comes back on the UI thread to the screen this was built with.
 */
public class DriverApi {

    /** How many times a request is sent again after a network failure. */
    public int retryCount;
    /**
     * Every reply uses this for toasts, broadcasts and starting screens, and many cast it to the
     * screen their method serves.
     */
    private final Context context;
    /**
     * Holds the session keys sed_id, token, phone and password that send and post put on every
     * request, plus flags such as work and workst.
     */
    private final SharedPreferences userPrefs;

    public DriverApi(Context context) {
        this.context = context;
        userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** What a request does with its answer: ok on ret 200, else fail, which shows the message. */
    private abstract class Reply {
        /**
         * Called only when ret equals "200". A JSONException thrown here is caught in send and
         * becomes the "数据解析异常" failure.
         */
        abstract void ok(JSONObject json) throws JSONException;

        /**
         * Overrides that call super still toast. Those that do not (exitSoftware,
         * refreshAccountStatus, reportLocation) show nothing.
         */
        void fail(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** params: names and values, a File value sent as a file (the form is then multipart). */
    private void post(String path, Reply reply, Object... params) {
        // The Basic credentials are the stored phone and password joined by a colon, e.g. "p:w";
        // login calls send itself so that the typed values are used instead.
        send(userPrefs.getString("phone", "") + ":" + userPrefs.getString("password", ""), path, reply, params);
    }

    private void send(final String auth, final String path, final Reply reply, final Object... params) {
        // Every request also carries sed_id and token from the user prefs, empty strings before
        // the first login.
        PostFormBuilder builder = OkHttpUtils.post().url(AppConfig.getService() + "/sectiondr_v_1/" + path)
                .addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP))
                .addParams("sed_id", userPrefs.getString("id", ""))
                .addParams("token", userPrefs.getString("token", ""));
        // params must alternate String names and String or File values; e.g. ("order_id", id,
        // "head", file) adds one field and one file part.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] instanceof File) {
                builder.addFile((String) params[i], ((File) params[i + 1]).getName(), (File) params[i + 1]);
            } else {
                builder.addParams((String) params[i], (String) params[i + 1]);
            }
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The counter is decremented on each network failure and not restored, so it is
                // one budget for all requests of this instance. With retryCount 1, the first
                // failure resends with the same credentials and parameters, and a second failure
                // reports the network message.
                if (retryCount-- > 0) {
                    send(auth, path, reply, params);
                } else {
                    reply.fail("网络连接失败，请稍后重试");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // ret is compared as the string "200"; getString also turns a numeric 200 into
                    // "200". A missing ret or msg ends in the parse-failure message.
                    if (json.getString("ret").equals("200")) {
                        reply.ok(json);
                    } else {
                        reply.fail(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    reply.fail("数据解析异常");
                }
            }
        });
    }

    /** An order as the service answers it: its keys are Order's field names. */
    private static Order order(JSONObject o) {
        // optString gives "" for absent keys, so no Order field set here is null; the boolean
        // argument is false for every order built this way.
        Order order = new Order(o.optString("id"), o.optString("time"), o.optString("phone"), o.optString("startPlace"),
                o.optString("endPlace"), o.optString("payStatus"), o.optString("money"), o.optString("status"),
                o.optString("yyStatus"), o.optString("people"), o.optString("remark"), o.optString("thank_tip"),
                o.optString("subscribeTime"), o.optString("p_status"), o.optString("startLon"), o.optString("startLat"),
                o.optString("endLon"), o.optString("endLat"), o.optString("chartered_bus"), o.optString("others"),
                o.optString("o_type"), o.optString("h_id"), o.optString("mode"), o.optString("is_girl"),
                o.optString("server_money"), false, o.optString("svip_type"), o.optString("distances"));
        // These three fields are set through setters after construction and come from the same
        // JSON object.
        order.setStatusText(o.optString("statusText"));
        order.setTitleText(o.optString("titleText"));
        order.setPayType(o.optString("payType"));
        return order;
    }

    /** A running SVIP trip of the carpool meter as the service answers it. */
    private static TripInfo trip(JSONObject o) {
        TripInfo trip = new TripInfo();
        trip.setId(o.optString("id"));
        trip.setTime(o.optString("time"));
        trip.setStartAddress(o.optString("start_addr"));
        // The service's numeral key becomes the trip's sequence, which the meter later parses as
        // an int.
        trip.setSequence(o.optString("numeral"));
        return trip;
    }

    /** Shows the image at url (none for "") in view. */
    private void image(String url, ImageView view) {
        // The loader is set up with default settings the first time it is needed, so any caller
        // can show images; an empty url leaves the view as it is.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        if (!url.isEmpty()) {
            ImageLoader.getInstance().displayImage(url, view);
        }
    }

    private void toast(JSONObject json) {
        Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
    }

    /** A trip step: its message shown; MeterActivity closes with its result, a trip screen is repainted. */
    private Reply step() {
        return new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                if (context instanceof MeterActivity) {
                    ((MeterActivity) context).finishWithResult();
                } else {
                    show(json.optJSONObject("data"));
                }
            }
        };
    }

    /** Repaints the trip screen this was built with from the service's order, its public order replaced first. */
    private void show(JSONObject o) {
        // An answer that arrives after the screen began finishing is dropped, so no views of a
        // closing screen are touched; the context must be an Activity.
        if (((Activity) context).isFinishing()) {
            return;
        }
        o = o.has("order") ? o.optJSONObject("order") : o; // a settlement answers its fare with the order
        // Values are collected once by position, and each screen takes its own slice. Taxi and
        // designated-driver take v[0] to v[17], express takes all 19, and carpool skips v[15]
        // (thank_tip) and v[18].
        String[] v = {o.optString("startPlace"), o.optString("endPlace"), o.optString("phone"), o.optString("people"),
                o.optString("status"), o.optString("money"), o.optString("payStatus"), o.optString("remark"),
                o.optString("subscribeTime"), o.optString("p_status"), o.optString("yyStatus"), o.optString("chartered_bus"),
                o.optString("now"), o.optString("stime"), o.optString("etime"), o.optString("thank_tip"), o.optString("others"),
                o.optString("h_id"), o.optString("server_money")};
        // Each screen's order field is replaced before its update method runs, so the update can
        // read the fresh order; a context that is none of these four screens is left unchanged.
        if (context instanceof TaxiInfoActivity) {
            ((TaxiInfoActivity) context).order = order(o);
            ((TaxiInfoActivity) context).updateOrderInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                    v[11], v[12], v[13], v[14], v[15], v[16], v[17]);
        } else if (context instanceof ExpressBusInfoActivity) {
            ((ExpressBusInfoActivity) context).order = order(o);
            ((ExpressBusInfoActivity) context).updateOrderInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                    v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18]);
        } else if (context instanceof CarPoolingInfoActivity) {
            ((CarPoolingInfoActivity) context).order = order(o);
            ((CarPoolingInfoActivity) context).showOrderDetail(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                    v[10], v[11], v[12], v[13], v[14], v[16], v[17]);
        } else if (context instanceof DrivingActivity) {
            ((DrivingActivity) context).order = order(o);
            ((DrivingActivity) context).bindOrder(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
                    v[12], v[13], v[14], v[15], v[16], v[17]);
        }
    }

    /** A newer version opens ForceUpdateDialog; otherwise the start screen goes on. */
    public void checkVersion(final boolean prompt) {
        // On the start screen, every outcome except an offered update moves on: an equal or older
        // version does, and so does any failure.
        post("index/version", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // Integer version codes are compared: 12 from the service against 11 installed
                // opens the dialog. A missing key throws and goes to fail, which on the start
                // screen still moves on.
                if (data.getInt("version_code") > AppUtils.getVersionCode(context)) {
                    Intent intent = new Intent(context, ForceUpdateDialog.class);
                    intent.putExtra("content", data.getString("content"));
                    intent.putExtra("url", data.getString("url"));
                    context.startActivity(intent);
                } else if (context instanceof StartActivity) {
                    ((StartActivity) context).navigateNext();
                } else if (prompt && context instanceof SettingsActivity) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            void fail(String msg) {
                super.fail(msg);
                if (context instanceof StartActivity) {
                    ((StartActivity) context).navigateNext();
                }
            }
        }, "platform", "android", "version_code", "" + AppUtils.getVersionCode(context));
    }

    /** Success stores the driver in the "user" prefs and opens the main screen in place of the caller. */
    public void login(boolean prompt, String phone, final String password, boolean isRemoteLogin) {
        // Passes the typed phone and password as the Basic credentials, not the ones stored in the
        // prefs.
        send(phone + ":" + password, "user/login", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // The prefs are cleared first, so any key of the previous session that this answer
                // lacks is dropped; every value in data is stored as a string.
                SharedPreferences.Editor editor = userPrefs.edit().clear();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    editor.putString(key, data.getString(key));
                }
                // The password is written after the loop, so it survives the clear and overrides
                // any data key of the same name; post uses it for every later request.
                editor.putString("password", password).commit();
                context.startActivity(new Intent(context, MainActivity.class));
                ((Activity) context).finish();
            }

            @Override
            void fail(String msg) {
                // On the login screen a failure only re-enables submitting. From any other caller,
                // such as face login, the driver is sent to the login screen, which replaces the
                // caller.
                super.fail(msg);
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).submitting = false;
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                }
            }
        }, "phone", phone, "password", password);
    }

    public void sendSmsCode(String phone) {
        post("user/send_code", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
            }
        }, "phone", phone);
    }

    public void verifyCode(final ForgetActivity activity, final String phone, String code) {
        post("user/check_code", new Reply() {
            @Override
            void ok(JSONObject json) {
                // Opens the reset screen with the phone as an extra and leaves the code screen
                // open beneath it.
                activity.startActivity(new Intent(activity, RepasswordActivity.class).putExtra("phone", phone));
            }
        }, "phone", phone, "code", code);
    }

    /** Success closes the forgot-password screens (showmain type 1). */
    public void resetPassword(RepasswordActivity activity, String phone, String password) {
        post("user/reset_password", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                context.sendBroadcast(new Intent("com.draratra.driver.showmain").putExtra("type", 1));
            }
        }, "phone", phone, "password", password);
    }

    public void requestCaptcha() {
        // Sends the code to the signed-in driver's stored phone rather than to a typed number.
        sendSmsCode(userPrefs.getString("phone", ""));
    }

    public void changePassword(final ChangePasswordActivity activity, String oldPassword, final String password,
                               String code) {
        post("user/change_password", new Reply() {
            @Override
            void ok(JSONObject json) {
                // Stored before any later request, because post builds the Basic credentials from
                // it; the next request after the change authenticates with the new password.
                userPrefs.edit().putString("password", password).commit();
                toast(json);
                activity.finish();
            }
        }, "old_password", oldPassword, "password", password, "code", code);
    }

    /** Ends the session; MainActivity's Remotelogin receiver then clears the prefs and opens the login. */
    public void logout() {
        post("user/logout", new Reply() {
            @Override
            void ok(JSONObject json) {
                // Only a successful logout sends the broadcast; on failure the session stays and
                // the message is shown.
                context.sendBroadcast(new Intent("com.draratra.xfqc.Remotelogin").putExtra("type", "exit"));
            }
        });
    }

    /** Goes off duty, then closes the app. */
    public void exitSoftware(Context dialogContext) {
        // work "1" means off duty, as in setWorkState. The app exits whether the request succeeds
        // or fails, and a failure shows no message.
        post("driver/work", new Reply() {
            @Override
            void ok(JSONObject json) {
                TApplication.getInstance().exitApp();
            }

            @Override
            void fail(String msg) {
                TApplication.getInstance().exitApp();
            }
        }, "work", "1");
    }

    /** Fills the order preference screen. */
    public void loadSettings() {
        post("driver/preference", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                PreferenceActivity activity = (PreferenceActivity) context;
                JSONObject data = json.getJSONObject("data");
                // lisen "1" checks the count button, "2" the time button, and any other value the
                // combined one.
                String lisen = data.getString("lisen");
                (lisen.equals("1") ? activity.radioByCount : lisen.equals("2") ? activity.radioByTime
                        : activity.radioCombined).setChecked(true);
                // A num of "0" leaves the number field unchanged and ticks the meter box; any
                // other num fills the field and unticks the box.
                if (!data.getString("num").equals("0")) {
                    activity.numberText.setText(data.getString("num"));
                }
                activity.startTimeText.setText(data.getString("starttime"));
                activity.endTimeText.setText(data.getString("endtime"));
                activity.updateNumberButtons();
                activity.meterCheckBox.setChecked(data.getString("num").equals("0"));
            }
        });
    }

    public void saveSettings(String lisen, String num, String startTime, String endTime) {
        post("driver/set_preference", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                // The settingrefresh broadcast goes out before the preference screen closes, and
                // only after the service accepted the values.
                context.sendBroadcast(new Intent("com.draratra.driver.settingrefresh"));
                ((Activity) context).finish();
            }
        }, "lisen", lisen, "num", num, "starttime", startTime, "endtime", endTime);
    }

    public void loadAllowOrders(final List<OrderType> orderTypes, final OrderTypeAdapter adapter) {
        post("driver/order_types", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // The caller's list is cleared only once data parses as an array, then refilled in
                // service order; choice "1" marks a type as chosen.
                JSONArray data = json.getJSONArray("data");
                orderTypes.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject type = data.getJSONObject(i);
                    orderTypes.add(new OrderType(type.getString("id"), type.getString("name"),
                            type.getString("choice").equals("1")));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void takeOrder(String types) {
        // All chosen types travel as the single "type" field; the screen closes only on success.
        post("driver/take_order", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                ((Activity) context).finish();
            }
        }, "type", types);
    }

    /** Fills the self-check's account and duty lines, then ends its run. */
    public void refreshAccountStatus(final CheakActivity activity) {
        post("driver/status", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // status "1" means a normal account; work "0" means on duty, the same codes
                // setWorkState sends.
                boolean normal = data.getString("status").equals("1");
                boolean working = data.getString("work").equals("0");
                show(activity.resultThreeText, normal, normal ? "账号状态正常" : "账号已被冻结，请联系客服");
                show(activity.resultFourText, working, working ? "当前为上班状态，可正常接单" : "当前为下班状态，上班后才能接单");
                activity.showDiagnosisDone();
            }

            @Override
            void fail(String msg) {
                // On failure only the account line is filled and the duty line is left untouched;
                // the self-check still ends.
                show(activity.resultThreeText, false, "账号状态获取失败：" + msg);
                activity.showDiagnosisDone();
            }

            // A local helper that hides DriverApi.show inside this reply: gray text for a good
            // result, red for a problem, and the line made visible.
            void show(TextView view, boolean good, String text) {
                view.setText(text);
                view.setTextColor(activity.getResources().getColor(good ? R.color.gray : R.color.hint_red));
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The service tells the passenger the driver is at the pickup. */
    public void arrivePickup(String orderId) {
        post("order/arrive", step(), "order_id", orderId);
    }

    public void bindAlipayAccount(String account) {
        post("money/bind_alipay", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                ((Activity) context).finish();
            }
        }, "account", account);
    }

    public void bindBankCard(String bankId, String card, String subBranch) {
        post("money/bind_bank", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                ((Activity) context).finish();
            }
        }, "bank_id", bankId, "card", card, "sub_branch", subBranch);
    }

    /**
     * The driver cancels with a reason, or answers the passenger's cancel request: "1" agrees, "2" refuses.
     * A cancelled order closes its screens (showmain type 1); a refusal closes only the asking dialog.
     */
    public void cancelOrder(String orderId, final String reason) {
        post("order/cancel", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                // Only the exact reason "2" closes the current screen; "1" and any free-text
                // reason broadcast showmain type 1.
                if (reason.equals("2")) {
                    ((Activity) context).finish();
                } else {
                    context.sendBroadcast(new Intent("com.draratra.driver.showmain").putExtra("type", 1));
                }
            }
        }, "order_id", orderId, "reason", reason);
    }

    /** The passenger on board: the service starts the trip (p_status 1, stime) and the meter. */
    public void catchPassenger(String orderId) {
        post("order/board", step(), "order_id", orderId);
    }

    /** Whether the trip may be paid in cash for another; the next repaint offers it. */
    public void checkCanCash(final String orderId) {
        post("order/can_cash", new Reply() {
            @Override
            void ok(JSONObject json) {
                ((ExpressBusInfoActivity) context).setAllowCash(json.optString("data").equals("1"));
                // Fetches the order again, so the express screen repaints with the new cash
                // choice.
                refreshOrder(orderId);
            }
        }, "order_id", orderId);
    }

    /** Reopens the trip screen of the driver's unfinished order, if the service holds one. */
    public void checkOrder() {
        post("order/check", new Reply() {
            @Override
            void ok(JSONObject json) {
                // A data that is absent or not an object means no unfinished order, and nothing
                // opens.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // o_type "1" opens the taxi screen, "5" carpool and "7" designated driver; any
                    // other type, an empty one included, opens the express screen. The parsed
                    // order goes in the "order" extra.
                    String type = data.optString("o_type");
                    context.startActivity(new Intent(context, type.equals("1") ? TaxiInfoActivity.class
                            : type.equals("5") ? CarPoolingInfoActivity.class : type.equals("7") ? DrivingActivity.class
                            : ExpressBusInfoActivity.class).putExtra("order", order(data)));
                }
            }
        });
    }

    /** Ends the trip on the service, which answers its fare: MeterActivity shows it (request 1057). */
    public void computeFee(String distance, Order order, final boolean allowCash) {
        // allowCash is not sent to the service; it reaches the meter as isAllowCash. The meter is
        // opened for a result with request code 1057, so the calling activity's onActivityResult
        // receives what MeterActivity returns.
        post("order/settle", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // Every fee key and the nested order are required; one missing key becomes the
                // parse failure, and the meter does not open.
                JSONObject fee = json.getJSONObject("data");
                ((Activity) context).startActivityForResult(new Intent(context, MeterActivity.class)
                        .putExtra("money", fee.getString("money")).putExtra("start_price", fee.getString("start_price"))
                        .putExtra("lmileage", fee.getString("distance")).putExtra("lengthCosts", fee.getString("distance_money"))
                        .putExtra("time", fee.getString("time")).putExtra("tmoney", fee.getString("time_money"))
                        .putExtra("order", order(fee.getJSONObject("order"))).putExtra("isAllowCash", allowCash), 1057);
            }
        }, "order_id", order.getId(), "distance", distance);
    }

    /** The running fare of the trip so far, in the trip screen's meter. */
    public void computeFeeBreakdown(String distance, String orderId) {
        // Any context other than the express screen is cast to the designated-driver screen, so
        // only those two may call this.
        post("order/fee", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject f = json.getJSONObject("data");
                // The eight values keep the service's order: two totals, start distance and start
                // price, distance and its money, time and its money.
                String[] v = {f.getString("all_money1"), f.getString("all_money2"), f.getString("start_distance"),
                        f.getString("start_price"), f.getString("distance"), f.getString("distance_money"), f.getString("time"),
                        f.getString("time_money")};
                if (context instanceof ExpressBusInfoActivity) {
                    ((ExpressBusInfoActivity) context).updateMeterInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
                } else {
                    ((DrivingActivity) context).showMeterValues(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
                }
            }
        }, "order_id", orderId, "distance", distance);
    }

    /** Dials the passenger of an order the driver still holds, with the number the service gives. */
    public void confirmOrder(Order order) {
        post("order/contact", new Reply() {
            @Override
            void ok(JSONObject json) {
                // data is the number to dial. ACTION_DIAL only fills in the dialer, and the
                // new-task flag lets the intent start from a non-activity context.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + json.optString("data")))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, "order_id", order.getId());
    }

    public void confirmReservation(String orderId) {
        // Sends the same request as finishPoolOrder.
        finishPoolOrder(orderId);
    }

    /** The service records the trip and answers it: kept in the sviporder table and shown on the meter. */
    public void createSvipOrder(final Activity activity, int number, String startAddr, String startLatLon, String endAddr,
                                String endLatLon, int cityId, final int numeral) {
        // The trip is written to the local sviporder table before it reaches the meter. mode "0"
        // and svip_type "1" are fixed, and numeral is the sequence the meter passed in.
        post("order/svip_create", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject o = json.getJSONObject("data");
                // Appending a comma before splitting guarantees at least two parts: "30.5,114.3,"
                // gives ["30.5","114.3",""] and "" gives ["",""], so at[1] always exists.
                String[] at = (o.getString("start_lat_lon") + ",").split(",", -1);
                new DatabaseHelper(context).getWritableDatabase().execSQL("insert into sviporder(order_id,time,start_place,"
                        + "slat,slon,number,mode,svip_type,numeral) values(?,?,?,?,?,?,?,?,?)", new Object[]{o.getString("id"),
                        o.getString("time"), o.getString("start_addr"), at[0], at[1], o.getString("number"), "0", "1", numeral});
                ((CarPoolingMeterActivity) activity).addTrip(trip(o));
            }
        }, "number", "" + number, "start_addr", startAddr, "start_lat_lon", startLatLon, "end_addr", endAddr,
                "end_lat_lon", endLatLon, "cityid", "" + cityId, "numeral", "" + numeral);
    }

    /** The service records the trip's end and amount. */
    public void endSvipOrder(String orderId, String endAddr, String endLatLon, String amount) {
        post("order/svip_end", new Reply() {
            @Override
            void ok(JSONObject json) {
                // Only the service's message is shown; the meter has already set the fare on its
                // row.
                toast(json);
            }
        }, "order_id", orderId, "end_addr", endAddr, "end_lat_lon", endLatLon, "amount", amount);
    }

    /** The meter gets the service's SVIP fare config and the driver's running trips. */
    public void fetchSvipOrders() {
        post("order/svip_orders", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // The context must be the carpool meter.
                CarPoolingMeterActivity meter = (CarPoolingMeterActivity) context;
                JSONObject data = json.getJSONObject("data");
                // The orders array is looked up again on every pass. A missing orders key fails
                // the whole answer before any config is set.
                for (int i = 0; i < data.getJSONArray("orders").length(); i++) {
                    meter.addTrip(trip(data.getJSONArray("orders").getJSONObject(i)));
                }
                // Running trips are added first; then the whole data object, orders array
                // included, becomes the fare config.
                meter.setSvipData(data);
            }
        });
    }

    /** The fare rule of the order's type. */
    public void fetchTaxiFeeRule(final MeterInfoActivity activity, Order order) {
        post("order/fee_rule", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject r = json.getJSONObject("data");
                // The five rule values are passed as strings in this order: start price, per
                // minute, per kilometre, long-distance per kilometre, and long-distance start
                // mileage.
                activity.showFees(r.getString("start_price"), r.getString("price_per_minute"), r.getString("price_per_kilometer"),
                        r.getString("long_per_kilometer"), r.getString("long_start_mileage"));
            }
        }, "order_id", order.getId());
    }

    /** Completes the order: the passenger pays online (an order for another is paid by QR code). */
    public void finishOrder(String orderId) {
        post("order/finish", step(), "order_id", orderId);
    }

    /** Confirms a reservation (yyStatus 1). */
    public void finishPoolOrder(String orderId) {
        post("order/confirm_reservation", step(), "order_id", orderId);
    }

    public void getOrderInfo(String orderId) {
        refreshOrder(orderId);
    }

    /** The first driver to grab gets the order and its trip screen; a lost grab closes the panel. */
    public void grabOrder(final MainActivity activity, String orderId, double lon, double lat, boolean daijia) {
        // Both outcomes end with notifyWaiting. A lost grab first shows the message and clears the
        // current order.
        post("order/grab", new Reply() {
            @Override
            void ok(JSONObject json) {
                activity.openOrderActivity();
                activity.notifyWaiting();
            }

            @Override
            void fail(String msg) {
                super.fail(msg);
                activity.clearCurrentOrder();
                activity.notifyWaiting();
            }
        }, "order_id", orderId, "lon", "" + lon, "lat", "" + lat, "daijia", daijia ? "1" : "0");
    }

    /** Asks customer service to handle the order. */
    public void handleOrder(Order order) {
        post("order/handle", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                ((Activity) context).finish();
            }
        }, "order_id", order.getId());
    }

    /** The service's bank list in the bank picker. */
    public void loadBankCards(final AddBankCardActivity activity) {
        post("money/banks", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // names and ids are parallel lists: index i of each describes the same bank.
                JSONArray data = json.getJSONArray("data");
                List<String> names = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    names.add(data.getJSONObject(i).getString("name"));
                    ids.add(data.getJSONObject(i).getString("id"));
                }
                activity.showBankPicker(names, ids);
            }
        });
    }

    /** The bound account of a type ("1" Alipay, "0" bank) and whether it may be drawn on, or the unbound state. */
    public void loadBankInfo(final CashInfoActivity activity, String type) {
        post("money/account_info", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // The hint msg is shown in both cases. bound "1" shows the account, the name and
                // the withdraw flag (tixing); any other value shows the unbound state.
                JSONObject data = json.getJSONObject("data");
                activity.hintText.setText(data.getString("msg"));
                if (data.getString("bound").equals("1")) {
                    activity.setContentTexts(data.getString("account"), data.getString("name"));
                    activity.setWithdrawEnabled(data.getString("tixing"));
                } else {
                    activity.showUnboundState();
                }
            }
        }, "type", type);
    }

    /** The home tab's header, kept in the "info" prefs, and the driver's head. */
    public void loadDriverInfo(final DriverInfoFragment fragment) {
        post("driver/info", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // Fifteen keys are stored in "info" under the same names and passed to
                // showDriverInfo in this order. A missing key fails the answer before anything is
                // committed.
                String[] keys = {"name", "phone", "money", "new_counts", "old_counts", "new_amount", "old_amount", "rate",
                        "ranking", "level", "ratem", "lasttrip", "nowtrip", "lastrate", "nowrate"};
                String[] v = new String[keys.length];
                SharedPreferences.Editor info = context.getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                for (int i = 0; i < keys.length; i++) {
                    // Each value is stored and captured into v in one expression.
                    info.putString(keys[i], v[i] = data.getString(keys[i]));
                }
                info.commit();
                fragment.showDriverInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
                        v[14]);
                // The head is loaded after the text and the commit; an empty head url leaves the
                // image unchanged.
                image(data.getString("head"), fragment.headImage);
            }
        });
    }

    /** The profile: the driver's details, identity image and head. */
    public void loadDriverInfo(final InformationActivity activity) {
        post("driver/info", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                activity.showInfo(data.getString("phone"), data.getString("name"), data.getString("identity"),
                        data.getString("licence"), data.getString("car_type"), data.getString("driving_license"),
                        data.getString("certificate"));
                // The identity image url goes to the profile's own loader, while the head uses the
                // shared image helper.
                activity.loadIdentityImage(data.getString("identity_img"));
                image(data.getString("head"), activity.headView);
            }
        });
    }

    public void loadLines(final AllLineActivity activity) {
        post("driver/lines", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONArray data = json.getJSONArray("data");
                RouteLine[] lines = new RouteLine[data.length()];
                for (int i = 0; i < lines.length; i++) {
                    JSONObject line = data.getJSONObject(i);
                    // The selected key must be a JSON boolean or the text "true"/"false" for
                    // getBoolean.
                    lines[i] = new RouteLine(line.getString("id"), line.getString("start_add"), line.getString("end_add"),
                            line.getBoolean("selected"));
                }
                activity.addLines(lines);
            }
        });
    }

    /** A page of a wallet tab's list (type "4" income, "3" rewards, "5" red envelopes, "2" withdrawals); an empty page ends it. */
    public void loadMoneyList(final MoneyInfoActivity activity, final String type, final int page) {
        post("money/list", new Reply() {
            @Override
            void ok(final JSONObject json) throws JSONException {
                // type "4" picks the first tab's list, "3" the second, "5" the third, and any
                // other type the fourth; the same mapping picks the show or reload method below.
                XListView list = type.equals("4") ? activity.getFragment1ListView() : type.equals("3")
                        ? activity.getFragment2ListView() : type.equals("5") ? activity.getFragment3ListView()
                        : activity.getFragment4ListView();
                if (list == null) { // the tab's page is not made yet: answer it once it is
                    if (!activity.isFinishing()) {
                        // The reply runs its own ok again with the same answer 100 ms later, and
                        // keeps doing so until the tab's list exists or the screen finishes, so an
                        // answer for a page not built yet is not lost.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ok(json);
                                } catch (JSONException e) {
                                    fail("数据解析异常");
                                }
                            }
                        }, 100);
                    }
                    return;
                }
                JSONArray data = json.getJSONArray("data");
                MoneyInfo[] infos = new MoneyInfo[data.length()];
                for (int i = 0; i < infos.length; i++) {
                    JSONObject row = data.getJSONObject(i);
                    infos[i] = new MoneyInfo(row.getString("money"), row.getString("time"), row.getString("phone"),
                            row.getString("status"));
                }
                // Page 1 replaces a tab's rows through its show method; later pages go to its
                // reload method.
                if (type.equals("4") && page == 1) {
                    activity.showFragment1Infos(infos);
                } else if (type.equals("4")) {
                    activity.reloadFragment1Infos(infos);
                } else if (type.equals("3") && page == 1) {
                    activity.showFragment2Infos(infos);
                } else if (type.equals("3")) {
                    activity.reloadFragment2Infos(infos);
                } else if (type.equals("5") && page == 1) {
                    activity.showFragment3Infos(infos);
                } else if (type.equals("5")) {
                    activity.reloadFragment3Infos(infos);
                } else if (page == 1) {
                    activity.showFragment4Infos(infos);
                } else {
                    activity.reloadFragment4Infos(infos);
                }
                list.b();
                // Load-more stays on only while pages come back non-empty; an empty page 4 turns
                // it off.
                list.setPullLoadEnable(infos.length > 0);
            }
        }, "type", type, "page", "" + page);
    }

    public void loadMoneySummary(final MoneyInfoActivity activity) {
        post("money/summary", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // All five summary values are required strings and are passed in this order.
                activity.showMoneyInfo(data.getString("residualMoney"), data.getString("allMoney"),
                        data.getString("withdraw"), data.getString("cash"), data.getString("msg"));
            }
        });
    }

    public void loadOrderDetail(String orderId) {
        refreshOrder(orderId);
    }

    /** A page of the driver's orders, newest first; an empty page ends the list. */
    public void loadOrderList(final DriverInfoFragment fragment, final int page) {
        post("order/list", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                if (fragment.getView() == null) { // the tab is gone
                    return;
                }
                JSONArray data = json.getJSONArray("data");
                Order[] orders = new Order[data.length()];
                for (int i = 0; i < orders.length; i++) {
                    orders[i] = order(data.getJSONObject(i));
                }
                // Page 1 replaces the list; any later page is appended.
                if (page == 1) {
                    fragment.refreshOrders(orders);
                } else {
                    fragment.appendOrders(orders);
                }
                fragment.stopRefresh();
                fragment.stopLoadMore();
                ((XListView) fragment.getView().findViewById(R.id.listView)).setPullLoadEnable(orders.length > 0);
            }

            @Override
            void fail(String msg) {
                // A failure still stops both the refresh and the load-more indicators.
                super.fail(msg);
                fragment.stopRefresh();
                fragment.stopLoadMore();
            }
        }, "page", "" + page);
    }

    /** The cars queueing on the driver's line, first come first. */
    public void loadQueue(final List<String> queue) {
        post("driver/queue", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // Entries are appended to the caller's list without clearing it, numbered from 1
                // in service order, e.g. "1. licence name"; the context must be the queue screen.
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    queue.add((i + 1) + ". " + data.getJSONObject(i).getString("licence") + " "
                            + data.getJSONObject(i).getString("name"));
                }
                ((QueueActivity) context).refreshList();
            }
        });
    }

    public void loadSlideShow(final SlideShowView slideShow) {
        post("index/slides", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONArray data = json.getJSONArray("data");
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // Each array item is taken as a url string, in service order.
                    urls.add(data.getString(i));
                }
                slideShow.setImageUrls(urls);
            }
        });
    }

    public void markArrived(String orderId) {
        // Sends the same request as arrivePickup.
        arrivePickup(orderId);
    }

    /** The ways to contact about the order that its state allows, in XingfuContactActivity. */
    public void notifyContact(final Order order) {
        post("order/contact_menu", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject menu = json.getJSONObject("data");
                // The order itself and the three menu strings travel as extras.
                context.startActivity(new Intent(context, XingfuContactActivity.class).putExtra("order", order)
                        .putExtra("one", menu.getString("one")).putExtra("two", menu.getString("two"))
                        .putExtra("three", menu.getString("three")));
            }
        }, "order_id", order.getId());
    }

    /** Opens the order's red envelope on the service and shows its money. */
    public void openRedEnvelope(String orderId) {
        post("money/red_envelope", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // The id is sent as or_id rather than the order_id used elsewhere.
                context.startActivity(new Intent(context, RedEnvelopeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("redEnvelopeMoney", json.getJSONObject("data").getString("money")));
            }
        }, "or_id", orderId);
    }

    public void passengerOnBoard(String orderId) {
        // Sends the same request as catchPassenger.
        catchPassenger(orderId);
    }

    /** The driver took the fare in cash (type "2"). */
    public void payOrder(String type, String orderId, String money) {
        post("order/pay", step(), "order_id", orderId, "type", type, "money", money);
    }

    /** Face login: a face the face service knows as the stored driver's logs in as the start screen does; else the camera looks again. */
    public void recognizeFace(final CameraView cameraView, final File image) {
        // Read on the UI thread before the worker starts; it is the user the face service is asked
        // to verify against.
        final String phone = userPrefs.getString("phone", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> options = new HashMap<>();
                options.put("top_num", 1);
                final JSONArray results = TApplication.aipFace.verifyUser(phone,
                        new ArrayList<>(Collections.singletonList(image.getPath())), options).optJSONArray("results");
                // The captured image file is deleted once the check returns, whether or not it
                // matched.
                image.delete();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first score counts, and it must be above 90: 92.5 logs in,
                        // while 90 or an absent score (optDouble gives NaN) makes the camera
                        // retry.
                        if (results != null && results.optDouble(0) > 90) {
                            // Logs in with the stored phone and password, so face login needs a
                            // password saved by an earlier login.
                            login(true, phone, userPrefs.getString("password", ""), false);
                        } else {
                            Toast.makeText(context, "人脸识别失败，请重试", Toast.LENGTH_SHORT).show();
                            cameraView.reset();
                        }
                    }
                });
            }
        }).start();
    }

    /** Reloads the driver's account keys into the "user" prefs (after a notice that may change them). */
    public void refresh() {
        post("user/refresh", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // Unlike login, the prefs are not cleared first: keys in data overwrite their
                // values and all others, the password included, are kept.
                SharedPreferences.Editor editor = userPrefs.edit();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    editor.putString(key, data.getString(key));
                }
                editor.commit();
            }
        });
    }

    /** Repaints the trip screen from the order as the service holds it; the designated-driver screen asks again later. */
    public void refreshOrder(String orderId) {
        post("order/info", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject o = json.getJSONObject("data");
                show(o);
                // Status "3" on the designated-driver screen schedules another refresh; any other
                // status or screen is only repainted.
                if (context instanceof DrivingActivity && o.getString("status").equals("3")) {
                    ((DrivingActivity) context).scheduleRefresh();
                }
            }
        }, "order_id", orderId);
    }

    /** A refusal closes the panel; the timeout refusal ("长时间未接") just drops the order. */
    public void refuseOrder(final MainActivity activity, String orderId, final String reason) {
        post("order/refuse", new Reply() {
            @Override
            void ok(JSONObject json) {
                // The timeout reason is compared as exact text; any other reason goes through
                // cancelOrderUi.
                if (reason.equals("长时间未接")) {
                    activity.finishCurrentOrder();
                } else {
                    activity.cancelOrderUi(true);
                }
                activity.notifyWaiting();
            }

            @Override
            void fail(String msg) {
                super.fail(msg);
                activity.notifyWaiting();
            }
        }, "order_id", orderId, "reason", reason);
    }

    /** The fare already given for the taxi trip, if any, as the meter's hint: confirming with it settles the trip. */
    public void refuseOrder(String orderId) {
        post("order/taxi_fare", new Reply() {
            @Override
            void ok(JSONObject json) {
                // An empty data leaves the hint as it was; the context must be the taxi meter.
                if (!json.optString("data").isEmpty()) {
                    ((TaxiMeterActivity) context).fareInput.setHint(json.optString("data"));
                }
            }
        }, "order_id", orderId);
    }

    public void reportLocation(String lon, String lat) {
        // Both replies ignore the outcome, so a failed report shows no toast.
        post("driver/location", new Reply() {
            @Override
            void ok(JSONObject json) {
            }

            @Override
            void fail(String msg) {
                // The next fix reports again.
            }
        }, "lon", lon, "lat", lat);
    }

    /** The day's figures on the home tab, shown as the status push shows them, and the taxi and booking lines. */
    public void requestDriverInfo(final MainFragment fragment) {
        post("driver/today", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                Intent figures = new Intent("com.draratra.driver.peoplerefresh");
                // Six figures go out as extras on the peoplerefresh broadcast under their own
                // names, and deal is sent as a percentage, e.g. "85" becomes "85%".
                for (String key : new String[]{"number", "sort", "count", "order_count", "worktime", "water"}) {
                    figures.putExtra(key, data.getString(key));
                }
                context.sendBroadcast(figures.putExtra("deal", data.getString("deal") + "%"));
                fragment.mileageView.setText("行驶里程：" + data.getString("mileage") + "公里");
                fragment.preferenceView.setText("优惠金额：" + data.getString("discount") + "元");
                // An empty yytime shows "暂无预约" instead of a time.
                fragment.yyTimeView.setText(data.getString("yytime").isEmpty() ? "暂无预约" : data.getString("yytime"));
            }
        });
    }

    /** The driver's line and queue: kept in the "line" prefs and shown in the home tab's line box. */
    public void requestLineInfo(final MainFragment fragment) {
        post("driver/line", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                SharedPreferences.Editor line = context.getSharedPreferences("line", Context.MODE_PRIVATE).edit();
                // Every key in data is kept in the "line" prefs before the box is filled.
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    line.putString(key, data.getString(key));
                }
                line.commit();
                // circuit_type "1" shows the line with its queue position (sort) and size (count).
                // Any other non-empty type shows only the places, and an empty type leaves the box
                // unchanged.
                if (data.getString("circuit_type").equals("1")) {
                    fragment.showCircuitInfo(data.getString("number"), data.getString("startPlace"),
                            data.getString("endPlace"), data.getString("sort"), data.getString("count"));
                } else if (!data.getString("circuit_type").isEmpty()) {
                    fragment.showPlaceInfo(data.getString("number"), data.getString("startPlace"), data.getString("endPlace"));
                }
            }
        });
    }

    /** Carpool: the trip settled at its fare to be paid, or, once settled, the fare taken in cash. */
    public void requestSectionMoney(String orderId) {
        post("order/section_money", step(), "order_id", orderId);
    }

    /** The driver's order settings: how an order's distance is measured (0 straight, 1 by the driving route). */
    public void requestSettings() {
        post("driver/settings", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // getInt also accepts a numeric string such as "1"; the value replaces the stored
                // distance_mode.
                context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                        .putInt("distance_mode", json.getJSONObject("data").getInt("distance_mode")).commit();
            }
        });
    }

    /** Taxi: the trip ends at the fare given (paid at once when given in cash). */
    public void requestSettlement(String orderId) {
        post("order/settle", step(), "order_id", orderId);
    }

    public void requestSwerve(final MainFragment fragment) {
        post("driver/swerve", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                // The places the service answers are stored in the line prefs before swapPlaces
                // runs.
                context.getSharedPreferences("line", Context.MODE_PRIVATE).edit()
                        .putString("startPlace", json.getJSONObject("data").getString("startPlace"))
                        .putString("endPlace", json.getJSONObject("data").getString("endPlace")).commit();
                fragment.swapPlaces();
            }
        });
    }

    /** The service checks the balance and records a pending withdrawal; the success screen then shows it. */
    public void requestWithdraw(final String type, String money, String user) {
        post("money/withdraw", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // The success screen shows the service's money and user, not the values the driver
                // typed. The moneyrefresh broadcast follows, and the withdraw screen closes.
                context.startActivity(new Intent(context, CashSucceedActivity.class).putExtra("money", data.getString("money"))
                        .putExtra("type", type).putExtra("user", data.getString("user")));
                context.sendBroadcast(new Intent("com.draratra.driver.moneyrefresh"));
                ((Activity) context).finish();
            }
        }, "type", type, "money", money, "user", user);
    }

    /** Face login on ("1") or off ("0") for the driver; a refused "off" puts the switch back. */
    public void saveFaceLogin(final FaceFunctionActivity activity, String kind, final String on) {
        post("driver/face_login", new Reply() {
            @Override
            void ok(JSONObject json) {
                // The switch follows the requested state only after the service accepts it.
                if (on.equals("1")) {
                    activity.enableFaceLogin();
                } else {
                    activity.disableFaceLogin();
                }
            }

            @Override
            void fail(String msg) {
                super.fail(msg);
                // A failed "on" leaves the switch alone, while a failed "off" turns face login
                // back on.
                if (on.equals("0")) {
                    activity.enableFaceLogin();
                }
            }
        }, "type", kind, "face_login", on);
    }

    /** A share typed by the driver, published to the city's drivers of the same type as the quick shares are. */
    public void sendMessage(String topic, String text) {
        // JSONObject.quote escapes and quotes the typed text, e.g. a"b becomes "a\"b"; type "12"
        // marks a typed share. The toast appears as soon as publish is called.
        MqttService.publish(topic, "{\"type\":\"12\",\"content\":" + JSONObject.quote(text) + ",\"driver\":\""
                + userPrefs.getString("allow_order", "") + "\"}", 0);
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    /** The code screen shows its codes from the files that uploadPaymentCode writes (changeurl): nothing to fetch. */
    public void setImageView(ImageView imageView) {
    }

    /** "1" asks for loaded (载客中), "0" for empty (空车). */
    public void setRouteMode(final MainActivity activity, final String mode) {
        post("driver/route", new Reply() {
            @Override
            void ok(JSONObject json) {
                // workst is stored only after the service accepts, then the matching state method
                // runs with true.
                userPrefs.edit().putString("workst", mode).commit();
                if (mode.equals("1")) {
                    activity.setLoadingState(true);
                } else {
                    activity.setEmptyState(true);
                }
            }
        }, "work_st", mode);
    }

    /** "0" goes on duty, "1" off duty. */
    public void setWorkState(final MainActivity activity, final String work) {
        post("driver/work", new Reply() {
            @Override
            void ok(JSONObject json) {
                // work is stored only after the service accepts; "0" calls onWorkStarted and
                // anything else onWorkStopped.
                userPrefs.edit().putString("work", work).commit();
                if (work.equals("0")) {
                    activity.onWorkStarted(true);
                } else {
                    activity.onWorkStopped(true);
                }
            }
        }, "work", work);
    }

    public void startTrip(String orderId) {
        // Only fetches and repaints the order; nothing is sent to start a trip.
        refreshOrder(orderId);
    }

    /** The taxi fare on the meter, type "1" confirmed or "2" taken in cash; the meter then closes to settle. */
    public void submitTaxiMoney(String type, String orderId, String money) {
        post("order/taxi_money", new Reply() {
            @Override
            void ok(JSONObject json) {
                // The context must be the taxi meter, which closes with its result after the
                // message.
                toast(json);
                ((TaxiMeterActivity) context).finishWithResult();
            }
        }, "order_id", orderId, "type", type, "money", money);
    }

    /** The home tab's line box follows the line chosen (linerefresh). */
    public void switchCircuit(String circuitId) {
        post("driver/switch_line", new Reply() {
            @Override
            void ok(JSONObject json) {
                toast(json);
                // The linerefresh broadcast goes out only after the service accepts the switch.
                context.sendBroadcast(new Intent("com.draratra.driver.linerefresh"));
            }
        }, "line_id", circuitId);
    }

    /** The fare taken in cash; MeterActivity then closes. */
    public void transferOrder(String orderId) {
        // Same path as payOrder but sends neither type nor money.
        post("order/pay", step(), "order_id", orderId);
    }

    public void updatePassengerNumber(final MainFragment fragment, final String number) {
        post("driver/passengers", new Reply() {
            @Override
            void ok(JSONObject json) {
                // The count is stored in the line prefs and shown only after the service accepts
                // it.
                context.getSharedPreferences("line", Context.MODE_PRIVATE).edit().putString("number", number).commit();
                fragment.numberView.setText(number);
            }
        }, "number", number);
    }

    /** Sends the picked head to the service and shows it; the uploadhead broadcasts tell the profile how far it got. */
    public void uploadHeadImage(String path, final ImageView headView) {
        // The "load" broadcast goes out before the request; "end" follows on success and on
        // failure, so listeners see the upload finish.
        context.sendBroadcast(new Intent("com.draratra.driver.uploadhead").putExtra("upload", "load"));
        // Passing a File value makes send add a file part, so this form goes out as multipart.
        post("driver/upload_head", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                toast(json);
                image(json.getJSONObject("data").getString("url"), headView);
                context.sendBroadcast(new Intent("com.draratra.driver.uploadhead").putExtra("upload", "end"));
                context.sendBroadcast(new Intent("com.draratra.driver.orderlistrefresh"));
            }

            @Override
            void fail(String msg) {
                super.fail(msg);
                context.sendBroadcast(new Intent("com.draratra.driver.uploadhead").putExtra("upload", "end"));
            }
        }, "head", new File(path));
    }

    /** Sends a payment code ("1" Alipay, "2" WeChat) to the service, then keeps the service's copy in the code folder. */
    public void uploadPaymentCode(String path, final String type, ImageView codeView, LinearLayout addLayout) {
        // The picked file is uploaded. The service answers a name and a url, and the copy
        // downloaded from that url is written to DriverTwoCode/<name> on external storage.
        post("driver/upload_code", new Reply() {
            @Override
            void ok(JSONObject json) throws JSONException {
                final String name = json.getJSONObject("data").getString("name");
                // Kept so the download callbacks, which are not Replies, can report failures
                // through the same toast.
                final Reply reply = this;
                new AsyncHttpClient().get(json.getJSONObject("data").getString("url"), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        // type "1" stores under the Alipay key; any other type stores under the
                        // WeChat key.
                        String key = type.equals("1") ? "alipay_two_code" : "wechat_two_code";
                        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                                "DriverTwoCode/" + name))) {
                            out.write(body);
                        } catch (IOException e) {
                            reply.fail("收款码保存失败");
                            return;
                        }
                        // The name is stored and changeurl broadcast only after the file is
                        // written; a write error returns first and leaves the old name in place.
                        userPrefs.edit().putString(key, name).commit();
                        context.sendBroadcast(new Intent("com.draratra.driver.changeurl").putExtra(key, name));
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                        reply.fail("收款码下载失败");
                    }
                });
            }
        }, "type", type, "code", new File(path));
    }
}
