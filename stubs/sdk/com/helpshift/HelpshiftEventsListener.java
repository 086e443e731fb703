// Stand-in for the Helpshift SDK X HelpshiftEventsListener (the SDK is not served here): receives
// the events Helpshift reports, each as an event name with its data.
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {

    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
