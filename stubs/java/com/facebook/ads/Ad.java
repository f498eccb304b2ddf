/* Stand-in for the Facebook Audience Network SDK's Ad (not served): the ad handed to listeners. */
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad.
 */
public interface Ad {
}
