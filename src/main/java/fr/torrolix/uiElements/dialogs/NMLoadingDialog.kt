/*
 * A DialogFragment whose whole view is a padded ProgressBar. getInstance turns off cancelling, so
 * the back button and outside taps leave it up and the caller has to dismiss it.
 */
package fr.torrolix.uiElements.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A spinner while a request runs.
 */
class NMLoadingDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(requireContext()).apply { setPadding(48, 48, 48, 48) }

    companion object {
        fun getInstance() = NMLoadingDialog().apply { isCancelable = false }
    }
}
