/*
 * Shows a splash layout, starts the Cordova web view and loads either a whitelisted URL from the
 * "url" extra or launchUrl, which tablets replace in onCreate. Without a network it shows a
 * non-cancelable alert whose OK retries after ALERTTIME; a local "CONNECTIVITY" broadcast
 * reporting a connection also closes a showing alert and loads the page. Scan results arrive in
 * onActivityResult, which stores result and timeout in fields and runs ScanResultTask on a
 * two-thread pool. That task opens ScanTimeoutActivity, opens CheckLocation with the UPC, or calls
 * ScanPlugin directly when there is no content.
 */
package com.telvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telvavel.plugins.ScanPlugin;
import com.telvavel.utils.CallbackInterface;
import com.telvavel.utils.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity
{
	boolean timeout;
	private static final String TAG = "CordovaApp";
	private static final long SPLASHTIME = 3000;
	private static final long ALERTTIME = 1500;
	private static final int STOPSPLASH = 0;
	private double latitude, longitude;
	AlertDialog alertDialog;
	
	public static String notificationMsg = null;
	private boolean status = false;
	String result = null;
	CallbackInterface scanInterface;
	private ExecutorService pool;
	/**
	 * Static reference to the latest created instance; ScanResultTask uses it as the context for
	 * its intents.
	 */
	public static Activity activity;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		activity = this;
		
		// isTabletDevice casts its argument to Activity, so the activity itself is passed.
		if(CordovaApp.isTabletDevice(this)){
			super.launchUrl = "http://t.storefront.example";
		}		
		
		pool = Executors.newFixedThreadPool(2);
		
		if (this.getResources().getBoolean(R.bool.portrait_only))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// init sets up the Cordova web view, so it has to come before any loadUrl in openHomePage.
		super.init();

		if(CordovaApp.isNetworkAvailable(this))
		{
			
			openHomePage();
		}
		else
		{			
			showAlert(this.getResources().getString(R.string.network_error));
		}
	
	}


	
	/**
	 * Returns true whenever an active network entry exists, without checking that it is connected;
	 * only a null entry gives false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
		{
			return false;
		}
		return true;
	}

	private void openHomePage()
	{
		Bundle extras = this.getIntent().getExtras();
		String url = extras.getString("url");
		
		// A URL from a notification loads only if Cordova's whitelist accepts it; otherwise, or
		// when there is no "url" extra, the default start page loads.
		if(url!=null && Config.isUrlWhiteListed(url))
		{
				super.loadUrl(url);
		}
		else
		{
		
			CookieSyncManager.createInstance(this.getContext());
	        CookieManager cookieManager = CookieManager.getInstance();
	         
	        
	        // Both branches set the same cookie on launchUrl and load it; tablets differ only in
	        // the launchUrl chosen in onCreate.
	        if(CordovaApp.isTabletDevice(this))
	        {
	        	// It's a tablet.
	        	cookieManager.setCookie(launchUrl, "mw-phonegap-android=true");	        	 
				CookieSyncManager.getInstance().sync();						
				super.loadUrl(launchUrl);
	        }
	        else
	        {
	        	// It's a smaller device, like phone.
	        	cookieManager.setCookie(launchUrl, "mw-phonegap-android=true");
				CookieSyncManager.getInstance().sync();
				super.loadUrl(launchUrl);
	        } 
		}
	}
	

	private Handler splashHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			openHomePage();
			super.handleMessage(msg);
		}
	};

	private Handler networkHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs ALERTTIME (1500 ms) after the alert's OK: it loads the page if a network is
			// back, and otherwise shows the alert again unless one is already showing.
			if (CordovaApp.this.isNetworkAvailable(activity))
			{
				openHomePage();				
			}
			else
			{
						
				if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
				{
					showAlert(getResources().getString(R.string.network_error));
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void showAlert(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setMessage(msg);
		// Not cancelable, so OK is the only way out, and OK always schedules the retry in
		// networkHandler.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				dialog.cancel();
				networkHandler.sendEmptyMessageDelayed(STOPSPLASH, ALERTTIME);
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);		
		
		// Any other result code, such as backing out of the scanner, is only logged.
		if(resultCode == Activity.RESULT_OK)
		{
			// Handle successful scan
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			
			// result and timeout are fields written here on the main thread and read by
			// ScanResultTask on a pool thread, so a later scan overwrites what an earlier task has
			// not yet read.
			result = scanResult.getContents();
			timeout = intent.getBooleanExtra("TIME_OUT", false);
			
			Log.i(TAG," timeout:"+timeout);
			ScanResultTask scanResultTask = new ScanResultTask();
			pool.execute(scanResultTask);

		}
		else
		{
			Log.i(CordovaApp.TAG, "Oops!!! scanning closed");
		}
	}//end of onActivityResult()
		
	private class ScanResultTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{				
				// A timed-out scan opens ScanTimeoutActivity even if content was read; otherwise
				// content leads to CheckLocation.
				if (timeout)
				{
					Intent errorIntent = new Intent(CordovaApp.activity, ScanTimeoutActivity.class);
					startActivity(errorIntent);
				}
				else
				{
					if (result != null)
					{

						// Scanner did NOT time out.

						// Find GPS Coords.
						
						Intent i = new Intent(CordovaApp.activity, CheckLocation.class);

						// UPC is passed into next Intent
						i.putExtra("UPC", result);
						startActivity(i);

					}
					else
					{
						// latitude and longitude are never assigned in this class, so here the
						// plugin receives a null UPC with 0.0, 0.0.
						ScanPlugin scan = new ScanPlugin();
						scan.scanCallBack(result, latitude, longitude);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while starting an activity is only printed, and the scan goes no
				// further.
				e.printStackTrace();
			}
		}
	}
	
	private BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			// A broadcast without the "isConnected" extra counts as connected.
			boolean isConnected = intent.getBooleanExtra("isConnected",true);
			
			if(isConnected)
			{
				// Acts only while the network alert is showing, so a broadcast after the page has
				// loaded does not reload it.
				if(alertDialog!=null && alertDialog.isShowing())
				{
					alertDialog.cancel();
					openHomePage();
				}
			}
		}
	};
	
	@Override
    protected void onResume()
	{
          super.onResume();
          MyApplication.activityResumed();
          // Registered only between onResume and onPause, so connectivity broadcasts sent while
          // paused are not received.
          LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("CONNECTIVITY"));
          
	}
         
	@Override
    protected void onPause()
	{
          super.onPause();
          MyApplication.activityPaused();
          LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
	}
    
	@Override
    public void onDestroy()
	{
          super.onDestroy();
          pool.shutdown();
	}
	
	/**
	 * Caller must pass an Activity. Returns true only for SCREENLAYOUT_SIZE_LARGE at 160, 213,
	 * 240 or 320 dpi. An XLARGE screen, or a LARGE one at 480 dpi, returns false.
	 */
	private static boolean isTabletDevice(Context activityContext)
	{
		// Verifies if the Generalized Size of the device is LARGE to be
		// considered a Tablet
		boolean large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		// If LARGE, checks if the density is one of the accepted ones
		
		if (large)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
			// DENSITY_TV=213, DENSITY_XHIGH=320
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			{
				return true;
				// Yes, this is a tablet!
			}
		}
		return false;
		// No, this is not a tablet!
	}	
}
