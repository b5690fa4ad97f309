// Stand-in for Chartboost's Unity plug-in: it logs the activity it is created with.
package com.chartboost.sdk.unity;

import android.app.Activity;
import android.util.Log;

public class CBPlugin {
    public static void onCreate(Activity activity) {
        Log.i("Chartboost", "CBPlugin.onCreate " + activity.getClass().getSimpleName());
    }
}
