// Stand-in for the Adjust SDK 4.x AdjustEvent (the SDK is not served by any registry): an event
// token plus the revenue, product id and purchase token the project sets, readable through getters
// (revenue and currency are null until setRevenue). Adjust.trackEvent records valid events.
package com.adjust.sdk;

public class AdjustEvent
{
    private final String eventToken;
    private Double revenue;
    private String currency;
    private String productId;
    private String purchaseToken;

    public AdjustEvent(String eventToken)
    {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency)
    {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public String getEventToken()
    {
        return eventToken;
    }

    public Double getRevenue()
    {
        return revenue;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    /** A non-empty token, and a currency whenever revenue is set. */
    public boolean isValid()
    {
        return eventToken != null && !eventToken.isEmpty()
                && (revenue == null || (currency != null && !currency.isEmpty()));
    }
}
