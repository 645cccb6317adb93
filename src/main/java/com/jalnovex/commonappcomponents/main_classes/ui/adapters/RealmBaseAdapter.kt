/*
 * Adapts a managed Realm ordered collection, either RealmResults or RealmList, to a list adapter
 * and keeps it refreshed by attaching a change listener that calls notifyDataSetChanged on every
 * Realm change. The constructor rejects unmanaged data and registers the listener. updateData
 * moves the listener from the old collection to the new one. removeListener detaches it. While the
 * data is null or invalid, getCount and getItem report an empty list.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import io.realm.OrderedRealmCollection
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmResults

abstract class RealmBaseAdapter<T : RealmModel>(data: OrderedRealmCollection<T>?) :
    BaseCountListenerAdapter() {

    /**
     * Holds either null or a managed collection. A deleted or closed collection stays non-null but
     * invalid, so code should check isDataValid before reading it.
     */
    protected var adapterData: OrderedRealmCollection<T>? = null

    /**
     * The change set is ignored and the whole list is redrawn. Two listener instances are needed
     * because RealmResults and RealmList take listeners of different generic types.
     */
    private val listener = OrderedRealmCollectionChangeListener<RealmResults<T>> { collection, changeSet ->
        notifyDataSetChanged()
    }

    private val listListener = OrderedRealmCollectionChangeListener<RealmList<T>> { collection, changeSet ->
        notifyDataSetChanged()
    }


    init {
        if (data != null) {
            // Null data is accepted and leaves the adapter empty. Unmanaged data throws here, so
            // the listener code below only ever sees managed collections.
            if (!data.isManaged) {
                throw IllegalStateException("Only use this adapter with managed list, for un-managed lists you can just use the BaseAdapter")
            }
        }
        adapterData = data

        val realmCollection = adapterData
        if (isDataValid) {
            addListener(realmCollection!!)
        }
    }

    /**
     * Detaches the listener from the current collection. It throws NullPointerException if
     * adapterData is null.
     */
    fun removeListener() {
        removeListener(adapterData!!)
    }

    private fun addListener(realmCollection: OrderedRealmCollection<T>) {
        if (realmCollection is RealmResults<T>) {
            realmCollection.addChangeListener(listener)
            return
        }
        if (realmCollection is RealmList<T>) {
            realmCollection.addChangeListener(listListener)
            return
        }
        throw IllegalArgumentException("RealmCollection not supported: " + realmCollection.javaClass)
    }

    private fun removeListener(realmCollection: OrderedRealmCollection<T>) {
        if (realmCollection is RealmResults<T>) {
            realmCollection.removeChangeListener(listener)
            return
        }
        if (realmCollection is RealmList<T>) {
            realmCollection.removeChangeListener(listListener)
            return
        }
        throw IllegalArgumentException("RealmCollection not supported: " + realmCollection.javaClass)
    }

    /**
     * Returns 0 instead of throwing while the data is null or invalid, so the list shows as empty.
     */
    override fun getCount(): Int {
        var count = 0
        if (isDataValid) {
            count = adapterData!!.size
        }
        return count
    }

    override fun getItem(position: Int): T? {
        var item: T? = null
        if (isDataValid) {
            item = adapterData!!.get(position)
        }
        return item
    }

    /**
     * The position doubles as the id, so ids are not stable when rows move. Subclasses may
     * override this.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Update the adapter Realm collection and refresh all the Views.
     */
    fun updateData(data: OrderedRealmCollection<T>?) {
        // The old listener is removed only if the old collection is still valid, and the new one
        // is added only if the new collection is valid. The refresh below runs even when data is
        // null.
        if (listener != null) {
            if (isDataValid) {
                removeListener(adapterData!!)
            }
            if (data != null && data.isValid) {
                addListener(data)
            }
        }
        this.adapterData = data
        notifyDataSetChanged()
    }

    private val isDataValid: Boolean
        get() {
            return adapterData != null && adapterData!!.isValid
        }
}
