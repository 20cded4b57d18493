/*
 * Shows one result message, passed by start under KEY_PAY_RESULT, with an animated logo and a
 * close button. It wires AntiHijackingUtil to the pause, resume and stop callbacks in the same way
 * as ConfirmPayActivity. The check is disabled before the screen closes by the close button or the
 * back key.
 */
package com.dravavik.unicompay.lib.ui;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

public class PayResultActivity extends Activity {
    private Context context;
    private ImageView logoView;
    private TextView cancelView;
    private TextView resultView;
    private AntiHijackingUtil antiHijackingUtil;
    private AnimatorSet logoAnimator;

    /**
     * Read once in initViews; a missing extra leaves it null.
     */
    private String resultMessage;

    /**
     * Views are found by resource name, so the layout must hold iv_logo, tv_cancel and
     * tv_payresult. A missing tv_cancel or tv_payresult gives null, and the calls made on it then
     * throw.
     */
    private void initViews() {
        int logoId = ResourceIdLookup.getViewId(context, "iv_logo");
        int cancelId = ResourceIdLookup.getViewId(context, "tv_cancel");
        int resultId = ResourceIdLookup.getViewId(context, "tv_payresult");
        antiHijackingUtil = new AntiHijackingUtil();
        logoView = (ImageView) findViewById(logoId);
        cancelView = (TextView) findViewById(cancelId);
        resultView = (TextView) findViewById(resultId);

        resultMessage = getIntent().getStringExtra(PayConstants.KEY_PAY_RESULT);
        resultView.setText(resultMessage);
    }

    /**
     * Only the message travels in the Intent, and initViews reads it back under the same key.
     */
    public static void start(Context context, String message) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra(PayConstants.KEY_PAY_RESULT, message);
        context.startActivity(intent);
    }

    /**
     * Does nothing once onDestroy has cleared the helper.
     */
    private void disableHijackCheck() {
        if (antiHijackingUtil != null) {
            antiHijackingUtil.setEnabled(false);
        }
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick flags are ignored; otherwise the check is switched
                // off before finish runs.
                if (!UniComPayUtils.isFastDoubleClick()) {
                    disableHijackCheck();
                    finish();
                }
            }
        });
    }

    /**
     * Run on each onResume; this screen animates only the logo.
     */
    private void startAnimations() {
        startLogoAnimation();
    }

    private void startLogoAnimation() {
        if (logoView != null) {
            // Created on the first resume and restarted on later ones.
            if (logoAnimator == null) {
                logoAnimator = UniComPayUtils.createScaleAnimator(logoView);
            }
            logoAnimator.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initViews uses it for resource lookups.
        context = PayResultActivity.this;
        int layoutId = ResourceIdLookup.getLayoutId(context, "activity_payresult");
        setContentView(layoutId);
        initViews();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the reference, so later null-checked helper calls do nothing.
        if (antiHijackingUtil != null) {
            antiHijackingUtil = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disables antiHijackingUtil before the default back-key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disableHijackCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The pause reaches the helper before super.onPause.
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The resume reaches the helper before super.onResume, and the logo animation starts after
        // it.
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityResumed();
        }
        super.onResume();
        startAnimations();
    }

    @Override
    protected void onStop() {
        // The stop reaches the helper after super.onStop has run.
        super.onStop();
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityStopped(this);
        }
    }
}
