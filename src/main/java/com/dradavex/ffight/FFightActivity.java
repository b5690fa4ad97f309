/*
 * Hosts the game as an Android activity and exposes public methods that the game layer calls for
 * gamepad state, analytics events, ads, game-service achievements, purchase reporting, small text
 * files and local notifications. Lifecycle callbacks start and stop the ad and analytics sessions,
 * read the device's secure ID and create the shared game-service client. Key and motion events
 * pass through a GamepadCore before normal dispatch, and the game reads the buffered state back
 * through the Get methods. Local notifications are alarms whose request codes come from a counter
 * kept in default shared preferences, and FFightAlarmReceiver turns each alarm into a shown
 * notification.
 */
package com.dradavex.ffight;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.gs.GameClientManager;
import com.android.popups.PopUpsManager;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.unity.CBPlugin;
import com.chartboost.sdk.unity.CBUnityPlayerActivity;
import com.neatplug.u3d.plugins.common.NPUnityPlayerActivityUtility;
import com.dradavex.utils.FlurryController;
import com.dradavex.utils.GamepadCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FFightActivity extends CBUnityPlayerActivity {
    static String TAG = FFightActivity.class.getSimpleName();
    /**
     * Set in onCreate and returned by GetInstance, so static callers reach the most recently
     * created activity.
     */
    private static FFightActivity mInstance = null;
    public static String ANDROID_ID = null;
    /**
     * Collects key/value parameters through logFlurryPutHash until logFlurryEventFromHash sends
     * them with one event and empties the map.
     */
    HashMap<String, String> flurryHash = new HashMap<String, String>();
    GamepadCore mGamepadCore = new GamepadCore();
    /**
     * Intent action shared by scheduling and cancelling; a cancel only matches alarms whose
     * PendingIntent was built with this same action.
     */
    static final String mNotificationBundle = "com.dradavex.ffight.localNotification";
    /**
     * Preference key holding the next free request code for notification alarms.
     */
    static final String PKEY_REQUEST_CODE = "requestCode";

    /**
     * Static and created in onCreate, so onResume and the game-service methods below depend on
     * onCreate having run first.
     */
    private static GameClientManager mPlayService;
    @Override
    public void onStart() {
        super.onStart();
        FlurryController.OnStart(this);
        Chartboost.sharedChartboost().onStart(this);
        Chartboost.sharedChartboost().startSession();
        // Cached statically because the purchase-reporting task sends it as the device token.
        ANDROID_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onResume() {
        super.onResume();
        NPUnityPlayerActivityUtility.onResume(getIntent());
        // Starts the game service on every resume, passing the value 1 as a string.
        mPlayService.startPlayService(this, String.valueOf(1));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops buffered controller states when the activity leaves the foreground, so stale
        // presses are not reported on return.
        mGamepadCore.clearDeviceStatesArray();
    }
    
    @Override
    public void onStop() {
        Log.i(TAG, "On Stop");
        Chartboost.sharedChartboost().onStop(this);
        super.onStop();
        FlurryController.OnStop(this);
    }

    
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CBPlugin.onCreate(this);

		// Published before the game-service client exists, so a caller reaching the instance
		// during this short window would find mPlayService unset.
		mInstance = this;

        mPlayService = new GameClientManager();
    }
	@Override 
	public void onDestroy() {
        Chartboost.sharedChartboost().onDestroy(this);
		super.onDestroy();
	}
    @Override 
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        NPUnityPlayerActivityUtility.onNewIntent(intent);
    }
    

    @Override
    public void onActivityResult( int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives the game-service client and the plugin utility the same result, so each can react
        // to request codes it started.
        mPlayService.onActivityResult(requestCode, resultCode, data);
        NPUnityPlayerActivityUtility.onActivityResult(requestCode, resultCode, data); 
    }

    public void setHandlersName(String objectName, String updateMethodName, String dropPlayersMethodName) {
        mGamepadCore.setHandlersName(objectName, updateMethodName, dropPlayersMethodName);
    }
    
    public void startFlurrySession(String appKey) {
        FlurryController.StartSession(this, appKey);
    }
    
    public void logFlurryEvent(String eventId) {
        FlurryController.LogEvent(eventId);
    }
    
    /**
     * Call logFlurryPutHash for each parameter first; clearing afterwards keeps parameters from
     * leaking into the next event.
     */
    public void logFlurryEventFromHash(String eventId) {
        FlurryController.LogEvent(eventId, flurryHash);
        flurryHash.clear();
    }
    
    public void logFlurryPutHash(String key, String value) {
        flurryHash.put(key, value);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Gamepad core sees every key event first, and the normal dispatch result is still
        // returned to the system.
        mGamepadCore.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
	/**
	 * Back presses are forwarded to the gamepad core as a simulated back before the default key
	 * handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "back button pressed");
			if (mGamepadCore != null) mGamepadCore.SimulateBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed(){
		if (mGamepadCore != null) mGamepadCore.SimulateBack();
	}
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        mGamepadCore.dispatchGenericMotionEvent(ev);
        return super.dispatchGenericMotionEvent(ev);
    }
    
    public static FFightActivity GetInstance() {
        return mInstance;
    }
    
    public int[] GetDevicesIds() {
        return mGamepadCore.getDevicesIds();
    }
    
    /**
     * Scans every connected input device and returns true when any device name contains both
     * marker substrings; devices that vanish between the ID list and the lookup return null and
     * are skipped.
     */
    public boolean IsShield() {
        boolean isGamepad = false;
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int i=0;i<deviceIds.length;i++)
        { 
            InputDevice dev = InputDevice.getDevice(deviceIds[i]);
            if (dev == null) continue;
            Log.i(TAG, "DEVICE NAME " + dev.getName());

            if ((dev.getName().contains("NVIDIA") && dev.getName().contains("Controller")))
            {
                isGamepad = true;
            }
        }
        return isGamepad;
    }
    public boolean IsOuyaSupportedHardware() {
    	return false;
    }
    
    public void Alog(String tag, String message) {
        Log.d(tag, message);
    }
        
    /**
     * Returns true only on a matching controller device whose system property reads "1"; any
     * reflection failure leaves the result empty and gives false.
     */
    public boolean IsConsoleMode() {
        String result = "";
        if (IsShield()) {
            try {
                // The system properties class is hidden from the public SDK, so its static get
                // method is looked up and invoked reflectively with a null receiver.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                result = (String) (get.invoke(null, "persist.tegra.stb.mode"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result.equals("1");
    }

    public void ShowRateDialog(String title, String text, String titleO, String titleL, String titleT, String appLink)
    {
        PopUpsManager.ShowRateDialog(title, text, titleO, titleL, titleT,appLink);
    }
    
    public int[] GetButtonsState(int deviceId) {
        return mGamepadCore.getButtonsState(deviceId);
    }
 
    public float[] GetAxesState(int deviceId) {
        return mGamepadCore.getAxesState(deviceId);
    }
    
    public int GetCurrentKeyCode() {
        return mGamepadCore.getCurrentKeyCode();
    }
    
    public String GetAxisData() {
        return mGamepadCore.getAxisData();
    }
    
    /**
     * IN APP PURCHAGE REPORTING
     */    
    public void OnPurchaseSuccess(String packageName, String priceValue)
    {        
        // The price arrives as a string and is forwarded unchanged to the background report.
        Log.i(TAG, "OnPurchaseSuccess ------------------------------- " + packageName + " " + priceValue);

        // Runs the report off the UI thread; the empty argument is ignored by doInBackground.
        new InApp_Track_for_Cave_portal(packageName,priceValue).execute("");
    }
    /**
     * Posts one purchase report as a form to a fixed endpoint and logs the reply body.
     */
    public class InApp_Track_for_Cave_portal extends AsyncTask<String, Void, String> 
    {
    String mPackageName=null;
    String mPriceValue=null;
    public InApp_Track_for_Cave_portal(String packagename,String pricevalue)
    {
        mPackageName = packagename;
        mPriceValue = pricevalue;
    }    
    
    SharedPreferences prefs;
    HttpPost httpPost;
    ArrayList<NameValuePair> nameValuePairList;
    @Override
    protected String doInBackground(String... params) {
        String urlValue = "http://app.studio.example/v1/index.php?action=purchaseapp";

        HttpClient httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(urlValue);
        
        // Sends three form fields: package name, price and the cached device ID as devicetoken.
        nameValuePairList = new ArrayList<NameValuePair>();
        BasicNameValuePair packageNameBasicPair  = new BasicNameValuePair("packagename", mPackageName);
        BasicNameValuePair deviceidBasicPair  = new BasicNameValuePair("devicetoken",ANDROID_ID);
        BasicNameValuePair priceBasicPair  = new BasicNameValuePair("price", mPriceValue);
        
        nameValuePairList.add(packageNameBasicPair);
        nameValuePairList.add(priceBasicPair);
        nameValuePairList.add(deviceidBasicPair);

        String response = null;
        try { 
            // Form encoding is the only step that can throw UnsupportedEncodingException, which is
            // why it is caught by the outer try.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);        
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));        
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                // Joins reply lines without separators, since the text is only logged.
                while((bufferedStrChunk = bufferedReader.readLine()) != null){
                    stringBuilder.append(bufferedStrChunk);
                }
                bufferedReader.close();
                Log.e("Result of push notification", ","+stringBuilder.toString());
            }
            catch (ClientProtocolException cpe)
            {
                Log.e("error", cpe.toString());
            }
            catch (IOException ioe) 
            {
                Log.e("error", ioe.toString());
                System.out.println("Second Exception caz of HttpResponse :" + ioe);
            }
            finally
            {
                // Shuts the client's connection manager down after success or failure, because
                // each task creates its own client.
                httpClient.getConnectionManager().shutdown();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("error", e.toString());
            // The task result is the package name only when encoding fails; in every other path it
            // stays null.
            response = mPackageName;
        }

        return response;
    }
}

    /**
     * Writes the value to a dot-prefixed file in external storage when it is mounted writable and
     * always to the app's private files directory, so ReadFileFromDevice has a copy to fall back
     * on.
     */
    public void WriteFileOnDevice(String fileName, String fileValue)
    {
        if (isExternalStorageWritable())
        {
            String externalStoragePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            writeFileOnDevice(externalStoragePath, fileName , fileValue);

            String applicationStoragePath = getFilesDir().getAbsolutePath();
            writeFileOnDevice(applicationStoragePath, fileName , fileValue);
        }
        else
        {
            String applicationStoragePath = getFilesDir().getAbsolutePath();
            writeFileOnDevice(applicationStoragePath, fileName , fileValue);
        }
    }    
    
    public String ReadFileFromDevice(String fileName)
    {
        String result = null;
        // Same dot-prefixed name that writeFileOnDevice builds, so reads find what writes
        // produced.
        String filePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "." +  fileName;
        if (isExternalStorageReadable())
        {
            result = checkFileOnDevice(filePath);
        }
        
        // Falls back to the private copy when external storage is unreadable or holds no such
        // file.
        if (result == null)
        {
            filePath = getFilesDir().getAbsolutePath() + File.separator  + "." +  fileName;
            result = checkFileOnDevice(filePath);
        }
        
        return result;
    }

    /**
     * Returns null only when the file does not exist; an existing file yields its text with a
     * newline after each line, so an empty file yields "" and stops the fallback.
     */
    private String checkFileOnDevice(String path)
    {
        Log.i(TAG, "Checking file for presence " + path);
        String result = null;
        File fl = new File(path);
        if(fl.exists())
        {
            StringBuilder text = new StringBuilder();
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(fl));
                String line;
                while ((line = br.readLine()) != null)
                {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            }
            catch (IOException e)
            {
                Log.e("NAT", "cannot read file " + path);
            }
            // After a read error the lines read so far are still returned instead of null.
            result = text.toString();
        }
        return result;
    }

    /**
     * Writes the value to directory/.fileName, replacing any earlier content; each failure is
     * printed and the method returns without signalling it.
     */
    private void writeFileOnDevice(String directory, String fileName, String fileValue)
    {
        File f = new File(directory + File.separator + "." +  fileName);
        if (!f.exists())
        {
        try {
        if(f.createNewFile()) {Log.i("NAT", "file created " + f.getPath());};
        } catch (IOException e) {
        e.printStackTrace();
        }
        }
        
        FileOutputStream fos;
        try {
            // Append set to false truncates the file, so a shorter value leaves no tail from the
            // old one.
            fos = new FileOutputStream(directory + File.separator + "." +  fileName, false);
          try {
              // Encodes with the platform default charset.
              fos.write(fileValue.getBytes());

              fos.flush();
          } catch (IOException e) {
              e.printStackTrace();
          } finally {
              try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
          }
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      }
    }

    /**
     * Only the fully mounted state counts as writable; read-only media returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Accepts both mounted and read-only mounted states, since reading needs no write access.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Cancels every alarm this class scheduled by rebuilding a PendingIntent with the same action
     * for each request code from the stored counter down to 0, then resets the counter.
     */
    public void cancelAllNotification() {
        Log.d(TAG, "Canceling all notifications");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int pendingIntentRequestCode = preferences.getInt(PKEY_REQUEST_CODE, 0);
        // With a stored counter of 3 (codes 0, 1 and 2 used), the loop builds intents for codes 3,
        // 2, 1 and 0.
        for (int i = pendingIntentRequestCode; i >= 0 ; --i) {
            Intent intent = new Intent(mNotificationBundle);
            PendingIntent pintent = PendingIntent.getBroadcast(this, i, intent, 0);
            alarmManager.cancel(pintent);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PKEY_REQUEST_CODE, 0);
        editor.commit();
    }

    /**
     * Schedules one alarm whose broadcast carries the title and icon name for FFightAlarmReceiver;
     * a null or empty title schedules nothing.
     */
    public void scheduleLocalNotification(int delaySeconds, String title, String iconName) {
        Log.d(TAG, "Try shedule notification: " + delaySeconds + " " + title + " " + iconName);
        if (title == null || title.length() == 0 || title.equals("")) {
            Log.d(TAG, "Try to shedule notification with empty message ");
            return;
        }
        Intent intent = new Intent(mNotificationBundle);
        intent.putExtra("title", title);
        intent.putExtra("icon", iconName);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each alarm takes the current counter as its request code; PendingIntent equality ignores
        // extras, so reusing a code would replace an earlier alarm instead of adding one.
        int pendingIntentRequestCode = preferences.getInt(PKEY_REQUEST_CODE, 0);
        PendingIntent pintent = PendingIntent.getBroadcast(this, pendingIntentRequestCode, intent, 0);
        // Stored straight after use so the next call and cancelAllNotification see the new value.
        pendingIntentRequestCode++;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PKEY_REQUEST_CODE, pendingIntentRequestCode);
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The long literal keeps the multiplication out of int range limits; a delay of 90 gives
        // now plus 90000 ms.
        long timeInMillis = System.currentTimeMillis() + delaySeconds * 1000L;
        Log.d(TAG, "Setting alarm to " + timeInMillis);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis , pintent);
    }

   
    /*
     *  Game Service
     */

    public void SignInGameService() {
        Log.i(TAG, "Ask to sign in Game service");
        mPlayService.beginUserInitiatedSignIn();
    }
    
    public void ShowAchivmentsUI() {
        // Showing achievements requires a signed-in player; otherwise the request is only logged.
        if (mPlayService.isSignedIn()) {
            Log.w(TAG, "mPlayService.isSignedIn() == true");
            mPlayService.showAchivmentsUI();
        } else {
            Log.w(TAG, "Can't show achivment UI. User isn't signed in");
        }
    }
    
    public void ReportAchivment(String achivmentId) {
        if (mPlayService.isSignedIn()) {
            mPlayService.reportAchievement(achivmentId);
        } else {
            Log.w(TAG, "Can't report achivment. User isn't signed in");
        }
    }
    /**
     * Unlike ReportAchivment, this forwards without checking sign-in.
     */
    public void IncrementAchivment(String achivmentId, int step) {
        mPlayService.incrementAchievement(achivmentId, step);
    }
    
    /**
     * Opens the achievements screen as soon as the game service reports a connection.
     */
    public void OnConnected() {
        Log.i(TAG, "OnConnected for achivments"); 
        mPlayService.showAchivmentsUI();
    }
    
}
