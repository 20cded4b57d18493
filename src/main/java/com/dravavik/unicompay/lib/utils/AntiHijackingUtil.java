/*
 * Warns with a toast when the host activity stays paused or stops while the app is not meant to
 * leave. onActivityPaused schedules a task on a Timer that shows the toast after 2000 ms,
 * onActivityResumed disables and drops the latest such task, and onActivityStopped checks the
 * foreground app and shows the toast at once if it is neither this app nor a trusted package.
 * Every toast depends on the instance-wide enabled flag, which setEnabled(false) clears and
 * onActivityResumed sets again. The trusted package list is static and shared by all instances.
 */
package com.dravavik.unicompay.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dravavik.unicompay.lib.UniComPay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AntiHijackingUtil {
	public static final String TAG = "AntiHijackingUtil";
	
	private static PackageManager packageManager = null;
	/**
	 * Shared by all instances; setTrustedPackages replaces the list itself, and isAppInForeground
	 * appends every system package to it on each call without a duplicate check.
	 */
	private static List<String> trustedPackages = new ArrayList<String>();

	public static void setTrustedPackages(List<String> trustedPackages) {
		AntiHijackingUtil.trustedPackages = trustedPackages;
	}
	
	private Timer timer = null;
	/**
	 * Tasks scheduled by onActivityPaused and not yet shown or cancelled, in scheduling order;
	 * onActivityResumed treats the last entry as the one for the current pause.
	 */
	private List<HijackToastTask> pendingToasts = null;
	public AntiHijackingUtil() {
		pendingToasts = new ArrayList<HijackToastTask>();
		timer = new Timer();
		// Starts enabled, so a pause or stop right after construction can warn.
		setEnabled(true);
	}
	
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
		
	}
	
	public boolean isAppInForeground(Context context) {
		packageManager = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so those
		// count as trusted if flagged as system.
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(packageManager));
		for (ApplicationInfo info : packages) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				trustedPackages.add(info.packageName);
			}
		}
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = null;		
		// From Lollipop on the name comes from the running processes; earlier versions take the
		// top activity of the single most recent task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			packageName = getForegroundProcessName(context);
		} else {
			List<ActivityManager.RunningTaskInfo> processes = activityManager.getRunningTasks(1);
			packageName = processes.get(0).topActivity.getPackageName();
		}

		boolean result = false;
		// The front app counts as safe when it is this app or any trusted package; a null name
		// gives false, so the caller warns.
		if (packageName != null) {
			result = result || packageName.equals(context.getPackageName());
			for (String trusted : trustedPackages){
				result = result || trusted.equals(packageName);
			}
		}
		Log.e("Anti_hijackingUtils", "safe:" + result);
		return result;
	}
	
	 public static String getForegroundProcessName(Context context) {
	        Field field = null;
	        try {
	            // processState is read by reflection; if the field is absent it stays null, getInt
	            // below throws and is caught, no process matches, and the method returns null.
	            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
	        ActivityManager.RunningAppProcessInfo currentInfo = null;
	        for (int i = 0; i < pids.size(); i++) {
	            ActivityManager.RunningAppProcessInfo info = pids.get(i);
	            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                Integer state = null;
	                try {
	                    state = field.getInt(info);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                // Among IMPORTANCE_FOREGROUND processes, the first in list order whose
	                // processState equals 2 is taken.
	                if (state != null && state == 2) {
	                    currentInfo = info;
	                    break;
	                }
	            }
	        }
	        return currentInfo != null ? currentInfo.processName : null;
	    }
	 
	 /**
	  * Disabling blocks tasks already queued and cancelling the Timer drops the rest; after this,
	  * timer and pendingToasts are null, so the lifecycle methods must not be called again.
	  */
	 public void release() {
		 setEnabled(false);
		 if (timer != null) {
			 timer.cancel();
			 timer = null;
		 }
			if (pendingToasts != null) {
				pendingToasts = null;
				}
	}
	 
	public void onActivityPaused(Activity activity){
 		Log.e("Anti_hijackingUtils",  "onPause");
		HijackToastTask task = new HijackToastTask(activity);
		pendingToasts.add(task);
		// Fires once after 2000 ms on the Timer thread, then posts the toast to the UI thread.
		timer.schedule(task, 2000);

	}
	
	public void onActivityResumed(){
		Log.e("Anti_hijackingUtils", "onResume"); 
		setEnabled(true);
		// Only the last pending task is cancelled and removed; older entries keep their own flags.
		if (pendingToasts.size() > 0) {
			pendingToasts.get(pendingToasts.size() -1).setEnabled(false);
			pendingToasts.remove(pendingToasts.size() -1);
		}
	}
	
	public void onActivityStopped(Activity activity) { 
		Log.e("Anti_hijackingUtils", "onStop"); 
			// Unlike a pause, a stop warns at once, but only when the front app is not safe and
			// warnings are on.
			if (!isAppInForeground(activity) && enabled) {
				if(UniComPay.getInstance().isDebug()) {
					Log.e("1", UniComPay.getInstance().getRunBack()); 
				}
				Toast.makeText(activity, UniComPay.getInstance().getRunBack(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Instance-wide switch read by onActivityStopped and by each task when it runs; set true by
	 * the constructor and by onActivityResumed.
	 */
	private boolean enabled = false;
	
	class HijackToastTask extends TimerTask {
		private Activity activity;
		private boolean enabled = true;
		public HijackToastTask(Activity activity) {
		this.activity = activity;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public void run() {
		// Both flags are read on the UI thread when the Runnable runs, so a resume or disable that
		// happens first suppresses the toast.
		activity.runOnUiThread( new Runnable() {
		public void run() {
		if (enabled && AntiHijackingUtil.this.enabled) {
		Log.e("Anti_hijackingUtils", "canRun");
		if(UniComPay.getInstance().isDebug()) {
			Log.e("2", UniComPay.getInstance().getRunBack());
		}
		Toast.makeText(activity, UniComPay.getInstance().getRunBack(), Toast.LENGTH_SHORT).show();
		// A task that showed its toast removes itself; one that finds a flag off stays in the
		// list.
		pendingToasts.remove(HijackToastTask.this);
		}
		}
		});
		}
		}
	
}
