package fr.torrolix.beans.config

import org.json.JSONObject
import java.io.Serializable

/**
 * The ad display rules of the configuration; nothing in the app reads them yet.
 */
class DisplayRule() : Serializable {
    constructor(json: JSONObject) : this()
}
