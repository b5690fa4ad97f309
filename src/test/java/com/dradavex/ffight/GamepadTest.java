/*
 * Checks the activity's gamepad tracking, and the older GamepadCore, against devices registered
 * with Robolectric's InputManager shadow. plugIn registers a pad with gamepad and joystick sources
 * and X/Y axes, while key and stick build events bound to a pad. unityHeard reads the Unity
 * messages the code sends. The tests expect pads to be added on first input and reported to the
 * object named by setHandlersName. They also expect pads to be dropped when the input manager
 * removes them or the activity pauses.
 */
package com.dradavex.ffight;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    /**
     * Pads registered on this shadow are the devices the code under test can look up.
     */
    final InputManager inputManager = (InputManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.INPUT_SERVICE);

    static List<String> unityHeard() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    InputDevice plugIn(int id, String name) {
        // Each axis ranges from -1 to 1, with zero flat, fuzz and resolution.
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .build();
        shadowOf(inputManager).addInputDevice(pad);
        return pad;
    }

    static KeyEvent key(InputDevice pad, int action, int keyCode) {
        // The seventh argument carries the pad's id, and setDevice makes getDevice() return the
        // pad itself.
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, pad.getId(), 0);
        shadowOf(event).setDevice(pad);
        return event;
    }

    static MotionEvent stick(InputDevice pad, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        // One pointer, ACTION_MOVE, from SOURCE_JOYSTICK on the pad's id: a stick move as a
        // gamepad reports it.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(pad);
        return event;
    }

    @Test
    public void padsAreTrackedReadAndDropped() {
        ActivityController<FFightActivity> controller = Robolectric.buildActivity(FFightActivity.class).setup();
        FFightActivity activity = controller.get();
        activity.setHandlersName("Pad", "UpdateDevices", "DropPlayers");
        InputDevice one = plugIn(5, "Pad One");
        InputDevice two = plugIn(6, "Pad Two");

        activity.dispatchKeyEvent(key(one, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        activity.dispatchGenericMotionEvent(stick(two, 0.5f, -1f));
        // Pads appear on first input, in order: 5 from the key, then 6 from the stick.
        assertArrayEquals(new int[] {5, 6}, activity.GetDevicesIds());
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, activity.GetCurrentKeyCode());
        // Button state has 17 slots, with A at index 0.
        int[] pressed = new int[17];
        pressed[0] = 1;
        assertArrayEquals(pressed, activity.GetButtonsState(5));
        // Eight axes with X and Y first, so the stick gives 0.5 and -1.
        assertArrayEquals(new float[] {0.5f, -1f, 0, 0, 0, 0, 0, 0}, activity.GetAxesState(6), 0);
        assertTrue(activity.GetAxisData().contains("AXIS_X: 0.5"));
        activity.dispatchKeyEvent(key(one, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // Release resets the current key code to -1 and clears A.
        assertEquals(-1, activity.GetCurrentKeyCode());
        assertArrayEquals(new int[17], activity.GetButtonsState(5));

        shadowOf(inputManager).removeInputDevice(5);
        shadowOf(inputManager).removeInputDevice(6);
        assertArrayEquals(new int[0], activity.GetDevicesIds());
        // Each add and remove reaches Unity once. Removals are expected as 6 then 5, though the
        // input manager drops 5 first.
        assertEquals(asList("Pad.AddDevice(5)", "Pad.AddDevice(6)", "Pad.RemoveDevice(6)", "Pad.RemoveDevice(5)"),
                unityHeard());

        // A pad plugged in after all drops is picked up again by its first key.
        activity.dispatchKeyEvent(key(plugIn(7, "Pad Three"), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertArrayEquals(new int[] {7}, activity.GetDevicesIds());
        // Pausing the activity forgets every pad.
        controller.pause();
        assertArrayEquals(new int[0], activity.GetDevicesIds());
    }

    @Test
    public void hardwareQueriesFollowTheShieldPad() {
        FFightActivity activity = Robolectric.buildActivity(FFightActivity.class).setup().get();
        // The property is set before both checks, so the flip from false to true comes only from
        // adding the NVIDIA-named pad.
        ShadowSystemProperties.override("persist.tegra.stb.mode", "1");
        plugIn(3, "Pad One");
        assertFalse(activity.IsShield());
        assertFalse(activity.IsConsoleMode());
        assertFalse(activity.IsOuyaSupportedHardware());

        plugIn(4, "NVIDIA Corporation NVIDIA Controller v01.03");
        assertTrue(activity.IsShield());
        assertTrue(activity.IsConsoleMode());

        // Alog logs msg under the given tag.
        activity.Alog("Game", "hello");
        assertEquals("hello", ShadowLog.getLogsForTag("Game").get(0).msg);
    }

    @Test
    public void olderGamepadCoreWorksAsALibrary() {
        // GamepadCore is driven directly, with no activity, through its own dispatch and query
        // methods.
        com.drarerix.frightfight.GamepadCore core = new com.drarerix.frightfight.GamepadCore();
        core.setHandlersName("Ouya", "UpdateDevices", "DropPlayers");
        InputDevice pad = plugIn(9, "Ouya Pad");
        core.dispatchGenericMotionEvent(stick(pad, 0, 1f));
        assertArrayEquals(new int[] {9}, core.getDevicesIds());
        // A stick y of 1 lands in axis index 1, and X below sits at button index 2.
        assertEquals(1f, core.getAxesState(9)[1], 0);

        core.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(1, core.getButtonsState(9)[2]);
        core.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(KeyEvent.KEYCODE_MENU, core.getCurrentKeyCode());
        // Three events give one AddDevice, so the pad is announced once. MENU becomes the current
        // key and sends SimulateOuyaMenu with a null argument.
        assertEquals(asList("Ouya.AddDevice(9)", "Ouya.SimulateOuyaMenu(null)"), unityHeard());
    }
}
