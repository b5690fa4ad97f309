/*
 * Shows a three-button rate dialog from a static call, building it inside runOnUiThread because
 * Android dialogs must be created and shown on the UI thread.
 */
package com.android.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class PopUpsManager {

    /**
     * Asks the player to rate the game on Unity's current activity: titleO rates now and opens
     * appLink, titleL (later) and titleT (no thanks) close the dialog.
     */
    public static void ShowRateDialog(final String title, final String text, final String titleO,
            final String titleL, final String titleT, final String appLink) {
        // Read once and captured: the dialog and the link both use the activity that was current
        // at the call, even if Unity's current activity changes later.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton(titleO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uri.parse does not validate appLink; if no installed app handles
                                // the resulting intent, startActivity throws
                                // ActivityNotFoundException.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                            }
                        })
                        .setNeutralButton(titleL, null)
                        .setNegativeButton(titleT, null)
                        .show();
            }
        });
    }
}
