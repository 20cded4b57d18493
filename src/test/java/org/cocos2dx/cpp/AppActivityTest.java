/*
 * Checks that the manifest's launcher is AppActivity and that creating it starts the SDK. Creating
 * the activity throws, yet by that point init has already stored the activity as the SDK's context
 * and read the run-back tip, so both are checked after the throw.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dravavik.unicompay.lib.UniComPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Init keeps the context and runBack, then stops where CryptoUtil needs the hidden key. */
    @Test
    public void launcherStartsTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates PayApplication as the application, so getCon returns that same
        // object.
        assertSame(app, PayApplication.getCon());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch);
        // create throws a RuntimeException from inside init, but the controller still holds the
        // activity.
        assertThrows(RuntimeException.class, controller::create);
        Activity activity = controller.get();
        // The SDK's context is the activity passed to init, not the application.
        assertSame(activity, UniComPay.getInstance().getContext());
        assertEquals(app.getString(com.galmevex.CrayonShinchan.egame.R.string.tips_runback),
                UniComPay.getInstance().getRunBack());
    }
}
