/*
 * Resolves a device location for a scanned UPC and passes both to ScanPlugin.scanCallBack.
 * onCreate reads the "UPC" extra and, only when Google Play Services reports success, builds a
 * LocationClient and connects it; onConnected then reads the last known location. A known location
 * closes this screen and sends UPC, latitude and longitude to the plugin. With no client or no
 * location, a dialog offers typed entry in GetLocation or the system location settings, and closes
 * the screen on cancel.
 */
package com.telvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.telvavel.plugins.ScanPlugin;

public class CheckLocation extends Activity implements GooglePlayServicesClient,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	/**
	 * Set once in onCreate; when false, mLocationClient stays null and every later client call is
	 * skipped.
	 */
	private boolean isGoogle_PlayServices_Installed = false;
	private double latitude, longitude;
	static final String TAG = "CheckLocation";
	LocationClient mLocationClient;
	LocationRequest mLocationRequest;
	Location mCurrentLocation;
	AlertDialog alertDialog;
	Context ctx;
	String UPC = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.ctx = this;
		
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// requestWindowFeature only takes effect before content is added to the window, so it
		// stays near the top of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Precondition: the launching intent carries extras with a "UPC" entry, because getExtras
		// returns null for an intent without extras.
		Bundle extras = this.getIntent().getExtras();
		UPC = extras.getString("UPC");
		
		
		
		isGoogle_PlayServices_Installed = this.isGooglePlayServicesInstalled();
		
		
		
	
		
		if(isGoogle_PlayServices_Installed)
		{
			// The activity is passed as both the connection callbacks and the failure listener, so
			// the client's events arrive at onConnected and onConnectionFailed below.
			mLocationClient = new LocationClient(this, this, this);
			mLocationRequest = LocationRequest.create();
			mLocationClient.connect();
		}
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS; any other code, recoverable or not, gives
	 * false and sends location handling down the dialog path.
	 */
	private boolean isGooglePlayServicesInstalled()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean isAvailable = (resultCode == ConnectionResult.SUCCESS);
		if (!isAvailable)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorString(resultCode);
			}
		}
		return isAvailable;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// Connect the client. Without Play Services there is none and no location is known, so
		// onConnected offers the dialog at once.
		if(mLocationClient!=null)
		{
			mLocationClient.connect();
		}
		else
		{
			onConnected(null);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if(mLocationClient!=null)
		{
			mLocationClient.disconnect();
		}
	}

	/**
	 * The GooglePlayServicesClient methods from here on do nothing and report not connected; the
	 * real connection state lives in mLocationClient.
	 */
	@Override
	public void connect()
	{

	}

	@Override
	public void disconnect()
	{

	}

	@Override
	public boolean isConnected()
	{
		return false;
	}

	@Override
	public boolean isConnecting()
	{
		return false;
	}

	@Override
	public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener)
	{
		return false;
	}

	@Override
	public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener)
	{
		return false;
	}

	@Override
	public void registerConnectionCallbacks(ConnectionCallbacks listener)
	{

	}

	@Override
	public void registerConnectionFailedListener(OnConnectionFailedListener listener)
	{

	}

	@Override
	public void unregisterConnectionCallbacks(ConnectionCallbacks listener)
	{

	}

	@Override
	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener)
	{

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{

	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		if(mLocationClient!=null)
		{
			// onLocationChanged ignores these updates, so the outcome depends only on
			// getLastLocation below.
			mLocationClient.requestLocationUpdates(mLocationRequest, this);
		}
		
		// Get the current location's latitude & longitude. Without a client none is known.
		mCurrentLocation = mLocationClient!=null ? mLocationClient.getLastLocation() : null;
		
		// A null location, from a missing client or no last fix, makes getLatitude throw
		// NullPointerException, and the catch turns that into the choice dialog.
		try
		{			
			latitude = mCurrentLocation.getLatitude();
			longitude = mCurrentLocation.getLongitude();
			// finish only schedules the close, so the plugin call below still runs in this call.
			finish();
			ScanPlugin scan = new ScanPlugin();				
			scan.scanCallBack(UPC, latitude, longitude);		
		}
		catch(NullPointerException NPE)
		{					
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.location_services_alert);		
				// Add the buttons
				builder.setNegativeButton(R.string.enter_location, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								Intent i = new Intent(ctx, GetLocation.class);
								i.putExtra("UPC", UPC);
								alertDialog.dismiss();
								finish();
								startActivity(i);							
							}
						});
				builder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{							
								// This screen stays open behind settings; on return onStart runs
								// again and either reconnects or, without a client, reshows this
								// dialog.
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								alertDialog.dismiss();
								startActivity(intent);	
							}
						});
				
				// Cancelling, for instance with the back key, closes the screen without any
				// callback; outside touches are kept from cancelling below.
				builder.setOnCancelListener(new  DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				
				// Create the AlertDialog
				alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
		}
	}

	@Override
	public void onDisconnected()
	{

	}

	@Override
	public void onLocationChanged(Location location)
	{

	}	
	
}
