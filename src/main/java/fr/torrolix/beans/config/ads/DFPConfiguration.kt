/*
 * Holds ad-server settings read from JSON and turns them into Google Ad Manager requests and ad
 * unit paths. generateUnitId walks the config map's network_id and level1 to level4 keys to build
 * a slash-separated unit path. generateConfig and generateConfigV2 build the same custom-targeting
 * request from slot, article and filter data, differ only in their log tag, and pair it with a
 * path built from App.config.appID instead of the config map.
 */
package fr.torrolix.beans.config.ads

import android.util.Log
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fr.torrolix.beans.App
import fr.torrolix.beans.articles.Article
import fr.torrolix.beans.config.Config
import fr.torrolix.beans.config.DisplayRule
import fr.torrolix.helpers.JSONHelper
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class DFPConfiguration() : Serializable {
    /**
     * All steps share one try, so a JSONException leaves that field and every later one at its
     * default; getJSONObject throws when "config" is absent or not an object, which also skips
     * display_rules. Gson reads nested objects into Map instances and JSON numbers into Double.
     */
    constructor(json: JSONObject) : this() {
        try {
            enabled = JSONHelper.getBoolean(json, "enabled")

            config = Gson().fromJson(json.getJSONObject("config").toString(), object : TypeToken<HashMap<String?, Any?>?>() {}.type)

            if (JSONHelper.controlItem(json, "display_rules")) {
                displayRule = DisplayRule(json.getJSONObject("display_rules"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    var enabled: Boolean = false
    var config = HashMap<String, Any>()
    var displayRule = DisplayRule()

    /**
     * Starts from a fixed content URL and five base targeting keys, then layers filter values, the
     * order and article data, so later steps overwrite earlier ones. Example: filter "city" with
     * values [lyon, paris] sets GrNM_locale and GrNM_tag to "lyon,paris"; an article tagged with
     * slug foot then replaces GrNM_tag with "foot" and the content URL with its own url.
     */
    fun generateConfig(type: Config.AdSlotType, unit: Config.DFPAdUnit, article: Article?, order: Int?, filter: String?, values: List<String>?): Pair<AdManagerAdRequest, String> {
        val builder = AdManagerAdRequest.Builder()
        builder.setContentUrl("https://www.news-site.example/")

        var targetValues = mutableMapOf(Pair("targeting_version", "2"),
                                        Pair("new_app", "yes"),
                                        Pair("pos", type.toString()),
                                        Pair("version", "android-3.12.4"),
                                        Pair("is_subscriber", if (App.user != null && App.user.isSubscribed()) "1" else "0"))


        if(filter != null && values != null){
            if(filter == "thematic"){
                targetValues["GrNM_rubrique"] = values.joinToString (",")
            }else if(filter == "city"){
                targetValues["GrNM_locale"] = values.joinToString(",")
            }
            // GrNM_tag is set from the values for every filter, not only thematic or city; an
            // empty list leaves it unset.
            if(values.isNotEmpty()){
                targetValues["GrNM_tag"] = values.joinToString(",")
            }
        }

        if (order != null) targetValues["ban"] = order.toString()
        if (article != null) {
            targetValues["article_id"] = article.id.toString()
            builder.setContentUrl(article.url)
            if (article.tags.isNotEmpty()) targetValues["GrNM_tag"] = article.tags.joinToString(",") { pTag -> pTag.slug }
            if (article.cities.isNotEmpty()) targetValues["GrNM_locale"] = article.cities.joinToString(",")
            if (article.thematics.isNotEmpty()) targetValues["GrNM_rubrique"] = article.thematics.joinToString(",") { pThematic -> pThematic.slug }
       }



        for (entry in targetValues) {
            builder.addCustomTargeting(entry.key, entry.value)
        }

        // The unit's string form is appended right after appID with no separator.
        val unitId = "/YOUR_NETWORK_CODE/${App.config.appID}$unit"
        Log.d("DFP MAJ", targetValues.toString())
        Log.d("DFP MAJ", unitId)

        val request = builder.build()
        return Pair(request, unitId)
    }
    fun generateConfigV2(type: Config.AdSlotType, unit: Config.DFPAdUnit, article: Article?, order: Int?, filter: String?, values: List<String>?): Pair<AdManagerAdRequest, String> {
        val builder = AdManagerAdRequest.Builder()
        builder.setContentUrl("https://www.news-site.example/")

        var targetValues = mutableMapOf(Pair("targeting_version", "2"),
            Pair("new_app", "yes"),
            Pair("pos", type.toString()),
            Pair("version", "android-3.12.4"),
            Pair("is_subscriber", if (App.user != null && App.user.isSubscribed()) "1" else "0"))


        if(filter != null && values != null){
            if(filter == "thematic"){
                targetValues["GrNM_rubrique"] = values.joinToString (",")
            }else if(filter == "city"){
                targetValues["GrNM_locale"] = values.joinToString(",")
            }
            if(values.isNotEmpty()){
                targetValues["GrNM_tag"] = values.joinToString(",")
            }
        }

        if (order != null) targetValues["ban"] = order.toString()
        if (article != null) {
            targetValues["article_id"] = article.id.toString()
            builder.setContentUrl(article.url)
            if (article.tags.isNotEmpty()) targetValues["GrNM_tag"] = article.tags.joinToString(",") { pTag -> pTag.slug }
            if (article.cities.isNotEmpty()) targetValues["GrNM_locale"] = article.cities.joinToString(",")
            if (article.thematics.isNotEmpty()) targetValues["GrNM_rubrique"] = article.thematics.joinToString(",") { pThematic -> pThematic.slug }
        }



        for (entry in targetValues) {
            builder.addCustomTargeting(entry.key, entry.value)
        }

        val unitId = "/YOUR_NETWORK_CODE/${App.config.appID}$unit"
        Log.d("Ads", targetValues.toString())
        Log.d("Ads", unitId)

        val request = builder.build()
        return Pair(request, unitId)
    }


    /**
     * Each present level adds one segment: network_id 123, level1 a, level2 b and isTablet true
     * give "/123/a/b_tablette". filter picks the level3 screen, values pick a level4 entry under
     * it, the lowercase slotContext name picks the unit inside it, and slotType ends the path.
     */
    fun generateUnitId(slotType: Config.AdSlotType, slotContext: Config.AdSlotContext, filter: String,  values:  List<String>?, isTablet: Boolean):String {
        var unitId = if (config.containsKey("network_id")) "/${config["network_id"]}" else ""
        if (config.containsKey("level1")) unitId += "/${config["level1"]}"
        if (config.containsKey("level2")) unitId += "/" + config["level2"] + (if (isTablet) "_tablette" else "")
        var screenType: String? = ""
        if (config.containsKey("level3")) {
            val level3 = config["level3"] as MutableMap<String, Any>
            // A screen is chosen only when some level3 value equals filter exactly, else the
            // "default" value is used; without level3, screenType stays empty and a bare "/" is
            // appended.
            for (screen in level3.values) {
                val curr = screen as String
                if (curr == filter) {
                    screenType = curr
                }

            }
            if (screenType.isNullOrEmpty()) screenType = level3["default"] as String?
        }
        // Home in a DETAIL context maps to the home_articles segment instead of /home.
        unitId += if (screenType == "home" && slotContext == Config.AdSlotContext.DETAIL) "/home_articles" else "/" + screenType

        var level4Unit : String? =  ""
        // config must hold level4 with a nested level3 map; if either is missing or of another
        // type, the !! or the cast throws and no path is returned.
        val level4Screens = ((config["level4"] as Map<*, *>?)!!)["level3"] as Map<String, Any>
        for (screenKey in level4Screens.keys) {
            if (screenKey == screenType && level4Screens.containsKey(screenType)) {
                try {
                    val screenValues = level4Screens[screenType] as Map<String, Any>
                    if (values!=null){
                        for (valueKey in screenValues.keys) {
                            for(value in values){
                                if (valueKey == value) {
                                    // level4Unit leaves "" after the first match, so later matching
                                    // values append nothing. The break exits only the innermost
                                    // loop.
                                    if(level4Unit!=null && level4Unit.isEmpty()){
                                        // Example: values [lyon], screenValues lyon -> {detail:
                                        // lyon_art} and context DETAIL append "/lyon_art".
                                        val valueUnits = screenValues[valueKey] as Map<String, Any>
                                        level4Unit = valueUnits.get(slotContext.name.toLowerCase()) as String?
                                        unitId+= "/$level4Unit"
                                        break
                                    }
                                }
                            }
                        }
                    }

                    // The default entry is used only when no value matched; a null level4Unit from
                    // a matched entry without the context key also skips it.
                    if (level4Unit!=null && level4Unit.isEmpty()){
                        val defaultUnits = screenValues["default"] as Map<String, Any>
                        level4Unit = defaultUnits.get(slotContext.name.toLowerCase()) as String?
                        unitId+= "/$level4Unit"
                    }
                }catch (e : ClassCastException){
                    // entries of an unexpected shape are skipped
                }

            }
        }
        // Search pages get an extra divers_home segment after any screen and level4 segments,
        // before the slot type.
        if(filter == "search"){
            unitId += "/divers_home"
        }

        unitId += "/$slotType"

        Log.d("DFP Config", unitId)
        return unitId
    }
}
