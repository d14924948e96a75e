// Stand-in for the ad service's banner size (play-services-ads): just AdSize.BANNER.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
