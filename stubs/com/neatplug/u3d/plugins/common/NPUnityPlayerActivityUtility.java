// Stand-in for NeatPlug's Unity plug-in helper: it logs what the activity hands on.
package com.neatplug.u3d.plugins.common;

import android.content.Intent;
import android.util.Log;

public class NPUnityPlayerActivityUtility {
    static final String TAG = "NeatPlug";

    public static void onResume(Intent intent) {
        Log.i(TAG, "onResume " + intent);
    }

    public static void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
