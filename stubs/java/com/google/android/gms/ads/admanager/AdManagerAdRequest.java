// Stand-in for the ad request of the ads SDK, whose admanager package is not served here. It
// holds the content URL and the custom targeting; there is no ad server to send it to.
package com.google.android.gms.ads.admanager;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdManagerAdRequest {

    private final String contentUrl;
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Builder b) {
        contentUrl = b.contentUrl;
        customTargeting = new LinkedHashMap<>(b.customTargeting);
    }

    public static class Builder {
        private String contentUrl;
        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
