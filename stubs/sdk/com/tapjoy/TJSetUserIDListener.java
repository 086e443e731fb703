// Stand-in for the Tapjoy SDK's TJSetUserIDListener (the SDK is not served by any registry):
// the two results Tapjoy.setUserID reports, on the main Looper.
package com.tapjoy;

public interface TJSetUserIDListener
{
    void onSetUserIDSuccess();

    void onSetUserIDFailure(int code, String message);
}
