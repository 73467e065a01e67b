// Stand-in for the consent SDK's event of the same name (the SDK is not served here).
package io.didomi.sdk.events;

public class PreferencesClickVendorAgreeEvent {
}
