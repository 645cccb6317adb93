package com.jalnovex.commonappcomponents.main_classes.events

/**
 * Posted by UploadManager when an upload ends: fileId is the server's id of the stored file, or -1
 * when the answer held none.
 */
class UploadCompleteEvent(uploadId: String, val fileId: Long) : LoadEvent(uploadId, 100, LoadEvent.State.COMPLETED)
