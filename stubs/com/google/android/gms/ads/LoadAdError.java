// Stand-in for the Mobile Ads SDK's load error; the stand-in ad never fails to load.
package com.google.android.gms.ads;

/**
 * No response info, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
