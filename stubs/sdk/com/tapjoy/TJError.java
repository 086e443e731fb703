// Stand-in for the Tapjoy SDK's TJError (the SDK is not served by any registry): what a failed
// placement request reports to TJPlacementListener.onRequestFailure. The project reads nothing
// from it, so it has no members here.
package com.tapjoy;

public final class TJError
{
    TJError() {}
}
