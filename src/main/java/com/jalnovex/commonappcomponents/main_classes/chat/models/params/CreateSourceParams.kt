/*
 * Holds a source's type, name, description and an optional deadline time, which defaults to null.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class CreateSourceParams(var sourceType: String,
                         var name: String,
                         var description: String,
                         var deadlineTime: String? = null)
