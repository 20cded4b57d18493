package com.dravavik.unicompay.lib;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.cpp.PayApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniComPayTest {

    @Test
    public void getTipFindsStringByNameAndGetVerNameReadsManifest() {
        UniComPay pay = UniComPay.getInstance();
        pay.setContext(PayApplication.getCon());
        assertEquals("No network connection", pay.getTip("tips_error_network"));
        assertEquals("1.0", pay.getVerName(PayApplication.getCon()));
    }
}
