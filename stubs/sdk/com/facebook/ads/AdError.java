// Stand-in for the Audience Network SDK's AdError (the SDK is not served by any registry): the code
// and message an ad reports through onError. The codes are this stand-in's own.
package com.facebook.ads;

public class AdError
{
    /** AudienceNetworkAds.initialize was not called before the load. */
    public static final int NOT_INITIALIZED_ERROR_CODE = 1;
    /** The ad was built with a null or empty placement id. */
    public static final int INVALID_PLACEMENT_ERROR_CODE = 2;
    /** show() was called on an ad with no loaded content. */
    public static final int SHOW_BEFORE_LOAD_ERROR_CODE = 3;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
