/*
 * A contact service is a title/value pair, built from JSON or empty, and it is Serializable. Its
 * companion sends the contact form as a form-encoded POST to the "contact" endpoint and reports
 * the outcome through two callbacks.
 */
package fr.torrolix.beans.config

import android.content.Context
import fr.torrolix.helpers.UrlHelper
import java.io.IOException
import java.io.Serializable
import okhttp3.FormBody
import org.json.JSONObject

data class ContactService(
    var title: String,
    var value: String
): Serializable {
    constructor(): this("", "")
    /**
     * Both keys are required, and JSONObject.getString throws a JSONException if either one is
     * missing.
     */
    constructor(json: JSONObject):this(
            json.getString("title"),
            json.getString("value")
    )

    companion object {

        fun postContact(c: Context,
                        service: String,
                        lastName: String,
                        firstName: String,
                        email: String,
                        phone: String,
                        message: String,
                        onSuccess: () -> Unit,
                        onError: () -> Unit
        ) {
            // These names are the form keys the server receives, and title is always sent as
            // "newsdesk" whatever the caller passes.
            val body = FormBody.Builder()
                    .add("service", service)
                    .add("lastname", lastName)
                    .add("firstname", firstName)
                    .add("mail", email)
                    .add("telephone", phone)
                    .add("message", message)
                    .add("title", "newsdesk")
                    .build()

            UrlHelper.with(c).handlePostRequest("contact", body, object: UrlHelper.UrlHelperListener {
                // The response JSON is ignored, so any successful reply simply triggers onSuccess.
                override fun onSuccess(json: JSONObject) {

                    onSuccess()
                }

                // The code, message and exception are all dropped, so callers cannot tell one
                // failure from another.
                override fun onFailure(code: Int, message: String, e: IOException?) {
                    onError()
                }
            })

        }
    }

}
