package com.lorbeza.nativeengine;

import com.lorbeza.engine.application.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: VideoPlayer's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.engine.application.VideoPlayer.class)
public class ShadowVideoPlayer {
    @Implementation
    protected static void onCompletion(long nativePtr) {
        Engine.record("VideoPlayer", "onCompletion", new Object[] { nativePtr });
    }
}
