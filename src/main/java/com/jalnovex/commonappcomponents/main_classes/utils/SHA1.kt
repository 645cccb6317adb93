package com.jalnovex.commonappcomponents.main_classes.utils

import java.security.MessageDigest

object SHA1 {

    /** The lowercase hex SHA-1 of the string's UTF-8 bytes, as the API takes passwords. */
    @JvmStatic
    fun sha1(text: String?): String {
        val digest = MessageDigest.getInstance("SHA-1").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
