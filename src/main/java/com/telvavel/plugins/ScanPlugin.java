/*
 * Cordova plugin that lets the user type a UPC or start a barcode scan, and returns a scan result
 * to the web layer. The execute action stores the CallbackContext in a static field and queues
 * ScanningTask on a two-thread pool. The task only posts showPopup to the UI thread of
 * CordovaApp.activity, since dialogs must be built there. The popup either starts CheckLocation
 * with the typed UPC or launches the ZXing scan from CordovaApp.activity, and scanCallBack later
 * answers the stored callback with the UPC and coordinates.
 */
package com.telvavel.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telvavel.CheckLocation;
import com.telvavel.CordovaApp;
import com.telvavel.R;
import com.telvavel.utils.CallbackInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle 3 jobs 1.Intializes scanning page 2.Invoke manually entered UPC in CheckLocation Activity. 3. Returns the scanning result through callback.
 * 
 *
 */
public class ScanPlugin extends CordovaPlugin implements CordovaInterface, CallbackInterface {
	public static CallbackContext mCallbackContext;
	static final String TAG = "ScanPlugin";
	CountDownTimer cdt = null;
	/**
	 * Holds the last text submitted from the popup; it is static because showPopup is static.
	 */
	static String result = null;

	private ExecutorService pool = null;
	String json;
	private static ZXingLibConfig zxingLibConfig;

	/**
	 * Creates the pool that execute submits ScanningTask to.
	 */
	public ScanPlugin() {
		this.pool = Executors.newFixedThreadPool(2);
	}

	public ScanPlugin(CallbackContext callbackContext) {
		this.mCallbackContext = callbackContext;
	}

	/**
	 * The CordovaInterface methods are stubs: getActivity and getThreadPool return null, and the
	 * two activity-result methods do nothing.
	 */
	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {

	}

	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1, int arg2) {
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	public void scanCallBack(String upc, double latitude, double longitude) {
		// Coordinates are sent as strings, so 12.5 becomes "12.5"; the Gson form is only logged,
		// and the callback receives obj.toString().
		String latString = Double.toString(latitude);
		String longString = Double.toString(longitude);
		JSONObject obj = new JSONObject();
		try {
			obj.put("upc", upc);
			obj.put("latitude", latString);
			obj.put("longitude", longString);
			json = new Gson().toJson(obj);
			Log.i(TAG, "json:" + json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCallbackContext.success(obj.toString());

	}

	@Override
	public void notificationCallBack(boolean plotEnable) {
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean isSuccess = false;
		if (action.equals("execute")) {

			mCallbackContext = callbackContext;
			ScanPlugin.ScanningTask task = new ScanningTask();
			pool.execute(task);
			isSuccess = true;
		}
		return isSuccess;
	}

	private class ScanningTask implements Runnable {

		private ScanningTask() {
		}

		@Override
		public void run() {
			try {
				CordovaApp.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPopup();
					}

				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showPopup() {

		 final Dialog dialog = new Dialog(CordovaApp.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upc_popup);

		final EditText upcEdit = (EditText) dialog.findViewById(R.id.upcEditId);
		final Button submitBtn = (Button) dialog.findViewById(R.id.submitBtnId);
		Button scanBtn = (Button) dialog.findViewById(R.id.scanBtnId);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtnId);

		upcEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly 12 characters lights the submit button and toggles the soft keyboard;
				// any other length greys the button again.
				if (s.length() == 12) {
					submitBtn.setBackgroundResource(R.drawable.buttonperry_rounded_corner);
					InputMethodManager imm = (InputMethodManager) CordovaApp.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				} else {
					submitBtn.setBackgroundResource(R.drawable.buttongrey_rounded_corner);
				}
			}
		});

		
		 submitBtn.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
         result = upcEdit.getText().toString();
     	// Text shorter than 12 characters leaves the dialog open; 12 or more, for example a
     	// 13-digit code, is accepted and sent to CheckLocation in the UPC extra.
     	if (result.length() >= 12) {
		dialog.cancel();
		Intent intent = new Intent(CordovaApp.activity, CheckLocation.class);
		intent.putExtra("UPC", result);
		CordovaApp.activity.startActivity(intent);
    }
        }
     });


		scanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, and the scan result goes back to CordovaApp.activity,
				// which launched the scan.
				dialog.cancel();
				IntentIntegrator.initiateScan(CordovaApp.activity, zxingLibConfig);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		// Called after show; from then on a touch outside the popup does not close it, so its
		// buttons do.
		dialog.setCanceledOnTouchOutside(false);
	}
}
