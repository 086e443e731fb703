package com.lorbeza.nativeengine;

import com.lorbeza.framework.helpshift.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: AndroidHelpshiftDelegate's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.helpshift.AndroidHelpshiftDelegate.class)
public class ShadowAndroidHelpshiftDelegate {
    @Implementation
    protected void onHelpshiftSessionStarted() {
        Engine.record("AndroidHelpshiftDelegate", "onHelpshiftSessionStarted", new Object[] {});
    }

    @Implementation
    protected void onHelpshiftSessionEnded() {
        Engine.record("AndroidHelpshiftDelegate", "onHelpshiftSessionEnded", new Object[] {});
    }

    @Implementation
    protected void onHelpshiftConversationStarted(String message) {
        Engine.record("AndroidHelpshiftDelegate", "onHelpshiftConversationStarted", new Object[] { message });
    }

    @Implementation
    protected void onHelpshiftConversationReplied(String message) {
        Engine.record("AndroidHelpshiftDelegate", "onHelpshiftConversationReplied", new Object[] { message });
    }

    @Implementation
    protected void onHelpshiftConversationEnded() {
        Engine.record("AndroidHelpshiftDelegate", "onHelpshiftConversationEnded", new Object[] {});
    }

    @Implementation
    protected void onGetNotificationCount(int notificationCount) {
        Engine.record("AndroidHelpshiftDelegate", "onGetNotificationCount", new Object[] { notificationCount });
    }
}
