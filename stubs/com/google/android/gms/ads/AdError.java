// Stand-in for the Mobile Ads SDK's error of an ad that could not be shown.
package com.google.android.gms.ads;

/**
 * No code, message or domain, which the SDK's AdError carries.
 */
public class AdError {
}
