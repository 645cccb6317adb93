// Stand-in for aditya's file browser library: the selection modes the chooser's
// "SELECTION_MODE" extra takes (by ordinal).
package com.aditya.filebrowser

object Constants {
    enum class SELECTION_MODES {
        SINGLE_SELECTION, MULTIPLE_SELECTION
    }
}
