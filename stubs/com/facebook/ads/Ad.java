/* Stand-in for the ad service's Ad type: ad services are not part of this build. */
package com.facebook.ads;

public interface Ad {
}
