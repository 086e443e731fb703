// Stand-in for the Audience Network SDK's com.facebook.ads.Ad (the SDK is not served by any
// registry): what every ad type shares and listeners receive; the project compares ads by identity.
package com.facebook.ads;

public interface Ad
{
}
