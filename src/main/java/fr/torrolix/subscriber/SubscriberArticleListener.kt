package fr.torrolix.subscriber

import fr.torrolix.beans.subscribers.SubscriberEdition

/**
 * What the subscriber panel asks of its activity.
 */
interface SubscriberArticleListener {
    fun setEdition(edition: SubscriberEdition)

    fun onArticleSelected(index: Int)
}
