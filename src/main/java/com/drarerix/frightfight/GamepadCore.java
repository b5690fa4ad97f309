package com.drarerix.frightfight;

import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

 /*!
  * Definition of class GamepadCore
  */

public class GamepadCore
{
	static String TAG = GamepadCore.class.getSimpleName() + "_OUYA";
	 /**
	  * Keyed by Android device id. An entry exists only for joystick-class devices seen while a
	  * Unity handler object was set.
	  */
	 SparseArray<InputDeviceState> mInputDeviceStates = new SparseArray<InputDeviceState>();
	 /*! object name, that would be get event in unity*/
	 String mUnityHandlerObject=null;
	 /*! method name, that would call on update devices list event in unity*/
	 String mUnityHandlerUpdateDevices = null;
	
	 /**
	  * Shared result buffers: getButtonsState and getAxesState overwrite and return these same
	  * arrays on every call.
	  */
	 int[] mButtonsStates = new int[16];
	 float[] mAxisStates = new float[8];
	 InputDeviceState mStateButtons;
	 InputDeviceState mStateAxes;
	 /**
	  * Last game key pressed, or -1 after any game-key release even if another key is still held:
	  * A down, B down, A up gives -1.
	  */
	 int mCurrentKeyCode = -1;
	 String mCurrentAxisData = "";
	
	 public void clearDeviceStatesArray()
	 {
		 if(mInputDeviceStates!=null)
			 mInputDeviceStates.clear();
		 else
			 Log.e(TAG, "Can't clear device state array, it's null");
	 }
	 
