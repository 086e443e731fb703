package com.lorbeza.nativeengine;

import com.lorbeza.engine.application.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: GameAudioManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.engine.application.GameAudioManager.class)
public class ShadowGameAudioManager {
    @Implementation
    protected static void onAudioFocusGained() {
        Engine.record("GameAudioManager", "onAudioFocusGained", new Object[] {});
    }
}
