// Stand-in for the Tapjoy SDK's TJPlacementListener (the SDK is not served by any registry):
// the placement callbacks the project implements. TJPlacement says when each one is called.
package com.tapjoy;

public interface TJPlacementListener
{
    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);

    void onClick(TJPlacement placement);
}
