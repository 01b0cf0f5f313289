/*
 * Shows a splash screen, then starts CordovaApp once a network is present. If a network exists at
 * creation, a delayed message opens the home page after SPLASHTIME; if not, a non-cancelable alert
 * appears. Pressing its OK schedules a network check after ALERTTIME, which either opens the home
 * page or shows the alert again, so the loop repeats until a network is found. While the activity
 * is resumed, a local CONNECTIVITY broadcast that reports a connection closes a showing alert and
 * opens the home page directly.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

/**
 * This activity is shown when application is launched.
 * 
 * 
 */
public class SplashActivity extends Activity {

	private static final long SPLASHTIME = 3000;
	/**
	 * After OK is tapped, the network is checked again 1500 ms later; tapping at t=0 gives a
	 * recheck at t=1.5 s.
	 */
	private static final long ALERTTIME = 1500;
	/**
	 * Both handlers send what code 0, and onDestroy removes that code from each, which drops any
	 * pending open.
	 */
	private static final int STOPSPLASH = 0;
	private String TAG = "SplashActivity";

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			openHomePage();
			super.handleMessage(msg);
		}
	};
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isNetworkAvailable(context)) {
				openHomePage();
			} else {
				// Skips a new alert while one is already visible, so repeated checks do not stack
				// dialogs.
				if(alertDialog==null ||!alertDialog.isShowing()){
					showAlert(getResources().getString(R.string.network_error));

				}
			}
			super.handleMessage(msg);
		}
	};
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		context = SplashActivity.this;
		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (isNetworkAvailable(this)) {
			splashHandler.sendEmptyMessageDelayed(STOPSPLASH, SPLASHTIME);
		} else {
			showAlert(getResources().getString(R.string.network_error));
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts any active network, connected or not, as available; null means there is no active
		// network at all.
		return activeNetworkInfo != null;
	}

	/**
	 * This activity finishes after starting CordovaApp, so Back on the home page leaves the app.
	 */
	private void openHomePage() {
	    Intent  intent = new Intent(this, CordovaApp.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	AlertDialog alertDialog;
	private void showAlert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
		alertDialogBuilder.setMessage(msg);
		// Not cancelable, so the user can dismiss the alert and start the recheck only with OK.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				networkHandler.sendEmptyMessageDelayed(STOPSPLASH, ALERTTIME);
			}
		});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean isFinishing() {
		// Cancels a showing alert as a side effect each time anything asks whether this activity
		// is finishing.
		if(alertDialog!=null && alertDialog.isShowing()){
			alertDialog.cancel();
		}
		return super.isFinishing();
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the isConnected extra counts as connected; the alert must be
			// showing, so a broadcast during the plain splash delay does nothing.
			boolean isConnected = intent.getBooleanExtra("isConnected", true);
			if (isConnected && alertDialog!=null &&alertDialog.isShowing()) {
				alertDialog.cancel();
				openHomePage();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for connectivity changes while the network alert is shown
		LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
				new IntentFilter("CONNECTIVITY"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the user has left, no pending check opens the home page.
		splashHandler.removeMessages(STOPSPLASH);
		networkHandler.removeMessages(STOPSPLASH);
	}
}
