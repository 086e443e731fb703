/*
 * Checks that VibrationController vibrates for the requested duration when the device has a
 * vibrator, and that its cancel reaches the vibrator only in that case.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.VibratorManager;
import com.lorbeza.nativeengine.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(GameTestRunner.class)
public class VibrationControllerTest {
    /**
     * Runs one vibrate-then-cancel round with or without a vibrator and returns the shadow
     * vibrator for the caller's cancel check.
     */
    static ShadowVibrator vibrate(boolean hasVibrator) throws Exception {
        Engine.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator());
        vibrator.setHasVibrator(hasVibrator);
        VibrationController controller = new VibrationController(42L);
        controller.vibrate(250);
        // With a vibrator it must be vibrating for exactly 250 ms; without one, vibrating and that
        // duration are never both true.
        assertEquals(hasVibrator, vibrator.isVibrating() && vibrator.getMilliseconds() == 250);
        controller.cancel();
        return vibrator;
    }

    @Test
    public void vibratesAndCancels() throws Exception {
        assertTrue(vibrate(true).isCancelled());
    }

    @Test
    public void nothingWithoutAVibrator() throws Exception {
        // Without a vibrator the cancel is not passed on either.
        assertFalse(vibrate(false).isCancelled());
    }
}
