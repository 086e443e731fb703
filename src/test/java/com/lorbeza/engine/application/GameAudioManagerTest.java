/*
 * Checks GameAudioManager's audio focus handling against Robolectric's audio service. It covers
 * requesting and releasing focus, reading the mute and other-music state, and telling the engine
 * of a regained focus only after a loss suffered while focus was held.
 */
package com.lorbeza.engine.application;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import com.lorbeza.nativeengine.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(GameTestRunner.class)
public class GameAudioManagerTest {
    AudioManager system;
    ShadowAudioManager audio;
    GameAudioManager manager = new GameAudioManager();

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        system = Robolectric.buildActivity(GameActivity.class).setup().get().getSystemService(AudioManager.class);
        audio = shadowOf(system);
    }

    void focusChange(int... changes) {
        // Each change goes to the listener of the most recent focus request, as the system would
        // call it.
        for (int change : changes) audio.getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    @Test
    public void focusAndRegainAfterLoss() throws Exception {
        assertTrue(manager.requestAudioFocus());
        audio.setIsMusicActive(true);
        system.setStreamVolume(STREAM_MUSIC, 0, 0);
        // Music marked active in the shadow plus a stream volume of 0 make both queries true.
        assertTrue(manager.isSystemMusicPlaying() && manager.isAudioMuted());
        // Told on the system's thread, the regain reaches the engine on the UI thread, once.
        Thread service = new Thread(() -> focusChange(AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS, AUDIOFOCUS_GAIN, AUDIOFOCUS_GAIN));
        service.start();
        service.join();
        // Immediately after join nothing has arrived, so the notice is not delivered on the
        // calling thread; await gives it up to 1000 ms.
        assertNull(Engine.last("onAudioFocusGained"));
        assertNotNull(Engine.await("onAudioFocusGained", 1000));
        assertEquals(1, Engine.calls("onAudioFocusGained").size());
        // Release succeeds and hands a focus listener back to the system to abandon.
        assertTrue(manager.releaseAudioFocus() && audio.getLastAbandonedAudioFocusListener() != null);
    }

    @Test
    public void onlyALossWhileFocusedIsRegained() {
        audio.setNextFocusRequestResponse(AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(manager.requestAudioFocus());
        system.setStreamVolume(STREAM_MUSIC, 5, 0);
        // Volume 5 is not muted, and no other music was marked active.
        assertFalse(manager.isAudioMuted() || manager.isSystemMusicPlaying());
        // These losses arrive while no focus is held, since the request failed.
        focusChange(AUDIOFOCUS_LOSS, AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS);
        manager.requestAudioFocus(); // a new request ends the suspension
        focusChange(AUDIOFOCUS_GAIN);
        // The gain after the new request follows no loss suffered while focused, so the engine is
        // never told.
        assertNull(Engine.last("onAudioFocusGained"));
    }
}
