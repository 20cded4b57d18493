/*
 * Shows an order confirmation screen with the game name, item name and price, all taken from the
 * Intent extras that start packs. Confirming either requests an SMS verification code through
 * UniComPay.requestPayment and on success moves to ImmediatelyPayMsgActivity, or, for any other
 * verifyMode, moves straight to ImmediatelyPayTwiceActivity. Both paths pass the order fields on
 * and close this screen. An AntiHijackingUtil follows the pause, resume and stop callbacks, and it
 * is disabled before the screen leaves by cancel, by back or after a successful code request.
 */
package com.dravavik.unicompay.lib.ui;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.callback.PayCallback;
import com.dravavik.unicompay.lib.ui.msg.ImmediatelyPayMsgActivity;
import com.dravavik.unicompay.lib.ui.twice.ImmediatelyPayTwiceActivity;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

public class ConfirmPayActivity extends Activity {

    /**
     * Set to this activity in onCreate before initViews, which needs it for resource lookups.
     */
    private Context context;
    private ImageView logoView;
    private TextView gameNameView;
    private TextView propView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView priceView;
    /**
     * Created in initViews and cleared in onDestroy; every use checks it for null first.
     */
    private AntiHijackingUtil antiHijackingUtil;
    /**
     * Built on the first resume and reused, so later resumes restart the same animator.
     */
    private AnimatorSet logoAnimator;

    /**
     * These defaults are the same fallbacks initViews uses when an extra is missing; verifyMode
     * picks the confirm path in onConfirmClicked.
     */
    private int payCount = 0, verifyMode = 3;
    /**
     * Filled from string extras in initViews, where a missing extra leaves its field null. All of
     * them are forwarded unchanged to the next screen or to the payment request.
     */
    private String price, orderSeq, phone, payChannel,channelCode;
    private String gameName, propName, notifyData;


    /**
     * Does nothing once onDestroy has cleared antiHijackingUtil.
     */
    private void disableHijackCheck() {
        if (antiHijackingUtil != null) {
            antiHijackingUtil.setEnabled(false);
        }
    }

    /**
     * payCount travels under KEY_AMOUNT, orderSeq under KEY_ORDER_SEQ and phone under KEY_PHONE.
     * initViews reads the last two back into orderSeq and phone, so these keys must stay
     * paired with those fields.
     */
    public static void start(Context context, int verifyMode, int payCount, String price, String orderSeq, String phone, String channel,
                             String channelCode, String gamename, String propname, String reserved) {
        Intent intent = new Intent(context, ConfirmPayActivity.class);
        intent.putExtra(PayConstants.KEY_VERIFY_MODE, verifyMode);
        intent.putExtra(PayConstants.KEY_AMOUNT, payCount);
        intent.putExtra(PayConstants.KEY_PRICE, price);
        intent.putExtra(PayConstants.KEY_ORDER_SEQ, orderSeq);
        intent.putExtra(PayConstants.KEY_PHONE, phone);
        intent.putExtra(PayConstants.KEY_CHANNEL, channel);
        intent.putExtra(PayConstants.KEY_CHANNEL_CODE, channelCode);
        intent.putExtra(PayConstants.KEY_GAME_NAME, gamename);
        intent.putExtra(PayConstants.KEY_PROP_NAME, propname);
        intent.putExtra(PayConstants.KEY_NOTIFY_DATA, reserved);
        context.startActivity(intent);
    }


    private void initViews() {
        // View ids are resolved by name at run time, so the layout set in onCreate must hold views
        // with these names. findViewById returns null for a missing one, and the setText calls
        // below would then throw.
        int logoId = ResourceIdLookup.getViewId(context, "iv_logo");
        int cancelId = ResourceIdLookup.getViewId(context, "tv_cancel");
        int gameId = ResourceIdLookup.getViewId(context, "tv_gamename_value");
        int propId = ResourceIdLookup.getViewId(context, "tv_prop_value");
        int confirmId = ResourceIdLookup.getViewId(context, "tv_confirm_pay");
        int priceId = ResourceIdLookup.getViewId(context, "tv_commodity_price_value");

        antiHijackingUtil = new AntiHijackingUtil();
        logoView = (ImageView) findViewById(logoId);
        cancelView = (TextView) findViewById(cancelId);
        gameNameView = (TextView) findViewById(gameId);
        propView = (TextView) findViewById(propId);
        confirmView = (TextView) findViewById(confirmId);
        priceView = (TextView) findViewById(priceId);

        verifyMode = getIntent().getIntExtra(PayConstants.KEY_VERIFY_MODE, 3);
        payCount = getIntent().getIntExtra(PayConstants.KEY_AMOUNT, 0);
        price = getIntent().getStringExtra(PayConstants.KEY_PRICE);
        orderSeq = getIntent().getStringExtra(PayConstants.KEY_ORDER_SEQ);
        phone = getIntent().getStringExtra(PayConstants.KEY_PHONE);
        payChannel = getIntent().getStringExtra(PayConstants.KEY_CHANNEL);
        channelCode = getIntent().getStringExtra(PayConstants.KEY_CHANNEL_CODE);
        gameName = getIntent().getStringExtra(PayConstants.KEY_GAME_NAME);
        propName = getIntent().getStringExtra(PayConstants.KEY_PROP_NAME);
        notifyData = getIntent().getStringExtra(PayConstants.KEY_NOTIFY_DATA);

        gameNameView.setText(gameName);
        propView.setText(propName);
        // String concatenation turns a missing price into the text "null" after PRICE_PREFIX; for
        // example, price "6" shows as PRICE_PREFIX followed by 6.
        priceView.setText(PayConstants.PRICE_PREFIX + price);

    }

