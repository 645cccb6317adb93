/*
 * Marks a load as COMPLETED at the given percent and carries the resulting file.
 */
package com.jalnovex.commonappcomponents.main_classes.events

import java.io.File

class DownloadCompleteEvent(uploadId: String, currentPercent: Int,
                            val file: File) : LoadEvent(uploadId, currentPercent, LoadEvent.State.COMPLETED)
