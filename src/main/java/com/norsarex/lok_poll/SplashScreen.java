/*
 * Decides where the app goes after its splash screen. With a network connection it runs IsExpires,
 * a background SOAP call that sets `results`, `isExpires` and several `Constants` fields. When
 * that call comes back it makes sure a GCM registration id exists, either read from shared
 * preferences or newly registered. If no access key is held yet, it also runs checkUserExist to
 * restore the user's saved state into DatabaseTable, then routes through displayScreen. Without a
 * connection it waits two seconds and opens HomeActivity only if a selection is already stored.
 * The fields `isExpires`, `results` and `isServerReachable` are written on the background thread
 * and read afterwards on the UI thread.
 */
package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.DatabaseTable;
import com.norsarex.utilities.SOAP;
import com.norsarex.utilities.States;

import org.ksoap2.serialization.SoapObject;

public class SplashScreen extends Activity {
	
	DatabaseTable data;
	Handler delay;
	Runnable startActivity; 
	/**
	 * Set to true only when getExpiryStatus returns status "1"; stays false when the call or its
	 * parsing fails.
	 */
	Boolean isExpires = false;
	 /**
	  * Cleared when getExpiryStatus returns no reply; onPostExecute then shows a toast instead of
	  * routing on.
	  */
	 Boolean isServerReachable = true;
	 /**
	  * Passed to the next screen as the "results" extra; keeps "0" unless the server sends a
	  * value.
	  */
	 String results = "0";
	 
	 static final String TAG = "TN POLL";
	    private static final String PROPERTY_APP_VERSION = "appVersion";
	    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	    Context activityContext;
	    public static final String PROPERTY_REG_ID = "registration_id";
	    GoogleCloudMessaging gcm;
	    /**
	     * Created only on the online path, so onDestroy uses its nullness to tell which path ran.
	     */
	    IsExpires isExpireTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		// Set first because registerInBackground and the GCM lookups use this context from other
		// threads and later callbacks.
		Constants.applicationContext = getApplicationContext();
		activityContext = this;
		 data = new DatabaseTable(this);
		 if (Constants.checkInternetConnection()) {
	    isExpireTask = new IsExpires();
	    isExpireTask.execute();
			 try {
					data.getSelected(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }
		
		 else{
		 delay = new Handler(); 
		 startActivity = new Runnable() {
			 @Override
			 public void run() {
				 if(data.getSelected()){
					 Intent i = new Intent(SplashScreen.this,HomeActivity.class);
					 i.putExtra("results", results);
						startActivity(i);
						finish();	
				 }else {
					 Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_LONG).show();
				 }
			 }
		 };
		 // Offline path: after 2000 ms it opens HomeActivity only when a selection exists;
		 // otherwise it shows a toast and the splash stays open.
		 delay.postDelayed(startActivity, 2000);
		 }
	}
	
	
	