    private void bindListeners() {
        // Cancel closes the screen without any payment call, and the hijack check is switched off
        // before finish runs.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UniComPayUtils.isFastDoubleClick()) {
                    disableHijackCheck();
                    finish();
                }
            }
        });
        // Taps that isFastDoubleClick flags as repeats are ignored, which keeps a quick double tap
        // from firing onConfirmClicked twice.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UniComPayUtils.isFastDoubleClick()) {
                    onConfirmClicked();
                }
            }
        });
    }

    /**
     * Only a verifyMode equal to TYPE_PAY_SMS takes the code request path, and that path keeps
     * this screen open until the request succeeds. Any other value opens
     * ImmediatelyPayTwiceActivity and closes this screen at once.
     */
    private void onConfirmClicked() {
        if (verifyMode == PayConstants.TYPE_PAY_SMS) {
            requestVerificationCode();
        } else {
            ImmediatelyPayTwiceActivity.launch(context, price, orderSeq, phone, payCount, payChannel, channelCode,
                    gameName, propName, notifyData);
            finish();
        }
    }

    private void requestVerificationCode() {
        // The progress dialog stays up until one of the callbacks dismisses it. Its cancel
        // listener only dismisses the dialog and does nothing to the request itself.
        UniComPay.getInstance().showProgressDialog(context, UniComPay.getInstance().getTip("tips_get_verificationcode"), new DialogInterface.OnCancelListener
                () {
            @Override
            public void onCancel(DialogInterface dialog) {
                UniComPay.getInstance().dismissProgressDialog();
            }
        });
        // Passes payCount, the channel fields and notifyData straight from the extras, with
        // TYPE_PAY_SMS as the pay type. The value handed to onSuccess is used as the trade id.
        UniComPay.getInstance().requestPayment(orderSeq, phone, payCount, PayConstants.TYPE_PAY_SMS, payChannel, channelCode, gameName, propName, notifyData, new
                PayCallback() {
                    @Override
                    public void onSuccess(String tradeId) {
                        // The trade id is logged only when isDebug is on.
                        if (UniComPay.getInstance().isDebug()) {
                            Log.e(PayConstants.TAG_VERIFICATION_CODE, tradeId);
                        }
                        UniComPay.getInstance().dismissProgressDialog();
                        disableHijackCheck();
                        // The trade id from onSuccess goes to ImmediatelyPayMsgActivity along with
                        // the order fields, then this screen closes.
                        ImmediatelyPayMsgActivity.launch(context, tradeId, price, orderSeq, phone, payCount, payChannel, channelCode, gameName,
                                propName, notifyData);
                        finish();
                    }

                    @Override
                    public void onFailure(String code, String message, String value) {
                        // The screen stays open so the user can confirm again; the toast appends
                        // the failure's message to the tip text.
                        UniComPay.getInstance().dismissProgressDialog();
                        if (UniComPay.getInstance().isDebug()) {
                            Log.e(PayConstants.TAG_PAY_LOG, PayConstants.LOG_PREFIX + code + "&&" + message + "&&" + value);
                        }
                        Toast.makeText(context, UniComPay.getInstance().getTip("tips_get_verificationcode_fail")+ message, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Called from each onResume, so the animations replay whenever the screen comes back to the
     * front.
     */
    private void startAnimations() {
        startLogoAnimation();
        startButtonAnimation();
    }

    /**
     * The null check covers a layout without iv_logo, and the animator is created only once.
     */
    private void startLogoAnimation() {
        if (logoView != null) {
            if (logoAnimator == null) {
                logoAnimator = UniComPayUtils.createScaleAnimator(logoView);
            }
            logoAnimator.start();
        }
    }

    /**
     * A fresh button animation is fetched on every call and started on the confirm view.
     */
    private void startButtonAnimation() {
        if (confirmView != null) {
            confirmView.startAnimation(UniComPayUtils.getButtonAnimation(context));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initViews uses it, and setContentView must run before
        // initViews looks up its views.
        context = ConfirmPayActivity.this;
        int layoutId = ResourceIdLookup.getLayoutId(context, "activity_confirmpay");
        setContentView(layoutId);
        initViews();
        bindListeners();
    }


    /**
     * Only drops the helper reference; after this, every null-checked helper call does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * The helper sees the pause before super.onPause runs.
     */
    @Override
    protected void onPause() {
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityPaused(this);
        }
        super.onPause();
    }

    /**
     * The helper is told of the resume before super.onResume, and the animations start after it.
     */
    @Override
    protected void onResume() {
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityResumed();
        }
        super.onResume();
        startAnimations();
    }

    /**
     * The helper gets the stop only after super.onStop has run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (antiHijackingUtil != null) {
            antiHijackingUtil.onActivityStopped(this);
        }
    }

}
