/*
 * Shows a purchase screen where the user confirms payment with an SMS verification code. launch
 * packs a trade id and the order details into an Intent, and initViews reads them back. onCreate
 * also binds the cancel, get-code and buy-now buttons and starts a countdown that keeps the
 * get-code button disabled. Get code asks requestPayment for a new SMS payment, stores the
 * returned trade id and restarts the countdown. Buy now sends the current tradeId and the typed
 * code to queryOrder, so tradeId is the state the two requests share. antiHijackingUtil receives
 * the lifecycle events and is switched off on cancel, on back and after a payment result.
 */
package com.dravavik.unicompay.lib.ui.msg;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.callback.PayCallback;
import com.dravavik.unicompay.lib.callback.SimpleCallback;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

public class ImmediatelyPayMsgActivity extends Activity {
	/**
	 * Holds this activity, set in onCreate before any resource lookup, and used by the lookups,
	 * dialogs, toasts and the input method service.
	 */
	private Context context;
	private String price; // 金额
	private String orderId; // 订单号
	private String userId; // 用户账号
	/**
	 * Stays 0 when the Intent has no quantity extra, because of the default used in initViews.
	 */
	private int quantity = 0; // 数量
	private String productName; // 商品名称
	private String productDesc; // 商品描述
	private String gameName; // 游戏名称
	private String propName; // 道具名称
	private String extra; // 附加字段
	/**
	 * 界面相关
	 **/
	private ImageView logoView; // 动画图片
	private TextView cancelView; // 取消按钮
	private TextView priceView; // 商品价格
	private TextView getCodeView; // 获取验证码
	private EditText codeInput; // 验证码
	private TextView buyNowView; // 立即购买
	/**
	 * Built on the first resume and restarted on each later one.
	 */
	private AnimatorSet animator;
	/**
	 * Replaced by a new timer on every startCountdown call; onDestroy cancels whichever one the
	 * field holds at that time.
	 */
	private CodeCountdownTimer timer; // 读秒

	private AntiHijackingUtil antiHijackingUtil;
	/**
	 * Starts as the Intent's trade id and is overwritten by each successful verification code
	 * request; submitPayment sends whatever value it holds when buy now is tapped.
	 */
	private String tradeId;

	/**
	 * Does nothing when the util is null, as it is before initViews or after onDestroy.
	 */
	private void disableHijackCheck() {
		if (null != antiHijackingUtil) {
			antiHijackingUtil.setEnabled(false);
		}
	}

	public static void launch(Context context, String tradeId, String price,
			String orderId, String userId, int quantity, String productName,
			String productDesc, String gameName, String propName, String extra) {
		Intent it = new Intent(context, ImmediatelyPayMsgActivity.class);
		it.putExtra(PayConstants.KEY_TRADE_ID, tradeId);
		it.putExtra(PayConstants.KEY_PRICE, price);
		it.putExtra(PayConstants.KEY_ORDER_ID, orderId);
		it.putExtra(PayConstants.KEY_USER_ID, userId);
		it.putExtra(PayConstants.KEY_QUANTITY, quantity);
		it.putExtra(PayConstants.KEY_PRODUCT_NAME, productName);
		it.putExtra(PayConstants.KEY_PRODUCT_DESC, productDesc);
		it.putExtra(PayConstants.KEY_GAME_NAME, gameName);
		it.putExtra(PayConstants.KEY_PROP_NAME, propName);
		it.putExtra(PayConstants.KEY_EXTRA, extra);
		context.startActivity(it);
	}

