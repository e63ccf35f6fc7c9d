// Stand-in for the Google Mobile Ads SDK, an ad service that is not served here: only what HomeFragment
// calls. It serves blank ads, answering each load later on the main looper, as the SDK does.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
