// Stand-in for aditya's file browser library: the event names its permissions screen posts to
// the EventBus when it starts and stops (the stand-in chooser needs no permission screen).
package com.aditya.filebrowser.utils

object Permissions {
    const val FILE_PICKER_PERMISSIONS_ACTIVITY_START = "file_picker_permissions_activity_start"
    const val FILE_PICKER_PERMISSIONS_ACTIVITY_STOP = "file_picker_permissions_activity_stop"
}
