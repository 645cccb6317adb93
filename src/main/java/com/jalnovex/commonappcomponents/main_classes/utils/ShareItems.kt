/*
 * Collects items to share and hands them out once: getAll returns everything gathered and empties
 * the store.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

object ShareItems {

    private var items = mutableListOf<Any>()

    fun add(items: List<Any>) {
        for (item in items) {
            this.items.add(item)
        }
    }

    fun getAll(): List<Any> {
        return mutableListOf<Any>().also {
            it.addAll(this.items)
            this.items = mutableListOf()
        }
    }
}
