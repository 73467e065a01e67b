/*
 * Behaves the same as DrawerMenuLinkDialogListener, here for nested drawer links. Confirming
 * reports the tap under "menu" with the link's slug and opens its href. Cancelling does nothing.
 */
package fr.torrolix

import fr.torrolix.beans.config.ExternalLink
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.Helper
import fr.torrolix.uiElements.dialogs.NMDialog

internal class DrawerMenuNestedLinkDialogListener(private val activity: MainActivity, private val link: ExternalLink) : NMDialog.NMDialogListener {
    override fun onPositive() {
        AnalyticsReporter.reportAction(activity, AnalyticsReporter.TAPBUTTON, "menu", link.slug)
        // The report happens before leaving for the URL, so the tap is counted even if opening
        // fails.
        Helper.openURL(activity, link.href)
    }

    override fun onNegative() {
        // nothing
    }

}