	/**
	 * Inner, non-static class, so its callbacks can reach setCodeButtonText and getCodeView. Each
	 * tick writes the remaining seconds, and the finish writes the recapture tip, which enables
	 * the button again.
	 */
	class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setCodeButtonText(UniComPay.getInstance().getTip("tips_recapture"));

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left is shown as 59 followed by
			// SECONDS_SUFFIX.
			setCodeButtonText(millisUntilFinished / 1000 + PayConstants.SECONDS_SUFFIX);
		}

	}

	/**
	 * The form of the text sets the button state. Text containing SECONDS_SUFFIX is countdown text
	 * and disables the button; any other text, such as the recapture tip, enables it.
	 */
	private void setCodeButtonText(String text) {
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);

		if (text.contains(PayConstants.SECONDS_SUFFIX)) {
			// For countdown text the red span stops one character before the end, leaving the last
			// character uncoloured. Other text is coloured red along its full length.
			spannableString.setSpan(span, 0, text.length() - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			getCodeView.setEnabled(false);
		} else {
			spannableString.setSpan(span, 0, text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			getCodeView.setEnabled(true);
		}

		getCodeView.setText(spannableString);

	}

	/**
	 * Must run after setContentView, since the views are found by name through ResourceIdLookup.
	 * String extras that are absent come back as null.
	 */
	private void initViews() {
		antiHijackingUtil = new AntiHijackingUtil();
		logoView = (ImageView) findViewById(ResourceIdLookup.getViewId(context,
				"iv_logo"));
		cancelView = (TextView) this.findViewById(ResourceIdLookup.getViewId(
				context, "tv_cancel"));

		priceView = (TextView) findViewById(ResourceIdLookup.getViewId(context,
				"tv_commodity_price_value"));
		codeInput = (EditText) findViewById(ResourceIdLookup.getViewId(context,
				"et_verificationcode"));
		getCodeView = (TextView) findViewById(ResourceIdLookup.getViewId(
				context, "tv_getcode"));

		buyNowView = (TextView) this.findViewById(ResourceIdLookup.getViewId(
				context, "tv_buy_now"));

		tradeId = getIntent().getStringExtra(PayConstants.KEY_TRADE_ID);
		price = getIntent().getStringExtra(PayConstants.KEY_PRICE);
		orderId = getIntent().getStringExtra(PayConstants.KEY_ORDER_ID);
		userId = getIntent().getStringExtra(PayConstants.KEY_USER_ID);
		quantity = getIntent().getIntExtra(PayConstants.KEY_QUANTITY, 0);
		productName = getIntent().getStringExtra(PayConstants.KEY_PRODUCT_NAME);
		productDesc = getIntent().getStringExtra(PayConstants.KEY_PRODUCT_DESC);
		gameName = getIntent().getStringExtra(PayConstants.KEY_GAME_NAME);
		propName = getIntent().getStringExtra(PayConstants.KEY_PROP_NAME);
		extra = getIntent().getStringExtra(PayConstants.KEY_EXTRA);
		// The label is PRICE_PREFIX followed by the raw price string.
		priceView.setText(PayConstants.PRICE_PREFIX + price);
	}

	/**
	 * All three buttons go through isFastDoubleClick, so a tap it flags as too close to the
	 * previous one is ignored.
	 */
	private void bindListeners() {
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UniComPayUtils.isFastDoubleClick()) {
					disableHijackCheck();
					finish();
				}

			}
		});
		getCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UniComPayUtils.isFastDoubleClick()) {
					requestVerificationCode();
				}
			}
		});
		buyNowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UniComPayUtils.isFastDoubleClick()) {
					submitPayment();
				}

			}
		});
	}

	/**
	 * Uses the same order fields as the payment, with TYPE_PAY_SMS as the pay type; the progress
	 * dialog stays up until one of the callbacks dismisses it.
	 */
	private void requestVerificationCode() {
		UniComPay
				.getInstance()
				.showProgressDialog(
						context,
						UniComPay.getInstance().getTip(
								"tips_get_verificationcode"),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling only hides the dialog; the request is not withdrawn,
								// so onSuccess can still replace tradeId afterwards.
								UniComPay.getInstance().dismissProgressDialog();
							}
						});
		// On success the value passed to onSuccess becomes the new tradeId and a fresh countdown
		// starts. On failure tradeId and the button state stay as they were, and
		// only a toast with the message appears.
		UniComPay.getInstance().requestPayment(orderId, userId, quantity, PayConstants.TYPE_PAY_SMS,
				productName, productDesc, gameName, propName, extra,
				new PayCallback() {
					@Override
					public void onSuccess(String value) {
						UniComPay.getInstance().dismissProgressDialog();
						// The new trade id is logged only in debug mode.
						if (UniComPay.getInstance().isDebug()) {
							Log.e(PayConstants.LOG_TAG_TRADE_ID, value);
						}
						tradeId = value;
						startCountdown();
					}

					@Override
					public void onFailure(String resultCode, String message,
							String value) {
						UniComPay.getInstance().dismissProgressDialog();
						// resultCode, message and value are logged, joined by "&&", and only in
						// debug mode; the toast shows just the tip and the message.
						if (UniComPay.getInstance().isDebug()) {
							Log.e(PayConstants.LOG_TAG_CODE_FAIL,
									PayConstants.LOG_CODE_FAIL_PREFIX + resultCode
											+ "&&" + message + "&&" + value);
						}
						Toast.makeText(
								context,
								UniComPay
										.getInstance()
										.getTip(
												"tips_get_verificationcode_fail")
										+ message, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads the code when the tap happens. This method sends an empty input as an empty string
	 * without checking it first.
	 */
	private void submitPayment() {
		UniComPay.getInstance().showProgressDialog(context,
				UniComPay.getInstance().getTip("tips_paying"),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						UniComPay.getInstance().dismissProgressDialog();
					}
				});
		String verificationCode = codeInput.getText().toString();
		// The trade id and the code are the only values sent; the order fields are not sent again
		// at this step.
		UniComPay.getInstance().queryOrder(tradeId, verificationCode,
				new SimpleCallback() {
					@Override
					public void onDismiss() {
						UniComPay.getInstance().dismissProgressDialog();
						disableHijackCheck();
						UniComPay
								.getInstance()
								.showPayResult(
										context,
										UniComPay.getInstance().getTip(
												"tips_pay_sucess"));
						finish();
					}

					// The failure tip is followed by errorMessage, and the screen is not finished,
					// so the user can request a new code or try again. The util stays disabled
					// afterwards.
					@Override
					public void onError(String errorCode, String errorMessage) {
						UniComPay.getInstance().dismissProgressDialog();
						if (null != antiHijackingUtil) {
							antiHijackingUtil.setEnabled(false);
						}
						UniComPay
								.getInstance()
								.showPayResult(
										context,
										UniComPay.getInstance().getTip(
												"tips_pay_fail")
												+ errorMessage);
					}
				});
	}

	private void startAnimations() {
		startLogoAnimation();
		startButtonAnimation();
	}

	/**
	 * Does nothing when the layout has no iv_logo view.
	 */
	private void startLogoAnimation() {
		if (null != logoView) {
			if (null == animator) {
				animator = UniComPayUtils.createScaleAnimator(logoView);
			}
			animator.start();
		}
	}

	/**
	 * A new Animation is fetched on each call, so every resume starts the button animation again.
	 */
	private void startButtonAnimation() {
		if (null != buyNowView) {
			Animation animation = UniComPayUtils.getButtonAnimation(context);
			buyNowView.startAnimation(animation);
		}
	}

	// 开始读秒
	private void startCountdown() {
		// getTimeout is taken as seconds: a value of 60 makes a 60000 ms timer that ticks every
		// 1000 ms, showing whole seconds until onFinish switches to the recapture tip.
		int seconds = UniComPay.getInstance().getTimeout();
		timer = new CodeCountdownTimer(seconds * 1000, 1000);
		timer.start();
	}

	/**
	 * On ACTION_DOWN the soft keyboard is hidden when isShouldHideInput decides that the touch and
	 * the focused view call for it; the event is then dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (UniComPayUtils.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// The check on imm guards against a null service only; the focused view v
					// comes from isShouldHideInput's decision.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Every action other than ACTION_DOWN goes to the window first and falls back to
		// onTouchEvent when no view consumes it, which matches the default routing.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceIdLookup.getLayoutId(context,
				"activity_immediatelypaymsg"));
		initViews();
		bindListeners();
		// Starting here keeps the get-code button disabled for the first timeout after the screen
		// opens, while tradeId still holds the value from the launching Intent.
		startCountdown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != timer) {
			// Cancelling stops further onTick and onFinish calls, which would otherwise go on
			// writing to getCodeView after the screen is gone.
			timer.cancel();
		}
		if (null != antiHijackingUtil) {
			// The util is released only by dropping the reference.
			antiHijackingUtil = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The util is disabled before the default back handling closes the screen.
			disableHijackCheck();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The util hears about the pause before the framework's pause runs, as it hears about the
		// resume before super.onResume.
		if (null != antiHijackingUtil) {
			antiHijackingUtil.onActivityPaused(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (null != antiHijackingUtil) {
			antiHijackingUtil.onActivityResumed();
		}
		super.onResume();
		startAnimations();
	}

	@Override
	protected void onStop() {
		// The order is reversed from onPause: the util is told about the stop after super.onStop
		// returns.
		super.onStop();
		if (null != antiHijackingUtil) {
			antiHijackingUtil.onActivityStopped(this);
		}
	}

}
