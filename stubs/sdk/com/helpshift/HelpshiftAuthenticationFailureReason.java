// Stand-in for the Helpshift SDK X HelpshiftAuthenticationFailureReason (the SDK is not served
// here): why the service rejected a logged-in user.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
}
