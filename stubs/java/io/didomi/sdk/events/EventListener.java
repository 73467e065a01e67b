// Stand-in for the consent SDK's event listener (the SDK is not served here): every callback
// does nothing unless overridden.
package io.didomi.sdk.events;

public abstract class EventListener {
    public void hideNotice(HideNoticeEvent event) {
    }

    public void noticeClickMoreInfo(NoticeClickMoreInfoEvent event) {
    }

    public void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }

    public void preferencesClickViewVendors(PreferencesClickViewVendorsEvent event) {
    }

    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
    }

    public void preferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent event) {
    }

    public void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event) {
    }

    public void preferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent event) {
    }

    public void preferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent event) {
    }

    public void preferencesClickVendorAgree(PreferencesClickVendorAgreeEvent event) {
    }

    public void preferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent event) {
    }

    public void noticeClickAgree(NoticeClickAgreeEvent event) {
    }

    public void consentChanged(ConsentChangedEvent event) {
    }
}
