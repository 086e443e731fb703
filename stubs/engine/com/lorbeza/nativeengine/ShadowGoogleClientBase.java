package com.lorbeza.nativeengine;

import com.lorbeza.framework.googleplayservices.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: GoogleClientBase's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.googleplayservices.GoogleClientBase.class)
public class ShadowGoogleClientBase {
    @Implementation
    protected void onAuthentificationComplete(boolean _success, String _playerId, String _serverAuthCode) {
        Engine.record("GoogleClientBase", "onAuthentificationComplete", new Object[] { _success, _playerId, _serverAuthCode });
    }
}
