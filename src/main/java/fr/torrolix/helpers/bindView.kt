/*
 * Kotlin property delegates that look up a view by id in an activity the first time the property
 * is read and keep it for later reads.
 */
package fr.torrolix.helpers

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view of the activity's layout, looked up on first use.
 */
@JvmName("bindActivityView")
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = bindView(this, id)

fun <V : View> bindView(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> =
    object : ReadOnlyProperty<Any?, V> {
        private var view: V? = null

        // The first read must come after setContentView so the id can be found. While no view has
        // been found, view stays null and each read searches again.
        override fun getValue(thisRef: Any?, property: KProperty<*>): V = view ?: activity.findViewById<V>(id).also { view = it }
    }
