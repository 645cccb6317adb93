/*
 * Holds an upload result as a nullable array of Long values under files.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class UploadResourceResponse {
    var files: Array<Long>? = null
}
