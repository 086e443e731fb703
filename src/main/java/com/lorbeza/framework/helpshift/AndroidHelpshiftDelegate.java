/*
 * Translates Helpshift SDK event names into calls on native methods, passing the one payload value
 * each event carries from the event's map. Events not matched in the switch, and authentication
 * failures, are ignored. Message text goes through String.valueOf, so a missing key arrives as the
 * text "null".
 */
package com.lorbeza.framework.helpshift;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.util.Map;

public class AndroidHelpshiftDelegate implements HelpshiftEventsListener {

    public AndroidHelpshiftDelegate() {

    }

    @Override
    public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
    }

    @Override
    public void onEventOccurred(String event, Map<String, Object> configMap) {
        // Event names are matched exactly, with case significant.
        switch (event) {
            case "conversationStart":
                onHelpshiftConversationStarted(String.valueOf(configMap.get("message")));
                break;
            case "messageAdd":
                onHelpshiftConversationReplied(String.valueOf(configMap.get("body")));
                break;
            case "conversationEnd":
                onHelpshiftConversationEnded();
                break;
            case "helpshiftSessionStarted":
                onHelpshiftSessionStarted();
                break;
            case "helpshiftSessionEnded":
                onHelpshiftSessionEnded();
                break;
            case "receivedUnreadMessageCount":
                // The count is read as a boxed Integer and unboxed into the native method's int
                // parameter.
                onGetNotificationCount((Integer) configMap.get("count"));
                break;
        }
    }

    // native HelpshiftSDK manager callback method definitions
    public native void onHelpshiftSessionStarted();

    public native void onHelpshiftSessionEnded();

    public native void onHelpshiftConversationStarted(final String message);

    public native void onHelpshiftConversationReplied(final String message);

    public native void onHelpshiftConversationEnded();

    public native void onGetNotificationCount(final int notificationCount);
}
