/*
 * Cordova plugin whose execute opens one of four screens depending on the action: the
 * NotificationSettings activity, the system location settings, the phone dialer or a browser. Each
 * recognized action stores its CallbackContext in a static field. Because of that, a later
 * instance created by NotificationSettings on Back can answer the stored callback through
 * notificationCallBack.
 */
package com.telvavel.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.telvavel.CordovaApp;
import com.telvavel.NotificationSettings;
import com.telvavel.utils.CallbackInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains Cordova Plugin which is used to launch the Notification Settings Page. This callback will be called after user changes to notifications.
 * 
 *
 */
public class NotificationSettingsPlugin extends CordovaPlugin implements CallbackInterface {

	/**
	 * Static so every instance shares the last stored callback; each recognized execute call
	 * replaces it.
	 */
	public static CallbackContext mCallbackContext;
	String json;
	Context context;

	public NotificationSettingsPlugin() {

	}

	public NotificationSettingsPlugin(CallbackContext callbackContext) {
		this.mCallbackContext = callbackContext;
		// cordova is set only after construction, so the context comes from the hosting activity.
		context = CordovaApp.activity.getApplicationContext();
	}


	

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean isSuccess = false;
		if (action.equals("execute")) { // To open NotificationSettings page
			mCallbackContext = callbackContext;
			Intent intent = new Intent(CordovaApp.activity, NotificationSettings.class);
			CordovaApp.activity.startActivity(intent);
			isSuccess = true;
		}else if(action.equals("openLocationServices")){ // To open location services setting page
			mCallbackContext = callbackContext;
		    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			CordovaApp.activity.startActivity(intent);
			isSuccess = true;
		}else if(action.equals("callNumber")){
			// The first argument is appended to tel: unchanged; ACTION_DIAL only fills in the
			// dialer, so the user still places the call.
			String phoneNo = args.get(0).toString();
			mCallbackContext = callbackContext;
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
		    callIntent.setData(Uri.parse("tel:"+phoneNo));
		    CordovaApp.activity.startActivity(callIntent);
			isSuccess = true;
		}else if(action.equals("openBrowser")){
			String url = args.get(0).toString();
			mCallbackContext = callbackContext;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			CordovaApp.activity.startActivity(intent);
			isSuccess = true;
		 }
		// Any other action leaves this false, which Cordova treats as an unknown action.
		return isSuccess;
    }
	@Override
	public void scanCallBack(String upc, double latitude, double longitude) {
	}

	@Override
	public void notificationCallBack(boolean plotEnable) {
		// Answers with a JSON string such as {"ENABLE_PLOT":true}, built from the flag
		// NotificationSettings passes in.
		JSONObject obj = new JSONObject();
		try {
			obj.put("ENABLE_PLOT", plotEnable);
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCallbackContext.success(json);
	}
}
