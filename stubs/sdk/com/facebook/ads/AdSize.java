// Stand-in for the Audience Network SDK's AdSize (the SDK is not served by any registry): only the
// banner size the project uses, with its height in dp.
package com.facebook.ads;

public final class AdSize
{
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height)
    {
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }
}
