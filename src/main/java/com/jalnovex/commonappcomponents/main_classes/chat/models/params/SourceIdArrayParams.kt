/*
 * Wraps several source IDs and, unlike SourceIdParams, has no JSON decoding.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class SourceIdArrayParams (var sourceID: Array<Long>)
