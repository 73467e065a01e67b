/*
 * Drives the contact form: picking a service from its dialog, validating the fields, posting the
 * form, and handling the server's answers. Each test first opens the splash and waits for its
 * config request, then opens ContactUsActivity, optionally in subscriber mode. The form is posted
 * form-encoded to "contact". Either answer is shown through the app's NMDialog, which dialog waits
 * for.
 */
package fr.torrolix

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import fr.torrolix.contact.ContactUsActivity
import fr.torrolix.uiElements.NMEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ContactTest : AppTest() {

    private fun type(et: NMEditText, text: String) = (et.getChildAt(0) as EditText).setText(text)

    /**
     * The splash's config request is awaited before the contact screen is built.
     */
    private fun contact(isAbo: Boolean = false): ContactUsActivity {
        launch(SplashActivity::class.java)
        request("config")
        return launch(ContactUsActivity::class.java, Intent().putExtra("is_abo", isAbo))
    }

    /**
     * The default number has ten digits; a nine-digit one is used to trigger the phone error.
     */
    private fun fill(c: ContactUsActivity, tel: String = "0612345678") {
        type(c.etLastName, "Durand")
        type(c.etFirstName, "Ana")
        type(c.etEmail, "ana@exemple.fr")
        type(c.etTel, tel)
        c.etMessage.setText("Bonjour")
    }

    /**
     * The services list opens as an AlertDialog; the index picks an item, and 0 is "Rédaction",
     * sent as redaction.
     */
    private fun pickService(c: ContactUsActivity, index: Int) {
        c.tvServices.performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    @Test
    fun aValidFormReachesTheServerAndShowsSuccess() {
        routes["contact"] = json("""{"status": "ok"}""")
        val c = contact()
        pickService(c, 0)
        assertEquals("Rédaction", c.tvServices.text.toString())
        fill(c)
        c.tvSubmit.performClick()
        // Field order and encoding as sent, with title=newsdesk appended after the message.
        assertEquals(
            "service=redaction&lastname=Durand&firstname=Ana&mail=ana%40exemple.fr&telephone=0612345678&message=Bonjour&title=newsdesk",
            request("contact").body.readUtf8(),
        )
        val success = dialog(c)
        assertEquals("Nous vous répondrons dans les meilleurs délais.", shadowOf(success).message.toString())
        // Confirming the success dialog closes the screen.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { c.isFinishing }
    }

    @Test
    fun aServerErrorShowsTheErrorDialog() {
        routes["contact"] = json("""{"message": "Champ manquant : service"}""", 400)
        val c = contact()
        pickService(c, 2)
        fill(c)
        c.tvSubmit.performClick()
        // The server's own message is replaced by a generic one.
        assertEquals("Votre message n'a pas pu être envoyé. Réessayez plus tard.", shadowOf(dialog(c)).message.toString())
    }

    @Test
    fun invalidFieldsOrNoServiceBlockSending() {
        val c = contact()
        // An empty form gives both the missing-service dialog and all four field errors from one
        // click.
        c.tvSubmit.performClick()
        assertEquals("Veuillez choisir un service", shadowOf(dialog(c)).message.toString())
        for (et in listOf(c.etLastName, c.etFirstName, c.etEmail, c.etTel)) assertEquals(View.VISIBLE, et.getChildAt(1).visibility)
        pickService(c, 0)
        // A nine-digit number is rejected while the valid e-mail shows no error.
        fill(c, tel = "061234567")
        c.tvSubmit.performClick()
        assertEquals(View.VISIBLE, c.etTel.getChildAt(1).visibility)
        assertEquals(View.GONE, c.etEmail.getChildAt(1).visibility)
        // The single request counted is the splash's config request; the form itself sent nothing.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun subscriberModePreselectsWebAssistanceAndTheLinesDialAndMail() {
        val c = contact(isAbo = true)
        // is_abo preselects "assistance-web", hides the service picker and shows the subscriber
        // block.
        assertEquals("assistance-web", c.selectedService!!.value)
        assertEquals(View.GONE, c.tvServices.visibility)
        assertEquals(View.VISIBLE, c.clAbo.visibility)
        c.tvTel.performClick()
        // The phone line opens the dialer with a tel: URI and does not place a call.
        val dial = shadowOf(c).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:01 23 45 67 89", dial.dataString)
        c.tvEmail.performClick()
        val mail = shadowOf(c).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("contact@newsroom.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }
}
