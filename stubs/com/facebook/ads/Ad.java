// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not used here: no ad
// service is reached. Ad is what AdListener's callbacks name; the banner AdView is one.
package com.facebook.ads;

public interface Ad {
}
