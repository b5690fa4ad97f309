/*
 * Static wrapper around the Flurry analytics agent. StartSession stores a non-empty key and then
 * opens a session. OnStart opens a session only when both a key and a context are present, and the
 * flag it sets lets OnStop end a session only after a successful start. LogEvent forwards events
 * without checking that flag.
 */
package com.drarerix.frightfight;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryController {

	static String TAG = FlurryController.class.getName();
	static String FLURRY_APP_KEY = null;
	/**
	 * Set true only by a successful OnStart and reset to false by a failed one; OnStop checks it
	 * before ending the session.
	 */
	static boolean mFlurryStarted = false;
	
	public static void StartSession(Context appContext, String flurryKey)
	{
		Log.d(TAG, "Starting flurry session...");
		if(appContext != null && flurryKey != null && flurryKey.length() > 0)
		{
			SetAppKey(flurryKey);
			OnStart(appContext);
		}
	}
	
	public static void OnStart(Context appContext)
	{
		if(FLURRY_APP_KEY != null && appContext != null)
		{
			Log.d(TAG, "context ... ... ... ok" );
			FlurryAgent.onStartSession(appContext, FLURRY_APP_KEY);
			mFlurryStarted = true;
			Log.d(TAG, "flurry session started ... ... ... ok" );
		}
		else
		{
			Log.e( TAG, "Flurry app key isn't set. Flurry not started");
			Log.e(TAG, "Can't start Flurry session: ");
			if(appContext == null)
			{
				Log.e(TAG, "context is NULL");
			}
			mFlurryStarted = false;
		}

	}
	
	public static void OnStop(Context appContext)
	{
		if(mFlurryStarted)
		{
			FlurryAgent.onEndSession(appContext);
		}
	}
	
	public static void SetAppKey(String flurryKey)
	{
		// A null or empty key leaves any previously stored key unchanged, so a later OnStart still
		// uses the old one.
		if(flurryKey != null && flurryKey.length() > 0)
		{
			FLURRY_APP_KEY = flurryKey;
			Log.d(TAG, "set flurry app key ... ... ... ok" );
		}
		
		else
		{
			if(flurryKey == null)
				Log.e(TAG, " flurry app key is NULL");
			else if(flurryKey.length() == 0)
				Log.e(TAG, " flurry app key length is 0");
		}
		
	}

	public static void LogEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}
	
		public static void LogEvent(String eventName,  Map<String  ,   String> params ) {
		FlurryAgent.logEvent(eventName,params);
	}


}
