// Stand-in for the Tapjoy SDK's TJPrivacyPolicy (the SDK is not served by any registry).
// State: one instance from Tapjoy.getPrivacyPolicy(); each setter stores its value, readable
// through the matching getter (null until set). Tapjoy.resetStandIn() clears it in place.
package com.tapjoy;

public final class TJPrivacyPolicy
{
    private TJStatus userConsent;
    private TJStatus subjectToGDPR;
    private TJStatus belowConsentAge;
    private String usPrivacy;

    TJPrivacyPolicy() {}

    public void setUserConsent(TJStatus value)
    {
        userConsent = value;
    }

    public void setSubjectToGDPR(TJStatus value)
    {
        subjectToGDPR = value;
    }

    public void setBelowConsentAge(TJStatus value)
    {
        belowConsentAge = value;
    }

    public void setUSPrivacy(String value)
    {
        usPrivacy = value;
    }

    public TJStatus getUserConsent()
    {
        return userConsent;
    }

    public TJStatus getSubjectToGDPR()
    {
        return subjectToGDPR;
    }

    public TJStatus getBelowConsentAge()
    {
        return belowConsentAge;
    }

    public String getUSPrivacy()
    {
        return usPrivacy;
    }

    void clear()
    {
        userConsent = null;
        subjectToGDPR = null;
        belowConsentAge = null;
        usPrivacy = null;
    }
}
