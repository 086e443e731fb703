// Stand-in for the Audience Network SDK's AdError (the SDK is not served by any registry): the
// message an ad reports through onError.
package com.facebook.ads;

public class AdError
{
    private final String errorMessage;

    public AdError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
