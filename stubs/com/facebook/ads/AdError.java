/* Stand-in for the ad service's AdError type: ad services are not part of this build. */
package com.facebook.ads;

public class AdError {
}
