/*
 * Progress event for a load, identified by id, with percent and state.
 */
package com.jalnovex.commonappcomponents.main_classes.events

open class LoadEvent(val id: String) {

    var currentPercent: Int = 0
        private set

    var state: State? = null
        private set

    /**
     * The id-only constructor leaves percent at 0 and state null.
     */
    constructor(id: String, currentPercent: Int, state: State?) : this(id) {
        this.currentPercent = currentPercent
        this.state = state
    }

    enum class State {
        IN_PROGRESS, COMPLETED
    }

}
