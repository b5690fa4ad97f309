/*
 * Tracks one input device's pressed keys and joystick axis values. The constructor records the
 * axes the device reports from joystick-class sources and seeds sixteen gamepad keys as released.
 * onKeyDown, onKeyUp and onJoystickMotion then update that state from events, and the getters read
 * it back by index or by Android key or axis code.
 */
package com.drarerix.frightfight;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class InputDeviceState {
	
	private static String TAG = InputDeviceState.class.getName();
	
    private final InputDevice mDevice;

    private final int[] mAxes;
    private final float[] mAxisValues;

    private final SparseIntArray mKeys;
    int  axisTmp; 

    public InputDeviceState(InputDevice device) {
        
    	L.i(TAG, "Created new device, name = " + device.getName()) ;
    	
    	mDevice = device;

        // Two passes over the same range list: the first counts joystick ranges to size the arrays
        // exactly, and the second fills mAxes in the same order, so index i in mAxes matches index
        // i in mAxisValues.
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

        
        // Each seeded key reads 0 (released) until an event arrives; keys not seeded here read -1
        // until onKeyDown adds them.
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
     * Linear search over the device's axes; an axis the device does not report yields 0, e.g.
     * AXIS_HAT_X on a stick without a hat.
     */
    public float getAxisValueByCode(int axisCode)
    {
    	
    	for(int i = 0; i < mAxes.length; i++)
    	{
    		if(mAxes[i] == axisCode)
    			{
    			return mAxisValues[i];
    			}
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
     * Returns 1 for pressed, 0 for released, or -1 for a key code never seeded or pressed on this
     * device.
     */
    public int isKeyPressed(int keyCode)
    {
    	return mKeys.get(keyCode, -1);
    }

    /**
     * Any code isGameKey accepts is stored as 1, even if it was not seeded, so getKeyCount can
     * grow past the initial sixteen.
     */
    public boolean onKeyDown(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if (isGameKey(keyCode)) {
            mKeys.put(keyCode, 1);
            Log.i(TAG,  mDevice.getName() + " - Key Down: " + keyCode);
            return true;
        }
        return false;
    }

    /**
     * A game key that was never seeded or pressed is not added here, so it keeps reading -1.
     */
    public boolean onKeyUp(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if (isGameKey(keyCode)) {
            final int index = mKeys.indexOfKey(keyCode);
            if (index >= 0) {
                mKeys.put(keyCode, 0);
            }
                return true;
        }
        return false;
    }
        
    /**
     * Copies every tracked axis value from the event, keeping each position aligned with mAxes.
     */
    public boolean onJoystickMotion(MotionEvent event) {
        for (int i = 0; i < mAxes.length; i++) {
            final int axis = mAxes[i]; 
            mAxisValues[i] = event.getAxisValue(axis);
        }
        return true;
    }

    /**
     * One text line per tracked axis, with its code, name and value read from the event rather
     * than from the stored values.
     */
    public String getAxisData(MotionEvent event)
    {
    	StringBuilder message = new StringBuilder();
        message.append(mDevice.getName()).append(" - Joystick Motion:\n");

        		for (int i = 0; i < mAxes.length; i++) {
	           final int axis = mAxes[i];
	           final float value = event.getAxisValue(axis);
	           message.append(" code  " + axis + " ").append(MotionEvent.axisToString(axis)).append(": ");
	            message.append(value);
	            message.append("\n");

	}
        return message.toString();
    }
    
    /**
     * D-pad, space, back and menu codes count as game keys in addition to whatever
     * KeyEvent.isGamepadButton accepts.
     */
    private static boolean isGameKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return KeyEvent.isGamepadButton(keyCode);
    }
}
