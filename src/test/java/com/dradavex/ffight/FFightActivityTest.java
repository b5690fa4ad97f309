/*
 * Drives FFightActivity under Robolectric through launch, lifecycle, back key, analytics, rate
 * dialog, purchases, file storage, local notifications and game services. The Chartboost, Flurry,
 * NeatPlug, Unity and games classes it calls log each call under their own tag. Several tests
 * therefore check behaviour by reading those messages in order, after launch has cleared the log.
 * Purchases are checked at a local PurchasePortal, and notifications through the shadow alarm and
 * notification managers.
 */
package com.dradavex.ffight;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.gs.GameClientManager;
import com.drarerix.frightfight.R;
import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;

import example.studio.PurchasePortal;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FFightActivityTest {
    /**
     * The application context. Its ContentResolver holds the secure ANDROID_ID setting, and it
     * hands out the alarm and notification services the tests inspect.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Message texts logged under tag, oldest first. The list is empty when nothing was logged,
     * which the empty-key Flurry check relies on.
     */
    static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * setup() takes the activity through create, start and resume. Clearing the log afterwards
     * leaves only messages caused by the test's own calls.
     */
    FFightActivity launch() {
        FFightActivity activity = Robolectric.buildActivity(FFightActivity.class).setup().get();
        ShadowLog.clear();
        return activity;
    }

    @Test
    public void launchAndLifecycleReachEveryPart() {
        // Set before the launch so that the ID the activity copies into ANDROID_ID is known.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        ActivityController<FFightActivity> controller = Robolectric.buildActivity(FFightActivity.class).setup();
        FFightActivity activity = controller.get();
        assertSame(activity, FFightActivity.GetInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("device-7", FFightActivity.ANDROID_ID);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(messages("GamesClient").isEmpty());

        activity.startFlurrySession("key-1");
        // A new intent with action open. NeatPlug logs Intent.toString, which contains act=open.
        controller.newIntent(new Intent("open"));
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        // The order is fixed: plug-in create, start and session first, then stop and destroy only
        // after the controller's pause, stop and destroy.
        assertEquals(asList("CBPlugin.onCreate FFightActivity", "onStart FFightActivity", "startSession",
                "onStop FFightActivity", "onDestroy FFightActivity"), messages("Chartboost"));
        List<String> neatPlug = messages("NeatPlug");
        // Three NeatPlug lines. The first is left unchecked, the second must be the new intent and
        // the third the forwarded result, where -1 is RESULT_OK.
        assertEquals(3, neatPlug.size());
        assertTrue(neatPlug.get(1).contains("act=open"));
        assertEquals("onActivityResult 1 -1", neatPlug.get(2));
        List<String> flurry = messages("Flurry");
        assertTrue(flurry.contains("session started with key key-1"));
        // Ending the session must be the last Flurry call, after destroy.
        assertEquals("session ended", flurry.get(flurry.size() - 1));
    }

    @Test
    public void backButtonReachesUnity() {
        FFightActivity activity = launch();
        activity.setHandlersName("Pad", "UpdateDevices", "DropPlayers");
        activity.onBackPressed();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both routes to back, onBackPressed and a back key-down, must each send SimulateBack
        // once; the null argument prints as null.
        assertEquals(asList("Pad.SimulateBack(null)", "Pad.SimulateBack(null)"), messages("Unity"));
    }

    @Test
    public void analyticsSessionAndEvents() {
        FFightActivity activity = launch();
        // An empty key starts no session, so nothing reaches Flurry.
        activity.startFlurrySession("");
        assertTrue(messages("Flurry").isEmpty());

        activity.startFlurrySession("key-4");
        activity.logFlurryEvent("level_won");
        activity.logFlurryPutHash("level", "3");
        // Parameters put with logFlurryPutHash go with the next hashed event and are then cleared.
        // The first boss therefore carries {level=3} and the repeat carries {}.
        activity.logFlurryEventFromHash("boss");
        activity.logFlurryEventFromHash("boss");
        assertEquals(asList("session started with key key-4", "event level_won", "event boss {level=3}",
                "event boss {}"), messages("Flurry"));
    }

    @Test
    public void rateDialogOpensTheLinkOnlyFromItsRateButton() {
        FFightActivity activity = launch();
        activity.ShowRateDialog("Rate us", "Like it?", "Rate", "Later", "No thanks", "market://details?id=x");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(dialog).getTitle());
        assertEquals("Like it?", shadowOf(dialog).getMessage());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work so that the dismissal and any started activity are in
        // place before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.ShowRateDialog("Rate us", "Like it?", "Rate", "Later", "No thanks", "market://details?id=x");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Rate must start an ACTION_VIEW intent whose data is exactly the link passed in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=x", opened.getDataString());
    }

    @Test
    public void purchasesReachThePortal() throws Exception {
        PurchasePortal portal = new PurchasePortal(80);
        try {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
            FFightActivity activity = launch();
            activity.OnPurchaseSuccess("coins", "0.99");
            activity.OnPurchaseSuccess("no_ads", "1.99");
            // The posts arrive asynchronously, so the loop waits up to 100 tries of 100 ms, 10 s
            // in all, for both before asserting.
            for (int i = 0; i < 100 && portal.purchases.size() < 2; i++) {
                Thread.sleep(100);
            }
            // List equality is ordered, so coins has to arrive before no_ads, and each form must
            // carry exactly these three fields.
            assertEquals(asList(purchase("coins", "0.99"), purchase("no_ads", "1.99")), portal.purchases);
        } finally {
            portal.stop();
        }
    }

    static Map<String, String> purchase(String packageName, String price) {
        Map<String, String> purchase = new HashMap<String, String>();
        purchase.put("packagename", packageName);
        purchase.put("price", price);
        purchase.put("devicetoken", "device-7");
        return purchase;
    }

    @Test
    public void filesAreWrittenAndReadBackWithAndWithoutExternalStorage() {
        FFightActivity activity = launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The text must read back with a trailing newline. A file named with a leading dot must
        // exist both on external storage and in getFilesDir.
        activity.WriteFileOnDevice("save", "level=3");
        assertEquals("level=3\n", activity.ReadFileFromDevice("save"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".save").exists());
        assertTrue(new File(activity.getFilesDir(), ".save").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, writing and reading still work, and an unknown name
        // reads as null.
        activity.WriteFileOnDevice("save", "level=4");
        assertEquals("level=4\n", activity.ReadFileFromDevice("save"));
        assertNull(activity.ReadFileFromDevice("missing"));
    }

    @Test
    public void localNotificationIsScheduledFiredAndCancelled() {
        // Gives the default notification sound a MediaInfo of 1000 ms duration and no preparation
        // delay, so Robolectric's MediaPlayer can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        FFightActivity activity = launch();
        activity.scheduleLocalNotification(60, "", "app_icon");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        long before = System.currentTimeMillis();
        activity.scheduleLocalNotification(60, "Pumpkins are ripe", "no_such_icon");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives a trigger between the start time plus 60000 ms and now
        // plus 60000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // The alarm's PendingIntent keeps the broadcast intent, with title and icon as extras.
        // Sending it by hand plays the part of the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Pumpkins are ripe", fired.getStringExtra("title"));
        assertEquals("no_such_icon", fired.getStringExtra("icon"));

        context.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 100500. An icon name with no matching drawable falls
        // back to R.drawable.app_icon.
        Notification notification = shadowOf(notifications).getNotification(100500);
        assertEquals("Pumpkins are ripe", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());

        activity.scheduleLocalNotification(120, "Come back", "");
        // The alarm for the 120 s reminder must be gone after cancelAllNotification.
        activity.cancelAllNotification();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void gameServicesNeedASignedInPlayer() {
        FFightActivity activity = launch();
        // Before any sign-in, these three calls must start no activity.
        activity.ShowAchivmentsUI();
        activity.ReportAchivment("first_blood");
        activity.IncrementAchivment("zombies", 5);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.SignInGameService();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamesClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // A cancelled sign-in leaves the player signed out, so the report is dropped and neither
        // unlocked nor steps gets an entry.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        activity.ReportAchivment("first_blood");
        assertTrue(GamesClient.unlocked.isEmpty());
        assertTrue(GamesClient.steps.isEmpty());

        activity.SignInGameService();
        // This time the screen returns RESULT_OK, which must connect the player so that the calls
        // below take effect.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        activity.ReportAchivment("first_blood");
        activity.IncrementAchivment("zombies", 5);
        // Steps add up: 5 + 2 = 7 for zombies.
        activity.IncrementAchivment("zombies", 2);
        assertEquals(asList("first_blood"), asList(GamesClient.unlocked.toArray()));
        assertEquals(Integer.valueOf(7), GamesClient.steps.get("zombies"));
        activity.ShowAchivmentsUI();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamesClient.ACTION_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(GameClientManager.RC_ACHIEVEMENTS, achievements.requestCode);
    }
}
