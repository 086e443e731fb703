// Stand-in for the Audience Network SDK's RewardData (the SDK is not served by any registry): the
// user id and currency a rewarded video's server-side validation is made with.
package com.facebook.ads;

public class RewardData
{
    private final String userID;
    private final String currency;

    public RewardData(String userID, String currency)
    {
        this.userID = userID;
        this.currency = currency;
    }

    public String getUserID()
    {
        return userID;
    }

    public String getCurrency()
    {
        return currency;
    }
}
