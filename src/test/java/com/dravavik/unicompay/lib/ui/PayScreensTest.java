/*
 * Drives the SDK's pay screens the way the game would: a UniComPay call asks Android to start a
 * screen, open builds that screen from the recorded intent, and the tests tap its views and read
 * their texts. setUp gives the SDK the application context and the run-back tip, and builds a
 * plain activity that plays the part of the game. Before each tap the test sleeps 850 ms so that
 * the SDK's double-click guard lets it through. Network failures are produced with
 * Offline.disconnect and waited on with Offline.await. The last two tests set the foreground
 * process and the trusted packages to check when a stopped screen shows the run-back toast.
 */
package com.dravavik.unicompay.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravavik.unicompay.lib.Offline;
import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.ui.directpay.DirectPayActivity;
import com.dravavik.unicompay.lib.ui.msg.ImmediatelyPayMsgActivity;
import com.dravavik.unicompay.lib.ui.twice.ImmediatelyPayTwiceActivity;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.galmevex.CrayonShinchan.egame.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /**
     * The tips_pay_fail text, Payment failed: , followed by the network tip, as the result screen
     * joins them.
     */
    private static final String PAY_FAIL_OFFLINE = "Payment failed: No network connection";

    private Activity game;

    @Before
    public void setUp() {
        UniComPay.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The leave-screen tests compare the toast with this same tips_runback string.
        UniComPay.getInstance().setRunBack(RuntimeEnvironment.getApplication().getString(R.string.tips_runback));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that the last call on from asked Android for. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // screen that the activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes the SDK's extras into the screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A user's tap: taps closer together than isFastDoubleClick's window are dropped. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        // 850 ms is outside the guard's window: HelpersTest shows that two checks 20 ms apart
        // count as a double click and two checks 850 ms apart do not.
        Thread.sleep(850);
        screen.findViewById(id).performClick();
    }

    private static void assertOrder(Activity screen) {
        assertEquals("Crayon", text(screen, R.id.tv_gamename_value));
        assertEquals("Gold pack", text(screen, R.id.tv_prop_value));
        // The price is passed as the string 6 and shown with ¥ in front of it.
        assertEquals("¥6", text(screen, R.id.tv_commodity_price_value));
    }

    /** Buy with no network: the loading dialog goes and the result screen shows the failure. */
    private static void assertBuyFailsOffline(Activity screen) throws InterruptedException {
        Offline.disconnect();
        tap(screen, R.id.tv_buy_now);
        // The loading dialog is already open right after the tap, before the request answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity leaves the intent on the queue, so open can still take it
        // afterwards.
        Offline.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PAY_FAIL_OFFLINE, text(open(screen, PayResultActivity.class).get(), R.id.tv_payresult));
    }

    @Test
    public void toPayDirectShowsOrderFailsOfflineAndCancelCloses() throws Exception {
        UniComPay.getInstance().toPayDirect(game, "6", "order-1", "user-1", 1, "coins", "100 coins",
                "Crayon", "Gold pack", "x");
        Activity screen = open(game, DirectPayActivity.class).get();
        assertOrder(screen);
        assertBuyFailsOffline(screen);
        // After the failed buy, Cancel still closes the screen.
        tap(screen, R.id.tv_cancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toPaySmsShowsOrderAndToastsCodeFailureOffline() throws Exception {
        // The SMS flow opens a confirm screen first; confirming with no network fails while asking
        // for the code, so the failure shows as a toast and the screen stays open.
        UniComPay.getInstance().toPaySMS(game, "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        Activity confirm = open(game, ConfirmPayActivity.class).get();
        assertOrder(confirm);
        Offline.disconnect();
        tap(confirm, R.id.tv_confirm_pay);
        Offline.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not get the code: No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void toPayTwiceConfirmOpensTwiceScreenWhoseBuyFailsOffline() throws Exception {
        // In the twice flow, confirming needs no network: it finishes the confirm screen and
        // starts ImmediatelyPayTwiceActivity, and the buy there is the step that fails.
        UniComPay.getInstance().toPayTwice(game, "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        Activity confirm = open(game, ConfirmPayActivity.class).get();
        assertOrder(confirm);
        tap(confirm, R.id.tv_confirm_pay);
        assertTrue(confirm.isFinishing());
        assertBuyFailsOffline(open(confirm, ImmediatelyPayTwiceActivity.class).get());
    }

    @Test
    public void getCodeCountsDownThenComesBackAndBuyFailsOffline() throws Exception {
        // Unlike the UniComPay calls, launch takes a trade id before the price.
        ImmediatelyPayMsgActivity.launch(game, "trade-1", "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        Activity screen = open(game, ImmediatelyPayMsgActivity.class).get();
        assertEquals("¥6", text(screen, R.id.tv_commodity_price_value));
        TextView getCode = screen.findViewById(R.id.tv_getcode);

        // After 2 seconds the countdown is running: the button is disabled and shows a number
        // followed by SECONDS_SUFFIX.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+" + PayConstants.SECONDS_SUFFIX));

        // Advancing by the full timeout, on top of the 2 seconds already passed, ends the
        // countdown, so the button is enabled again and shows the recapture tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(UniComPay.getInstance().getTimeout()));
        assertTrue(getCode.isEnabled());
        assertEquals(screen.getString(R.string.tips_recapture), getCode.getText().toString());
        assertBuyFailsOffline(screen);
    }

    @Test
    public void showPayResultShowsMessageAndCancelCloses() throws Exception {
        Activity screen = openResult().get();
        assertEquals("Payment done", text(screen, R.id.tv_payresult));
        tap(screen, R.id.tv_cancel);
        assertTrue(screen.isFinishing());
    }

    /** Another app takes the foreground, as when the user is led away from a pay screen. */
    private static void foreground(String packageName) {
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                packageName, 4242, new String[] {packageName});
        // The other process is marked foreground so that it is the app seen in front when a pay
        // screen stops.
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        other.processState = 2;
        // setProcesses replaces the whole list, so this app is the only running process reported.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
    }

    private ActivityController<PayResultActivity> openResult() {
        UniComPay.getInstance().showPayResult(game, "Payment done");
        return open(game, PayResultActivity.class);
    }

    @Test
    public void screenLeftForAnotherAppShowsRunBackUnlessDismissed() throws Exception {
        String runBack = game.getString(R.string.tips_runback);
        // With an empty trusted list, any other app in the foreground counts as the user being led
        // away.
        AntiHijackingUtil.setTrustedPackages(new ArrayList<>());
        foreground("com.example.other");
        ActivityController<PayResultActivity> left = openResult();
        // Two result screens are opened: one is cancelled before it stops and the other is simply
        // left.
        ActivityController<PayResultActivity> dismissed = openResult();
        tap(dismissed.get(), R.id.tv_cancel);

        left.pause().stop();
        dismissed.pause().stop();
        // Only the screen that was left shows a toast when it stops; the cancelled one adds none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(runBack, ShadowToast.getTextOfLatestToast());

        // After waiting 2.2 s and idling, a second toast with the same text appears, so the tip
        // repeats while the screen stays left.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(runBack, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trustedForegroundAppShowsNoRunBack() {
        // When the foreground package is on the trusted list, stopping the screen shows no toast
        // at all.
        AntiHijackingUtil.setTrustedPackages(new ArrayList<>(List.of("com.example.trusted")));
        foreground("com.example.trusted");
        ActivityController<PayResultActivity> screen = openResult();
        screen.pause().stop();
        assertNull(ShadowToast.getLatestToast());
        // The screen is brought back to the front after the check.
        screen.restart().resume();
    }
}
