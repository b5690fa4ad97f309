// Stand-in for Google Play game services' games client (a sign-in service that can't be had here):
// it keeps the player's sign-in and achievements in memory and logs them.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {
    static final String TAG = "GamesClient";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Set<String> unlocked = new HashSet<String>();
    public static final Map<String, Integer> steps = new HashMap<String, Integer>();
    /** True once a player has signed in on this device: a silent connect needs it. */
    static boolean sPlayerSignedIn = false;
    private boolean mConnected = false;

    /** @param signedIn the player has just signed in on the sign-in screen; else a silent connect */
    public boolean connect(boolean signedIn) {
        sPlayerSignedIn |= signedIn;
        mConnected = sPlayerSignedIn;
        Log.i(TAG, mConnected ? "connected" : "not connected: no player has signed in");
        return mConnected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACTION_ACHIEVEMENTS);
    }

    public void unlockAchievement(String id) {
        unlocked.add(id);
        Log.i(TAG, "unlocked " + id);
    }

    public void incrementAchievement(String id, int numSteps) {
        steps.put(id, steps.getOrDefault(id, 0) + numSteps);
        Log.i(TAG, "incremented " + id + " by " + numSteps + " to " + steps.get(id));
    }
}
