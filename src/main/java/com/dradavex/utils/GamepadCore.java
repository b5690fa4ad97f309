/*
 * Tracks connected joysticks and gamepads for a Unity game and reports their button and axis
 * states. Key and generic motion events pass through getInputDeviceState, which registers a
 * joystick or gamepad the first time it is seen, tells the Unity object named in setHandlersName
 * with AddDevice, and keeps one InputDeviceState per device id. Unity then polls getDevicesIds,
 * which first prunes disconnected ids, and reads getButtonsState and getAxesState for each id.
 * setHandlersName must run before events arrive, because without an object name devices are
 * neither stored nor removed.
 */
package com.dradavex.utils;

import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GamepadCore {
	/**
	 * Keyed by InputDevice id; an entry exists only for devices announced to Unity with AddDevice.
	 */
	SparseArray<InputDeviceState> mInputDeviceStates = new SparseArray<InputDeviceState>();

	static String TAG = GamepadCore.class.getSimpleName();
	InputDeviceState mStateAxes;
	InputDeviceState mStateButtons;

	String mUnityHandlerObject = null;
	String mUnityHandlerUpdateDevices = null;
	/**
	 * Slot order matches getButtonsState, with one slot for each key seeded in InputDeviceState.
	 */
	int[] mButtonsStates = new int[17];
	/**
	 * Slot order matches getAxesState; an axis the device lacks reads 0.
	 */
	float[] mAxisStates = new float[8];

	/**
	 * Holds the last game key pressed, or -1. Releasing any game key resets it to -1, even if
	 * another key is still held.
	 */
	int mCurrentKeyCode = -1;
	String mCurrentAxisData = "";

	public void SimulateBack() {
		Log.i(TAG, "ON BACK SimulateBack1");
		UnityPlayer.UnitySendMessage(mUnityHandlerObject, "SimulateBack", null);
	}

	public void clearDeviceStatesArray() {
		if (mInputDeviceStates != null) {
			mInputDeviceStates.clear();
		} else {
			Log.e(TAG, "Can't clear device state array, it's null");
		}
	}

	/**
	 * The object name is also the Unity target for the AddDevice, RemoveDevice and SimulateBack
	 * messages.
	 */
	public void setHandlersName(String objectName, String methodUpdateDevices,
			String methodDeviceDropped) {
		mUnityHandlerObject = objectName;
		mUnityHandlerUpdateDevices = methodUpdateDevices;
		Log.i(TAG, "Try to set names method " + mUnityHandlerUpdateDevices
				+ " object " + mUnityHandlerObject);
	}

	// ========== BEGIN - EVENTS ========================
	public void dispatchKeyEvent(KeyEvent event) {
		//Check and update current device list if input event came from new device
		InputDeviceState state = getInputDeviceState(event);
		if (state != null) {
			Log.i(TAG, "event.getAction() = " + event.getAction());
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// onKeyDown returns false for keys that isGameKey rejects, so only game keys
				// update mCurrentKeyCode.
				if (state.onKeyDown(event)) {
					Log.i(TAG, "KEY DOWN "
							+ KeyEvent.keyCodeToString(event.getKeyCode())
							+ " devicerId " + state.getDevice().getId());
					mCurrentKeyCode = event.getKeyCode();
				}
				break;
			case KeyEvent.ACTION_UP:
				if (state.onKeyUp(event)) {
					Log.i(TAG, "KEY UP "
							+ KeyEvent.keyCodeToString(event.getKeyCode())
							+ " devicerId " + state.getDevice().getId());
					mCurrentKeyCode = -1;
				}
				break;
			}
		}else{
			Log.i(TAG, "State is null");
		}

	}
	
	public void dispatchGenericMotionEvent(MotionEvent event) {
		// Only joystick-class move events are tracked. Values are copied into the device state
		// before the debug string is built from the same event.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			InputDeviceState state = getInputDeviceState(event);
			if (state == null) {
				return;
			}
			state.onJoystickMotion(event);
			mCurrentAxisData = state.getAxisData(event);
		}
	}

	// ========== END - EVENTS ========================

	//Array will contain IDs of each device outside
	public int[] getDevicesIds() {
		// Pruning first keeps unplugged devices out of the result. Ids come out in ascending order
		// because SparseArray keeps its keys sorted.
		RemoveDeadDevices();
		int[] ids = new int[mInputDeviceStates.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = mInputDeviceStates.keyAt(i);
		}
		return ids;
	}
	public void CleanDevicesList()
	{			
			mInputDeviceStates.clear();		
	}

	/**
	 * Returns the same shared array on every call. For an unknown id it returns whatever the
	 * previous call left. Values come from isKeyPressed: all 17 keys are seeded in
	 * InputDeviceState, so each slot is 1 (down) or 0 (up).
	 */
	public int[] getButtonsState(int deviceId) {
		mStateButtons = mInputDeviceStates.get(deviceId, null);
		if (mStateButtons == null) {
			Log.e(TAG, " state is null");
			return mButtonsStates;
		}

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
		mButtonsStates[16] = mStateButtons.isKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
		return mButtonsStates;
	}

	public float[] getAxesState(int deviceId) {
		// An unknown id returns the values left by the previous call, as in getButtonsState.
		mStateAxes = mInputDeviceStates.get(deviceId, null);
		if (mStateAxes == null) {
			Log.e(TAG, " state is null");
			return mAxisStates;
		}

		// getAxisValueByCode returns the value stored by the last onJoystickMotion, or 0 if the
		// device has no such axis.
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

	public int getCurrentKeyCode() {
		return mCurrentKeyCode;
	}

	public String getAxisData() {
		return mCurrentAxisData;
	}

	/**
	 * Returns the cached state, or null for an event with no InputDevice, a device whose name
	 * contains gpio, or a device that is neither a joystick nor a gamepad.
	 */
	private InputDeviceState getInputDeviceState(InputEvent event) {
		InputDeviceState result = null;
		int deviceId = event.getDeviceId();
		InputDeviceState state = mInputDeviceStates.get(deviceId);
		if (state != null) {
			//do nothing, device already added
			result = state;
		} else {
			InputDevice device = event.getDevice();
			if (device == null) {
				//this device wasn't found in current device ids 
				return result;
			} else {

				if (device.getName().contains("gpio")) {
					//gpio devices are not used
					return result;
				}
				
				//If currentDeviceId is not in currentDevicesId array, we should add this device to 
				// mInputDeviceStates
				int sources = device.getSources();
				// Each test compares against the whole source constant, so a device must carry
				// every bit of SOURCE_JOYSTICK or of SOURCE_GAMEPAD, not just the shared class
				// bits.
				if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
						|| ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)) {
					state = new InputDeviceState(device);
					// Without a Unity object the new state is returned but not cached, so the next
					// event from this device builds a fresh one and earlier key and axis values
					// are lost.
					if (mUnityHandlerObject != null) {
						Log.i(TAG, "Device was added " + deviceId);
						UnityPlayer.UnitySendMessage(mUnityHandlerObject,
								"AddDevice", "" + deviceId);
						mInputDeviceStates.put(deviceId, state);
						L.i(TAG, "Added new device " + device.toString());
					}
					result = state;
				} else {
					// This device isn't a joystick or gamepad
					return result;
				}
			}

		}
		return result;

	}

	/**
	 * Asks Unity to refresh its list by calling the method name given to setHandlersName, with no
	 * argument.
	 */
	private void updateDevicesList() {
		Log.i(TAG, "Try to update device list. Call "
				+ mUnityHandlerUpdateDevices + " on " + mUnityHandlerObject);
		UnityPlayer.UnitySendMessage(mUnityHandlerObject,
				mUnityHandlerUpdateDevices, null);
	}

	//Check mInputDeviceStates with input devices and remove all of missed devices 
	private void RemoveDeadDevices() {
		// Ids of every input device the system currently knows, used to spot cached ids that have
		// disappeared.
		int[] inputDeviceIds = InputDevice.getDeviceIds();
		ArrayList<Integer> intDeviceIds = new ArrayList<Integer>();
		for (int i = 0; i < inputDeviceIds.length; i++) {
			intDeviceIds.add(inputDeviceIds[i]);
		}

		// Walks backwards so removing an entry doesn't skip the next one.
		for (int i = mInputDeviceStates.size() - 1; i >= 0; i--) {
			int idToCheck = mInputDeviceStates.keyAt(i);
			if (!intDeviceIds.contains(idToCheck)) {
				// Removal is paired with the RemoveDevice message, so when no Unity object is set,
				// stale entries stay cached.
				if (mUnityHandlerObject != null) {
					Log.i(TAG, "Device was removed " + idToCheck);
					UnityPlayer.UnitySendMessage(mUnityHandlerObject,
							"RemoveDevice", "" + idToCheck);
					mInputDeviceStates.remove(idToCheck);
				}
			}
		}
	}

}
