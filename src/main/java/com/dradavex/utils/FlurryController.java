/*
 * Wraps the FlurryAgent analytics session behind static calls that share one app key and one
 * started flag. StartSession checks the id, stores it with SetAppKey and then opens the session
 * through OnStart. OnStop ends the session only if OnStart succeeded, and LogEvent forwards events
 * to FlurryAgent directly.
 */
package com.dradavex.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryController {
	static String TAG = FlurryController.class.getName();
	/**
	 * Stays null until SetAppKey receives a non-empty key, and OnStart refuses to start while it
	 * is null.
	 */
	static String FLURRY_APP_KEY = null;
	/**
	 * OnStart sets this on success and clears it on failure, and OnStop reads it; OnStop itself
	 * leaves it unchanged.
	 */
	static boolean mFlurryStarted = false;

	public static void StartSession(Context context, String id) {
		Log.d(TAG, "Starting flurry session...");
		if (context != null && id != null && id.length() > 0) {
			SetAppKey(id);
			OnStart(context);
		}
	}

	
	public static void OnStart(Context context) {
		if (FLURRY_APP_KEY != null && context != null) {
			Log.d(TAG, "context ... ... ... ok");
			FlurryAgent.onStartSession(context, FLURRY_APP_KEY);
			mFlurryStarted = true;
			Log.d(TAG, "flurry session started ... ... ... ok");
		} else {
			Log.e(TAG, "Flurry app key isn't set. Flurry not started");
			Log.e(TAG, "Can't start Flurry session: ");
			if (context == null) {
				Log.e(TAG, "context is NULL");
			}
			mFlurryStarted = false;
		}
	}

	public static void OnStop(Context context) {
		if (mFlurryStarted) {
			FlurryAgent.onEndSession(context);
		}
	}

	public static void SetAppKey(String key) {
		if (key != null && key.length() > 0) {
			FLURRY_APP_KEY = key;
			Log.d(TAG, "set flurry app key ... ... ... ok");
		} else {
			if (key == null) {
				Log.e(TAG, " flurry app key is NULL");
			} else if (key.length() == 0) {
				Log.e(TAG, " flurry app key length is 0");
			}
		}
	}
	
	public static void LogEvent(String id) {
		FlurryAgent.logEvent(id);
	}

	public static void LogEvent(String id, Map<String, String> params) {
		FlurryAgent.logEvent(id, params);
	}
}
