package com.jalnovex.commonappcomponents.main_classes.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256/CBC/PKCS5 for the login links and QR codes: the data is Base64 of a 16-byte IV followed by
 * the cipher text; the key is the SHA-256 of the shared key string (Constants.configDecrKey).
 */
object AES {
    /**
     * The plain text, or null when the data is not Base64, too short or does not decrypt with key.
     */
    fun decrypt(data: String, key: String): String? {
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            if (bytes.size <= 16) return null
            val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
