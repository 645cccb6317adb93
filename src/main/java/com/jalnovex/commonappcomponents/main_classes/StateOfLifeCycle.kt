/*
 * Lists the lifecycle phases a component can be in, plus NONE.
 */
package com.jalnovex.commonappcomponents.main_classes

enum class StateOfLifeCycle {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY, NONE
}
