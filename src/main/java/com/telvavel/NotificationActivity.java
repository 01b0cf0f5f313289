/*
 * Relays a tapped push notification into the main app. onCreate records the open with
 * ParseAnalytics, takes the "uri" field from the JSON in the "com.parse.Data" extra, starts
 * CordovaApp with it as the "url" extra and finishes at once. CordovaApp loads that URL only if
 * its whitelist accepts it.
 */
package com.telvavel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.parse.ParseAnalytics;
import com.telvavel.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity 
{
	private String url = null;
	
	
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) 
	   {
		
	       super.onCreate(savedInstanceState);
	       ParseAnalytics.trackAppOpened(getIntent());
	       
	       url = getNotificationText();
	       	      
	       	
	       if (this.getResources().getBoolean(R.bool.portrait_only)) 
	       {
	          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       }	      


		   Intent notificationIntent = new Intent(this, CordovaApp.class);
		   notificationIntent.putExtra("url", url);
		   // With SINGLE_TOP, a CordovaApp already at the top of the task receives this intent
		   // through onNewIntent instead of being created again.
		   notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   
		   PendingIntent.getActivity(this, 0, notificationIntent, 0);		
		   
		   this.startActivity(notificationIntent);
		   finish();
	   }
	  
	    private String getNotificationText()
	    {
	    	String url = null;
	    	
	    	Intent intent = getIntent();
	    	Bundle extras = intent.getExtras();
	    	if (extras != null) 
	    	{
	    	    try 
	    	    {
	    	        String jsonData = extras.getString("com.parse.Data");
	    	        if (jsonData != null)
	    	        {
	    	            JSONObject obj = new JSONObject(jsonData);
	    	            // Both "alert" and "uri" must be present: getString throws JSONException
	    	            // on a missing key, so without either one url stays null.
	    	            obj.getString("alert");
	    	            url = obj.getString("uri");   
	    	        }
	    	    } 
	    	    catch (JSONException e) 
	    	    {
	    	        e.printStackTrace();
				}  
	    	}
	    	return url;
		}

		@Override
	   protected void onResume()
		{
        super.onResume();
        MyApplication.activityResumed();        
	   }
    
		@Override
	   protected void onPause()
		{
        super.onPause();
        MyApplication.activityPaused();
	   }

}
