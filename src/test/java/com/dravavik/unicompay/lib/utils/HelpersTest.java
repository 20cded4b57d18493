/*
 * Checks the SDK's small helpers: resource lookup by name, the double-click guard, hiding the
 * keyboard when a touch falls outside a field, the request time stamp and Base64 encoding and
 * decoding. Resource lookups are compared with the R constants. A missing name, an unknown type or
 * a null context each give 0. The double-click test sleeps in real time, since the guard measures
 * the time between calls.
 */
package com.dravavik.unicompay.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.ui.msg.ImmediatelyPayMsgActivity;
import com.galmevex.CrayonShinchan.egame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void resourcesAreFoundByNameAndMissingOnesGiveZero() {
        Context context = RuntimeEnvironment.getApplication();
        UniComPay.getInstance().setContext(context);
        assertEquals("Payment failed: ", UniComPay.getInstance().getTip("tips_pay_fail"));
        // Each lookup by name returns the same id as the matching R constant.
        assertEquals(R.layout.activity_directpay, ResourceIdLookup.getLayoutId(context, "activity_directpay"));
        assertEquals(R.id.tv_buy_now, ResourceIdLookup.getViewId(context, "tv_buy_now"));
        assertEquals(R.anim.anim_setting_button, ResourceIdLookup.getAnimId(context, "anim_setting_button"));
        assertEquals(R.style.im_loading_dialog, ResourceIdLookup.getStyleId(context, "im_loading_dialog"));
        assertEquals(R.drawable.logo, ResourceIdLookup.getDrawableId(context, "logo"));
        // 0 is the answer for an unknown name, an unknown type and a null context alike, rather
        // than an exception.
        assertEquals(0, ResourceIdLookup.getStringId(context, "tips_no_such_tip"));
        assertEquals(0, ResourceIdLookup.getResourceId(context, "no_such_type", "logo"));
        assertEquals(0, ResourceIdLookup.getResourceId(null, ResourceIdLookup.stringType, "tips_pay_fail"));
        assertNotNull(UniComPayUtils.getButtonAnimation(context));
    }

    @Test
    public void secondTapInsideTheWindowIsDropped() throws Exception {
        // The first sleep puts any earlier call out of the window, so this check counts as a fresh
        // tap.
        Thread.sleep(850);
        assertFalse(UniComPayUtils.isFastDoubleClick());
        // A check 20 ms later falls inside the window and counts as a double click; one 850 ms
        // later is outside it again.
        Thread.sleep(20);
        assertTrue(UniComPayUtils.isFastDoubleClick());
        Thread.sleep(850);
        assertFalse(UniComPayUtils.isFastDoubleClick());
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesInput() {
        Activity screen = Robolectric.buildActivity(ImmediatelyPayMsgActivity.class).setup().get();
        View field = screen.findViewById(R.id.et_verificationcode);
        View price = screen.findViewById(R.id.tv_commodity_price_value);
        int[] at = new int[2];
        // The touch points below are built from the field's top-left corner in window coordinates.
        field.getLocationInWindow(at);
        assertTrue(field.getWidth() > 0 && field.getHeight() > 0);
        // A touch at the field's centre is inside the field, so the input stays open.
        assertFalse(UniComPayUtils.isShouldHideInput(field,
                touch(at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f)));
        // A touch 5 pixels above the field's top edge is outside it, so the input should hide.
        assertTrue(UniComPayUtils.isShouldHideInput(field, touch(at[0] + field.getWidth() / 2f, at[1] - 5)));
        // The price view gets false for a point outside it, and a null view gets false as well.
        assertFalse(UniComPayUtils.isShouldHideInput(price, touch(at[0] + 1, at[1] - 5)));
        assertFalse(UniComPayUtils.isShouldHideInput(null, touch(0, 0)));
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void requestTimeAndBase64() {
        assertTrue(UniComPayUtils.getRequestTime().matches("20\\d{12}"));
        // Encoding and then decoding gives back the original text.
        assertEquals("pay 6", PayConstants.decodeBase64(PayConstants.encodeBase64("pay 6")));
    }
}
