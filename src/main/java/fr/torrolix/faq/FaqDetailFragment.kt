/*
 * Shows one FAQ question, passed as a Parcelable argument and rendered as HTML in a WebView that
 * is the fragment's root view.
 */
package fr.torrolix.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import fr.torrolix.R
import fr.torrolix.beans.faq.Question
import fr.torrolix.elements.NMFragment

class FaqDetailFragment : NMFragment() {
    /**
     * Read once on first access; a missing "question" argument throws.
     */
    val question by lazy { requireArguments().getParcelable<Question>("question")!! }
    /**
     * The cast requires fragment_faq_detail to have a WebView as its root.
     */
    val wv: WebView
        get() = view as WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_faq_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wv.loadDataWithBaseURL("http://localhost", question.asHtml(requireContext()), "text/HTML; charset=UTF-8", "UTF-8", null)
    }
}
