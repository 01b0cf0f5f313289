/*
 * Turns a typed city or zip code into coordinates and completes the scan by calling ScanPlugin
 * with the UPC from the launching intent. A button click checks the trimmed text: three or more
 * characters start a lookup, one or two show a minimum-length alert, and none shows a city-or-zip
 * alert. The lookup first tries the platform Geocoder on a worker thread; any exception there
 * falls back to an AsyncTask that queries the geocoding web service and parses its JSON. Both
 * paths store latitude and longitude in fields and call callBack on the main thread; failed
 * lookups show an alert naming the searched text.
 */
package com.telvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telvavel.plugins.ScanPlugin;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocation extends Activity implements View.OnClickListener
{
	Context ctx;
	static final String TAG = "GetLocation";
	String UPC = null;
	Button getLocationBtn;
	EditText cityOrZipEditText;
	/**
	 * Trimmed input from the last click; showAlert compares its message with this and puts this
	 * text in the failure message.
	 */
	private String searchStr;
	/**
	 * Written by whichever lookup succeeds and read by callBack.
	 */
	double latitude, longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.ctx = this;
		
		if (this.getResources().getBoolean(R.bool.portrait_only))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle extras = this.getIntent().getExtras();
		UPC = extras.getString("UPC");
		setContentView(R.layout.get_location_new);
		
		init();		
	}
	
	private void init()
	{	
		getLocationBtn = (Button)findViewById(R.id.getLocationBtnId);
		cityOrZipEditText = (EditText)findViewById(R.id.EditId);
		getLocationBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.getLocationBtnId:
			searchStr = cityOrZipEditText.getText().toString().trim();
			
			dismissKeyboard();
			
			// Example: "ab" has length 2 and gets the minimum-length alert; " abc " trims to "abc"
			// and starts a lookup.
			if(searchStr!=null && searchStr.length()>2)
			{
				// Search the entered text, off the main thread: the geocoder blocks on the network.
				final String place = cityOrZipEditText.getText().toString();
				// place is read untrimmed, so leading and trailing spaces reach both geocoders,
				// while searchStr keeps the trimmed form.
				new Thread()
				{
					@Override
					public void run()
					{
						getLatLongFromCity(place);
					}
				}.start();
			}
			else if(searchStr!=null && searchStr.length()>0 && searchStr.length()<3)
			{
				// Give error message about the min length.
				showAlert(this.getResources().getString(R.string.min_length_error));
			}
			else
			{
				// Haven't  given anything at all.
				showAlert(this.getResources().getString(R.string.city_or_zip_error));
			}
			
			
			
			break;
		}
	}
	
	private void dismissKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) GetLocation.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(GetLocation.this.getCurrentFocus().getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	/**
	 * Runs on a worker thread; what touches the screen goes back to the main thread.
	 */
	public void getLatLongFromCity(final String place)
	{
		try
		{	
			// Asks for at most five matches and uses only the first.
			List<Address> address = (new Geocoder(ctx)).getFromLocationName(place, 5);        	                    
            // An empty list passes this check; get(0) then throws IndexOutOfBoundsException, which
            // the catch treats like any other failure and answers with the web lookup. A null list
            // ends the method with nothing shown.
            if(address!=null)
            {            
            	//We get the first address from our address list, which contains the Latitude and Longitude of the city you entered.
            	 Address location=address.get(0);
            	 
            	 //Save the coordinates in the fields.
                 latitude= location.getLatitude();
                 longitude= location.getLongitude();
                 // Posted to the main thread like the fallback task below, which has to be created
                 // and started there because its progress dialog is built at construction.
                 runOnUiThread(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         callBack();
                     }
                 });
            }
		}
		catch(Exception e)
		{			
			e.printStackTrace();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs of whitespace collapse to one space, so "New   York" is sent as "New
					// York".
					fetchLatLongFromCityService fetch_latlng_from_cityService = new fetchLatLongFromCityService(
							place.replaceAll("\\s+", " "));
					fetch_latlng_from_cityService.execute();
				}
			});
		} 
	}
	

	/**
	 * Shows a progress dialog, downloads the geocoding response as text off the main thread, then
	 * parses it on the main thread and either calls back or alerts.
	 */
	public class fetchLatLongFromCityService extends AsyncTask<Void, Void, StringBuilder>
	{	
		/**
		 * Created when the task is constructed, which happens on the main thread, posted from
		 * getLatLongFromCity.
		 */
		ProgressDialog progressDialog = new ProgressDialog(GetLocation.this);
		
		String place;

		public fetchLatLongFromCityService(String place)
		{	
			this.place=place;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// show the progress dialog
			progressDialog.setMessage("Fetching location...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// cancel the parsing task if it has been cancelled by the user
			this.cancel(true);
		}

		@Override
		protected StringBuilder doInBackground(Void... params)
		{
			try
			{
				StringBuilder stringBuilder = new StringBuilder();
				// The place is URL-encoded as UTF-8, so spaces and non-ASCII letters survive the
				// query string.
				String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(place, "UTF-8")
						+ "&sensor=false";
				URL url = new URL(googleMapUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				int read;
				char[] buff = new char[1024];
				// Reads up to 1024 characters at a time until read returns -1, appending only the
				// count actually read.
				while ((read = in.read(buff)) != -1)
				{
					stringBuilder.append(buff, 0, read);
				}
				in.close();
				conn.disconnect();
				return stringBuilder;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any network or I/O failure returns null, which onPostExecute reports as an
			// unrecognized place.
			return null;
		}

		@Override
		protected void onPostExecute(StringBuilder result)
		{
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			if (result == null)
			{
				showAlert(searchStr);
				return;
			}
			try
			{
				JSONArray results = new JSONObject(result.toString()).getJSONArray("results");
				// The first result is read before status is checked, so a response with an empty
				// results array throws JSONException here and gets the same alert as a non-OK
				// status.
				JSONObject before_geometry_jsonObj = results.getJSONObject(0);				
				JSONObject location_jsonObj = before_geometry_jsonObj.getJSONObject("geometry").getJSONObject("location");
				
				String status = new JSONObject(result.toString()).getString("status");
				
				if(status!=null && status.equals("OK"))
				{
					// getString returns the numeric lat and lng as text, and Double.valueOf parses
					// it back.
					latitude=Double.valueOf(location_jsonObj.getString("lat"));
					longitude=Double.valueOf(location_jsonObj.getString("lng"));
						
					callBack();
				}
				else
				{
					showAlert(searchStr);
				}
													
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				showAlert(searchStr);
			}
		}
	}
	
	private void callBack()
	{
		// finish only schedules the close; the plugin call still runs with the UPC and the stored
		// coordinates.
		finish();				
		ScanPlugin scan = new ScanPlugin();				
		scan.scanCallBack(UPC, latitude, longitude);			
	}
	
	private void showAlert(String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		String msg_1 = "Sorry, we couldn\u2019t recognize ";
		
		// The searched text is shown in red between doubled single quotes, and it comes from the
		// searchStr field, not from the message argument.
		String msg_2 = "<font color='#EE0000'>''"+searchStr+"''</font>";
		
		String msg_3 = ".Please try entering a valid <i><b>city</b></i> or <i><b>zip code</b></i>.";
		// A failed lookup passes the searched text; the entry checks pass their own message.
		alertDialogBuilder.setMessage(message.equals(searchStr) ? Html.fromHtml(msg_1+msg_2+msg_3) : message);		
			
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
