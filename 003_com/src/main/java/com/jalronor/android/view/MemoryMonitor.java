/*
 * Shows the app's own memory use and the system's free memory in a small floating window at the
 * top left of the screen, updated every ten seconds. start creates the single instance, whose
 * constructor adds the overlay, schedules refreshTask on a Timer and registers for status
 * notifications. Each refresh runs on the UI thread: it hides the overlay while this app's process
 * is in the background and shows it again otherwise. release undoes all of this and is reached
 * through stop or through notify, which shares the same teardown.
 */
package com.jalronor.android.view;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Debug;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

import java.util.Timer;
import java.util.TimerTask;

public final class MemoryMonitor implements com.belnovio.android.util.MRObserver {
	private static MemoryMonitor instance = null;
	private TextView memoryText = null;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private final String NOTIFY_APP_STATUS_CHANGED = "notify_app_status_changed";

	public static final void start()
	{
		if(instance == null)
			instance = new MemoryMonitor();
	}

	public static final void stop()
	{
		if (instance != null) 
		{
			instance.release();
			instance = null;
		}
	}

	private Timer timer = null;
	/**
	 * Tracks whether memoryText is attached to windowManager, so addView and removeView are never
	 * called twice in a row.
	 */
	private boolean overlayShown = false;
	/**
	 * Each instance builds its own task because Timer rejects a TimerTask that was already
	 * scheduled or cancelled; Timer runs it on a background thread, so the work is posted to the
	 * UI thread, where views must be touched.
	 */
	TimerTask refreshTask = new TimerTask() {			
		@Override
		public final void run() 
		{
			com.belnovio.android.util.Utility.runInUIThread(new Runnable() 
			{
				@Override
				public final void run() 
				{
					// release may clear memoryText after this runnable was posted; returning here
					// keeps a detached overlay from being added again.
					if(memoryText == null)
						return;
					Context context = com.belnovio.android.util.Utility.getContext();
					// importance 400 (background) or 300 (service) hides the overlay
					boolean isInBackground = false;
					ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			        // If no running process matches the package name, isInBackground stays false
			        // and the overlay is shown.
			        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) 
			        {
			            if (appProcess.processName.equals(context.getPackageName())) 
			            {
			            	isInBackground = (appProcess.importance == 400 || appProcess.importance == 300);
			            	break;
			            }
			        }
			        
			        if(isInBackground)
			        {
			        	if(overlayShown)
			        	{
			        		windowManager.removeView(memoryText);
			        		overlayShown = false;
			        	}
			        }
			        else if(!overlayShown)
			        {
			        	windowManager.addView(memoryText, layoutParams);
			        	overlayShown = true;
			        }
			        
			        if(overlayShown)
						memoryText.setText(context.getString(R.string.system_leave_memory) + getSystemAvailMemory(context) 
								+ "\r\n" + context.getString(R.string.application_own_memory) + getAppMemoryText(context));
				}
			});
		}
	};
	
	private static final String getSystemAvailMemory(Context context) 
	{
	    ActivityManager am = (ActivityManager) context
		    .getSystemService(Context.ACTIVITY_SERVICE);
	    MemoryInfo info = new MemoryInfo();
	    am.getMemoryInfo(info);
	    // availMem is already in bytes and goes straight to the formatter.
	    return Utility.getFileSizeString(info.availMem);
	}
	
	private static final String getAppMemoryText(Context context)
	{
		String ret = "0KB";
		ActivityManager am = (ActivityManager) context
		    .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) 
        {
            if (appProcess.processName.equals(context.getPackageName())) 
            {
                int[] appPid = new int[1];
                appPid[0] = appProcess.pid;
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(appPid);
                // getTotalPss reports kilobytes, so 20480 KB becomes 20971520 bytes before
                // formatting; if no process matches, the "0KB" default is returned.
                ret = Utility.getFileSizeString(memoryInfo[0].getTotalPss()*1024);
                break;
            }
        }
        
        return ret;
	}	
	
	private MemoryMonitor()
	{
		Context context = com.belnovio.android.util.Utility.getContext();
		
		layoutParams = new WindowManager.LayoutParams();
		
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// TYPE_PHONE puts the text in a window above other apps, and FLAG_NOT_FOCUSABLE leaves key
		// input to the windows beneath it.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;

		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		if (memoryText == null) 
		{
			memoryText= new TextView(context);
		}

		memoryText.setText(context.getString(R.string.system_leave_memory) + getSystemAvailMemory(context) 
		+ "\r\n" + context.getString(R.string.application_own_memory) + getAppMemoryText(context));
		
		windowManager.addView(memoryText, layoutParams);
		// Set right away so the first timer tick does not add the same view a second time.
		overlayShown = true;

		if(timer == null)
			timer = new Timer();
		// The first refresh comes after 100 ms, then one every 10,000 ms.
		timer.schedule(refreshTask, 100, 10*1000);
		ObserverManager.getInstance().addObserver(NOTIFY_APP_STATUS_CHANGED, this);
	}
	
	private void release()
	{
		// Unregistering comes first, so a status notification arriving later cannot reach this
		// discarded monitor.
		ObserverManager.getInstance().removeObserver(this);
		if (memoryText != null) 
		{
			if(windowManager != null && overlayShown)
			{
				windowManager.removeView(memoryText);
				overlayShown = false;
			}
			memoryText= null;
		}
		if(timer != null)
		{
			timer.cancel();
			// cancel stops future runs and purge drops cancelled tasks from the timer's queue.
			timer.purge();
		}
		refreshTask = null;
		timer = null;
		// Clearing the singleton here, not only in stop, lets start build a fresh monitor after
		// notify has torn this one down.
		instance = null;
	}

	@Override
	public final void notify(String key, Object obj1, Object obj2) 
	{
		if(NOTIFY_APP_STATUS_CHANGED.equals(key))
		{
			// obj2 is compared with a boxed Integer 5, so only an Integer value of 5 triggers
			// release; any other status is ignored.
			if(obj2 != null && obj2.equals(5))
				release();
		}
	}
}
