/*
 * Stores the icon and details URL read from JSON and fetches the details content into
 * App.lrrWebViewContent before signalling the caller.
 */
package fr.torrolix.beans.config.ads

import android.content.Context
import android.util.Log
import fr.torrolix.beans.App
import fr.torrolix.helpers.Client
import fr.torrolix.helpers.JSONHelper
import fr.torrolix.helpers.UrlHelper
import java.io.IOException
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class LRRConfiguration() : Serializable {
    var icon = ""
    var detailsUrl = ""

    /**
     * A JSONException on icon leaves detailsUrl empty, which makes loadContent skip the request.
     */
    constructor(json: JSONObject) : this() {
        try {
            icon = JSONHelper.getString(json, "icon")
            detailsUrl = JSONHelper.getString(json, "details_webview")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * onLoaded runs once on every path: at once when there is no URL, and after the request on
     * success or failure, so callers can wait on it; a failure or null body keeps the previous
     * content.
     */
    fun loadContent(context: Context, onLoaded: () -> Unit) {
        if (detailsUrl.isEmpty()) {
            onLoaded()
            return
        }
        UrlHelper.with(context).handleURLGetRequest(detailsUrl, object : Client.ClientCallback {
            override fun onSuccess(json: String?) {
                if (json != null) App.lrrWebViewContent = json
                onLoaded()
            }

            override fun onFailure(code: Int, message: String?, e: IOException?) {
                Log.d("LRR", "Fail $code $message $e")
                onLoaded()
            }

        })

    }
}
