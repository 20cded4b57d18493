/*
 * Shows a confirmation screen for a one-step purchase and runs the payment request from it. launch
 * packs the order details into an Intent. onCreate inflates the layout by resource name, and
 * initViews reads the details back and fills the game, prop and price labels. Tapping buy now
 * calls pay, which shows a progress dialog and passes the order fields to
 * UniComPay.requestPaymentWithCallback; that callback closes the dialog, reports the result and
 * finishes the screen on success. antiHijackingUtil is created in initViews, receives the pause,
 * resume and stop events, and is switched off on cancel, on back and after either payment result.
 */
package com.dravavik.unicompay.lib.ui.directpay;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.callback.SimpleCallback;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

public class DirectPayActivity extends Activity {
	/**
	 * Holds this activity, set in onCreate before any resource lookup, and passed to the lookups,
	 * the progress dialog and the result message.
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
	private TextView gameNameView; // 游戏名称
	private TextView propView; // 游戏道具
	private TextView buyNowView; // 立即购买
	private TextView priceView; // 商品价格
	/**
	 * Built on the first resume and kept, so later resumes restart the same animator instead of
	 * building another.
	 */
	private AnimatorSet animator;

	/**
	 * Created in initViews and set to null in onDestroy, so every use checks for null first.
	 */
	private AntiHijackingUtil antiHijackingUtil;

	/**
	 * Used by the cancel, back and success paths, and does nothing when the util is null, as it is
	 * before initViews or after onDestroy.
	 */
	private void disableHijackCheck() {
		if (null != antiHijackingUtil) {
			antiHijackingUtil.setEnabled(false);
		}
	}

	/**
	 * Every value travels as an Intent extra under a PayConstants key. initViews reads them back
	 * under the same keys, so both sides must change together.
	 */
	public static void launch(Context context, String price, String orderId,
			String userId, int quantity, String productName,
			String productDesc, String gameName, String propName, String extra) {
		Intent it = new Intent(context, DirectPayActivity.class);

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
	 * Must run after setContentView, because each findViewById resolves an id by name through
	 * ResourceIdLookup against the inflated layout. String extras that are absent come back as
	 * null.
	 */
	private void initViews() {
		antiHijackingUtil = new AntiHijackingUtil();
		logoView = (ImageView) findViewById(ResourceIdLookup.getViewId(context,
				"iv_logo"));
		cancelView = (TextView) this.findViewById(ResourceIdLookup.getViewId(
				context, "tv_cancel"));

		gameNameView = (TextView) findViewById(ResourceIdLookup.getViewId(
				context, "tv_gamename_value"));
		propView = (TextView) findViewById(ResourceIdLookup.getViewId(context,
				"tv_prop_value"));
		buyNowView = (TextView) this.findViewById(ResourceIdLookup.getViewId(
				context, "tv_buy_now"));
		priceView = (TextView) findViewById(ResourceIdLookup.getViewId(context,
				"tv_commodity_price_value"));

		price = getIntent().getStringExtra(PayConstants.KEY_PRICE);
		orderId = getIntent().getStringExtra(PayConstants.KEY_ORDER_ID);
		userId = getIntent().getStringExtra(PayConstants.KEY_USER_ID);
		quantity = getIntent().getIntExtra(PayConstants.KEY_QUANTITY, 0);
		productName = getIntent().getStringExtra(PayConstants.KEY_PRODUCT_NAME);
		productDesc = getIntent().getStringExtra(PayConstants.KEY_PRODUCT_DESC);
		gameName = getIntent().getStringExtra(PayConstants.KEY_GAME_NAME);
		propName = getIntent().getStringExtra(PayConstants.KEY_PROP_NAME);
		extra = getIntent().getStringExtra(PayConstants.KEY_EXTRA);

		gameNameView.setText(gameName);
		propView.setText(propName);
		// The label is PRICE_PREFIX followed by the price string exactly as it arrived, with no
		// number formatting.
		priceView.setText(PayConstants.PRICE_PREFIX + price);
	}

	/**
	 * Both listeners consult UniComPayUtils.isFastDoubleClick, so a tap it flags as following too
	 * closely on the previous one is ignored.
	 */
	private void bindListeners() {
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The empty branch drops a tap flagged as a double click; only a tap that is not
				// flagged closes the screen.
				if (UniComPayUtils.isFastDoubleClick()) {

				} else {
					// The util is disabled before finish, so the pause and stop events of the
					// closing screen reach an already disabled util.
					disableHijackCheck();
					finish();
				}

			}
		});

		buyNowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (UniComPayUtils.isFastDoubleClick()) {

				} else {
					pay();
				}

			}
		});

	}

	/**
	 * The request carries orderId, userId, quantity, the product, game and prop names, the
	 * description and extra; the displayed price string is not among them.
	 */
	private void pay() {
		UniComPay.getInstance().showProgressDialog(context,
				UniComPay.getInstance().getTip("tips_paying"),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						UniComPay.getInstance().dismissProgressDialog();
					}

				});
		UniComPay.getInstance().requestPaymentWithCallback(orderId, userId,
				quantity, productName, productDesc, gameName, propName, extra,
				new SimpleCallback() {

					// onDismiss is taken as success. It closes the dialog, disables
					// antiHijackingUtil, shows the success tip and closes the screen.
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

					// The failure tip is followed directly by errorMessage, and finish is not
					// called, so the screen stays open and buy now can be tapped again. The util
					// remains disabled from here on, because no shown code enables it again.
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

	/**
	 * Order matters: context must be set before the layout lookup, and initViews must find the
	 * views before bindListeners attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceIdLookup.getLayoutId(context,
				"activity_directpay"));
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// The util is released only by dropping the reference; no teardown method is called on it.
		super.onDestroy();
		if (null != antiHijackingUtil) {
			antiHijackingUtil = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// antiHijackingUtil is disabled before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			disableHijackCheck();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The util hears about the pause before the framework's own pause runs.
		if (null != antiHijackingUtil) {
			antiHijackingUtil.onActivityPaused(this);
		}
		super.onPause();
	}

	/**
	 * antiHijackingUtil resumes before super, and the animations restart on every resume.
	 */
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
