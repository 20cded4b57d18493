/*
 * Shows a confirmation screen for a second payment step. launch packs the order fields into Intent
 * extras; onCreate sets the layout, initViews reads the extras back and fills the game, item and
 * price labels, and bindListeners wires the two buttons. Tapping buy shows a progress dialog and
 * hands the order fields to the UniComPay singleton, whose callback either reports the error or
 * reports success and closes the screen. An AntiHijackingUtil created in initViews follows
 * onPause, onResume and onStop to show a warning toast, and each deliberate exit (cancel, back,
 * success) disables it first so no toast appears.
 */
package com.dravavik.unicompay.lib.ui.twice;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.unicompay.lib.PayConstants;
import com.dravavik.unicompay.lib.UniComPay;
import com.dravavik.unicompay.lib.callback.SimpleCallback;
import com.dravavik.unicompay.lib.utils.AntiHijackingUtil;
import com.dravavik.unicompay.lib.utils.ResourceIdLookup;
import com.dravavik.unicompay.lib.utils.UniComPayUtils;

public class ImmediatelyPayTwiceActivity extends Activity {

	/**
	 * 启动二次支付页面
	 * @param context
	 * @param price 价格
	 * @param orderId 商户订单号
	 * @param phone 支付手机号
	 * @param count 商品数量
	 * @param channelId 渠道编号
	 * @param payParam 支付参数
	 * @param gameName 游戏名称
	 * @param propName 商品名称
	 * @param extraInfo 扩展信息
	 */
	public static void launch(Context context, String price, String orderId,
			String phone, int count, String channelId, String payParam,
			String gameName, String propName, String extraInfo) {
		// Each argument goes under its own PayConstants key, and initViews must read the same
		// keys; count is the only int extra and is read back with a default of 0.
		Intent intent = new Intent(context, ImmediatelyPayTwiceActivity.class);
		intent.putExtra(PayConstants.KEY_RESERVED_Z, price);
		intent.putExtra(PayConstants.KEY_ORDER_SEQ, orderId);
		intent.putExtra(PayConstants.KEY_PHONE, phone);
		intent.putExtra(PayConstants.KEY_AMOUNT, count);
		intent.putExtra(PayConstants.KEY_EXTRA_Q, channelId);
		intent.putExtra(PayConstants.KEY_EXTRA_R, payParam);
		intent.putExtra(PayConstants.KEY_EXTRA_S, gameName);
		intent.putExtra(PayConstants.KEY_EXTRA_T, propName);
		intent.putExtra(PayConstants.KEY_EXTRA_U, extraInfo);
		context.startActivity(intent);
	}
	
	/**
	 * Set to this in onCreate; used for every resource id lookup, the progress dialog and the
	 * result display.
	 */
	private Context mContext;
	private String price;
	private String orderId;
	private String phone; // 支付手机号
	private int count = 0; // 商品数量
	private String channelId;
	private String payParam;
	private String gameName;
	private String propName;
	private String extraInfo;
	private ImageView logoView;
	private TextView cancelView;
	private TextView gameNameView;
	private TextView propValueView;
	private TextView priceView;
	private TextView buyNowView;
	
	/**
	 * Clears the warning so the onStop that follows an intended exit shows no toast; the null
	 * check covers calls before initViews and after onDestroy.
	 */
	private void disableHijackCheck() {
		if (antiHijackingUtil != null) {
			antiHijackingUtil.setEnabled(false);
		}
	}
	
	
	/**
	 * 防劫持
	 */
	private AntiHijackingUtil antiHijackingUtil;
	
	/**
	 * logo动画
	 */
	private AnimatorSet logoAnimator;


	private void initViews() {
		antiHijackingUtil = new AntiHijackingUtil();
		
		// Ids are resolved by name, so the layout set in onCreate must define each of these names
		// for the setText calls below to reach a view.
		logoView = (ImageView) findViewById(ResourceIdLookup.getViewId(mContext,"iv_logo"));
		cancelView = (TextView) findViewById(ResourceIdLookup.getViewId(mContext,"tv_cancel"));
		gameNameView = (TextView) findViewById(ResourceIdLookup.getViewId(mContext,"tv_gamename_value"));
		propValueView = (TextView) findViewById(ResourceIdLookup.getViewId(mContext,"tv_prop_value"));
		buyNowView = (TextView) findViewById(ResourceIdLookup.getViewId(mContext,"tv_buy_now"));
		priceView = (TextView) findViewById(ResourceIdLookup.getViewId(mContext,"tv_commodity_price_value"));

		Intent intent = getIntent();
		// Read back under exactly the keys launch wrote them with.
		price = intent.getStringExtra(PayConstants.KEY_RESERVED_Z);
		orderId = intent.getStringExtra(PayConstants.KEY_ORDER_SEQ);
		phone = intent.getStringExtra(PayConstants.KEY_PHONE);
		count = intent.getIntExtra(PayConstants.KEY_AMOUNT, 0);
		channelId = intent.getStringExtra(PayConstants.KEY_EXTRA_Q);
		payParam = intent.getStringExtra(PayConstants.KEY_EXTRA_R);
		gameName = intent.getStringExtra(PayConstants.KEY_EXTRA_S);
		propName = intent.getStringExtra(PayConstants.KEY_EXTRA_T);
		extraInfo = intent.getStringExtra(PayConstants.KEY_EXTRA_U);
		gameNameView.setText(gameName);
		propValueView.setText(propName);
		// The label is the KEY_RESERVED_B prefix followed by the raw price string; a missing price
		// extra is appended as the text null.
		priceView.setText(PayConstants.KEY_RESERVED_B + price);
	}

