// Stand-in for the ad service's ad request (play-services-ads): an empty request and its Builder,
// just the members StickyCalcActivity calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
