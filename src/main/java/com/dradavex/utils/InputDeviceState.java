/*
 * Holds the live button and axis state of one input device. The constructor lists the device's
 * joystick-class motion axes in mAxes, with mAxisValues as a parallel array, and seeds mKeys with
 * 17 buttons set to 0. GamepadCore feeds it onKeyDown, onKeyUp and onJoystickMotion as events
 * arrive, then reads the state back through isKeyPressed and getAxisValueByCode.
 */
package com.dradavex.utils;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class InputDeviceState {
	private static String TAG = InputDeviceState.class.getName();
	int axisTmp;
	private final InputDevice mDevice;
	private final int[] mAxes;
	private final float[] mAxisValues;
	private final SparseIntArray mKeys;

	public InputDeviceState(InputDevice device) {	
		L.i(TAG, "Created new device, name = "+device.getName());
		mDevice = device;

		// Two passes run over the motion ranges. The first counts joystick-class axes to size both
		// arrays, and the second fills mAxes in the same order, so index i in mAxes and in
		// mAxisValues refers to the same axis.
		int numAxes = 0;
		List<InputDevice.MotionRange> ranges = device.getMotionRanges();
		for (InputDevice.MotionRange range : ranges) {
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                numAxes += 1;
				
			}
				
		}

		mAxes = new int[numAxes];
		mAxisValues = new float[numAxes];
		int i = 0;
		for (InputDevice.MotionRange range : ranges) {
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {						
				mAxes[i++] = range.getAxis();
				
			}
		}

		// Seeding makes isKeyPressed return 0 rather than -1 for these keys before their first
		// press; GamepadCore.getButtonsState reads exactly these keys.
		mKeys = new SparseIntArray();
		mKeys.put(KeyEvent.KEYCODE_BUTTON_A, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_B, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_X, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_L1, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_R1, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 0);
		mKeys.put(KeyEvent.KEYCODE_BACK, 0);
		mKeys.put(KeyEvent.KEYCODE_MENU, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_START, 0);
		mKeys.put(KeyEvent.KEYCODE_DPAD_UP, 0);
		mKeys.put(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		mKeys.put(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		mKeys.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		mKeys.put(KeyEvent.KEYCODE_BUTTON_SELECT, 0);
		mKeys.put(KeyEvent.KEYCODE_DPAD_CENTER, 0);
	}

	public InputDevice getDevice() {
		return mDevice;
	}

	public int getAxisCount() {
		return mAxes.length;
	}

	public int getAxis(int index) {
		return mAxes[index];
	}


	public float getAxisValue(int index) {
		return mAxisValues[index];
	}
	
	/**
	 * Linear search over mAxes that returns 0 when the device reports no such axis, for example
	 * when a stick-only pad is asked for AXIS_HAT_X.
	 */
	public float getAxisValueByCode(int code) {
		for(int i=0;i<mAxes.length;i++)
		{
			if(mAxes[i]==code)
				return mAxisValues[i];
		}
		return 0;
	}

	public int getKeyCount() {
		return mKeys.size();
	}

	public int getKeyCode(int index) {
		return mKeys.keyAt(index);
	}

	/**
	 * Returns 1 if the key is down, 0 if it is up, and -1 for a key that was never seeded or
	 * pressed.
	 */
	public int isKeyPressed(int keyCode) {
		return mKeys.get(keyCode, -1);
	}

	public boolean onKeyDown(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (isGameKey(keyCode)) {
			Log.i(TAG,
						mDevice.getName() + " - Key Down: " + keyCode);
			// Every game key is stored, so an unseeded one such as BUTTON_L2 adds a new entry and
			// getKeyCount grows from 17 to 18.
			mKeys.put(keyCode, 1);
			return true;
		}
		return false;
	}

	public boolean onKeyUp(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (isGameKey(keyCode)) {
			// Only keys already present are reset, so a release without a prior press leaves mKeys
			// unchanged but still returns true.
			int index = mKeys.indexOfKey(keyCode);
			if (index >= 0) {
				mKeys.put(keyCode, 0);
			}
			return true;
		}
		return false;
	}

	public boolean onJoystickMotion(MotionEvent event) {
		// Store the CURRENT joystick position for each axis.
		for (int i = 0; i < mAxes.length; i++) {
            int axis = mAxes[i];
			mAxisValues[i] = event.getAxisValue(axis);
		}
	
		
		return true;
	}

	/**
	 * Reads values from the event itself rather than from mAxisValues, writing one line per
	 * tracked axis with its code, name and value.
	 */
	public String getAxisData(MotionEvent event) {
		StringBuilder message = new StringBuilder();
		message.append(mDevice.getName()).append(" - Joystick Motion:\n");

		// Examine the CURRENT joystick position for each axis.
		for (int i = 0; i < mAxes.length; i++) {
            int axis = mAxes[i];
			float value = event.getAxisValue(axis);
			message.append(" code  " + axis + " ")
					.append(MotionEvent.axisToString(axis)).append(": ");
			message.append(value);
			message.append("\n");
		}
		return message.toString();
	}

	/**
	 * Accepts the listed keys, which include SPACE, BACK, MENU and the D-pad, plus any key that
	 * KeyEvent.isGamepadButton reports as a gamepad button.
	 */
	private static boolean isGameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_C:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_Z:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_L2:
		case KeyEvent.KEYCODE_BUTTON_R2:
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_BUTTON_MODE:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		}
		return KeyEvent.isGamepadButton(keyCode);
	}
}
