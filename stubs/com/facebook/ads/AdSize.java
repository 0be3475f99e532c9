// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not used here: no ad
// service is reached. The banner size ConvertedList asks for, with its height in dp.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
