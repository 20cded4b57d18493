/*
 * Static helpers for the payment screens: a scale animation, a loading dialog, a network check, a
 * request timestamp, a double-click guard and a test of whether a touch falls outside an EditText.
 * The loading dialog works through shared static state: startRotation builds two endless rotation
 * animators and records them with their update listeners, the dialog's show listener attaches the
 * listeners and starts every recorded animator, and its dismiss listener ends and forgets the
 * started ones. That state, the cached button animation and the last click time are static, so
 * every dialog and caller in the process shares them.
 */
package com.dravavik.unicompay.lib.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UniComPayUtils {
	static float rotationX;
	static float rotationY;
	static ValueAnimator rotateXAnimator;
	static ValueAnimator rotateYAnimator;
    /**
     * Time of the last accepted click, shared by every caller of isFastDoubleClick.
     */
    private static long lastClickTime;
	private static Animation buttonAnimation;
	/**
	 * Length in ms of one cycle of each rotation animator.
	 */
	static long animDuration = 3000;

	/**
	 * logo缩放动画
	 * @param target
	 * @return
	 */
	public static AnimatorSet createScaleAnimator(View target) {
		AnimatorSet animatorSet = new AnimatorSet();
		// Both axes grow from 0 to full size together over 1000 ms, slowing toward the end.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 0.0f, 1.0f);
		animatorSet.setDuration(1000);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.play(scaleXAnimator).with(scaleYAnimator);
		return animatorSet;
	}
	
	/**
	 * 创建加载对话框
	 * @param context
	 * @param msg
	 * @param cancelListener
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context,String msg,OnCancelListener cancelListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Ids are resolved by name, so the loading_dialog_im layout must provide ll_bg, img and
		// tipTextView.
		View v = inflater.inflate(ResourceIdLookup.getLayoutId(context,"loading_dialog_im"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResourceIdLookup.getViewId(context,"ll_bg"));
		ImageView loadingImage = (ImageView) v.findViewById(ResourceIdLookup.getViewId(context,"img"));
		TextView tipTextView = (TextView) v.findViewById(ResourceIdLookup.getViewId(context,"tipTextView"));

		// A null or empty message hides the tip text instead of showing an empty line.
		if (TextUtils.isEmpty(msg)) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
			tipTextView.setVisibility(View.VISIBLE);
		}
		
		// Only records the animators; they start in the show listener below, so the rotation runs
		// only once the dialog is shown.
		startRotation(loadingImage);
		
		// loading dialog
		Dialog loadingDialog = new Dialog(context, ResourceIdLookup.getStyleId(context,"im_loading_dialog"));// 创建自定义样式dialog

		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));// 设置布局
		loadingDialog.setCanceledOnTouchOutside(false);
		
		loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startAnimators();
			}
		});
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopAnimators();
			}
		});
		if (cancelListener != null) {
			loadingDialog.setOnCancelListener(cancelListener);
		}
		if (layout != null) {
			// Measured without constraints, then made a square of the larger side: content
			// measuring 120 by 80 becomes 120 by 120. A zero size or missing layout params leave
			// the layout unchanged.
			layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int tempHeight = layout.getMeasuredHeight();
			int tempWidth = layout.getMeasuredWidth();
			int size = tempHeight > tempWidth ? tempHeight : tempWidth;
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			if (params != null && size != 0) {
				params.width = size;
				params.height = size;
				layout.setLayoutParams(params);
			}
		}
		
		return loadingDialog;

	}
	
	/**
	 * 判断当前网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null context or no active network gives false; otherwise the result is whether the
			// active network is connected.
			NetworkInfo info = mgrConn.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	public static Animation getButtonAnimation(Context context) {
		// Loaded once with the first context passed in, then the same instance is returned to
		// every caller.
		if (buttonAnimation == null) {
			buttonAnimation = AnimationUtils.loadAnimation(context,
					ResourceIdLookup.getAnimId(context,"anim_setting_button"));
		}
		return buttonAnimation;
	}

	private static HashMap<ValueAnimator, AnimatorUpdateListener> animatorListeners = new HashMap<ValueAnimator, AnimatorUpdateListener>();
	private static ArrayList<ValueAnimator> activeAnimators = new ArrayList<ValueAnimator>();

	public static void startRotation(final View view) {
		// The five keyframes split each 3000 ms cycle into four 750 ms quarters: X flips 0 to 180
		// in the first, Y flips in the second, X returns to 0 in the third and Y returns in the
		// fourth, each axis holding while the other moves.
		rotateXAnimator = ValueAnimator.ofFloat(0f, 180f, 180f, 0f, 0f);
		// Stored in the map rather than attached; startAnimators attaches it when the dialog
		// shows.
		animatorListeners.put(rotateXAnimator, new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotationX = (Float) animation.getAnimatedValue();
				view.setRotationX(rotationX);
			}
		});
		rotateXAnimator.setInterpolator(new LinearInterpolator());
		rotateXAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateXAnimator.setDuration(animDuration);
		
		rotateYAnimator = ValueAnimator.ofFloat(0f, 0f, 180f, 180f, 0f);
		animatorListeners.put(rotateYAnimator, new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotationY = (Float) animation.getAnimatedValue();
				view.setRotationY(rotationY);
			}
		});
		rotateYAnimator.setInterpolator(new LinearInterpolator());
		rotateYAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateYAnimator.setDuration(animDuration);
	
		// Appended to a shared list, so animators of every dialog created and not yet dismissed
		// wait here together.
		activeAnimators.add(rotateXAnimator);
		activeAnimators.add(rotateYAnimator);
	}

	private static void startAnimators() {
		// Attaches each animator's stored listener before starting it so its updates reach the
		// view.
		for (int i = 0; i < activeAnimators.size(); i++) {
			ValueAnimator animator = activeAnimators.get(i);
			AnimatorUpdateListener updateListener = animatorListeners
					.get(animator);
			if (updateListener != null) {
				animator.addUpdateListener(updateListener);
			}
			animator.start();
		} 
	}
	// Ends the dismissed dialog's animators and forgets them; the next dialog's are not started yet
	private static void stopAnimators() {
		// Iterates over a copy because matching entries are removed from activeAnimators inside
		// the loop.
		if(activeAnimators != null) {
			for (ValueAnimator animator : new ArrayList<ValueAnimator>(activeAnimators)) {
				if (animator != null && animator.isStarted()) {
					animator.removeAllUpdateListeners();
					// Listeners are removed before end, so the final value end jumps to is not
					// written to the view.
					animator.end();
					activeAnimators.remove(animator);
					animatorListeners.remove(animator);
				} 
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getRequestTime(){
		// Local time as 14 digits with no separators: four-digit year, then month, day, 24-hour
		// hour, minute and second, two digits each.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return format.format(curDate);
	}
	
	
	
	public static boolean isFastDoubleClick(){
		  // Uses an 800 ms window.
		  return isFastDoubleClick(800);
	  }
    
	  public static boolean isFastDoubleClick(int timeLimit) {
		  long time = System.currentTimeMillis();   
		  long timeD = time - lastClickTime;   
		  // Only gaps strictly between 0 and the limit count as double: with 800, gaps of 1 to 799
		  // ms return true without updating lastClickTime, so the window runs from the last
		  // accepted click; a gap of 0 or a clock moved backwards is accepted.
		  if ( 0 < timeD && timeD < timeLimit ) {   
			  return true;   
		  }     
		    lastClickTime = time;   
		    return false;   
	  } 
	  
	  public static boolean isShouldHideInput(View v, MotionEvent event) {
			// Only an EditText is tested; null or any other view returns false.
			if (v != null && (v instanceof EditText)) {
				int[] leftTop = { 0, 0 };
				// 获取输入框当前的location位置
				v.getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v.getHeight();
				int right = left + v.getWidth();
				// Bounds are exclusive, so a touch exactly on the EditText's edge also returns
				// true.
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					// 点击的是输入框区域，保留点击EditText的事件
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
}
