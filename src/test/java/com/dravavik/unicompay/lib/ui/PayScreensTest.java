package com.dravavik.unicompay.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.ui.directpay.DirectPayActivity;
import com.dravavik.unicompay.lib.ui.msg.ImmediatelyPayMsgActivity;
import com.dravavik.unicompay.lib.ui.twice.ImmediatelyPayTwiceActivity;
import com.galmevex.CrayonShinchan.egame.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    private Activity game;

    @Before
    public void setUp() {
        UniComPay.getInstance().setContext(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that the game's last UniComPay call asked Android for. */
    private Activity next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A user's tap: taps closer together than isFastDoubleClick's window are dropped. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(850);
        screen.findViewById(id).performClick();
    }

    private static void assertOrder(Activity screen) {
        assertEquals("Crayon", text(screen, R.id.tv_gamename_value));
        assertEquals("Gold pack", text(screen, R.id.tv_prop_value));
        assertEquals("¥6", text(screen, R.id.tv_commodity_price_value));
    }

    @Test
    public void toPayDirectShowsOrderAndCancelCloses() throws Exception {
        UniComPay.getInstance().toPayDirect(game, "6", "order-1", "user-1", 1, "coins", "100 coins",
                "Crayon", "Gold pack", "x");
        Activity screen = next(DirectPayActivity.class);
        assertOrder(screen);
        tap(screen, R.id.tv_cancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toPaySmsShowsOrder() {
        UniComPay.getInstance().toPaySMS(game, "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        assertOrder(next(ConfirmPayActivity.class));
    }

    @Test
    public void toPayTwiceConfirmOpensTwiceScreen() throws Exception {
        UniComPay.getInstance().toPayTwice(game, "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        Activity confirm = next(ConfirmPayActivity.class);
        assertOrder(confirm);
        tap(confirm, R.id.tv_confirm_pay);
        assertTrue(confirm.isFinishing());
        Intent twice = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ImmediatelyPayTwiceActivity.class.getName(), twice.getComponent().getClassName());
        Robolectric.buildActivity(ImmediatelyPayTwiceActivity.class, twice).setup();
    }

    @Test
    public void getCodeCountsDownThenComesBack() {
        ImmediatelyPayMsgActivity.launch(game, "trade-1", "6", "order-1", "13800000000", 1, "ch", "code",
                "Crayon", "Gold pack", "x");
        Activity screen = next(ImmediatelyPayMsgActivity.class);
        assertEquals("¥6", text(screen, R.id.tv_commodity_price_value));
        TextView getCode = screen.findViewById(R.id.tv_getcode);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(UniComPay.getInstance().getTimeout()));
        assertTrue(getCode.isEnabled());
        assertEquals(screen.getString(R.string.tips_recapture), getCode.getText().toString());
    }

    @Test
    public void showPayResultShowsMessageAndCancelCloses() throws Exception {
        UniComPay.getInstance().showPayResult(game, "Payment done");
        Activity screen = next(PayResultActivity.class);
        assertEquals("Payment done", text(screen, R.id.tv_payresult));
        tap(screen, R.id.tv_cancel);
        assertTrue(screen.isFinishing());
    }
}
