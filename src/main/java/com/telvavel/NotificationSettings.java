/*
 * Shows two switches that turn in-store (plot) and special-offer notifications on and off, and
 * hands the in-store choice back to the web layer. onResume loads the stored preferences into the
 * switches and the enablePlot flag, then attaches listeners; on the first resume no listener
 * exists yet, so that load is not written back. Each switch change writes its preference through
 * Utils at once, and the special-offer switch also sets or clears the Parse default push callback
 * and saves the current installation. Pressing Back passes enablePlot to
 * NotificationSettingsPlugin, which answers the pending Cordova call, then closes the screen.
 */
package com.telvavel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.telvavel.plugins.NotificationSettingsPlugin;
import com.telvavel.utils.MyApplication;
import com.telvavel.utils.Utils;

/**
 * This Activity is created to enable & disable Plot and Special Offers notifications.
 * All the notification settings are done here.
 *
 */
public class NotificationSettings extends Activity {

	private Switch instoreNotifSwitch;
	private Switch specialOfferNotifSwitch;
	/**
	 * Mirrors the in-store switch; it is read only when Back is pressed and sent to the web layer
	 * as ENABLE_PLOT.
	 */
	private boolean enablePlot;
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		
		if(getResources().getBoolean(R.bool.portrait_only)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_settings);

		instoreNotifSwitch = (Switch) findViewById(R.id.switch1);
		specialOfferNotifSwitch = (Switch) findViewById(R.id.switch2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		// Switch on/off the switch based on the settings which user made previously. 
		if (Utils.getInStoreNotificationPreferences(ctx)) {
			instoreNotifSwitch.setChecked(true);
			enablePlot= true;
		} else {
			instoreNotifSwitch.setChecked(false);
			enablePlot=false;
		}

		if (Utils.getPushNotificationPreferences(ctx)) {
			specialOfferNotifSwitch.setChecked(true);

		} else {
			specialOfferNotifSwitch.setChecked(false);
		}

		// To enable/disable plot settings
		instoreNotifSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves under the key INSTORE_NOTIFICATIONS and keeps enablePlot in step, so Back
				// reports the latest state without waiting for another resume.
				if (isChecked) {
					Utils.savePushNotificationPreferences(ctx, "INSTORE_NOTIFICATIONS", true);
					enablePlot=true;
				} else {
					Utils.savePushNotificationPreferences(ctx, "INSTORE_NOTIFICATIONS", false);
					enablePlot=false;
				}
			}
		});

		// To enable/disable notifications for special offers.
		specialOfferNotifSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.savePushNotificationPreferences(ctx, "PUSH_NOTIFICATIONS",true);
					ParseAnalytics.trackAppOpened(getIntent());
					// With NotificationActivity as the default callback, Parse opens that screen
					// for incoming pushes; the else branch passes null to stop that, and both
					// branches save the installation in the background.
					PushService.setDefaultPushCallback(ctx, NotificationActivity.class);
					ParseInstallation.getCurrentInstallation().saveInBackground();
				} else {
					Utils.savePushNotificationPreferences(ctx, "PUSH_NOTIFICATIONS",false);
					ParseAnalytics.trackAppOpened(getIntent());
					PushService.setDefaultPushCallback(ctx, null);
					ParseInstallation.getCurrentInstallation().saveInBackground();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}

	@Override
	public void onBackPressed() {
		// A fresh plugin instance is enough here because the pending Cordova callback sits in a
		// static field set by its execute; super.onBackPressed is not called, so finish() alone
		// closes the screen.
		NotificationSettingsPlugin notifPlugin = new NotificationSettingsPlugin();
		notifPlugin.notificationCallBack(enablePlot);
		finish(); 
	}
}
