/*
 * Lists the configuration's FAQ titles in a plain ListView built in code. A tap navigates to the
 * faqDetail destination and passes the Parcelable Question under "question".
 */
package fr.torrolix.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.elements.NMFragment

/**
 * The FAQ questions of the configuration; a tap shows its answer.
 */
class FaqListFragment : NMFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val questions = App.getConfig(requireContext()).questions
        val list = ListView(requireContext())
        // The titles keep the order of questions, so a list position indexes questions directly.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, questions.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            NavHostFragment.findNavController(this).navigate(R.id.faqDetail, bundleOf("question" to questions[position]))
        }
        return list
    }
}
