/*
 * Its view is a single centred TextView built in code that shows the second entry of the tabs
 * array, the same title the subscriber summary screen uses. The array must hold at least two
 * entries.
 */
package fr.torrolix.tabsFragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import fr.torrolix.R

/**
 * The subscriber tab's page; its tab opens the subscriber screens.
 */
class EditionAbonnesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = resources.getStringArray(R.array.tabs)[1]
            gravity = Gravity.CENTER
        }
}
