package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.dravavik.unicompay.lib.UniComPay;

/**
 * Launcher activity: a plain Activity in the place of the game's engine activity. It only sets the
 * payment SDK going.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniComPay.getInstance().init(this, PayApplication.getAppKey(), PayApplication.getAppSecret());
    }
}