	/*! set names of unity object and method*/
	public void setHandlersName(String nameObject, String nameMethodUpdateDevices, String method)
	{
		// Devices are only registered, and removals only reported, after the object name is set
		// here.
		mUnityHandlerObject = nameObject;
		mUnityHandlerUpdateDevices = nameMethodUpdateDevices;
		Log.i(TAG, "1112 Try to set names method " + mUnityHandlerUpdateDevices + " object " + mUnityHandlerObject );
		
	}
	/*! process key event, if we could process it*/
	public void dispatchKeyEvent(KeyEvent event) {
        InputDeviceState state = getInputDeviceState(event);
        if (state != null) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // onKeyDown accepts only game keys, so other keys leave mCurrentKeyCode
                    // unchanged.
                    if (state.onKeyDown(event)) {
                    	Log.i(TAG, "KEY DOWN " + KeyEvent.keyCodeToString(event.getKeyCode())  + " devicerId " + state.getDevice().getId());
                    	mCurrentKeyCode = event.getKeyCode();
                    	if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                    	{
                    		 // Menu is also forwarded to Unity at once as a SimulateOuyaMenu
                    		 // message with a null argument.
                    		 UnityPlayer.UnitySendMessage(mUnityHandlerObject, "SimulateOuyaMenu", null);
                    	}
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if (state.onKeyUp(event)) {
                    	Log.i(TAG, "KEY UP " + KeyEvent.keyCodeToString(event.getKeyCode()) + " devicerId " + state.getDevice().getId());
                        mCurrentKeyCode = -1;
                    }
                    break;
         }
       }
	}
	/*! handle unity about motion event*/
	public void dispatchGenericMotionEvent(MotionEvent event) {
        // Only joystick-class move events update axis values. Other actions and sources are
        // dropped.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0){
            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
            	InputDeviceState state = getInputDeviceState(event);
            	if(state != null)
            	{
            		state.onJoystickMotion(event);
            		mCurrentAxisData = state.getAxisData(event);
            	}
            }
        }
    }
	/*! get devices ids list*/
	public int[] getDevicesIds()
	{
		// Prune first so the returned ids are ones Android still reports. Ids come out in
		// ascending order.
		RemoveDeadDevices();
		int size = mInputDeviceStates.size();
		int[] ids = new int[size];
		for(int i = 0; i < size; i++)
			ids[i] = mInputDeviceStates.keyAt(i);
		
		return ids;
	}
	
	public void CleanDevicesList()
	{
		Log.i(TAG, "Celan devices list 5343282014");

		// Unity is not told about removals here. The next event from each device registers it
		// again and sends AddDevice.
		mInputDeviceStates.clear();
	}
	/*! find devices state of devices and return it*/
	public int[] getButtonsState(int deviceId)
	{
		// An unknown id returns the buffer unchanged, holding the values from the last successful
		// call (all 0 initially).
		mStateButtons = mInputDeviceStates.get(deviceId, null);		
		if(mStateButtons==null)
		{
			Log.e(TAG, " state is null");
			return mButtonsStates;
		}
		
		// Slot order is the layout callers index by. All 16 keys are seeded in InputDeviceState,
		// so each slot is 1 or 0, never the -1 default.
		mButtonsStates[0] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_A);
		mButtonsStates[1] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_B);
		mButtonsStates[2] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_X);
		mButtonsStates[3] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_Y);
		mButtonsStates[4] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_L1);
		mButtonsStates[5] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_R1);
		mButtonsStates[6] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_THUMBL);
		mButtonsStates[7] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_THUMBR);
		mButtonsStates[8] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BACK);
		mButtonsStates[9] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_MENU);
		mButtonsStates[10] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_START);
		mButtonsStates[11] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_DPAD_UP);
		mButtonsStates[12] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
		mButtonsStates[13] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_DPAD_LEFT);
		mButtonsStates[14] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_DPAD_RIGHT);
		mButtonsStates[15] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_BUTTON_SELECT);
			
		return mButtonsStates;
	}
	/*! find axes state of devices and return it*/
	public float[] getAxesState(int deviceId)
	{
		mStateAxes = mInputDeviceStates.get(deviceId, null);	
		
		if(mStateAxes==null)
		{
			Log.e(TAG, " state is null");
			return mAxisStates;
		}
		
		// Axes the device does not report read as 0.
		mAxisStates[0] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_X);
		mAxisStates[1] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_Y);
		mAxisStates[2] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_Z);
		mAxisStates[3] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_RZ);
		mAxisStates[4] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_LTRIGGER);
		mAxisStates[5] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_RTRIGGER);
		mAxisStates[6] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_HAT_X);
		mAxisStates[7] = mStateAxes.getAxisValueByCode(MotionEvent.AXIS_HAT_Y);
		return mAxisStates;
	}
	
	public int getCurrentKeyCode()
	{
		return mCurrentKeyCode;
	}
	public String getAxisData()
	{
		return mCurrentAxisData;
	}
	/*! call the unity handler to notify it about the new list of device ids*/
	private void updateDevicesList()
	{
		
		Log.i(TAG, "Try to update device list. Call " + mUnityHandlerUpdateDevices + " on " + mUnityHandlerObject);
		UnityPlayer.UnitySendMessage(mUnityHandlerObject, mUnityHandlerUpdateDevices, null);
	}
	 /*! Gets the state for the device associated with the event.
     * If the method returns non-null, then the event is from a game device.
     * Otherwise, the device could be from a different source or not of interest.
     *
     * @param event The event.
     * @return The device state.
     */
	private InputDeviceState getInputDeviceState(InputEvent event) {
        final int deviceId = event.getDeviceId();
        // Once a state exists for an id, every later event from that id uses it, whatever the
        // event source.
        InputDeviceState state = mInputDeviceStates.get(deviceId);
        if(state == null)
        {// no state has been created for this device id yet
	        final InputDevice device = event.getDevice();
	        // Devices whose name contains "gpio" are never tracked.
	        if (device == null || device.getName().contains("gpio")) 
	        {// unknown or ignored device
	            return null;
	        }
	        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
	        {
	        	// if it is a joystick-class device
	        	 state = new InputDeviceState(device);
	        	 // Without a handler object the new state is returned for this event but not
	        	 // stored, so Unity hears nothing and the next event builds a fresh one.
	        	 if(mUnityHandlerObject!=null)
		         {
		        	 Log.i(TAG, "Device was added " + deviceId);
		        	 UnityPlayer.UnitySendMessage(mUnityHandlerObject, "AddDevice", ""+deviceId);
		        	 mInputDeviceStates.put(deviceId, state);
		        	 L.i(TAG, "Added new device " + device.toString());
		         }
	        }
        }
        return state;
    }
	
	 /*! remove ids of not existing devices*/
	private void RemoveDeadDevices()
	{
		int []allDevices = InputDevice.getDeviceIds();
		ArrayList<Integer> allDevicesList = new ArrayList<Integer>();
		for(int j = 0; j < allDevices.length; j++)
		{
			allDevicesList.add(allDevices[j]);
		}
		
		// iterate backwards so removing an entry doesn't skip the next one
		for(int i = mInputDeviceStates.size() - 1; i >= 0; i--)
		{
			int idToCheck = mInputDeviceStates.keyAt(i);
			// A vanished device is kept while no handler object is set, so its removal is reported
			// once one is.
			if(!allDevicesList.contains(idToCheck) && mUnityHandlerObject!=null)
			{
				Log.i(TAG, "Device was removed " + idToCheck);
				UnityPlayer.UnitySendMessage(mUnityHandlerObject, "RemoveDevice", ""+idToCheck);
				mInputDeviceStates.remove(idToCheck);
			}
		}
		
		
	}
}
