// Stand-in for Chartboost's ad SDK (an ad service is not here): it logs each call.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    static final String TAG = "Chartboost";
    private static final Chartboost sShared = new Chartboost();

    public static Chartboost sharedChartboost() {
        return sShared;
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public void startSession() {
        Log.i(TAG, "startSession");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
    }
}
