/*
 * A dialog listing the configuration's contact services by title. Tapping one passes the service
 * at the same index to onSelected, and the AlertDialog closes itself. The callback is held from
 * the constructor.
 */
package fr.torrolix.contact

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.config.ContactService

/**
 * Lists the contact services of the configuration; a tap hands the service back and closes.
 */
class ContactServicesSheet(private val onSelected: (ContactService) -> Unit) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val services = App.getConfig(requireContext()).contactServices
        // The titles are mapped from services in order, so the tapped index indexes services
        // directly.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.contact_us_services)
            .setItems(services.map { it.title }.toTypedArray()) { _, which -> onSelected(services[which]) }
            .create()
    }
}
