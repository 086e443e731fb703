// Stand-in for the Tapjoy SDK's TJError (the SDK is not served by any registry): the code and
// message a failed placement request reports to TJPlacementListener.onRequestFailure.
package com.tapjoy;

public final class TJError
{
    public final int code;
    public final String message;

    public TJError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
