/*
 * A contact form screen that collects a name, email, phone number, message and service choice, and
 * posts them through ContactService. It opens with a bottom-to-top animation and closes with the
 * reverse one. When launched with the abo flag, onCreate preselects a service, hides the service
 * picker and shows a disclaimer block instead. Tapping submit runs validate, which clears old
 * errors, checks each field and the chosen service, and calls sendContact only when nothing
 * failed. sendContact shows a loader until one of its two callbacks dismisses it and shows a
 * result dialog.
 */
package fr.torrolix.contact

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.config.ContactService
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.bindView
import fr.torrolix.uiElements.NMEditText
import fr.torrolix.uiElements.dialogs.NMDialog
import fr.torrolix.uiElements.dialogs.NMLoadingDialog

class ContactUsActivity : NMActivity() {

    companion object {

        private const val IS_ABO_KEY = "is_abo"
        /**
         * The flag travels as an intent extra that onCreate reads back; overridePendingTransition
         * comes after startActivity so the animation applies to this launch.
         */
        fun start(c: Activity, isAbo: Boolean = false) {
            val intent = Intent(c, ContactUsActivity::class.java)
            intent.putExtra(IS_ABO_KEY, isAbo)
            c.startActivity(intent)
            //Bottom to up transition switching
            c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        }
    }

    val ivClose: ImageView by bindView(R.id.ivClose)

    val tvToolbarTitle: TextView by bindView(R.id.tvToolbarTitle)
    val tvTitle: TextView by bindView(R.id.tvTitle)

    val tvServices: TextView by bindView(R.id.tvServices)

    val tvAboDisclaimer: TextView by bindView(R.id.tvAboDisclaimer)
    val clAbo: ConstraintLayout by bindView(R.id.clAbo)

    val etLastName: NMEditText by bindView(R.id.etLastName)
    val etFirstName: NMEditText by bindView(R.id.etFirstName)
    val etEmail: NMEditText by bindView(R.id.etEmail)
    val etTel: NMEditText by bindView(R.id.etTel)
    val tvMessageError: TextView by bindView(R.id.tvMessageError)
    val etMessage: AppCompatEditText by bindView(R.id.etMessage)

    val tvSubmit: TextView by bindView(R.id.tvSubmit)

    val tvTel: TextView by bindView(R.id.tvTel)
    val tvEmail: TextView by bindView(R.id.tvEmail)

    var isAbo = false

    /**
     * Each assignment also refreshes tvServices: a service shows its title, and null falls back to
     * the generic services label.
     */
    var selectedService: ContactService? = null
        set(value) {
            field = value
            val title = value?.title ?: getString(R.string.contact_us_services)
            tvServices.text = title
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // A launch without the extra reads as false, so the normal form is shown.
        isAbo = intent.getBooleanExtra(IS_ABO_KEY, false)

        ivClose.setOnClickListener { onBackPressed() }
        tvSubmit.setOnClickListener { validate() }
        tvServices.setOnClickListener {
            // The sheet's callback assigns through the selectedService setter, so the label
            // updates as soon as a service is picked.
            ContactServicesSheet({
                selectedService = it
            }).show(supportFragmentManager, ContactServicesSheet::class.java.canonicalName)
        }

        tvTel.text = "01 23 45 67 89"
        tvEmail.text = "contact@newsroom.example"
        // The text is trimmed before dialing, so surrounding spaces never reach the dialer.
        tvTel.setOnClickListener { Helper.dialPhoneNumber(this, tvTel.text.trim().toString()) }
        tvEmail.setOnClickListener { Helper.composeEmail(this, arrayOf(tvEmail.text.toString())) }

        if (isAbo) {
            Log.d("Contact", App.getConfig(this).contactServices.toString())
            // Picks the first configured service whose value contains the given substring; if none
            // matches, selectedService stays null and validate will stop at the service dialog.
            selectedService =
                App.getConfig(this).contactServices.firstOrNull { it.value.contains("assistance-web") }

            tvToolbarTitle.setText(R.string.contact_mm_vm_title)
            tvTitle.setText(R.string.contact_mm_vm_subtitle)
            tvAboDisclaimer.visibility = View.VISIBLE
            clAbo.visibility = View.VISIBLE
            tvServices.visibility = View.GONE
            // tvServices is GONE in this mode, so the last name field is re-anchored below the
            // disclaimer.
            val lp = etLastName.layoutParams as ConstraintLayout.LayoutParams
            lp.topToBottom = R.id.tvAboDisclaimer
            etLastName.layoutParams = lp
        }

    }

