// Stand-in for the consent SDK's event of the same name (the SDK is not served here).
package io.didomi.sdk.events;

public class PreferencesClickVendorAgreeEvent {
    private final String vendorId;

    public PreferencesClickVendorAgreeEvent(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }
}
