// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not used here: no ad
// service is reached. AdError is what AdView.loadAd() reports: no ad is served.
package com.facebook.ads;

public class AdError {
}
