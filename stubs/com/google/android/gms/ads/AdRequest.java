// Stand-in for the Google Mobile Ads SDK, an ad service that is not served here: only what HomeFragment
// calls. It serves blank ads, answering each load later on the main looper, as the SDK does.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
