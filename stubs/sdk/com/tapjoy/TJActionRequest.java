// Stand-in for the Tapjoy SDK's TJActionRequest (the SDK is not served by any registry): the
// request handed with onRewardRequest/onPurchaseRequest. The project only passes it along, so it
// has no members here.
package com.tapjoy;

public interface TJActionRequest
{
}
