/*
 * A DialogFragment whose title and message are each either a string resource id or a CharSequence,
 * held as Any. Every showDialog overload funnels into show, which fills the private fields and
 * shows the dialog under the tag NMDialog. onCreateDialog builds an AlertDialog from those fields
 * and adds each button, and the icon, only when its id is set. Button taps call the listener,
 * which may be null.
 */
package fr.torrolix.uiElements.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with up to two buttons. A resource id of -1 means none.
 */
class NMDialog : DialogFragment() {

    interface NMDialogListener {
        fun onPositive()

        fun onNegative()
    }

    private var title: Any = -1
    private var message: Any = -1
    private var positive = -1
    private var negative = -1
    private var icon = -1
    private var listener: NMDialogListener? = null

    /**
     * An Int is looked up with getString unless it is -1, which gives null and so no title or
     * message. A CharSequence is returned as it is, and any other type fails the cast.
     */
    private fun text(value: Any): CharSequence? = if (value is Int) (if (value == -1) null else getString(value)) else value as CharSequence

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext()).setTitle(text(title)).setMessage(text(message))
        if (icon != -1) builder.setIcon(icon)
        if (positive != -1) builder.setPositiveButton(positive) { _, _ -> listener?.onPositive() }
        if (negative != -1) builder.setNegativeButton(negative) { _, _ -> listener?.onNegative() }
        return builder.create()
    }

    companion object {
        fun showDialog(fm: FragmentManager, title: Int, msg: Int, positive: Int, negative: Int, listener: NMDialogListener?) =
            show(fm, title, msg, positive, negative, -1, listener)

        fun showDialog(fm: FragmentManager, title: String, msg: String, positive: Int, negative: Int, listener: NMDialogListener?) =
            show(fm, title, msg, positive, negative, -1, listener)

        fun showDialog(fm: FragmentManager, title: Int, msg: String, positive: Int, negative: Int, icon: Int, listener: NMDialogListener?) =
            show(fm, title, msg, positive, negative, icon, listener)

        private fun show(fm: FragmentManager, title: Any, msg: Any, positive: Int, negative: Int, icon: Int, listener: NMDialogListener?) {
            val dialog = NMDialog()
            dialog.title = title
            dialog.message = msg
            dialog.positive = positive
            dialog.negative = negative
            dialog.icon = icon
            dialog.listener = listener
            // show commits a fragment transaction on fm, so the dialog appears when that
            // transaction runs, not during this call.
            dialog.show(fm, "NMDialog")
        }
    }
}
