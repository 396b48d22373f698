/*
 * Follows a first run of the app from StartActivity through the guide and the login to the main
 * screen. Each screen after the first is built from the intent that the previous one started,
 * found by awaitNext, so the order of steps matters. shot builds each screen and draws it to
 * target/screens/<simple name>.png.
 */
package com.draratra.xfqc.driver;

import static com.draratra.xfqc.driver.StubService.awaitNext;
import static com.draratra.xfqc.driver.StubService.tap;
import static com.draratra.xfqc.driver.StubService.type;

import android.app.Activity;
import android.content.Intent;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.GuideActivity;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the app from StartActivity on its first run, a screenshot of each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTourTest {

    /**
     * Builds the screen fully through setup before drawing it, so the window has been laid out;
     * returns it so the test can tap its views.
     */
    private static <T extends Activity> T shot(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StubService.screenshot(activity, screen.getSimpleName());
        return activity;
    }

    @Test
    public void firstRunReachesTheMainScreen() throws Exception {
        StubService.start();
        // An explicit component intent, as a launch would give, since StartActivity is the first
        // screen and no earlier screen starts it.
        shot(StartActivity.class, new Intent().setClassName("com.draratra.xfqc", StartActivity.class.getName()));
        GuideActivity guide = shot(GuideActivity.class, awaitNext(GuideActivity.class));
        tap(guide.findViewById(R.id.iv_jump));
        LoginActivity login = shot(LoginActivity.class, awaitNext(LoginActivity.class));
        type(login, R.id.et_user, "13800000001");
        type(login, R.id.et_pwd, "123456");
        tap(login.findViewById(R.id.btn_login));
        // Login succeeded only if the main screen starts within 10 s.
        shot(MainActivity.class, awaitNext(MainActivity.class));
    }
}
