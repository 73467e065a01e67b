/*
 * Receives Didomi consent SDK events and reacts to only two of them: agreeing to all purposes from
 * the preferences screen and saving choices there. Both call MainActivity.handleSinglespot, and
 * every other callback is a no-op.
 */
package fr.torrolix

import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent
import io.didomi.sdk.events.ShowNoticeEvent

/**
 * Keeps a reference to the activity so the two handled events can reach it.
 */
internal class DidomiConsentListener(private val activity: MainActivity) : EventListener() {
    override fun hideNotice(event: HideNoticeEvent?) {
        // nothing
    }

    override fun noticeClickMoreInfo(event: NoticeClickMoreInfoEvent?) {
        // nothing
    }

    override fun preferencesClickDisagreeToAll(event: PreferencesClickDisagreeToAllEvent?) {
        // nothing
    }

    override fun showNotice(event: ShowNoticeEvent?) {
        // nothing
    }

    override fun preferencesClickViewVendors(event: PreferencesClickViewVendorsEvent?) {
        // nothing
    }

    /**
     * Agreeing to everything on the preferences screen triggers handleSinglespot.
     */
    override fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent?) {
        activity.handleSinglespot()
    }

    override fun preferencesClickVendorSaveChoices(event: PreferencesClickVendorSaveChoicesEvent?) {
        // nothing
    }

    /**
     * Saving choices triggers handleSinglespot whatever those choices were. The event itself isn't
     * read, so handleSinglespot receives nothing about what was chosen.
     */
    override fun preferencesClickSaveChoices(event: PreferencesClickSaveChoicesEvent?) {
        activity.handleSinglespot()
    }

    override fun preferencesClickPurposeDisagree(event: PreferencesClickPurposeDisagreeEvent) {
        // nothing
    }

    override fun preferencesClickPurposeAgree(event: PreferencesClickPurposeAgreeEvent) {
        // nothing
    }

    override fun preferencesClickVendorAgree(event: PreferencesClickVendorAgreeEvent) {
        // nothing
    }

    override fun preferencesClickVendorDisagree(event: PreferencesClickVendorDisagreeEvent) {
        // nothing
    }

    /**
     * Agreeing straight from the notice does not call handleSinglespot. Only the two
     * preference-screen actions above do.
     */
    override fun noticeClickAgree(event: NoticeClickAgreeEvent?) {
        // nothing
    }

    /**
     * consentChanged is ignored as well. A consent change made any other way than those two
     * preference clicks doesn't reach the activity through this listener.
     */
    override fun consentChanged(event: ConsentChangedEvent?) {
        // nothing
    }
}
