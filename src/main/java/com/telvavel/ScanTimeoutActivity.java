package com.telvavel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvavel.utils.Fonts;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

/**
 * This Activity is created When userScanning Fails.
 *
 */
public class ScanTimeoutActivity extends Activity implements OnClickListener {
	private Button scanAgainBtn;
	private TextView oopsTxt;
	private ZXingLibConfig zxingLibConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.scan_error);

		scanAgainBtn = (Button) findViewById(R.id.scanAgainBtnId);
		oopsTxt = (TextView) findViewById(R.id.oopsTxtId);
		oopsTxt.setTypeface(Fonts.TRADE_GOTHIC);
		scanAgainBtn.setOnClickListener(this);
		// Touches outside this dialog-styled screen do not close it, so the user leaves through
		// scan again or back.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scanAgainBtnId:
				// The scan is launched from CordovaApp.activity, not from this screen, and this
				// screen closes so it doesn't come back over the app after the scan.
				IntentIntegrator.initiateScan(CordovaApp.activity, zxingLibConfig);
				finish();
				break;
			default:
				break;
		}
	}
}
