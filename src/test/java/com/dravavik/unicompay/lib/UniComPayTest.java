package com.dravavik.unicompay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.galmevex.CrayonShinchan.egame.R;

import org.cocos2dx.cpp.PayApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UniComPayTest {

    @Test
    public void getTipFindsStringByNameAndGetVerNameReadsManifest() {
        UniComPay pay = UniComPay.getInstance();
        pay.setContext(PayApplication.getCon());
        assertEquals("No network connection", pay.getTip("tips_error_network"));
        assertEquals("1.0", pay.getVerName(PayApplication.getCon()));
    }

    @Test
    public void loadingDialogShowsItsTipUntilDismissed() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UniComPay.getInstance().showProgressDialog(screen, "Paying…", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Paying…", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        UniComPay.getInstance().dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
