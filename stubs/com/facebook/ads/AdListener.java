// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not used here: no ad
// service is reached. The banner's callbacks, as ConvertedList implements them.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
