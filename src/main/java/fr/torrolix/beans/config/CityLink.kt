/*
 * Holds a city's display name and slug, both of them mutable.
 */
package fr.torrolix.beans.config

data class CityLink(
    var name: String,
    var slug: String
)
