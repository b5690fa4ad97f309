/*
 * Launches FFightActivity once and prints what a few of its calls return, as a walkthrough. It has
 * no assertions, so it fails only on an exception. The portal is stopped in finally, which
 * releases port 80 for FFightActivityTest, which binds it too.
 */
package com.dradavex.ffight;

import example.studio.PurchasePortal;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric is the Android host, and this plays the game's Unity scripts.
 * Run: mvn -q test -Dtest=FFightExample
 */
@RunWith(RobolectricTestRunner.class)
public class FFightExample {
    @Test
    public void run() throws Exception {
        // Echoes every Android log line to the console, so the launched activity's calls can be
        // followed.
        ShadowLog.stream = System.out;
        PurchasePortal portal = new PurchasePortal(80);
        try {
            Robolectric.buildActivity(FFightActivity.class).setup();
            FFightActivity activity = FFightActivity.GetInstance();
            System.out.println("GetInstance() -> " + activity);
            activity.setHandlersName("InputManager", "UpdateDevices", "DropPlayers");
            System.out.println("setHandlersName(...) -> GetDevicesIds() = " + Arrays.toString(activity.GetDevicesIds()));
            activity.startFlurrySession("EXAMPLE_FLURRY_KEY");
            System.out.println("startFlurrySession(...) done");
        } finally {
            portal.stop();
        }
    }
}
