// Stand-in for the Facebook Audience Network SDK (stubs/): no ads are served here.
package com.facebook.ads;

/** An ad unit, as handed to an {@link AdListener}. */
public interface Ad {
}
