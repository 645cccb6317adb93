/*
 * Adds a source type to a source ID; the inherited fromJson reads only sourceID.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

open class SourceIdSourceTypeParams(
    sourceID: Long,
    var sourceType: String
) : SourceIdParams(sourceID)
