// Stand-in for the Facebook Audience Network SDK (stubs/): no ads are served here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
