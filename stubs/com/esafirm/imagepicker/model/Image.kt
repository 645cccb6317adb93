// Stand-in for esafirm's image picker library: a picked image (id, name, path on the device).
package com.esafirm.imagepicker.model

class Image(val id: Long, val name: String, val path: String)