	 /**
	  * Returns true only for ConnectionResult.SUCCESS. A recoverable error shows the Play Services
	  * dialog with request code 9000, and every failure returns false.
	  */
	 private boolean checkPlayServices() {
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            } else {
	                Log.i(TAG, "This device is not supported.");
	                
	            }
	            return false;
	        }
	        	return true;
	    }

	    /**
	     * Stores the registration ID and the app versionCode in the application's
	     * {@code SharedPreferences}.
	     *
	     * @param context application's context.
	     * @param regId registration ID
	     */
	    private void storeRegistrationId(Context context, String regId) {

	    	
	        final SharedPreferences prefs = getGcmPreferences(context);
	        final int appVersion = getAppVersion(context);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(PROPERTY_REG_ID, regId);
	        editor.putInt(PROPERTY_APP_VERSION, appVersion);
	        editor.commit();
	    }
	    /**
	     * Returns the cached id only if it was saved under the current versionCode. For example,
	     * an id stored under version 3 read by version 4 gives "", which forces a new
	     * registration.
	     */
	    private String getRegistrationId(Context context) {
	    	final SharedPreferences prefs = getGcmPreferences(context);
	    	String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    	if (registrationId.isEmpty()) 
	    		return "";
	    	// Integer.MIN_VALUE as the default keeps a missing version from matching a real
	    	// versionCode.
	    	int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    	int currentVersion = getAppVersion(context);
	    	if (registeredVersion != currentVersion) 
	    	return "";
	    	return registrationId;
	    		}
	    /**
	     * Registers with GCM on a background thread and saves the id both in Constants and in
	     * preferences; any exception is printed and the task's result stays "".
	     */
	    private void registerInBackground() {
	    	
	        new AsyncTask<Void, Void, String>() {
	            @Override
	            protected String doInBackground(Void... params) {
	                String regId = "";
	                try {
	                    if (gcm == null) {
	                        gcm = GoogleCloudMessaging.getInstance(Constants.applicationContext);
	                    }
	                   // If register throws, Constants.registerId keeps its earlier value and
	                   // nothing is stored.
	                   Constants.registerId = gcm.register(Constants.senderId);
	                    storeRegistrationId(Constants.applicationContext, Constants.registerId);
	                    regId = Constants.registerId;
	                  
	                } catch (Exception E) {
	                	E.printStackTrace();
	                
	                }
	                return regId;
	             }

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
				}
				}.execute(null, null, null);
	    }
	 
	class IsExpires extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
		
			
			if(isServerReachable){	
			// Registration is attempted only when no id is held in memory yet.
			if(Constants.registerId==null || Constants.registerId.compareTo("")==0){	
				 if (checkPlayServices()) 
				 {
		                gcm = GoogleCloudMessaging.getInstance(activityContext);
		                Constants.registerId = getRegistrationId(Constants.applicationContext);
		                // An empty id here means no usable cached id, so a fresh registration
		                // starts; an empty access key also triggers the lookup of a saved user.
		                if (Constants.registerId.isEmpty()) {
		                	registerInBackground();
		                	if(Constants.accessKey.compareTo("")==0){
		                		new checkUserExist().execute();
		                  	}
		                }} else {
				    Log.i(TAG, "No valid Google Play Services APK found.");
				   
				}	
				
			}
			// Reached whether or not Play Services is available; only an unreachable server stops
			// routing.
			displayScreen();
			}else{
				 Toast.makeText(getApplicationContext(), "Unable to reach our server please try again later", Toast.LENGTH_LONG).show();
				 
			}
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			SOAP call = new SOAP();
			SoapObject request = call.getRequest("getExpiryStatus");
			request.addProperty("apiKey",Constants.apiKey);
			SoapObject values = call.getValues(request);
			// A null reply then fails in the try block below, and the catch turns that into
			// isExpires false.
			if(values==null){
				isServerReachable = false;
			}
			try {
                 String flag = values.getProperty("status").toString();
                 results = values.getProperty("results").toString();
                 Constants.showText = values.getProperty("show_text").toString();
                 Constants.statusChange = results;
                 Constants.aboutUrl = values.getProperty("about_url").toString();
                 
                // Only the exact string "1" marks the app as expired.
                if(flag.compareTo("1")==0){
                	
                	isExpires= true;
                }else{
                	
                	isExpires= false;
                }
                
                
			} catch (Exception e) {
				e.printStackTrace();
				isExpires= false;
			}
			
			return null;
		} 
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};
	/**
	 * Asks the server for the record tied to the registration id. On success it fills the access
	 * key, state and constituency in Constants and marks the user as answered. onPostExecute
	 * inserts a States row from those Constants values unconditionally, and records the answer
	 * only when isAnswered is true.
	 */
	class checkUserExist extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {
			
			
			States state = new States(Constants.selectedState, Constants.selectedConstituency,Constants.accessKey,Constants.isAnswered);		
			data.insertValues(state);
             if(Constants.isAnswered)
            {
            	
            data.UpdateAnswer( Constants.selectedConstituency);      	
            	
            }
			
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			SOAP call = new SOAP();
			SoapObject request = call.getRequest("checkUserExist");
			request.addProperty("registerId",Constants.registerId);
			try {
				// The user record is read as the first property of the reply.
				SoapObject values = (SoapObject)call.getValues(request).getProperty(0);
				
				Constants.accessKey = values.getProperty("access_key").toString();
				Constants.selectedState = values.getProperty("state").toString();
				Constants.selectedConstituency = values.getProperty("constituency").toString();
				Constants.isAnswered = true;		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup runs only when the expiry task exists, that is, on the online path. cancel(true)
		// keeps its onPostExecute, and so displayScreen, from running. A pause stops neither, so
		// the splash still routes on after a brief leave.
		if(isExpireTask!=null)
		{
			if(delay!=null&&startActivity!=null)
				delay.removeCallbacks(startActivity);
			isExpireTask.cancel(true);
			
		}
		
	}
	 /**
	  * Reads versionCode from the package's own PackageInfo; a NameNotFoundException is rethrown
	  * unchecked.
	  */
	 private static int getAppVersion(Context context) {
	        try {
	            PackageInfo packageInfo = context.getPackageManager()
	                    .getPackageInfo(context.getPackageName(), 0);
	            return packageInfo.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	            throw new RuntimeException("Could not get package name: " + e);
	        }
	    }
	    /**
	     * @return Application's {@code SharedPreferences}.
	     */
	    private SharedPreferences getGcmPreferences(Context context) {
	        // Preferences live in a private file named after the class's simple name,
	        // "SplashScreen".
	        return getSharedPreferences(SplashScreen.class.getSimpleName(),
	                Context.MODE_PRIVATE);
	    }
	 
	
	/**
	 * An expired app goes straight to HomeActivity with the isExpires extra. Otherwise, after 2000
	 * ms, it opens HomeActivity if a selection exists or Choose_constituency if not; both carry
	 * "results", and the splash is finished either way.
	 */
	public void displayScreen() {
		 if(isExpires){
				Intent i = new Intent(SplashScreen.this,HomeActivity.class);
				i.putExtra("isExpires", isExpires);
				startActivity(i);
				finish();	
			}
			else{ 
				// The handler and runnable are kept in fields so onDestroy can remove the pending
				// callback.
				delay = new Handler(); 
				startActivity = new Runnable() {
					 @Override
					public void run() {
						if(data.getSelected()){
					Intent i = new Intent(SplashScreen.this,HomeActivity.class);
					i.putExtra("results", results);
				       startActivity(i);}
						else{
							Intent i = new Intent(SplashScreen.this,Choose_constituency.class);
							 i.putExtra("results", results);
							       startActivity(i);
							
						}
					    finish();	

					}
				};
				delay.postDelayed(startActivity, 2000);
				}
	}
}
