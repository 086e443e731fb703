// Stand-in for the Tapjoy SDK's TJConnectListener (the SDK is not served by any registry):
// the two connect results Tapjoy.connect reports, on the main Looper.
package com.tapjoy;

public interface TJConnectListener
{
    void onConnectSuccess();

    void onConnectFailure(int code, String message);
}
