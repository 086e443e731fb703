// Stand-in for the Tapjoy SDK's TJPlacement (the SDK is not served by any registry): a named
// placement that requests content and shows it, reporting to its TJPlacementListener.
//
// State: requestContent() posts to the main Looper. While Tapjoy is not connected, or with an
// empty name, it fails (onRequestFailure); otherwise onRequestSuccess,
// then, if the placement has content (every name has, unless setContentAvailable(name, false)),
// onContentReady with isContentReady() true. showContent() on ready content consumes it and calls
// onContentShow at once; without ready content it does nothing.
// Test hooks for the user's actions on the shown content: getShowing(), then
// simulateRewardRequest(..), simulatePurchaseRequest(..), and simulateDismiss() (onContentDismiss).
package com.tapjoy;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class TJPlacement
{
    private static final Set<String> namesWithoutContent = new HashSet<>();
    private static TJPlacement showing;

    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener)
    {
        this.name = name;
        this.listener = listener;
    }

    public String getName()
    {
        return name;
    }

    public boolean isContentAvailable()
    {
        return contentAvailable;
    }

    public boolean isContentReady()
    {
        return contentReady;
    }

    public void requestContent()
    {
        Tapjoy.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!Tapjoy.isConnected() || name == null || name.isEmpty())
                {
                    fail();
                    return;
                }
                contentAvailable = !namesWithoutContent.contains(name);
                if (listener != null)
                    listener.onRequestSuccess(TJPlacement.this);
                if (contentAvailable)
                {
                    contentReady = true;
                    if (listener != null)
                        listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public void showContent()
    {
        if (!contentReady)
            return;
        contentReady = false;
        contentAvailable = false;
        showing = this;
        if (listener != null)
            listener.onContentShow(this);
    }

    private void fail()
    {
        contentAvailable = false;
        contentReady = false;
        if (listener != null)
            listener.onRequestFailure(this, new TJError());
    }

    /* ---- stand-in hooks for tests ---- */

    /** Whether the service has content for the placement name; true for every name by default. */
    public static void setContentAvailable(String placementName, boolean available)
    {
        if (available)
            namesWithoutContent.remove(placementName);
        else
            namesWithoutContent.add(placementName);
    }

    /** The placement whose content is on screen, or null. */
    public static TJPlacement getShowing()
    {
        return showing;
    }

    /** The shown content grants a reward. */
    public void simulateRewardRequest(String itemId, int quantity)
    {
        checkShowing();
        if (listener != null)
            listener.onRewardRequest(this, new TJActionRequest() {}, itemId, quantity);
    }

    /** The user asks to buy the product the shown content promotes. */
    public void simulatePurchaseRequest(String productId)
    {
        checkShowing();
        if (listener != null)
            listener.onPurchaseRequest(this, new TJActionRequest() {}, productId);
    }

    /** The user closes the shown content. */
    public void simulateDismiss()
    {
        checkShowing();
        showing = null;
        if (listener != null)
            listener.onContentDismiss(this);
    }

    private void checkShowing()
    {
        if (showing != this)
            throw new IllegalStateException("Placement " + name + " is not showing");
    }

    static void clear()
    {
        namesWithoutContent.clear();
        showing = null;
    }
}
