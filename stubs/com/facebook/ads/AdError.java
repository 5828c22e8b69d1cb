// Stand-in for the Facebook Audience Network SDK (stubs/): no ads are served here.
package com.facebook.ads;

/** Why no ad came. */
public class AdError {
}
