// Stand-in for the Adjust SDK 4.x LogLevel (the SDK is not served by any registry): only the
// level the project sets. AdjustConfig.getLogLevel() reads null while the SDK default applies.
package com.adjust.sdk;

public enum LogLevel
{
    VERBOSE
}
