/*
 * Checks the UniComPay singleton under Robolectric: looking up text by name, the loading dialog
 * and its turning image, and how every kind of request reports failure once the network is gone.
 * Where a lookup or request needs resources, the test sets the SDK's context first. Animations are
 * stepped by pausing the choreographer and idling the main looper in 16 ms frames. Background
 * requests are waited on through Offline.await, which also drains the main looper so that
 * callbacks posted there can run.
 */
package com.dravavik.unicompay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravavik.unicompay.lib.callback.PayCallback;
import com.dravavik.unicompay.lib.callback.SimpleCallback;
import com.galmevex.CrayonShinchan.egame.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.PayApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UniComPayTest {

    @Test
    public void getTipFindsStringByNameAndGetVerNameReadsManifest() {
        UniComPay pay = UniComPay.getInstance();
        // getTip finds strings through the context held by the SDK, so the context has to be set
        // before the lookup.
        pay.setContext(PayApplication.getCon());
        assertEquals("No network connection", pay.getTip("tips_error_network"));
        assertEquals("1.0", pay.getVerName(PayApplication.getCon()));
    }

    @Test
    public void loadingDialogShowsItsTipUntilDismissed() {
        // setup takes the activity through create, start and resume, so it has a window that the
        // dialog can attach to.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UniComPay.getInstance().showProgressDialog(screen, "Paying…", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tip passed to showProgressDialog is the text shown in the dialog's tipTextView.
        assertEquals("Paying…", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        // dismissProgressDialog takes no dialog argument, so the SDK keeps track of the one it is
        // showing.
        UniComPay.getInstance().dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    /** A dismissed dialog's mark stays still while the next dialog's mark turns. */
    @Test
    public void nextLoadingDialogLeavesDismissedOneStill() {
        // With the choreographer paused, frames come only when the looper clock is advanced, so
        // the rotation depends on runFrames alone.
        ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UniComPay.getInstance().showProgressDialog(screen, "Paying…", null);
        View first = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        // 400 ms is 25 frames of 16 ms, which is enough for rotationX to move away from zero.
        runFrames(400);
        UniComPay.getInstance().dismissProgressDialog();
        // Frames after dismissal would move the first image if its animation were still running;
        // the final equality check shows that it stays still.
        runFrames(100);
        float stoppedAt = first.getRotationX();
        assertNotEquals(0f, stoppedAt, 0f);

        UniComPay.getInstance().showProgressDialog(screen, "Paying…", null);
        View second = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        runFrames(800);
        assertNotEquals(0f, second.getRotationX(), 0f);
        // The first image keeps the angle read after dismissal, even through 800 ms of frames
        // spent turning the second dialog's image.
        assertEquals(stoppedAt, first.getRotationX(), 0f);
        UniComPay.getInstance().dismissProgressDialog();
    }

    /** Advances the clock frame by frame, so that running animations move. */
    private static void runFrames(int millis) {
        // For 400 the loop runs with elapsed at 0, 16, … 384, which is 25 idles and exactly 400
        // ms; for 100 it runs 7 times, giving 112 ms, because a length is rounded up to whole
        // frames.
        for (int elapsed = 0; elapsed < millis; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** With no network each request answers "-1" and tips_error_network, on the main thread. */
    @Test
    public void requestsWithoutNetworkFailOnMainThread() throws Exception {
        UniComPay pay = UniComPay.getInstance();
        pay.setContext(PayApplication.getCon());
        Offline.disconnect();
        // Callbacks may add entries from another thread while the test thread reads the list, so a
        // thread-safe list is used.
        List<String> answers = new CopyOnWriteArrayList<>();
        PayCallback payCallback = new PayCallback() {
            @Override
            public void onSuccess(String value) {
                answers.add("success");
            }

            @Override
            public void onFailure(String code, String message, String value) {
                // Each entry begins with main or worker, so the final comparison also checks which
                // thread ran the callback.
                answers.add(onMain() + code + message);
            }
        };
        SimpleCallback simpleCallback = new SimpleCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                answers.add(onMain() + errorCode + errorMessage);
            }

            @Override
            public void onDismiss() {
                answers.add("dismiss");
            }
        };
        // Each request is awaited before the next one starts, so the answers keep the order of the
        // calls.
        pay.requestPayment("order", "13800000000", 6, 1, "q", "r", "s", "t", "u", payCallback);
        Offline.await(() -> answers.size() == 1);
        pay.requestPaymentWithCallback("order", "13800000000", 6, "q", "r", "s", "t", "u", simpleCallback);
        Offline.await(() -> answers.size() == 2);
        pay.requestTwicePaymentWithCallback("order", "13800000000", 6, "q", "r", "s", "t", "u", simpleCallback);
        Offline.await(() -> answers.size() == 3);
        pay.queryOrder("trade", "1234", simpleCallback);
        Offline.await(() -> answers.size() == 4);
        // onMain, the code -1 and the network tip are joined with no separator between them.
        String expected = "main -1No network connection";
        // Neither success nor dismiss appears, so no request reached its success path or closed a
        // dialog.
        assertEquals(List.of(expected, expected, expected, expected), answers);
    }

    private static String onMain() {
        // Compares loopers rather than threads, so any thread without the main looper counts as a
        // worker.
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ";
    }
}
