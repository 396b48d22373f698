/*
 * Drives the account screens under Robolectric against StubService, which @Before starts for each
 * test. It covers the start screen's version check and automatic login, login with wrong and right
 * passwords, resetting a forgotten password with an SMS code, changing a password with the old one
 * and a code, and logout. Screens are worked through StubService's tap, type and text helpers.
 * Outcomes are checked in toasts, in the started activities, in the "user" preferences the app
 * writes and in the driver records the service returns.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.await;
import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.driver;
import static com.draratra.xfqc.driver.StubService.http;
import static com.draratra.xfqc.driver.StubService.login;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.text;
import static com.draratra.xfqc.driver.StubService.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.ChangePasswordActivity;
import com.draratra.xfqc.driver.activity.ForceUpdateDialog;
import com.draratra.xfqc.driver.activity.ForgetActivity;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.RepasswordActivity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.activity.StartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, forgotten and changed passwords, logout: on the screens, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The app's "user" preferences, where login stores the driver record and logout clears it.
     */
    private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    /**
     * Reads back from the service the SMS code it sent to this phone.
     */
    private static String sms(String phone) throws Exception {
        return http("/stub/sms?phone=" + phone, null);
    }

    @Test
    public void startChecksTheVersionThenLogsInOrAsks() throws Exception {
        // Offers version code 2 with a changelog, which sends StartActivity to ForceUpdateDialog
        // instead of onward.
        http("/stub/data", "{\"version\":{\"version_code\":2,\"version_name\":\"1.1\",\"content\":\"新增订单偏好\"}}");
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent update = awaitNext(ForceUpdateDialog.class);
        assertEquals("新增订单偏好", text(Robolectric.buildActivity(ForceUpdateDialog.class, update).setup().get(), R.id.tv_content));
        // The dialog's url extra is fetched from the service, and the page it serves names the
        // offered version.
        assertTrue(http(update.getStringExtra("url"), null).contains("新版本 1.1"));

        // The service is started again and versionName is stored as 1.0, for the runs that get
        // past the version check.
        StubService.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit().putString("versionName", "1.0").commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        // No phone or password is stored yet, so the start screen asks for a login.
        awaitNext(LoginActivity.class);
        user.edit().putString("phone", "13800000002").putString("password", "654321").commit();
        // With stored credentials it logs in by itself, opens MainActivity, finishes and stores
        // driver(1)'s token.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        awaitNext(MainActivity.class);
        assertTrue(start.isFinishing());
        assertEquals(driver(1).getString("token"), user.getString("token", ""));
    }

    @Test
    public void loginTakesOnlyTheRightPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register));
        // The register link opens a URL, and the service serves the driver registration page for
        // it.
        assertTrue(http(shadowOf(login).getNextStartedActivity().getDataString(), null).contains("司机注册"));
        type(login, R.id.et_user, "13800000001");
        type(login, R.id.et_pwd, "12345");
        // A five-character password keeps the login button disabled.
        assertFalse(login.findViewById(R.id.btn_login).isClickable());

        // login returns null when it fails, here with the wrong-credentials toast.
        assertNull(login("13800000001", "654321"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(login("13800000001", "123456"));
        JSONObject driver = driver(0);
        // Each listed field of the driver record must be copied unchanged into the preferences.
        for (String key : new String[]{"id", "token", "phone", "allow_order", "work", "police_phone", "licence", "range",
                "com_id", "cityid", "isgril", "can_svip", "maptime", "is_image"}) {
            assertEquals(key, driver.getString(key), user.getString(key, null));
        }
        // The password is stored too; the start screen's automatic login reads it.
        assertEquals("123456", user.getString("password", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_user, "13800000002");
        tap(forget.findViewById(R.id.btn_auth));
        // The code button is disabled right after the tap, before the service answers.
        assertFalse(forget.findViewById(R.id.btn_auth).isClickable());
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = sms("13800000002");
        // Picks a wrong code whatever the real one is: 1111 if the real code is 0000, otherwise
        // 0000.
        type(forget, R.id.et_code, code.equals("0000") ? "1111" : "0000");
        tap(forget.findViewById(R.id.btn_forget));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_code, code);
        tap(forget.findViewById(R.id.btn_forget));
        RepasswordActivity reset = Robolectric.buildActivity(RepasswordActivity.class,
                awaitNext(RepasswordActivity.class)).setup().get();

        // An empty password and then a five-character one come before newpw1, which is the entry
        // that finishes the screen.
        tap(reset.findViewById(R.id.btn_change));
        type(reset, R.id.et_password, "abc12");
        type(reset, R.id.et_password_true, "abc12");
        tap(reset.findViewById(R.id.btn_change));
        type(reset, R.id.et_password, "newpw1");
        type(reset, R.id.et_password_true, "newpw1");
        tap(reset.findViewById(R.id.btn_change));
        await(reset::isFinishing);
        // The reset also finishes the screen that asked for the code.
        assertTrue(forget.isFinishing());
        // The service now rejects the old password and accepts the new one.
        assertNull(login("13800000002", "654321"));
        assertNotNull(login("13800000002", "newpw1"));
    }

    @Test
    public void passwordIsChangedWithTheOldOneAndAnSmsCode() throws Exception {
        login("13800000001", "123456");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        tap(change.findViewById(R.id.btn_auth));
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Everything is filled in except that the old password is wrong, so the service's
        // old-password error comes back.
        type(change, R.id.et_old_pwd, "654321");
        type(change, R.id.et_new_pwd, "abcdef");
        type(change, R.id.et_new_pwd_true, "abcdef");
        type(change, R.id.et_code, sms("13800000001"));
        tap(change.findViewById(R.id.btn_change));
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_old_pwd, "123456");
        tap(change.findViewById(R.id.btn_change));
        await(change::isFinishing);
        // The new password reaches both the stored login and the service's record.
        assertEquals("abcdef", user.getString("password", ""));
        assertEquals("abcdef", driver(0).getString("password"));
    }

    @Test
    public void logoutGoesBackToTheLogin() throws Exception {
        // Starts MainActivity with the intent that login returned.
        Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.btn_exit));
        Dialog exit = ShadowDialog.getLatestDialog();
        tap(exit.findViewById(R.id.tv_exit_account));
        // Logout opens the login screen with isRemoteLogin set.
        assertTrue(awaitNext(LoginActivity.class).getBooleanExtra("isRemoteLogin", false));
        // Logout empties the user preferences completely, and the service clears the token.
        assertTrue(user.getAll().isEmpty());
        assertEquals("", driver(0).getString("token"));
    }
}
