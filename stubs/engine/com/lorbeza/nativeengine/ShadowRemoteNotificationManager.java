package com.lorbeza.nativeengine;

import java.util.Map;
import com.lorbeza.framework.firebase.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: RemoteNotificationManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.firebase.RemoteNotificationManager.class)
public class ShadowRemoteNotificationManager {
    @Implementation
    protected void notifyMessageReceived(String source, Map<String, String> userInfo) {
        Engine.record("RemoteNotificationManager", "notifyMessageReceived", new Object[] { source, userInfo });
    }
}