	private void bindListeners() {
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap within 800 ms of the last accepted click is ignored; the click time is
				// static in UniComPayUtils, so both buttons share one window.
				if (UniComPayUtils.isFastDoubleClick()) {
					return;
				}
				disableHijackCheck();
				finish();
			}
		});
		
		buyNowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UniComPayUtils.isFastDoubleClick()) {
					return;
				}
				startPayment();
			}
		});
	}

	/**
	 * 开始支付
	 */
	private void startPayment() {
		// The dialog is shown before the request so it covers the whole call; its cancel listener
		// only dismisses the dialog and does nothing to the request.
		UniComPay.getInstance().showProgressDialog(mContext,
				UniComPay.getInstance().getTip("tips_paying"),
				new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
						UniComPay.getInstance().dismissProgressDialog();
					}
				});
		// Price is not sent; only the fields read in initViews are. The callback ends in onError
		// or onDismiss, and this screen treats onDismiss as success.
		UniComPay.getInstance().requestTwicePaymentWithCallback(orderId, phone, count,
				channelId, payParam, gameName, propName, extraInfo, new SimpleCallback() {
			@Override
			public void onError(String errorCode, String errorInfo) {
				UniComPay.getInstance().dismissProgressDialog();

				// The screen is not finished on error; the warning stays off until the next
				// onResume turns it back on.
				if (antiHijackingUtil != null) {
					antiHijackingUtil.setEnabled(false);
				}

				UniComPay.getInstance().showPayResult(
						mContext,
						UniComPay.getInstance().getTip("tips_pay_fail")
								+ errorInfo);
			}

			@Override
					public void onDismiss() {
					UniComPay.getInstance().dismissProgressDialog();


					// Disabled before finish so the onStop that follows shows no warning toast.
					disableHijackCheck();

				UniComPay.getInstance().showPayResult(mContext,UniComPay.getInstance().getTip("tips_pay_sucess"));

				finish();
			}
		});
	}

	/**
	 * 启动入场动画
	 */
	private void startEntryAnimations() {
		startLogoAnimation();
		startButtonAnimation();
	}
	
	/**
	 * 启动logo动画
	 */
	private void startLogoAnimation() {
		// One AnimatorSet is built once and replayed, so every onResume restarts the same scale-in
		// from zero.
		if (logoView != null) {
			if (logoAnimator == null) {
				logoAnimator = UniComPayUtils.createScaleAnimator(logoView);
			}
			logoAnimator.start();
		}
	}
	
	private void startButtonAnimation() {
		if (buyNowView != null) {
			// UniComPayUtils caches this Animation statically, so it is one instance shared with
			// any other caller.
			buyNowView.startAnimation(UniComPayUtils.getButtonAnimation(mContext));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initViews, which uses it for every id lookup.
		mContext = this;
		setContentView(ResourceIdLookup.getLayoutId(mContext,"activity_immediatelypaytwice"));
		
		// initViews runs first because bindListeners attaches listeners to the views it finds.
		initViews();
		bindListeners();

	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// 释放引用
		if (antiHijackingUtil != null) {
			antiHijackingUtil = null;
		}
    }
	
	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Disables the warning before the default back handling closes the screen, so its onStop
         // shows no toast.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
       	  disableHijackCheck();
         }
         return super.onKeyDown(keyCode, event);
     }

	@Override
	protected void onPause() {
		if (antiHijackingUtil != null) {
			// Schedules a delayed warning that onResume cancels if the screen returns in time.
			antiHijackingUtil.onActivityPaused(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (antiHijackingUtil != null) {
			// Re-enables the warning and cancels the latest pending one; the entry animations
			// below then replay on every resume.
			antiHijackingUtil.onActivityResumed();
		}
		super.onResume();
		startEntryAnimations();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// After stopping, checks which app is in front and shows a toast at once if it is not a
		// safe one and the warning is still on.
		if (antiHijackingUtil != null) {
			antiHijackingUtil.onActivityStopped(this);
		}
	}

}
