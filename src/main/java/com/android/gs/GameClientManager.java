/*
 * Holds one games client for one activity. startPlayService creates the client when the flags
 * include CLIENT_GAMES and tries a silent connect. beginUserInitiatedSignIn opens the sign-in
 * screen under RC_SIGN_IN, and onActivityResult, when fed the activity's results, connects for
 * real on RESULT_OK. startPlayService must run first for every method except isSignedIn, since
 * they read mActivity and mGamesClient as it left them.
 */
package com.android.gs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Play game services and reports achievements through the games client.
 */
public class GameClientManager {
    static String TAG = GameClientManager.class.getSimpleName();
    public static final int CLIENT_GAMES = 1;
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_ACHIEVEMENTS = 9002;

    Activity mActivity = null;
    GamesClient mGamesClient = null;

    /**
     * Keeps the activity and connects silently, which succeeds only for a player who signed in
     * before. clients holds the CLIENT_ flags of the clients to use.
     */
    public void startPlayService(Activity activity, String clients) {
        mActivity = activity;
        // clients is parsed as a decimal number and tested bit by bit: "1" or "3" create the
        // client, "2" does not, and non-numeric text throws NumberFormatException. An existing
        // client is kept across calls.
        if (mGamesClient == null && (Integer.parseInt(clients) & CLIENT_GAMES) != 0) {
            mGamesClient = new GamesClient();
        }
        if (mGamesClient != null && !mGamesClient.isConnected() && !mGamesClient.connect(false)) {
            Log.i(TAG, "Silent sign in failed, the player has to sign in");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only sign-in results matter here; RC_ACHIEVEMENTS and any other code return at once.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mGamesClient.connect(true);
        } else {
            Log.w(TAG, "Sign in failed with result " + resultCode + ", the player stays signed out");
        }
    }

    public void beginUserInitiatedSignIn() {
        mActivity.startActivityForResult(mGamesClient.getSignInIntent(), RC_SIGN_IN);
    }

    public boolean isSignedIn() {
        return mGamesClient != null && mGamesClient.isConnected();
    }

    public void showAchivmentsUI() {
        mActivity.startActivityForResult(mGamesClient.getAchievementsIntent(), RC_ACHIEVEMENTS);
    }

    public void reportAchievement(String achievementId) {
        // Passes the id straight to the client, without the isSignedIn check that
        // incrementAchievement makes.
        mGamesClient.unlockAchievement(achievementId);
    }

    public void incrementAchievement(String achievementId, int steps) {
        if (!isSignedIn()) {
            Log.w(TAG, "Can't increment achievement " + achievementId + ". User isn't signed in");
            return;
        }
        mGamesClient.incrementAchievement(achievementId, steps);
    }
}
