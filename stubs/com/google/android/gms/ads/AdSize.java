// Stand-in for Google Mobile Ads' AdSize (an ad SDK's class): the size an ad view gives a fixed-size banner's WebView as its tag.
package com.google.android.gms.ads;

public final class AdSize {
}