    /**
     * Errors are cleared first so a field fixed since the last attempt no longer shows its old
     * error; every failing check increments errors rather than returning, so all field errors
     * appear at once.
     */
    fun validate() {
        etLastName.hideError()
        etFirstName.hideError()
        etEmail.hideError()
        etTel.hideError()
        hideMessageError()
        var errors = 0
        if (!nameValid(etLastName)) {
            etLastName.showError(R.string.create_account_names_error)
            errors++
        }
        if (!nameValid(etFirstName)) {
            etFirstName.showError(R.string.create_account_names_error)
            errors++
        }
        if (!Helper.checkEmail(etEmail.text)) {
            etEmail.showError(R.string.user_login_email_error)
            errors++
        }
        // The raw text length is compared, so spaces count: "01 23 45 6" has 10 characters and
        // passes.
        if (etTel.text.length < 10) {
            etTel.showError(R.string.contact_us_tel_error)
            errors++
        }
        if (etMessage.text == null || etMessage.text!!.isEmpty()) {
            showMessageError()
            errors++
        }

        // This check runs after the field checks, so field errors stay visible under the dialog,
        // and it returns before any send.
        if (selectedService == null) {
            NMDialog.showDialog(
                supportFragmentManager,
                -1,
                R.string.contact_us_service_error,
                R.string.ok,
                -1,
                null
            )
            return
        }
        if (errors == 0) {
            sendContact()
        }
    }

    /**
     * Only called from validate after selectedService and the message were checked, which the !!
     * below depend on.
     */
    fun sendContact() {
        hideKeyboard()
        val loader = NMLoadingDialog.getInstance()
        loader.show(supportFragmentManager, null)
        ContactService.postContact(
            this,
            selectedService!!.value,
            etLastName.text,
            etFirstName.text,
            etEmail.text,
            etTel.text,
            etMessage.text!!.toString(),
            {
                // Both callbacks dismiss the loader before showing their dialog, so it never stays
                // over the result.
                loader.dismiss()
                NMDialog.showDialog(
                    supportFragmentManager,
                    R.string.contact_us_send_success_title,
                    R.string.contact_us_send_success_message,
                    R.string.ok,
                    -1,
                    object : NMDialog.NMDialogListener {
                        override fun onNegative() {}
                        // Confirming the success dialog closes the screen with the top-to-bottom
                        // animation.
                        override fun onPositive() {
                            onBackPressed()
                        }

                    })
            },
            {
                loader.dismiss()
                NMDialog.showDialog(
                    supportFragmentManager,
                    -1,
                    R.string.contact_us_send_error,
                    R.string.ok,
                    -1,
                    null
                )
            })
    }

    /**
     * Strictly more than two characters: "Li" fails, "Lea" passes.
     */
    fun nameValid(et: NMEditText) = et.text.length > 2

    fun hideMessageError() {
        // A white SRC_ATOP filter replaces the error tint set by showMessageError.
        etMessage.background.setColorFilter(0xFFFFFFFF.toInt(), PorterDuff.Mode.SRC_ATOP)
        // Only the alpha fades; the error text stays set and reappears when showMessageError fades
        // it back in.
        tvMessageError.animate().alpha(0f).setDuration(300).start()
    }

    fun showMessageError() {
        tvMessageError.setText(R.string.contact_us_message_error)
        tvMessageError.animate().alpha(1f).setDuration(300).start()
        etMessage.background.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.error_color
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        //Top to bottom transition switching
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
    }

}
