package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context
import android.util.Base64
import com.jalnovex.commonappcomponents.main_classes.constants.C
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the values ObscuredSharedPreferences stores: AES-256 in GCM mode with a random IV per
 * value. The key is made once per alias and kept in the app's private preferences.
 */
object EncryptionHelper {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128
    private const val KEY_PREF = "aes-key"

    private var key: SecretKey? = null

    @Synchronized
    fun initHelper(context: Context, alias: String) {
        val preferences = context.getSharedPreferences("$alias.keys", Context.MODE_PRIVATE)
        val stored = preferences.getString(KEY_PREF, null)
        key = if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            val generator = KeyGenerator.getInstance("AES")
            generator.init(256)
            generator.generateKey().also {
                preferences.edit().putString(KEY_PREF, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
    }

    /**
     * Inits from C.appContext when AppImpl has not done so yet.
     */
    @Synchronized
    private fun requireKey(): SecretKey {
        if (key == null) {
            val context = C.appContext!!
            initHelper(context, context.packageName)
        }
        return key!!
    }

    fun encrypt(plain: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null when the text is not a value this key encrypted.
     */
    fun decrypt(encrypted: String): String? {
        return try {
            val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
            if (bytes.size <= IV_SIZE) return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
